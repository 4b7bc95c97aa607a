/*
 * Shows transfer requests as a list with two row layouts: type 0 rows show only a tag text, and
 * type 1 rows show a full transfer card. getItemViewType picks the layout from each
 * TransferPatient, and getItemView then fills the recycled view for that type. For a card,
 * getItemView sets the patient name and calls a series of private helpers. Each helper finds its
 * own views in convertView and writes a different one, so their order does not matter. The mode
 * field changes only the second description line: mode 1 shows the target doctor, and any other
 * value shows the requesting doctor or patient.
 */
package com.syteza.ngaridoctor.transfer.data;

import com.syteza.ngaridoctor.res.AppResources;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiLayoutAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.bus.Transfer;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransferPatientAdapter extends MultiLayoutAdapter<TransferPatient> {
    /**
     * This is the same list reference passed to the base adapter, and position lookups here index
     * into it.
     */
    private List<TransferPatient> patients = null;
    /**
     * A value of 1 selects the "transfer to doctor" wording in setDescriptionLines, and any other
     * value selects the requester wording. The constructor always overwrites this default.
     */
    private int mode = 1;
    /**
     * Supplies string resources in setStatus and getItemViewType and serves as the context for
     * loading avatars. loadAvatar is the only place that checks it for null.
     */
    private Activity activity;

    public TransferPatientAdapter(List<TransferPatient> coll, int[] layouts, Activity activity, int mode) {
        super(coll, layouts);
        patients = coll;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public ArrayList<Integer> getItemView(int position, View convertView, ViewGroup parent, int viewtype) {

        ArrayList<Integer> arry = new ArrayList<Integer>();
        TransferPatient sr = patients.get(position);
        Patient patient = sr.patient;
        Transfer transfer = sr.transfer;
        // Type 0 rows read only the tag text, so they work even when patient or transfer is null.
        // Type 1 rows dereference both.
        switch (viewtype) {
            case 0:
                ((TextView) ViewFinder.find(convertView, AppResources.IdRes2.tv_title)).setText(sr.getTagtext());
                break;
            case 1:
                TextView title = ViewFinder.find(convertView, AppResources.IdRes2.tv_group);
                TextView status = ViewFinder.find(convertView, AppResources.IdRes2.tv_clinicStatus);
                final TextView type = ViewFinder.find(convertView, AppResources.IdRes2.tv_type);
                TextView date = ViewFinder.find(convertView, AppResources.IdRes2.tv_date);
                TextView patientName = ViewFinder.find(convertView, AppResources.IdRes2.tv_patientrname);
                TextView age = ViewFinder.find(convertView, AppResources.IdRes2.tv_age);
                TextView sex = ViewFinder.find(convertView, AppResources.IdRes2.tv_sex);
                TextView secondLineTitle = ViewFinder.find(convertView, AppResources.IdRes2.tv_seconed_line_title);
                TextView secondLineContent = ViewFinder.find(convertView, AppResources.IdRes2.tv_seconed_line_content);

                TextView lblpatientappply = ViewFinder.find(convertView, AppResources.IdRes2.lblpatientapply);
                LinearLayout llpatientapply = ViewFinder.find(convertView, AppResources.IdRes2.llpatientapply);
                LinearLayout lldoctorinfoapply = ViewFinder.find(convertView, AppResources.IdRes2.lldoctorinfoapply);
                LinearLayout lljiuzhentime = ViewFinder.find(convertView, AppResources.IdRes2.lljiuzhentime);
                TextView lbljiuzhentime = ViewFinder.find(convertView, AppResources.IdRes2.lbljiuzhentime);
                TextView lbldoctoctitle = ViewFinder.find(convertView, AppResources.IdRes2.lbldoctoctitle);
                TextView lblpatienttyoe = ViewFinder.find(convertView, AppResources.IdRes2.lblpatientType);
                TextView lbltuan = ViewFinder.find(convertView, AppResources.IdRes2.lbltuan);
                TextView lblji = ViewFinder.find(convertView, AppResources.IdRes2.lblji);
                TextView lblhuan = ViewFinder.find(convertView, AppResources.IdRes2.lblhuan);
                TextView lblage = ViewFinder.find(convertView, AppResources.IdRes2.lblage);
                TextView lblsign = ViewFinder.find(convertView, AppResources.IdRes2.lblsign);
                TextView tv_patientrname = ViewFinder.find(convertView, AppResources.IdRes2.tv_Patientrname);
                TextView lldepartmenttype = ViewFinder.find(convertView, AppResources.IdRes2.lbldepartmenttype);
                TextView lblhospitalname = ViewFinder.find(convertView, AppResources.IdRes2.lblhospitalname);

                TextView lbldescribe = ViewFinder.find(convertView, AppResources.IdRes2.lbldescribe);
                TextView lbltype = ViewFinder.find(convertView, AppResources.IdRes2.lbltype);
                ImageView imgsex = ViewFinder.find(convertView, AppResources.IdRes2.imgsex);
                LinearLayout llsexbackground = ViewFinder.find(convertView, AppResources.IdRes2.llsexbackground);
                ImageView imgPatient = ViewFinder.find(convertView, AppResources.IdRes2.imgPatient);
                ImageView imgremote = ViewFinder.find(convertView, AppResources.IdRes2.imgremote);
                TagFlowLayout tagFlowLayout = ViewFinder.find(convertView, AppResources.IdRes2.lltag);
                // The name is shortened with AppUtils.truncate at a limit of 4.
                patientName.setText(AppUtils.truncate(patient.getPatientName(), 4));


                // setTransferType leaves tv_type untouched when the transfer type is null and no
                // request MPI is set.
                setTransferType(type, sr);
                setTeamTag(title, sr);

                setDescriptionLines(convertView, sr);
                setAgeAndSex(convertView, sr);
                loadAvatar(convertView, sr);
                setRequestDate(convertView, sr);
                setStatus(convertView, sr);
                showServicePackage(convertView, sr);

                if (mode == 1) {


                } else {


                }
                break;

            default:
                break;
        }
        return arry;
    }

    private void showServicePackage(View convertView, TransferPatient sr){
        // Visibility is set in both branches so a recycled row never keeps the badge from an
        // earlier item. The badge shows only when contentId is non-null.
        if (sr.transfer.contentId != null)
            convertView.findViewById(AppResources.IdRes2.tv_service_package).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(AppResources.IdRes2.tv_service_package).setVisibility(View.GONE);
    }

    /**
     * Status 2 with a null or empty result text falls back to showStatusText. Status 9 always
     * shows the cancel string, and all other codes show showStatusText.
     */
    private void setStatus(View convertView, TransferPatient sr) {
        Transfer tr = sr.transfer;
        TextView status = ViewFinder.find(convertView, AppResources.IdRes2.tv_clinicStatus);
        // Status 2 shows the result text only when it is non-empty; otherwise the label shows
        // the status text.
        switch (tr.getTransferStatus()) {

            case 2:
                String res = tr.getTransferResultText();
                if(res!=null&&!res.equals("")){
                    status.setText(res);
                } else {
                    status.setText(tr.showStatusText);
                }
                break;
            case 9:
                status.setText(activity.getString(AppResources.StringRes.ngr_appoint_cancel));
                break;
            default:
                status.setText(tr.showStatusText);

        }


    }

    /**
     * The null check is on the string form of the request time, but the formatted value comes from
     * getRequestTime with the pattern "yyyy-MM-dd HH:mm". A null string gives an empty date label.
     */
    private void setRequestDate(View convertView, TransferPatient sr){
        TextView date = ViewFinder.find(convertView, AppResources.IdRes2.tv_date);
        //申请单时间
        String consultationTime = sr.transfer.getRequestTimeString()==null?"":DateUtils.format(sr.transfer.getRequestTime(), "yyyy-MM-dd HH:mm");
        date.setText( consultationTime);
    }
    /**
     * Any exception from the avatar loader is caught and printed, so binding the rest of the row
     * continues.
     */
    private void loadAvatar(View convertView, TransferPatient sr){
        //头像
        try {
            if (activity != null)
                PatientAvatarLoader.loadPatientAvatar(activity, sr.patient, (ImageView) ViewFinder.find(convertView, AppResources.IdRes2.iv_photo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The age label is the result of DateUtils.calculateAge followed by "岁". The sex label is "男"
     * only when the patient's sex is exactly "1"; null or any other value shows "女".
     */
    private void setAgeAndSex(View convertView, TransferPatient sr){
        try {

            // Birthday must parse as yyyy-MM-dd. A parse failure or a null birthday clears the age
            // label, and sex is still set below.
            String birth = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(sr.patient.getBirthday()));
            ((TextView) ViewFinder.find(convertView, AppResources.IdRes2.tv_age)).setText(birth + "岁");
        } catch (Exception e) {
            e.printStackTrace();
            ((TextView) ViewFinder.find(convertView, AppResources.IdRes2.tv_age)).setText("");
        }
        if ("1".equals(sr.patient.getPatientSex()))
            ((TextView) ViewFinder.find(convertView, AppResources.IdRes2.tv_sex)).setText("男");
        else
            ((TextView) ViewFinder.find(convertView, AppResources.IdRes2.tv_sex)).setText("女");
    }
    /**
     * In mode 1 the second line is the target doctor's name (shortened to 4, or "" if null), a
     * space, the department text, a space, and the organ text. In any other mode, an empty
     * requestMpi shows the requesting doctor, department and organ the same way. A non-empty
     * requestMpi instead shows the patient's name under an "applicant patient" title. In every
     * mode the first line shows the patient condition, or "" when it is empty.
     */
    private void setDescriptionLines(View convertView, TransferPatient sr){
        StringBuffer titlecontent = new StringBuffer();
        Transfer tr = sr.transfer;
        if (mode == 1) {
            ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_title)).setText("转往医生 : ");
            String content = tr.getTargetDoctorText()==null?"":AppUtils.truncate(tr.getTargetDoctorText(), 4);
            titlecontent.append(content).append(" " + tr.getTargetDepartText()).append(" " + tr.getTargetOrganText());
            ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_content)).setText( titlecontent.toString());
        } else {
            if (StringUtils.isEmpty(tr.getRequestMpi())) {
                ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_title)).setText("申请医生 : ");
                String content = tr.getRequestDoctorText()==null?"":AppUtils.truncate(tr.getRequestDoctorText(), 4);
                titlecontent.append(content).append(" " + tr.getRequestDepartText()).append(" " + tr.getRequestOrganText());
                ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_content)).setText( titlecontent.toString());
            } else {
                ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_title)).setText("申请患者 : ");
                ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_seconed_line_content)).setText( sr.patient.getPatientName());
            }
        }

        ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_first_line_title)).setText("转诊说明 : ");
        ((TextView) ViewFinder.find(convertView,AppResources.IdRes2.tv_first_line_content)).setText( StringUtils.isEmpty(sr.transfer.getPatientCondition())?"":sr.transfer.getPatientCondition());
    }

    /**
     * The team badge is hidden for transfers where getTeams is false, so recycled rows do not keep
     * it.
     */
    private void setTeamTag(TextView title, TransferPatient sr) {
        if (sr.transfer.getTeams()) {
            title.setVisibility(View.VISIBLE);
            title.setText("团队业务");
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty requestMpi takes precedence over the transfer type and shows the personalized
     * clinic label. Otherwise, a type that matches none of the four TransferType values falls back
     * to the same label as OutpatientTransfer.
     */
    private void setTransferType(TextView type,TransferPatient sr) {
        if (!StringUtils.isEmpty(sr.transfer.getRequestMpi())) {
            type.setText("个性化门诊");
        } else {
            Integer it = sr.transfer.getTransferType();
            if (it == null)
                return;
            if (it == TransferType.OutpatientTransfer.value()) {
                type.setText("门诊转诊");
            } else if (it == TransferType.RemoteOutpatientTransfer.value()) {
                type.setText("远程");
            } else if (it == TransferType.HospitalAppoint.value()) {
                type.setText("住院预约");
            }else if (it == TransferType.InpatientReferral.value()) {
                type.setText("住院转诊");
            }else{
                type.setText("门诊转诊");
            }
        }
    }

    /**
     * A row is a type 0 header when its tag text equals the unfinished string resource or when it
     * has no patient. All other rows are type 1 cards.
     */
    @Override
    public int getItemViewType(int position) {
        if(patients.get(position).getTagtext().equals(
                activity.getString(AppResources.StringRes.ngr_appoint_consultation_weiwancheng)))
            return 0;

        if (patients.get(position).patient == null)
            return 0;
        else
            return 1;
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Only the first position reports itself as enabled.
        return position==0;
    }

}
