/*
 * Binds one live-broadcast entry per row of a recycler list: cover image, title, status text,
 * presenter name, a start~end time range, and a background on the status label that depends on the
 * status. bindDataToView casts the row object and hands off to bindLiveItem. bindLiveItem reads
 * the row again from liveList by position. Each bind returns the same viewIds list, which holds
 * only the row container id.
 */
package com.syteza.ngaridoctor.live.adapter;

import android.content.Context;
import android.widget.TextView;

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

public class AllLiveListAdapter extends BaseRecyclerViewAdapter {
    /**
     * The same list reference the base adapter was built with, kept with its element type so rows
     * can be read by position.
     */
    List<MyLiveListResponse.Param> liveList;

    /**
     * Filled once per adapter by an instance initializer; every bind returns this one instance, so
     * changing it affects all rows.
     */
    ArrayList<Integer> viewIds = new ArrayList<Integer>() {
        {
            add(R.id.ll_item);
        }
    };


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {

        return bindLiveItem(holder, position, (MyLiveListResponse.Param) o);
    }

    public AllLiveListAdapter(List list, int layoutRes) {
        super(list, layoutRes);
        this.liveList = list;
    }

    public ArrayList<Integer> bindLiveItem(VH holder, int position, MyLiveListResponse.Param model) {
        final MyLiveListResponse.Param param = liveList.get(position);
        TextView tv_status = (TextView) holder.getView(R.id.tv_live_status);
        // The URL is built by plain string concatenation of host, photo path and size suffix, so a
        // null photo path becomes the text null inside it.
        holder.setImageUrl(R.id.iv_icon, Config.pushHost + param.livePhoto + SysImageSizeConfig.DoctorAvatar, R.drawable.ngr_live_icon_item_live_hint);
        holder.setText(R.id.tv_group_name, param.title);
        // For status 2 this server-supplied text is replaced further down.
        holder.setText(R.id.tv_live_status, param.liveStatusText);
        holder.setText(R.id.tv_live_presenter, param.doctorName);
        // The time range is the start as yyyy-MM-dd HH:mm, then '~', then the end, with (次日)
        // appended when the end falls on the day after the start.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String endTime = df.format(param.endTime);
        try {
            // Only a result of exactly 1 adds the suffix; 0, or 2 and more, leave the end time
            // without a marker.
            if (DateUtils.daysBetween(param.startTime, param.endTime) == 1) {
                endTime += "(次日)";
            }
        } catch (ParseException ignored) {
            // daysBetween parses what it has just formatted
        }
        String timeTxt = df.format(param.startTime) + "~" + endTime;
        holder.setText(R.id.tv_live_time_range, timeTxt);
        Context context = tv_status.getContext();
//        直播状态 0 直播未开始，1 直播进行中，2 直播暂停,3 直播结束
        if (param.liveStatus == 0) {
            tv_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ngr_live_live_status_not_started_bg));
        } else if (param.liveStatus == 1) {
            tv_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ngr_live_live_status_ing_bg));
        } else if (param.liveStatus == 2) {
            tv_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ngr_live_live_status_pause_bg));
            // This runs after the earlier setText from liveStatusText, so for a paused live the
            // fixed label is what shows.
            holder.setText(R.id.tv_live_status, "暂 停");

        } else if (param.liveStatus == 3) {
            tv_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ngr_live_live_status_end_bg));
        }
        return viewIds;
    }
}
