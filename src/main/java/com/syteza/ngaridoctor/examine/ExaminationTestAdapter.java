/*
 * Binds lab-test order rows to list views, choosing between two view types by whether an item
 * carries a lab record. Rows without a record act as titles and show only the patient's name. Rows
 * with a record show the patient name, sex and age, lab item, request time, lab address, status
 * and avatar. For these detail rows bindView hands the shared layoutIds list back to
 * MultiTypeAdapter; title rows return null.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiTypeAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 检查检验医嘱适配器
 *
 */
public class ExaminationTestAdapter extends MultiTypeAdapter<ExaminationTestItem> {
    boolean withPhoto;

    public ExaminationTestAdapter(boolean withPhoto, List<ExaminationTestItem> data, int... layoutResIds) {
        super(data, layoutResIds);
        layoutIds.add(R.id.layout_item);
        // layoutIds is created by its field initializer right after super(...) completes, so these
        // three ids are added to a live list. One instance serves every detail row.
        layoutIds.add(R.id.tv_checkReport);
        layoutIds.add(R.id.iv_photo);
        this.withPhoto = withPhoto;
    }

    final ArrayList<Integer> layoutIds = new ArrayList<Integer>();

    @Override
    public boolean isHeader(int position) {
        // A header is position 0 only, regardless of which view type that item has.
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {

        // A missing labRecordInfo makes a type 0 title row; any present record makes a type 1
        // detail row.
        return dataList.get(position).labRecordInfo == null ? 0 : 1;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int
            viewType) {
        ExaminationTestItem item = dataList.get(position);

        switch (viewType) {
            case 0:
                TextView title = ViewHolder.get(convertView, R.id.tv_title);
                title.setText(item.patient.getPatientName());
                return null;
            case 1:
                TextView tv_checkReport = ViewHolder.get(convertView, R.id.tv_checkReport);
                TextView tv_clinicStatus = ViewHolder.get(convertView, R.id.tv_clinicStatus);

                // Status 0 shows the report link and hides the status label; any other value, say
                // 3, hides the link and shows statusName.
                tv_checkReport.setVisibility(item.labRecordInfo.status == 0 ? View
                        .VISIBLE : View.GONE);
                tv_clinicStatus.setVisibility(item.labRecordInfo.status == 0 ? View
                        .GONE : View.VISIBLE);
                TextView tv_requestday = ViewHolder.get(convertView, R.id.tv_RequestDate);
                TextView tv_startday = ViewHolder.get(convertView, R.id.tv_StartDate);
                TextView tv_checkaddr = ViewHolder.get(convertView, R.id.tv_CheckAddr);
                TextView tv_itemname = ViewHolder.get(convertView, R.id.tv_CheckItemName);
                TextView tv_sexage = ViewHolder.get(convertView, R.id.lblsexage);
                TextView tv_patientname = ViewHolder.get(convertView, R.id.tv_Patientrname);
                ImageView iv = ViewHolder.get(convertView, R.id.iv_photo);


                tv_patientname.setText(item.patient.getPatientName());
                tv_itemname.setText(AppBootstrap.getInstance().getAppContext().getResources()
                        .getString(R.string.ngr_examine_jianyan_name, item.labRecordInfo
                                .labItemName));
                // requestDate is formatted to yyyy-MM-dd HH:mm, and that string then passes
                // through formatDate with the same pattern.
                tv_requestday.setText(formatDate(DateUtils.format(item.labRecordInfo
                        .requestDate, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
                // The check date is formatted into the start-date text, but the view is set to
                // GONE further down, so the row does not display it.
                tv_startday.setText(AppBootstrap.getInstance().getAppContext().getResources()
                        .getString(R.string.ngr_examine_jianyan_time, DateUtils
                                .format(item.labRecordInfo
                                        .checkDate)));
                tv_clinicStatus.setText(item.labRecordInfo.statusName);
                // The address comes straight from labAddress, with no organ prefix.
                tv_checkaddr.setText(AppBootstrap.getInstance().getAppContext().getResources().getString(R.string
                        .ngr_examine_jianyan_address, item.labRecordInfo.labAddress));
                tv_startday.setVisibility(View.GONE);

                // The birthday is parsed as yyyy-MM-dd. Sex "1" shows 男; anything else, null
                // included, shows 女. If the age fails, only the sex is shown.
                Date birthDay = DateUtils.parse(item.patient.getBirthday(), "yyyy-MM-dd");

                int status = item.labRecordInfo.status;
                try {
                    if ("1".equals(item.patient.getPatientSex())) {
                        tv_sexage.setText("男 " + DateUtils.calculateAge(birthDay) + "岁");
                    } else {
                        tv_sexage.setText("女 " + DateUtils.calculateAge(birthDay) + "岁");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the examination adapter, this fallback still shows the sex alone,
                    // e.g. "男" for sex "1" and "女" for any other value.
                    tv_sexage.setText("1".equals(item.patient.getPatientSex()) ? "男" : "女");
                }

                PatientAvatarLoader.loadPatientAvatar(tv_checkaddr.getContext()
                        .getApplicationContext(), item.patient, iv);

                return layoutIds;

        }
        // View types other than 0 and 1 return null.
        return null;
    }

    /**
     * Delegates to DateUtils.format with the given pattern.
     */
    public static String formatDate(String str, String pattern) {
        return DateUtils.format(str, pattern);
    }
}
