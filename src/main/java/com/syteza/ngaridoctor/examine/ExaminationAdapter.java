/*
 * Binds examination-order rows to list views, using two view types chosen by whether an item
 * carries a check request. Items without a request show only the patient's name as a title. Items
 * with a request fill in patient name, sex and age, check item, request time, address, status and
 * avatar. For detail rows bindView returns the shared layoutIds list to MultiTypeAdapter; title
 * rows get null.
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
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 检查检验医嘱适配器
 *
 */
public class ExaminationAdapter extends MultiTypeAdapter<ExaminationItem> {
    boolean withPhoto;

    public ExaminationAdapter(boolean withPhoto, List<ExaminationItem> data, int... layoutResIds) {
        super(data, layoutResIds);
        // Field initializers run as soon as super(...) returns, before the rest of this body, so
        // layoutIds already exists here. The same list instance is then returned for every detail
        // row.
        layoutIds.add(R.id.layout_item);
        layoutIds.add(R.id.tv_checkReport);
        layoutIds.add(R.id.iv_photo);
        this.withPhoto = withPhoto;
    }

    final ArrayList<Integer> layoutIds = new ArrayList<Integer>();

    @Override
    public boolean isHeader(int position) {
        // Only position 0 is a header, whatever its view type.
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {

        // A null checkRequest gives type 0, a title row; any non-null request gives type 1, a
        // detail row. These are the only two values bindView switches on.
        return dataList.get(position).checkRequest == null ? 0 : 1;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int
            viewType) {
        ExaminationItem item = dataList.get(position);

        switch (viewType) {
            case 0:
                TextView title = ViewHolder.get(convertView, R.id.tv_title);
                title.setText(item.patient.getPatientName());
                return null;
            case 1:
                TextView tv_checkReport = ViewHolder.get(convertView, R.id.tv_checkReport);
                TextView tv_clinicStatus = ViewHolder.get(convertView, R.id.tv_clinicStatus);

                // The report link and the status text are mutually exclusive. For example, status
                // 0 shows the link and hides the status, while status 2 hides the link and shows
                // getStatusName().
                tv_checkReport.setVisibility(item.checkRequest.getStatus() == 0 ? View
                        .VISIBLE : View.GONE);
                tv_clinicStatus.setVisibility(item.checkRequest.getStatus() == 0 ? View
                        .GONE : View.VISIBLE);
                TextView tv_requestday = ViewHolder.get(convertView, R.id.tv_RequestDate);
                TextView tv_startday = ViewHolder.get(convertView, R.id.tv_StartDate);
                TextView tv_checkaddr = ViewHolder.get(convertView, R.id.tv_CheckAddr);
                TextView tv_itemname = ViewHolder.get(convertView, R.id.tv_CheckItemName);
                TextView tv_sexage = ViewHolder.get(convertView, R.id.lblsexage);
                TextView tv_patientname = ViewHolder.get(convertView, R.id.tv_Patientrname);
                ImageView iv = ViewHolder.get(convertView, R.id.iv_photo);


                // The start-date view is hidden on every examination detail row.
                tv_startday.setVisibility(View.GONE);

                tv_patientname.setText(item.patient.getPatientName());
                tv_itemname.setText(AppBootstrap.getInstance().getAppContext().getResources
                        ().getString(R.string.ngr_examine_jiancha_name, item.checkRequest
                                .getCheckItemName()));
                tv_requestday.setText(formatDate(item.checkRequest.getRequestDate(), "yyyy-MM-dd HH:mm"));
                tv_clinicStatus.setText(item.checkRequest.getStatusName());
                // The organ text and the check address are joined with one space before being
                // formatted into the resource string, so "A" and "B" become "A B". Detail rows
                // need a non-null organCheckItem here.
                tv_checkaddr.setText(AppBootstrap.getInstance().getAppContext().getResources
                        ().getString(R.string.ngr_examine_jiancha_address, item.checkRequest
                        .getOrganIdText() + " " + item.organCheckItem.getCheckAddr()));
                // The birthday is parsed as yyyy-MM-dd. Sex "1" shows 男; anything else, null
                // included, shows 女. If the age cannot be computed, the text is cleared.
                Date birthDay = DateUtils.parse(item.patient.getBirthday(), "yyyy-MM-dd");
                int status = item.checkRequest.getStatus();
                try {
                    if ("1".equals(item.patient.getPatientSex())) {
                        tv_sexage.setText("男 " + DateUtils.calculateAge(birthDay) + "岁");
                    } else {
                        tv_sexage.setText("女 " + DateUtils.calculateAge(birthDay) + "岁");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_sexage.setText("");
                }

                // The avatar loader gets the application context taken from a row view, not the
                // view's own context.
                PatientAvatarLoader.loadPatientAvatar(tv_checkaddr.getContext()
                        .getApplicationContext(), item.patient, iv);

                return layoutIds;

        }
        // Any view type other than 0 or 1 returns null.
        return null;
    }

    /**
     * Thin wrapper over DateUtils.format with an explicit pattern; detail rows call it with
     * yyyy-MM-dd HH:mm.
     */
    public static String formatDate(String str, String pattern) {
        return DateUtils.format(str, pattern);
    }
}
