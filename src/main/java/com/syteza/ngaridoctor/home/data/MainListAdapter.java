/*
 * Recycler adapter that fills one of three row layouts from a HomeBussItem for the home business
 * list. getMultiDataViewType picks the layout from the item's Type. bindDataToView fills the
 * shared title, date and patient fields, then the type-specific text, icon and badges, setting
 * badges explicitly on each bind so reused rows keep none from earlier items. Service names in
 * titles are then swapped for configured names when Config.busCustomName is set.
 */
package com.syteza.ngaridoctor.home.data;

import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends BaseRecyclerViewAdapter {

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {
        return bindItemViews(holder, position, (HomeBussItem) o);
    }

    @Override
    public int getMultiDataViewType(int position, Object o) {
        return getItemViewType(position, (HomeBussItem) o);
    }

    public MainListAdapter(List datas) {
        super(datas);
        setItemLayouts(R.layout.item_main_defalt, R.layout.item_main_with_workdate, R.layout.item_main_with_recipe);
    }

    public ArrayList<Integer> bindItemViews(VH helper, int position, HomeBussItem item) {
        helper.setText(com.tortalix.common.doctor.R.id.tv_title, item.title);
        helper.setText(R.id.tv_RequestDate, item.requestDate);
        // Sex and age are joined by two spaces: sex "F" with a birthday giving age 30 yields "F
        // 30".
        String age = item.patientSex + "  ";
        String dealage = "" + DateUtils.calculateAge(DateUtils.parse(item.patientBirthday));
        age = age + dealage;
        helper.setText(R.id.tv_patientName, item.patientName);
        helper.setText(R.id.tv_patientSexAge, age);

        // Only type-0 rows toggle tv_patient_sign, which is shown for SpecialAppoint; types 1 and
        // 2 set just the team label.
        if (getItemViewType(position, item) == 0) {
            helper.setVisibility(R.id.tv_team, item.teamFlag ? View.VISIBLE : View.GONE);
            helper.setVisibility(R.id.tv_patient_sign, (item.mType == HomeBussItem.Type.SpecialAppoint ? View.VISIBLE : View.GONE));
        } else {
            helper.setVisibility(R.id.tv_team, item.teamFlag ? View.VISIBLE : View.GONE);
        }
        // Hidden first on every bind. ChatInquire, Expert and CallInquire show it again when
        // servicepackFlag is 1.
        helper.getView(R.id.tvFuwu).setVisibility(View.GONE);

        // Single-text types fill tv_content. CallInquire, SignApply and WriteOfList fill tv_first
        // and tv_second, and Recipe fills the diagnosis and drug lines, matching the row type each
        // gets from getItemViewType.
        switch (item.mType) {
            case Audit:
                helper.setText(R.id.tv_content, "转诊说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.icon_audit);
                break;
            case HosAppoint:
                helper.setText(R.id.tv_content, "住院申请说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_hosappoint);
                break;
            case Transfer:
                helper.setText(R.id.tv_content, "转诊说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_tranfer);
                break;
            case SpecialAppoint:
                helper.setText(R.id.tv_content, "预约说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_spappoint);
                break;
            // NetClinic shares OnlineRenewalParty's summary prefix and icon.
            case NetClinic:
            case OnlineRenewalParty:
                helper.setText(R.id.tv_content, "病情概要:" + item.content);

                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_onlinerenewalparty);
                break;
            case ChatInquire:
                helper.setText(R.id.tv_content, "病情概要:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_chatinqurire);
                if (item.servicepackFlag == 1) {
                    helper.getView(R.id.tvFuwu).setVisibility(View.VISIBLE);
                }
                break;
            case Expert:
                helper.setText(R.id.tv_content, "病情概要:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_chatexpert);
                if (item.servicepackFlag == 1) {
                    helper.getView(R.id.tvFuwu).setVisibility(View.VISIBLE);
                }
                break;
            case Consult:
                helper.setText(R.id.tv_content, "会诊说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_consult);
                break;
            case CallInquire:
                helper.setText(R.id.tv_first, "预约时间:" + item.workDate);
                helper.setText(R.id.tv_second, "病情描述:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_callinquire);
                if (item.servicepackFlag == 1) {
                    helper.getView(R.id.tvFuwu).setVisibility(View.VISIBLE);
                }
                break;
            case SignApply:
                helper.setText(R.id.tv_first, "居民类型:" + item.content);
                helper.setText(R.id.tv_second, "医保类型:" + item.patientTypeText);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_contractpatient);
                break;
            case PaymentConsult:
                helper.setText(R.id.tv_content, "会诊说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.ic_main_item_consult);
                break;
            case Recipe:
                helper.setText(R.id.tv_diseaseName, "诊断:" + item.diseaseName);
                helper.setText(R.id.tv_drugName, "RP:" + item.drugName);
                helper.setImageResource(R.id.iv_photo, R.drawable.icon_recipe);
                break;

            case WriteOfList:
                // The literal "不限" is shown as it is. Any other workDate is reformatted from
                // "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm", dropping the seconds.
                if(!item.workDate.equals("不限")){
                    String specialApointWorkDate = DateUtils.formatDate(item.workDate, "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd HH:mm");
                    helper.setText(R.id.tv_first, "期望时间:" + specialApointWorkDate);
                }else{
                    helper.setText(R.id.tv_first, "期望时间:" + "不限");
                }
                helper.setText(R.id.tv_second, "预约说明:" + item.content);
                helper.setImageResource(R.id.iv_photo, R.drawable.icon_message_servicepack);
                if(item.teamFlag){
                    helper.getView(R.id.tv_team).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.tv_team).setVisibility(View.GONE);
                }

                break;

        }
        // iv_famous appears only for CallInquire, ChatInquire and OnlineRenewalParty items whose
        // expert field is exactly "1"; Expert items and every other type hide it.
        if (item.mType != HomeBussItem.Type.CallInquire && item.mType != HomeBussItem.Type.ChatInquire && item.mType != HomeBussItem.Type.OnlineRenewalParty) {
            helper.setVisibility(R.id.iv_famous, View.GONE);
        } else {
            if ("1".equals(item.expert)) {
                helper.setVisibility(R.id.iv_famous, View.VISIBLE);
            } else {
                helper.setVisibility(R.id.iv_famous, View.GONE);
            }
        }

        if (Config.busCustomName != null) {
            // replace the default service names in the title with the configured ones
            String[] titles = {"图文咨询", "电话咨询", "在线复诊"};
            // Replacement pairs by position: the first default name goes with onlineConsultName,
            // the second with appointConsultName and the third with recipeConsultName.
            String[] customTiltes = {Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName, Config.busCustomName.recipeConsultName};
            TabUtils.replaceText(helper.getView(com.tortalix.common.doctor.R.id.tv_title), titles, customTiltes);
        }
        // The return value is null on every path.
        return null;
    }

    /**
     * Maps each Type to a row type: 0 for items with a single description line, 1 for CallInquire,
     * SignApply and WriteOfList, and 2 for Recipe. Position is not used. Every enum constant has a
     * case, so the default branch is not reached with the current values.
     */
    public int getItemViewType(int position, HomeBussItem item) {
        switch (item.mType) {
            case NetClinic:
            case PaymentConsult:
            case Audit:
            case HosAppoint:
            case Transfer:
            case Consult:
            case ChatInquire:
            case OnlineRenewalParty:
            case Expert:
            case SpecialAppoint: {
                return 0;
            }
            case CallInquire:
            case SignApply:
            case WriteOfList: {
                return 1;
            }
            case Recipe: {
                return 2;
            }
            default:
                return 1;
        }
    }
}
