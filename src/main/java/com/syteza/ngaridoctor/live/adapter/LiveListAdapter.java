/*
 * Binds one live-broadcast entry per row of a recycler list, showing cover, title, status text and
 * a start~end time range. bindDataToView casts the row object and delegates to bindLiveItem, which
 * reads the row again from liveList by position. No presenter name or status background is set
 * here. Each bind returns the ids for share, edit, delete and the row container.
 */
package com.syteza.ngaridoctor.live.adapter;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseRecyclerViewAdapter {
    List<MyLiveListResponse.Param> liveList;

    /**
     * One list instance is shared by every bind, and these four ids are the only values a bind
     * returns.
     */
    ArrayList<Integer> viewIds = new ArrayList<Integer>() {
        {
            add(R.id.tv_share);
            add(R.id.tv_edit);
            add(R.id.tv_delete);
            add(R.id.ll_item);
        }
    };


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {

        return bindLiveItem(holder, position, (MyLiveListResponse.Param) o);
    }

    public LiveListAdapter(List list, int layoutRes) {
        super(list, layoutRes);
        this.liveList = list;
    }

    public ArrayList<Integer> bindLiveItem(VH holder, int position, MyLiveListResponse.Param model) {
        final MyLiveListResponse.Param param = liveList.get(position);
        // String concatenation turns a null photo path into the text null inside the URL.
        holder.setImageUrl(R.id.iv_icon, Config.pushHost + param.livePhoto + SysImageSizeConfig.DoctorAvatar, R.drawable.ngr_live_icon_item_live_hint);
        holder.setText(R.id.tv_group_name, param.title);
        holder.setText(R.id.tv_live_status, param.liveStatusText);
        // Start and end use the same pattern; only the end gets the (次日) suffix when
        // it falls on the day after the start.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String endTime = df.format(param.endTime);
        try {
            // When daysBetween reports exactly 1, the suffix is appended to the formatted end. Any
            // other result leaves the end time bare.
            if (DateUtils.daysBetween(param.startTime, param.endTime) == 1) {
                endTime += "(次日)";
            }
        } catch (ParseException ignored) {
            // daysBetween parses what it has just formatted
        }
        String timeTxt = df.format(param.startTime) + "~" + endTime;
        holder.setText(R.id.tv_live_time_range, timeTxt);
        return viewIds;
    }
}
