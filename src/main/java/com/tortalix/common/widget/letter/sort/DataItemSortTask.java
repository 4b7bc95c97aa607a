/*
 * A Runnable that turns a source list into sorted, grouped, optionally preselected DataItems and
 * hands the result to a SortFinishListener on the main thread. run collects the items, sorts them
 * with the comparator this class inherits and marks the selected ones. It then builds the letter
 * index and posts the callback through a Handler bound to the main Looper. Subclasses supply the
 * data, the text field to sort by, the equality test for selection and sameLetterCompare.
 */
package com.tortalix.common.widget.letter.sort;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.common.widget.letter.model.LetterItem;
import com.tortalix.lib.common.util.CharacterParser;
import com.tortalix.lib.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 排序任务
 */
public abstract class DataItemSortTask<T>
    extends DataItemComparator<T> implements Runnable {

    private Handler handler;
    private List<DataItem<T>> items = new ArrayList<>();
    private List<LetterItem> letterItems = new ArrayList<>();
    private SortFinishListener<T> listener;
    /**
     * Smallest sorted position among the matched selected items, or -1 when none matched.
     */
    private int selectedIndex = -1;
    private boolean allowDuplicates;
    private List<T> selectedData;

    /**
     * 构造方法(选中单个对象)
     * @param selectedData 所需选中对象
     * @param listener 排序任务完成后回调接口
     * @param allowDuplicates 是否允许存在重复项（false: 排序字段相同的数据只保留第一项）
     */
    public DataItemSortTask(T selectedData, SortFinishListener<T> listener, boolean allowDuplicates) {
        // A null object leaves selectedData null, so run marks nothing and selectedIndex stays -1.
        if (selectedData != null) {
            this.selectedData = new ArrayList<>();
            this.selectedData.add(selectedData);
        }
        this.listener = listener;
        this.allowDuplicates = allowDuplicates;
        // Bound to the main Looper here, so the finish callback reaches the main thread whichever
        // thread calls run.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 构造方法(选中多个对象)
     * @param selectedData 所需选中对象
     * @param listener 排序任务完成后回调接口
     * @param allowDuplicates 是否允许存在重复项（false: 排序字段相同的数据只保留第一项）
     */
    public DataItemSortTask(List<T> selectedData, SortFinishListener<T> listener, boolean allowDuplicates) {
        // The list is stored as given; null or empty means no selection.
        this.selectedData = selectedData;
        this.listener = listener;
        this.allowDuplicates = allowDuplicates;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 构造方法(选中单个对象) ： 不允许存在重复数据
     * @param selectedData 所需选中对象
     * @param listener 排序任务完成后回调接口
     */
    public DataItemSortTask(T selectedData, SortFinishListener<T> listener) {
        this(selectedData, listener, false);
    }

    /**
     * 构造方法(选中多个对象)： 不允许存在重复数据
     * @param selectedData 所需选中对象
     * @param listener 排序任务完成后回调接口
     */
    public DataItemSortTask(List<T> selectedData, SortFinishListener<T> listener) {
        this(selectedData, listener, false);
    }

    @Override
    public void run() {
        Set<String> allLetterSet = new HashSet<>();
        for (T sourceData : obtainSourceDataList()) {
            String letterField = obtainLetterField(sourceData);
            // Without duplicates, only the first source entry for each exact letter field is kept,
            // and later entries with the same field are dropped before sorting.
            if (!allowDuplicates) {
                if (allLetterSet.contains(letterField)) {
                    continue;
                } else {
                    allLetterSet.add(letterField);
                }
            }
            DataItem<T> item = new DataItem<>(sourceData);
            item.setPy(CharacterParser.getInstance().getSelling(letterField));
            // # is passed as the fallback letter, and the comparator sorts it after all others.
            item.setSortLetter(StringUtil.parsFirstLetterIneUpperCase(letterField, "#"));
            items.add(item);
        }
        Collections.sort(items, this);
        // 标记默认选中联系人
        if (selectedData != null && selectedData.size() != 0) {
            for (T data : selectedData) {
                for (int i = 0; i < items.size(); i ++) {
                    if (checkWhetherEquals(items.get(i).getData(), data)) {
                        items.get(i).setSelect(true);
                        // Only the first match of each selected object is marked. selectedIndex
                        // keeps the smallest matched position: matches at 4 and then 2 leave it at
                        // 2.
                        if (selectedIndex != -1 && selectedIndex <= i) {
                            break;
                        }
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        // Runs after sorting because the group starts depend on the final order.
        buildLetterIndex();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // letterItems and items are the task's own lists, handed over as they are.
                    listener.sortFinish(letterItems, items, selectedIndex);
                }
            }
        });
    }

    /**
     * Each item whose sort letter differs from the previous item's opens a group: it is flagged
     * firstItem and gets a LetterItem with its position. Sorted letters A, A, B, # give (A,0),
     * (B,2), (#,3).
     */
    private void buildLetterIndex() {
        String oldStr = "";
        for (int i = 0; i < items.size(); i ++) {
            String newStr = items.get(i).getSortLetter();
            if (!TextUtils.equals(newStr, oldStr)) {
                letterItems.add(new LetterItem(newStr, i));
                items.get(i).setFirstItem(true);
            }
            oldStr = newStr;
        }
    }

    /**
     * 获取原始数据集合
     * @return 用于排序的数据集合
     */
    @NonNull
    protected abstract List<T> obtainSourceDataList();

    /**
     * 获取原始字段,用于排序数据并建立索引
     * @param data 数据项
     * @return 字段，通常是名字
     */
    protected abstract String obtainLetterField(T data);

    /**
     * 判断data与selectedData是否相同
     */
    protected abstract boolean checkWhetherEquals(T data, T selectedData);
}
