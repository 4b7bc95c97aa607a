/*
 * Supplies the dept-ward specifics to the generic DataItemSortTask. These are the source list
 * handed in by the caller, Ksmc as the field for letter grouping, equality on Ksdm plus Bqdm, and
 * an ordering by Ksmc among entries under the same letter.
 */
package com.tortalix.business.support.environment.clinicaldeptwardselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.common.widget.letter.sort.DataItemSortTask;
import com.tortalix.common.widget.letter.sort.SortFinishListener;
import com.tortalix.envrionment.model.DeptWard;

import java.util.List;

final class ClinicalDeptWardSortTask extends DataItemSortTask<DeptWard> {
    private List<DeptWard> wards;
    private Context context;

    ClinicalDeptWardSortTask(Context context,
                             List<DeptWard> wards,
                             SortFinishListener<DeptWard> listener) {
        // The (DeptWard) cast selects the constructor overload that takes a selected item, passed
        // here as null.
        super((DeptWard) null, listener, true);
        this.context = context;
        this.wards = wards;
    }

    @Override
    protected boolean checkWhetherEquals(DeptWard deptWard1, DeptWard deptWard2) {
        // Two entries match only when both the Ksdm and the Bqdm codes agree; TextUtils.equals
        // counts two nulls as equal.
        return TextUtils.equals(deptWard1.getKsdm(), deptWard2.getKsdm()) &&
                TextUtils.equals(deptWard1.getBqdm(), deptWard2.getBqdm());
    }

    @NonNull
    @Override
    protected List<DeptWard> obtainSourceDataList() {
        return wards;
    }

    @Override
    protected String obtainLetterField(DeptWard data) {
        return data.getKsmc();
    }

    @Override
    protected int sameLetterCompare(DeptWard deptWard1, DeptWard deptWard2, boolean cachedEmpty) {
        // With cachedEmpty set, an empty Ksmc sorts first. Otherwise getKsmc
        // must be non-null or compareTo throws.
        if (cachedEmpty) {
            // Example: Ksmc "" against "内科" gives empty1 true and empty2 false, so the result is
            // -1.
            boolean empty1 = TextUtils.isEmpty(deptWard1.getKsmc());
            boolean empty2 = TextUtils.isEmpty(deptWard2.getKsmc());
            if (empty1 || empty2)
                return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        // String.compareTo orders by UTF-16 code units, so "Ab" sorts before "B" and uppercase
        // before lowercase.
        return deptWard1.getKsmc().compareTo(deptWard2.getKsmc());
    }
}
