/*
 * Binds the rows of a cloud clinic list in which each ItemData is either a section header (when
 * both queue and record are null) or a clinic row whose title string picks the section and decides
 * how it is filled. getItemViewType decides between the two kinds, and isHeaderViewType marks type
 * 0 as the header kind. bindView fills the views found by id and returns the ids of the views that
 * should react to clicks. Clinic rows take their data from a CloudClinicQueue or a
 * FindToDoTodayResponse.Param1 record, depending on the section, and call updateItemStyle to
 * switch the whole row between an active and a greyed look. Any caller-side restyling must come
 * after that call, or it is overwritten.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.AppResources;
import com.android.sys.component.adapter.MultiTypeAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DrawableUtils;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;
import com.syteza.ngaridoctor.remoteclinic.R;

import eh.entity.bus.CloudClinicQueue;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.OnlineStatus;
import eh.entity.dic.QueueStatus;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudClinicMainAdapter extends MultiTypeAdapter<CloudClinicMainAdapter.ItemData>{
    /**
     * Holds the same list that was passed to the superclass; getItemViewType and bindView index
     * into it by adapter position, so it must stay the list being displayed.
     */
    private List<ItemData> clinicItems = null;
    private Context context;

    public CloudClinicMainAdapter(List<ItemData> data, int[] viewType, Context context) {
        super(data, viewType);
        this.clinicItems = data;
        this.context = context;
    }

    // 0: section title row, 1: clinic item row
    @Override
    public int getItemViewType(int position) {
        // A null or empty list yields 1. Otherwise an item with both queue and record null yields
        // 0 (header), and an item with either one set yields 1; for example ItemData("targets",
        // null, null, 0) is a header.
        return (clinicItems == null || clinicItems.size() ==0 )? 1 : ((clinicItems.get(position).queue == null && clinicItems.get(position).record == null) ?  0 : 1);
    }

    @Override
    public ArrayList<Integer> bindView(int position, View view, ViewGroup parent, int viewType) {
        // Collects the ids of views that should react to clicks; header rows and unknown view
        // types return it empty.
        ArrayList<Integer> result = new ArrayList<>();
        ItemData item = clinicItems.get(position);
        switch (viewType) {
            case 0:
                TextView title = (TextView) AppResources.findView(view, R.id.tv_title);
                // Four title keys are recognised here, and the same four pick the clinic row
                // layout below; any other title leaves the header text unchanged.
                if (item.title.equals("targets")) {
                    title.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_todayreceived));
                } else if (item.title.equals("requests")) {
                    title.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_todayapplyed));
                } else if (item.title.equals("sharing")) {
                    // Unlike the other titles, this one and the next are set from literal text
                    // rather than string resources.
                    title.setText("共享业务（以下的共享单子可以接收转为自己的业务）");
                } else if (item.title.equals("unTimeRequest")) {
                    title.setText("未到就诊日--我发起的");
                }
                break;
            case 1:
                TextView index = (TextView) AppResources.findView(view, R.id.tv_index);
                TextView labelPatientInfo = (TextView) AppResources.findView(view, R.id.tv_patient_info);
                TextView labelDoctorInfo = (TextView) AppResources.findView(view, R.id.tv_doctor_info);
                TextView label2 = (TextView) AppResources.findView(view, R.id.tv_label2);
                ImageView appointIcon = (ImageView) AppResources.findView(view, R.id.tv_buss_icon);
                Button actionBtn = (Button) AppResources.findView(view, R.id.btn_action);

                ImageView isOffline = (ImageView) AppResources.findView(view, R.id.tv_offline_icon);
                TextView patient_sex = (TextView) AppResources.findView(view, R.id.tv_patient_sex);
                if (item.title.equals("targets")) {
                    label2.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_accept_doctor));
                    labelPatientInfo.setText(item.queue.getPatientName());
                    // Needs the queue's getReDoc() to be non-null; the doctor's name and
                    // organ/profession text are joined by two spaces.
                    labelDoctorInfo.setText(item.queue.getReDoc().getName() + "  " + item.queue.getReDoc().organProfessionText);
                    // "1".equals also copes with a null sex value: only "1" gives the first label,
                    // and anything else, null included, gives the second.
                    String sex = "1".equals(item.queue.getPatient().getPatientSex())?"男":"女";

                    // The birthday is formatted as yyyy-MM-dd before DateUtils.getAge turns it
                    // into an age, which is shown followed by two spaces and the sex label.
                    patient_sex.setText(DateUtils.getAge(DateUtils.format(item.queue.getPatient().getBirthday(), "yyyy-MM-dd")) + "  " + sex);
                    // Pads the row number to two digits, so 7 shows as "07" and 12 as "12"; the
                    // same padding is repeated in every section below.
                    if (item.index < 10) {
                        index.setText("0" + String.valueOf(item.index));
                    } else {
                        index.setText(String.valueOf(item.index));
                    }
                    // Sets the same index background that updateItemStyle uses for the active
                    // style; the disabled style called later replaces it with a grey one.
                    index.setBackground(DrawableUtils.createColorDrawable(-8603649));
                    // Queued rows get the call action and the active style whether the patient is
                    // online or offline, and both hide the offline icon. A row in the visiting
                    // state gets the complete action and the disabled style. If none of the three
                    // conditions holds, the button and style are not touched here.
                    if (item.queue.online == OnlineStatus.Online.value() &&
                            item.queue.getQueueStatus().intValue() == QueueStatus.UnderQueue.value()) {
                        actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_call));
                        updateItemStyle(view, true);
                        isOffline.setVisibility(View.GONE);
                    } else if (item.queue.online == OnlineStatus.Offline.value() &&
                            item.queue.getQueueStatus().intValue() == QueueStatus.UnderQueue.value()) {
                        actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_call));
                        updateItemStyle(view, true);
                        isOffline.setVisibility(View.GONE);
                    } else if (item.queue.getClinicStatus().intValue() == ClinicStatus.VISITIN.value()) {
                        actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_complete));
                        updateItemStyle(view, false);
                        isOffline.setVisibility(View.GONE);
                    }
                    // The appointment icon shows only when the queue's clinic type equals
                    // TelClinicFlag.Appoint.
                    if (item.queue.getClinicType().intValue() == TelClinicFlag.Appoint.value()) {
                        appointIcon.setVisibility(View.VISIBLE);
                    } else {
                        appointIcon.setVisibility(View.GONE);
                    }
                } else if (item.title.equals("sharing")) {
                    label2.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_person));
                    if (item.index < 10) {
                        index.setText("0" + String.valueOf(item.index));
                    } else {
                        index.setText(String.valueOf(item.index));
                    }
                    index.setBackground(DrawableUtils.createColorDrawable(-8603649));
                    labelPatientInfo.setText(item.record.patient.getPatientName());
                    String sex = "1".equals(item.record.patient.getPatientSex())?"男":"女";
                    patient_sex.setText(DateUtils.getAge(DateUtils.format(item.record.patient.getBirthday(), "yyyy-MM-dd")) + "  " + sex);
                    // With no requesting patient, the requesting doctor's name and
                    // organ/profession are shown; otherwise the patient's name is shown followed
                    // by the applied-by-patient label.
                    if (item.record.reqPatient == null) {
                        labelDoctorInfo.setText(item.record.reqDoc.getName() + "  " + item.record.reqDoc.organProfessionText);
                    } else {
                        labelDoctorInfo.setText(item.record.reqPatient.getPatientName() + "  " + context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_by_patient));
                    }
                    actionBtn.setText("接收");
                    updateItemStyle(view, true);
                    isOffline.setVisibility(View.GONE);
                    appointIcon.setVisibility(View.GONE);
                } else if (item.title.equals("requests")) {
                    label2.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_target_doctor));
                    if (item.index < 10) {
                        index.setText("0" + String.valueOf(item.index));
                    } else {
                        index.setText(String.valueOf(item.index));
                    }
                    index.setBackground(DrawableUtils.createColorDrawable(-8603649));
                    // Request rows may carry either a queue or a record; the queue is used when
                    // present, and otherwise record must be non-null.
                    if (item.queue != null) {
                        labelPatientInfo.setText(item.queue.getPatient().getPatientName());
                        String sex = "1".equals(item.queue.getPatient().getPatientSex())?"男":"女";
                        patient_sex.setText(DateUtils.getAge(DateUtils.format(item.queue.getPatient().getBirthday(), "yyyy-MM-dd")) + "  " + sex);
                        labelDoctorInfo.setText(item.queue.tarDoc.getName() + "  " + item.queue.tarDoc.organProfessionText);
                        // Unlike the received section, an offline queued request shows the offline
                        // icon, so the same status pair gets a different icon depending on the
                        // section.
                        if (item.queue.online == OnlineStatus.Online.value() &&
                                item.queue.getQueueStatus().intValue() == QueueStatus.UnderQueue.value()) {
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_waiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.GONE);
                        } else if (item.queue.online == OnlineStatus.Offline.value() &&
                                item.queue.getQueueStatus().intValue() == QueueStatus.UnderQueue.value()) {
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_waiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.VISIBLE);
                        } else if (item.queue.getClinicStatus().intValue() == ClinicStatus.VISITIN.value()) {
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.GONE);
                        }
                        if (item.queue.getClinicType().intValue() == TelClinicFlag.Appoint.value()) {
                            appointIcon.setVisibility(View.VISIBLE);
                        } else {
                            appointIcon.setVisibility(View.GONE);
                        }
                    } else {

                        labelPatientInfo.setText(item.record.patient.getPatientName());
                        String sex = "1".equals(item.record.patient.getPatientSex())?"男":"女";
                        patient_sex.setText(DateUtils.getAge(DateUtils.format(item.record.patient.getBirthday(), "yyyy-MM-dd")) + "  " + sex);
                        labelDoctorInfo.setText(item.record.record.getOppdoctorText() + "  " + item.record.record.getOppdepartName());

                        // Covers the four combinations of the online flag and WAITING or VISITIN:
                        // all four show the visiting text with the active style, and only the
                        // offline icon differs, being visible when the record is not online. Other
                        // statuses leave the button as it was.
                        if (item.record.record.online && item.record.record.getClinicStatus()== ClinicStatus.WAITING.value()) {
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.GONE);
                        } else if (!item.record.record.online && item.record.record.getClinicStatus()== ClinicStatus.WAITING.value()){
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.VISIBLE);
                        }else if(item.record.record.online && item.record.record.getClinicStatus()== ClinicStatus.VISITIN.value()){
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            updateItemStyle(view, true);
                            isOffline.setVisibility(View.GONE);
                        }else if(!item.record.record.online && item.record.record.getClinicStatus()== ClinicStatus.VISITIN.value()){

                            updateItemStyle(view, true);
                            actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            isOffline.setVisibility(View.VISIBLE);
                        }
                        // Record-based rows test getTelClinicFlag, whereas queue-based rows test
                        // getClinicType, against the same Appoint value.
                        if (item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                            appointIcon.setVisibility(View.VISIBLE);
                        } else {
                            appointIcon.setVisibility(View.GONE);
                        }
                    }
                } else if (item.title.equals("unTimeRequest")) {
                    // "unTimeRequest" rows apply the enabled style, then restyle the button directly:
                    // white text, with fill and stroke both in dlg_btn_text_color_disable.
                    label2.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_target_doctor));
                    if (item.index < 10) {
                        index.setText("0" + String.valueOf(item.index));
                    } else {
                        index.setText(String.valueOf(item.index));
                    }
                    index.setBackground(DrawableUtils.createColorDrawable(-8603649));
                    labelPatientInfo.setText(item.record.patient.getPatientName());
                    String sex = "1".equals(item.record.patient.getPatientSex())?"男":"女";
                    patient_sex.setText(DateUtils.getAge(DateUtils.format(item.record.patient.getBirthday(), "yyyy-MM-dd")) + "  " + sex);
                    labelDoctorInfo.setText(item.record.record.getOppdoctorText() + "  " + item.record.record.getOppdepartName());
                    actionBtn.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                    updateItemStyle(view, true);
                    // These two calls must stay after updateItemStyle(view, true), which sets its
                    // own text colour and background on this button.
                    actionBtn.setTextColor(context.getResources().getColor(R.color.white));
                    actionBtn.setBackground(DrawableUtils.createStrokeDrawable(context.getResources().getColor(R.color.dlg_btn_text_color_disable),context.getResources().getColor(R.color.dlg_btn_text_color_disable), 2, 50.0F));
                    isOffline.setVisibility(View.GONE);
                    if (item.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                        appointIcon.setVisibility(View.VISIBLE);
                    } else {
                        appointIcon.setVisibility(View.GONE);
                    }
                }
                // Every clinic row, whatever its section, reports the action button and the row
                // container as clickable.
                result.add(R.id.btn_action);
                result.add(R.id.rl_main);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Looks the views up again by id and recolours the labels, the index background and the action
     * button as one unit. With enabled false, every text colour and the button outline use
     * strokeColor and the index gets a grey fill. With true, the labels take the secondary text
     * colour, the patient and doctor info take the primary text colour, and the button uses
     * ngr_colorPrimary.
     */
    private void updateItemStyle(View view, boolean enabled) {
        TextView label1 = (TextView) AppResources.findView(view, R.id.tv_label1);
        TextView label2 = (TextView) AppResources.findView(view, R.id.tv_label2);
        TextView index = (TextView) AppResources.findView(view, R.id.tv_index);
        TextView labelPatientInfo = (TextView) AppResources.findView(view, R.id.tv_patient_info);
        TextView patient_sex = (TextView) AppResources.findView(view, R.id.tv_patient_sex);
        TextView labelDoctorInfo = (TextView) AppResources.findView(view, R.id.tv_doctor_info);
        Button actionBtn = (Button) AppResources.findView(view, R.id.btn_action);
        if (!enabled) {
            label1.setTextColor(context.getResources().getColor(R.color.strokeColor));
            label2.setTextColor(context.getResources().getColor(R.color.strokeColor));
            index.setBackground(DrawableUtils.createColorDrawable(-2236963));
            labelPatientInfo.setTextColor(context.getResources().getColor(R.color.strokeColor));
            labelDoctorInfo.setTextColor(context.getResources().getColor(R.color.strokeColor));
            actionBtn.setTextColor(context.getResources().getColor(R.color.strokeColor));
            actionBtn.setBackground(DrawableUtils.createStrokeDrawable(-1,context.getResources().getColor(R.color.strokeColor), 2, 50.0F));
            patient_sex.setTextColor(context.getResources().getColor(R.color.strokeColor));
        } else {
            label1.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            label2.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            index.setBackground(DrawableUtils.createColorDrawable(-8603649));
            labelPatientInfo.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            labelDoctorInfo.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            patient_sex.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            actionBtn.setTextColor(context.getResources().getColor(R.color.ngr_colorPrimary));
            actionBtn.setBackground(DrawableUtils.createStrokeDrawable(-1,context.getResources().getColor(R.color.ngr_colorPrimary), 2, 50.0F));
        }
    }

    @Override
    public boolean isHeaderViewType(int viewType) {
        // Matches getItemViewType, where 0 is returned only for items with neither queue nor
        // record.
        return viewType == 0;
    }

    /**
     * One list entry, Serializable so it can be passed between components. queue and record both
     * null makes it a header. title selects the section, and index is the number shown in the row
     * badge.
     */
    public static class ItemData implements Serializable{
        public String title;
        public CloudClinicQueue queue;
        public FindToDoTodayResponse.Param1 record;
        public int index;

        public ItemData(String title, CloudClinicQueue queue, FindToDoTodayResponse.Param1 record, int index) {
            this.title = title;
            this.queue = queue;
            this.record = record;
            this.index = index;
        }
    }
}
