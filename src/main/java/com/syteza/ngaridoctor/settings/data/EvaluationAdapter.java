/*
 * Binds each evaluation body bean to a row: feed name, date, text, appeal status and an unread
 * mark. The status text shows only when complainStatus is non-zero. The unread mark shows only
 * when readFlag is 0. The list is stored as passed and must not be null, because getCount calls
 * size on it directly.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse;
import com.syteza.ngaridoctor.settings.R;

import java.util.List;

/**
 * One patient evaluation per row: who, when, the text, its appeal status, and an unread mark.
 */
public class EvaluationAdapter extends BaseAdapter {

    private final Context context;
    private final List<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> evaluations;

    public EvaluationAdapter(Context context, List<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered; otherwise the old row's views
        // are rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ngr_settings_item_evaluation, parent, false);
        }
        // Every field is written on each bind, including an empty status when complainStatus is 0,
        // so a recycled row never keeps the previous evaluation's status text.
        Evaluation_FindValidEvaByDoctorIdResponse.BodyBean bean = evaluations.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.feedName);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(bean.evaDate);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.filtText);
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(bean.complainStatus == 0 ? "" : bean.complainStatusText);
        // A readFlag of 0 shows the mark; any other value, such as 1, hides it, so a recycled row
        // loses a stale mark.
        convertView.findViewById(R.id.iv_unread).setVisibility(bean.readFlag == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
