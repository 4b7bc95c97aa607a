/*
 * Wraps one source object with what the letter index needs: its pinyin, its uppercase first
 * letter, whether it opens its letter group and whether it is selected. DataItemSortTask fills
 * these fields, and DataItemComparator orders items by the sort letter.
 */
package com.tortalix.common.widget.letter.model;

/**
 * 排序数据
 */
public class DataItem<T> {
    /**
     * 具体数据
     */
    private T data;
    /**
     * 汉字拼音
     */
    private String py;
    /**
     * 拼音首字母，大写
     */
    private String sortLetter;
    /**
     * 是否是当前分类字母的第一个
     */
    private boolean firstItem;
    /**
     * 是否被选中（默认：false）
     */
    private boolean select;

    /**
     * Leaves every field at its default: null data and strings, both flags false.
     */
    public DataItem() {

    }

    public DataItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
