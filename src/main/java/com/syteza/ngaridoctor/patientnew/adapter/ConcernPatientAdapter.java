/*
 * Binds a mixed list of concern-patient entries into two row layouts: title rows (type 0) and
 * patient rows (type 1). getItemViewType picks the layout by comparing each item's tag with two
 * string resources. Patient rows show name, sex, age, source date, up to four other-doctor avatars
 * and a nested RecyclerView of business records built with MyPatientMaybeKnowAdapter2. Whether
 * that nested list is expanded lives in each item's isOpen field in the shared items list, so the
 * expand click and later rebinds agree. Clicking the row opens PatientInfoNewActivity, and the
 * group button calls back into the hosting activity.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.MultiTypeBaseAdapter;
import com.android.sys.component.adapter.ViewHolderHelper;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.patientnew.PatientMaybeKnowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConcernPatientAdapter extends MultiTypeBaseAdapter<FindConcernPatientItem> {
    private Activity activity;



    /**
     * The same list handed to the base adapter, kept so binds, click handlers and getItemViewType
     * can read and mutate entries by position.
     */
    private List<FindConcernPatientItem> items = null;

    /**
     * View ids of the four avatar slots in display order; the avatar loop reads indexes 0 to 3, so
     * all four must be added before any bind.
     */
    ArrayList<Integer> imageIds = new ArrayList<>();
    public ConcernPatientAdapter(List<FindConcernPatientItem> data, int[] layoutId, Activity activity) {
        super(data, layoutId);
        this.items = data;
        this.activity = activity;
        imageIds.add(PatientResources.IdRes2.img_0);
        imageIds.add(PatientResources.IdRes2.img_1);
        imageIds.add(PatientResources.IdRes2.img_2);
        imageIds.add(PatientResources.IdRes2.img_3);
    }
    @Override
    public ArrayList<Integer> bindItemView(final int position, final View convertView, ViewGroup parent, int itemViewType) {
        ArrayList<Integer> actions = new ArrayList<>();
        final FindConcernPatientItem item = items.get(position);
        switch (itemViewType){
            case 0:
                TextView tv_title = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_title);
                tv_title.setText(item.tag);
                break;

            case 1:
                final RecyclerView rv = (RecyclerView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.rv);
                TextView tv_name = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_name);
                TextView tv_age = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_age);
                TextView tv_sex = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_sex);
                TextView tv_followDate = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_followDate);
                TextView tv_qrfollow = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_QrFollow);
                ImageView iv_add = (ImageView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.iv_add);
                TextView tv_guanzhu = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_guanzhu);
                TextView tv_follow = (TextView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.tv_follow);
                ImageView iv_0 = (ImageView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.img_0);
                ImageView iv_1 = (ImageView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.img_1);
                ImageView iv_2 = (ImageView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.img_2);
                ImageView iv_3 = (ImageView) ViewHolderHelper.get(convertView,PatientResources.IdRes2.img_3);
                LinearLayout ll_images = (LinearLayout) ViewHolderHelper.get(convertView,PatientResources.IdRes2.ll_images);
                LinearLayout ll_guanzhu = (LinearLayout) ViewHolderHelper.get(convertView,PatientResources.IdRes2.ll_guanzhu);
                LinearLayout ll_lookbuss= (LinearLayout) ViewHolderHelper.get(convertView,PatientResources.IdRes2.ll_lookbuss);
                LinearLayout ll_show_follow_date= (LinearLayout) ViewHolderHelper.get(convertView,PatientResources.IdRes2.ll_show_follow_date);
                // With no other-doctor ids the whole avatar strip is hidden. Otherwise all four
                // slots are visited in order: with 2 ids, slots 0 and 1 load images, and slots 2
                // and 3 get a null tag and a transparent drawable, so a recycled row keeps no
                // stale avatar.
                if (!CollectionUtils.isNotEmpty(item.otherDocIds)){
                    ll_images.setVisibility(View.GONE);
                }else {
                    ll_images.setVisibility(View.VISIBLE);
                    int count = item.otherDocIds.size();
                    for (int i = 0; i < 4; i++) {
                        ImageView iv = (ImageView) ViewHolderHelper.get(convertView, imageIds.get(i));
                        if (i < count) {
                            iv.setTag(item.otherDocIds.get(i));
                            // Glide loads with the application context, but the rounding transform
                            // comes from the image view's context, which must be a
                            // SysFragmentActivity or the cast fails. Images are center-cropped to
                            // 160 by 160.
                            Glide.with(AppBootstrap.getInstance().getAppContext())
                                    .load(item.otherDocIds.get(i)).transform(((SysFragmentActivity) iv.getContext()).getGlideRoundTransforms())
                                    .centerCrop().override(160, 160)
                                    .into(iv);
                        } else {
                            iv.setTag(null);
                            iv.setImageDrawable(new ColorDrawable(0));//全透明色
                        }
                    }
                }
                // The business link appears only when the patient has a relationDate and at least
                // one business record.
                if (item.patientInfo.relationDate!=null){
                    if (CollectionUtils.isNotEmpty(item.busList)){
                        ll_lookbuss.setVisibility(View.VISIBLE);
                    }else {
                        ll_lookbuss.setVisibility(View.GONE);
                    }
                }else {
                    ll_lookbuss.setVisibility(View.GONE);
                }
                tv_name.setText(item.patientInfo.getPatientName());
                // Only the sex code "1" shows the male text; any other value, including null,
                // shows the female text.
                tv_sex.setText("1".equals(item.patientInfo.getPatientSex())?"男":"女");
                // Age is shown only when the birthday is in an earlier year, or in the current
                // year on an earlier day of the year. A birthday later in the current year, or
                // today, leaves the age blank.
                Date date = DateUtils.parse(item.patientInfo.getBirthday());
                Calendar patient = Calendar.getInstance();
                patient.setTime(date);
                Calendar now = Calendar.getInstance();
                if (patient.get(Calendar.YEAR) < now.get(Calendar.YEAR) || (patient.get(Calendar.YEAR) == now.get(Calendar.YEAR) && patient.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR))) {
                    tv_age.setText(DateUtils.calculateAge(date) + "岁");
                } else {
                    tv_age.setText("");
                }
                if (item.patientInfo.relationDate!=null){
                    tv_followDate.setVisibility(View.VISIBLE);
                    tv_followDate.setText("来源：" + DateUtils.format(item.patientInfo.relationDate));
                }else {
                    tv_followDate.setVisibility(View.GONE);
                }

                // obtainType 2 shows the QR-follow label and 1 hides it; any other value leaves
                // whatever visibility the recycled view last had.
                if (item.patientInfo.getObtainType()==2){
                    tv_qrfollow.setVisibility(View.VISIBLE);
                }else if (item.patientInfo.getObtainType()==1){
                    tv_qrfollow.setVisibility(View.GONE);
                }
                // With a relationDate the list follows the item's open state but is still filled,
                // so the business link can reveal it without rebinding.
                if (items.get(position).patientInfo.relationDate!=null){
                    rv.setVisibility(item.isOpen?View.VISIBLE:View.GONE);
                    tv_follow.setText(item.isOpen?"收起":"查看业务往来");
                    tv_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.isOpen?PatientResources.DrawableRes2.ic_collapse_small_holo_light:PatientResources.DrawableRes2.ic_expand_small_holo_light, 0);
                    // Each bind with records replaces the layout manager, animator and nested
                    // adapter with new instances.
                    if (CollectionUtils.isNotEmpty(item.busList)){
                        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        // add divide line
                        if (rv.getTag()==null){
                            rv.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));
                            rv.setTag(Boolean.TRUE);
                        }
                        rv.setItemAnimator(new DefaultItemAnimator());
                        rv.setAdapter(new MyPatientMaybeKnowAdapter2(item.busList, PatientResources.LayoutRes.ngr_patient_item_follow_buss_appoint));
                    }
                }
                // Without a relationDate the nested list ignores isOpen: it is shown whenever
                // records exist and hidden otherwise, and the link stays hidden.
                if (item.patientInfo.relationDate==null){
                    if (CollectionUtils.isNotEmpty(item.busList)){
                        rv.setVisibility(View.VISIBLE);
                        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        // add divide line
                        if (rv.getTag()==null){
                            rv.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));
                            rv.setTag(Boolean.TRUE);
                        }
                        rv.setItemAnimator(new DefaultItemAnimator());
                        rv.setAdapter(new MyPatientMaybeKnowAdapter2(item.busList, PatientResources.LayoutRes.ngr_patient_item_follow_buss_appoint));
                    }else {
                        rv.setVisibility(View.GONE);
                    }
                }


                // The group button listener is attached on every bind. activity must be a
                // PatientMaybeKnowActivity for the cast below.
                ll_guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v01) {
                        // v01 is the ll_guanzhu view itself, so both lookups search inside it; the
                        // button hides itself after the first click. pickTagForPatient runs only
                        // when the relation flag is false.
                        TextView tv = (TextView) v01.findViewById(PatientResources.IdRes2.tv_guanzhu);
                        tv.setText("已加入分组");
                        v01.findViewById(PatientResources.IdRes2.ll_guanzhu).setVisibility(View.GONE);
                        if (!item.patientInfo.getRelationFlag()){
                            ((PatientMaybeKnowActivity)activity).pickTagForPatient(item.patientInfo);
                        }

                    }
                });
                //点击条目进入患者详情
                ViewHolderHelper.get(convertView, PatientResources.IdRes2.list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The whole patientInfo object is passed under the "patient" key.
                        Intent intent = new Intent(activity, PatientInfoNewActivity.class);
                        intent.putExtra("patient", item.patientInfo);
                        activity.startActivity(intent);
                    }
                });

                //查看业务往来
                ViewHolderHelper.get(convertView, PatientResources.IdRes2.ll_lookbuss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips isOpen on the shared item, then updates the views captured at bind
                        // time. Because the state is on the item, a later rebind restores the same
                        // expanded or collapsed look.
                        items.get(position).isOpen=!items.get(position).isOpen;
                        ViewHolderHelper.get(convertView,PatientResources.IdRes2.rv).setVisibility(items.get(position).isOpen?View.VISIBLE:View.GONE);
                        TextView tv = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_follow);
                        if (items.get(position).isOpen){
                            tv.setText("收起");
                            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ic_collapse_small_holo_light, 0);
                        }else {
                            tv.setText("查看业务往来");
                            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ic_expand_small_holo_light, 0);
                        }
                    }
                });
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).tag.equals(activity.getString(PatientResources.StringRes2.ngr_patient_follow_me)))
            return 0;
        if (items.get(position).tag.equals(activity.getString(PatientResources.StringRes2.ngr_patient_has_buss)))
            return 0;
        if (items.get(position).patientInfo==null)
            return 1;
        return 1;
    }
    @Override
    public boolean isHeader(int position) {
        return position == 0;
    }

}
