/*
 * Supplies department specifics to DataItemSortTask. Its source is GlobalCache's dept-ward list
 * for the given context, letters come from Ksmc, two departments match on Ksdm alone, and entries
 * under the same letter are ordered by Ksmc.
 */
package com.tortalix.business.support.environment.deptselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.common.widget.letter.sort.DataItemSortTask;
import com.tortalix.common.widget.letter.sort.SortFinishListener;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.DeptWard;

import java.util.List;

final class DeptSortTask extends DataItemSortTask<DeptWard> {

    private Context context;

    DeptSortTask(Context context, DeptWard selectedWard, SortFinishListener<DeptWard> listener) {
        // Uses the two-argument constructor with the caller's selected item, unlike the clinical
        // task, which passes null and a flag.
        super(selectedWard, listener);
        this.context = context;
    }

    @Override
    protected boolean checkWhetherEquals(DeptWard deptWard1, DeptWard deptWard2) {
        // Only Ksdm is compared, so two entries of one department with different wards count as
        // the same item.
        return TextUtils.equals(deptWard1.getKsdm(), deptWard2.getKsdm());
    }

    @Override
    @NonNull
    protected List<DeptWard> obtainSourceDataList() {
        return GlobalCache.getDeptWardList(context);
    }

    @Override
    protected String obtainLetterField(DeptWard data) {
        return data.getKsmc();
    }

    @Override
    protected int sameLetterCompare(DeptWard deptWard1, DeptWard deptWard2, boolean cachedEmpty) {
        // With cachedEmpty set, an empty Ksmc sorts first. Otherwise getKsmc
        // must be non-null for compareTo.
        if (cachedEmpty) {
            boolean empty1 = TextUtils.isEmpty(deptWard1.getKsmc());
            boolean empty2 = TextUtils.isEmpty(deptWard2.getKsmc());
            if (empty1 || empty2)
                return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        // Example: "Ab" sorts before "B" because String.compareTo compares UTF-16 code units.
        return deptWard1.getKsmc().compareTo(deptWard2.getKsmc());
    }
}
