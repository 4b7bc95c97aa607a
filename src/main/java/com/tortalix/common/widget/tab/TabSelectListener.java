/*
 * Callback that receives the index of a tab the user has chosen.
 */
package com.tortalix.common.widget.tab;

/**
 * 选项卡点击事件监听
 */

public interface TabSelectListener {
    void tabSelected(int position);
}
