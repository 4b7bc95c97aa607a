/*
 * Fetches doctors over HTTP for the letter sort. Without a ksdm it calls the select endpoint and
 * maps each code/name entry into a DoctorItem. With a ksdm it calls the dept-list endpoint and
 * parses the "data" array straight into DoctorItem. Letters come from ysmc, ordering within a
 * letter compares ysmc, and equality uses ysdm.
 */
package com.tortalix.business.support.environment.doctorselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.common.widget.letter.sort.DataItemSortTask;
import com.tortalix.common.widget.letter.sort.SortFinishListener;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.DoctorItem;
import com.tortalix.lib.common.http.HttpUtil;
import com.tortalix.lib.common.util.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoctorSortTask extends DataItemSortTask<DoctorItem> {

    private Context context;
    private String ksdm;

    @Override
    protected boolean checkWhetherEquals(DoctorItem selected, DoctorItem item) {
        return TextUtils.equals(selected.getYsdm(), item.getYsdm());
    }

    @Override
    protected String obtainLetterField(DoctorItem item) {
        return item.getYsmc();
    }

    @Override
    protected int sameLetterCompare(DoctorItem selected, DoctorItem item, boolean first) {
        return selected.getYsmc().compareTo(item.getYsmc());
    }

    public DoctorSortTask(Context context, String ksdm, DoctorItem selected, SortFinishListener<DoctorItem> listener) {
        // Uses the two-argument superclass constructor, passing through the caller's preselected
        // doctor, which may be null.
        super(selected, listener);
        this.context = context;
        this.ksdm = ksdm;
    }

    @NonNull
    @Override
    protected List<DoctorItem> obtainSourceDataList() {
        List<DoctorItem> doctorlist = new ArrayList<>();

        // The department filter selects the endpoint, and ksdm is appended as a query parameter
        // without changes.
        boolean noksdm = TextUtils.isEmpty(ksdm);
        String url;
        if (noksdm) {
            url = GlobalCache.getHost(context) + "/api/data/doctor/select";
        } else {
            url = GlobalCache.getHost(context) + "/api/data/doctor/dept-list?ksdm=" + ksdm;
        }

        if (TextUtils.isEmpty(url)) {
            return doctorlist;
        }
        try {
            // The returned string is parsed as a JSON object whose "data" key holds the doctor
            // array. An IOException or JSONException is printed, and the list is returned as it
            // stood, empty if the request or parse failed.
            String result = HttpUtil.asyncGetAsString(null, url);
            JSONObject jsonObject = new JSONObject(result);
            String data = "data";
            if (noksdm) {
                List<DoctorJsonEntry> jsondocs = JSON.parseArray(jsonObject, data, DoctorJsonEntry.class);
                for (DoctorJsonEntry jsondoc : jsondocs) {
                    doctorlist.add(new DoctorItem(jsondoc.code, jsondoc.name));
                }
            } else {
                // This path replaces doctorlist with the parsed list instead of filling it.
                doctorlist = JSON.parseArray(jsonObject, data, DoctorItem.class);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return doctorlist;
    }

    /**
     * json对应实体
     */
    static class DoctorJsonEntry {
        /**
         * code and name are passed, in that order, to the DoctorItem constructor on the no-ksdm
         * path.
         */
        String code;
        String name;

        private DoctorJsonEntry() {}
    }
}
