package com.tortalix.common.widget.tab;

import java.util.List;

/**
 * 通用选择器
 */
public interface TabSelector {
    /**
     * 设置标题
     * @param titleList 被显示文字的标题集合
     */
    void setTitleList(List<String> titleList);

    /**
     * 设置选中状态改变监听器
     */
    void setTabSelectListener(TabSelectListener listener);
}
