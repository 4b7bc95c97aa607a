/*
 * Supplies the DeptWard-specific parts of the generic letter sort. The source list comes from
 * GlobalCache, the letter is taken from the department name (ksmc), and two items match when both
 * ksdm and bqdm are equal. Items that share a letter are ordered by ksmc. The task is constructed
 * with a null selected item.
 */
package com.tortalix.business.support.environment.deptwardselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.common.widget.letter.sort.DataItemSortTask;
import com.tortalix.common.widget.letter.sort.SortFinishListener;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.DeptWard;

import java.util.List;

final class DeptWardSortTask extends DataItemSortTask<DeptWard> {

    private Context context;

    @Override
    protected boolean checkWhetherEquals(DeptWard selected, DeptWard item) {
        // Both codes must match, because one department can have several wards. TextUtils.equals
        // treats two nulls as equal.
        return TextUtils.equals(selected.getKsdm(), item.getKsdm()) && TextUtils.equals(selected.getBqdm(), item.getBqdm());
    }

    @Override
    protected String obtainLetterField(DeptWard item) {
        return item.getKsmc();
    }

    @Override
    protected int sameLetterCompare(DeptWard selected, DeptWard item, boolean first) {
        // When first is true, empty names are handled before compareTo. For example, an empty
        // selected name against "ICU" returns -1, and two empty names return 0.
        if (first) {
            // An empty ksmc is ordered before a non-empty one.
            boolean empty1 = TextUtils.isEmpty(selected.getKsmc());    //若选中项字段为空
            boolean empty2 = TextUtils.isEmpty(item.getKsmc());
            if (empty1 || empty2)
                return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
            // compareTo orders by UTF-16 char values, not by pronunciation.
            return selected.getKsmc().compareTo(item.getKsmc());
        } else {
            return selected.getKsmc().compareTo(item.getKsmc());
        }
    }

    DeptWardSortTask(Context context, SortFinishListener<DeptWard> listener) {
        // The cast to DeptWard makes the null argument pick the superclass constructor that takes
        // a DeptWard.
        super((DeptWard) null, listener, true);
        this.context = context;
    }

    @NonNull
    @Override
    protected List<DeptWard> obtainSourceDataList() {
        return GlobalCache.getDeptWardList(context);
    }

}
