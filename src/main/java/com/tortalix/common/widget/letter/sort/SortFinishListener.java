package com.tortalix.common.widget.letter.sort;

import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.common.widget.letter.model.LetterItem;

import java.util.List;

/**
 * Called on the main thread once, after sorting and indexing finish.
 */
public interface SortFinishListener<T> {
    /**
     * 排序完成回调接口
     * @param letterItems 首字母对象集合
     * @param items 最终用于展示的数据集合，按照首字母顺序排列
     * @param selectedIndex 被选中项位置
     */
    void sortFinish(List<LetterItem> letterItems, List<DataItem<T>> items, int selectedIndex);
}
