/*
 * Orders DataItems by sort letter, putting every # item after all lettered items and passing ties
 * inside a letter group to sameLetterCompare.
 */
package com.tortalix.common.widget.letter.sort;

import com.tortalix.common.widget.letter.model.DataItem;

import java.util.Comparator;

public abstract class DataItemComparator<T> implements Comparator<DataItem<T>> {
    @Override
    public int compare(DataItem<T> one, DataItem<T> another) {
        // Both sort letters must be non-null. For example, B against # returns -1, so B sorts
        // first; two # items defer to sameLetterCompare with isHashLetter true.
        if (one.getSortLetter().equals("#")
                && another.getSortLetter().equals("#")) {
            return sameLetterCompare(one.getData(), another.getData(), true);
        } else if (one.getSortLetter().equals("#")
                && !another.getSortLetter().equals("#")) {
            return 1;
        } else if (!one.getSortLetter().equals("#")
                && another.getSortLetter().equals("#")) {
            return -1;
        } else {
            // Letters compare as strings, so A comes before B; equal letters fall through to
            // sameLetterCompare with isHashLetter false.
            int oneLetterCompare = one.getSortLetter().compareTo(another.getSortLetter());
            if (oneLetterCompare != 0) {
                return oneLetterCompare;
            }
            return sameLetterCompare(one.getData(), another.getData(), false);
        }
    }

    /**
     * 当首字母相同时，如何比较（若不需要处理，可直接返回0）
     * @param d1 第一个
     * @param d2 第二个
     * @param isHashLetter 首字母是否均为<b>#</b>
     * @return <0：d1排在d2前(升序排列)；=0：d1与d2无先后顺序；>0：d1排在d2后
     */
    protected abstract int sameLetterCompare(T d1, T d2, boolean isHashLetter);
}
