/*
 * Shows a list of patients, reusing each row's subviews through a ViewHolder stored as the row's
 * tag. getView fills in the name, patient type, self marker, signing status with remaining time,
 * age from birthday, sex badge, labels and avatar. It also stores the row position on the row
 * container and the avatar under tag_position. onClick reads that position back and either posts
 * the Patient on the default EventBus or opens PatientConfirmNewActivity through openConfirm,
 * depending on the useEventBus flag given at construction. setPatients only replaces the list
 * reference and does not call notifyDataSetChanged itself.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseClickAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.transfer.PatientConfirmNewActivity;
import de.greenrobot.event.EventBus;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientAdapter extends BaseClickAdapter {
    /**
     * When true, a click posts the Patient through EventBus instead of starting the confirm
     * screen; the two-argument constructor leaves it false.
     */
    private boolean useEventBus;

    public PatientAdapter(Context context, List<Patient> patients) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.patients = patients;
    }

    public PatientAdapter(Context context, List<Patient> patients, boolean useEventBus) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.patients = patients;
        this.useEventBus = useEventBus;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    private List<Patient> patients;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only compared with 4 in onClick, where a match logs an analytics event.
     */
    private int sourceType = 0;

    /**
     * Holds one row's subviews so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public LinearLayout llItem;
        private LinearLayout llSexBackground;
        public ImageView imgPatient;
        public TextView lblPatientName, lblPatientType, lblRemainTime, lblSign;
        public ImageView imgSex;
        public TextView lblAge, tvSelf;
        public TagFlowLayout tagLayout;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView, which index the list directly,
        // are not reached for it.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int i) {
        return patients.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row ID.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Holds a freshly inflated row so the catch block can still return it if binding fails.
        View var = null;
        try {
            // A recycled view already carries its ViewHolder as its tag.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout params declared on the item root are not
                // applied from a parent.
                var = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_allpatient, null);
                holder.llItem = (LinearLayout) var.findViewById(AppResources.IdRes2.llitem);
                holder.llSexBackground = (LinearLayout) var.findViewById(AppResources.IdRes2.llsexbackground);
                holder.imgPatient = (ImageView) var.findViewById(AppResources.IdRes2.imgPatient);
                holder.lblPatientName = (TextView) var.findViewById(AppResources.IdRes2.lblpatientname);
                holder.lblPatientType = (TextView) var.findViewById(AppResources.IdRes2.lblpatientType);
                holder.lblRemainTime = (TextView) var.findViewById(AppResources.IdRes2.lblremaintime);
                holder.imgSex = (ImageView) var.findViewById(AppResources.IdRes2.imgsex);
                holder.lblAge = (TextView) var.findViewById(AppResources.IdRes2.lblage);
                holder.tagLayout = (TagFlowLayout) var.findViewById(AppResources.IdRes2.lltag);
                holder.lblSign = (TextView) var.findViewById(AppResources.IdRes2.lblsign);
                holder.tvSelf = (TextView) var.findViewById(AppResources.IdRes2.tv_self);
                var.setTag(holder);
                view = var;

            }
            Patient ppf = patients.get(i);
            String mpiid = ppf.getMpiId();
            String patientName = ppf.getPatientName();
            String patienttype = ppf.getPatientType();
            String remaindate = ppf.getRemainDates();
            String patientsex = ppf.getPatientSex();
            boolean isSign = ppf.getSignFlag();
            //为true时是本人
            if (ppf.isOwn) {
                holder.tvSelf.setVisibility(View.VISIBLE);
            } else {
                holder.tvSelf.setVisibility(View.GONE);
            }
            patienttype = ppf.getPatientTypeString();

            // A signed patient shows the sign marker and the remaining time, which turns red when
            // it contains the ngr_appoint_tian string resource and otherwise uses the primary text
            // color.
            if (isSign) {
                holder.lblSign.setVisibility(View.VISIBLE);
                holder.lblRemainTime.setText(ppf.getRemainDates());
                holder.lblRemainTime.setVisibility(View.VISIBLE);
                if (remaindate != null) {
                    if (remaindate.contains(context.getString(AppResources.Strings.ngr_appoint_tian))) {
                        holder.lblRemainTime.setTextColor(context.getResources().getColor(AppResources.Colors.red));
                    } else {
                        holder.lblRemainTime.setTextColor(context.getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
                    }
                }

            } else {
                holder.lblSign.setVisibility(View.GONE);
                holder.lblRemainTime.setVisibility(View.GONE);
            }

            // Any exception from parsing the birthday as yyyy-MM-dd or from computing the age is
            // caught and printed, which leaves birth empty and hides the age.
            String birth = "";
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(ppf.getBirthday());
                birth = DateUtils.calculateAge(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(birth)) {
                // INVISIBLE keeps the age text's space in the layout, unlike GONE.
                holder.lblAge.setVisibility(View.INVISIBLE);
            } else {
                holder.lblAge.setVisibility(View.VISIBLE);
                holder.lblAge.setText(birth);
            }
            String picUrl = ppf.getPhoto();

            holder.lblPatientName.setText(AppUtils.truncate(patientName, 4));
            holder.lblPatientType.setText(AppUtils.truncate(patienttype, 4));
            // Sex code "1" selects the boy icon and its background, and any other non-empty value
            // selects the girl icon; with no sex the icon is hidden and the age-only background is
            // used.
            if (StringUtils.isEmpty(patientsex)) {
                holder.imgSex.setVisibility(View.GONE);
                holder.llSexBackground.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_tagbackgrogray_age);
            } else {
                holder.imgSex.setVisibility(View.VISIBLE);
                if ("1".equals(patientsex)) {
                    holder.imgSex.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_genderboy);
                    holder.llSexBackground.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_tagbackgrosex);
                } else {
                    holder.imgSex.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_gendergirl);
                    holder.llSexBackground.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_tagbackgrofemale);
                }

            }

            // The badge is hidden only when both age and sex are missing, and the tag layout's
            // left margin is then set to zero.
            if (StringUtils.isEmpty(birth) && StringUtils.isEmpty(patientsex)) {
                holder.llSexBackground.setVisibility(View.GONE);
                holder.tagLayout.setMarginLeftDistance(0);
            } else {
                holder.llSexBackground.setVisibility(View.VISIBLE);
            }
            List<RelationLabel> relationLabels = ppf.getLabels();
            // Relation labels and string labels are each passed to PublicTagHelper when present;
            // with neither, the tag layout is cleared so a recycled row shows no old tags.
            if (CollectionUtils.isNotEmpty(relationLabels) || CollectionUtils.isNotEmpty(ppf.getLabelNames())) {


                if (CollectionUtils.isNotEmpty(relationLabels)) {
                    PublicTagHelper.showRelationLabels(holder.tagLayout, relationLabels);
                }
                if (CollectionUtils.isNotEmpty(ppf.getLabelNames())) {
                    PublicTagHelper.showStringTags(holder.tagLayout, ppf.getLabelNames());
                }

            } else {
                holder.tagLayout.removeAllViews();
            }

            // Both clickable views carry the position so onClick can look up the patient.
            holder.llItem.setTag(AppResources.IdRes2.tag_position, i);
            holder.imgPatient.setTag(AppResources.IdRes2.tag_position, i);
            holder.llItem.setOnClickListener(clickListener);
            holder.imgPatient.setOnClickListener(clickListener);
            PatientAvatarLoader.loadPatientAvatar(context, ppf, holder.imgPatient);
        } catch (Exception e) {
            // 已创建的条目视图即使未初始化完成也返回
            if (view == null) {
                view = var;
            }
            // Exceptions are only logged, so a row can be returned only partly bound.
            Log.e("TAG", "" + e);
        }
        return view;

    }


    @Override
    public void onClick(View view) {
        int position;

        // The tag goes through String.valueOf and back to int, so a view without a tag_position
        // tag yields "null" and throws NumberFormatException.
        position = Integer.parseInt(String.valueOf(view.getTag(AppResources.IdRes2.tag_position)));
        int id = view.getId();
        // A click on the row container or on the avatar takes the same actions. Both post the
        // patient or open the confirm screen, and with sourceType 4 both log
        // NRD_Patient_selectPara labelled 历史患者.
        if (id == AppResources.IdRes2.llitem) {// 单击
            if (useEventBus) {
                EventBus.getDefault().post(patients.get(position));
            } else {
                openConfirm(position);
            }
            if (sourceType == 4) {
                Analytics.onEvent(context, "NRD_Patient_selectPara", "历史患者");
            }
        } else if (id == AppResources.IdRes2.imgPatient) {
            if (useEventBus) {
                EventBus.getDefault().post(patients.get(position));
            } else {
                openConfirm(position);
            }
            if (sourceType == 4) {
                Analytics.onEvent(context, "NRD_Patient_selectPara", "历史患者");
            }
        }
    }


    /**
     * The Patient is sent as the "patient" extra. FLAG_ACTIVITY_NEW_TASK lets startActivity work
     * when context is not an Activity.
     */
    public void openConfirm(final int position) {
        Patient patient = this.patients.get(position);
        Intent intent = new Intent(context, PatientConfirmNewActivity.class);
        intent.putExtra("patient", patient);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
