/*
 * Shows the signed-in doctor's consult service settings as a list of rows, each with a price or a
 * not-opened label, and opens the matching edit screen when a row is tapped. onCreate binds the
 * rows and starts loadSimpleSet, and onResume calls loadSimpleSet again, so the ConsultSet fetched
 * from the server is refilled whenever the screen comes back to the front. The fetched ConsultSet
 * is kept in a field and handed to each edit screen. When a service is found opened, dismissGuide
 * updates the guide preference and may close the guide screen, using the guideIn flag read from
 * the launching intent.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.TabUtils;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.request.ConsultSetService_getSimpleSetByDoctorIdRequest;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.Serializable;

/**
 * 会诊设置界面
 */
public class SimpleSetActivity extends SysFragmentActivity {

    private TextView     recipePrice;
    private RelativeLayout recipeLayout;
    private RelativeLayout teletextLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout professionLayout;
    private TextView       onlinePrice;
    private TextView       netClinicPrice;
    private TextView       appointPrice;
    private TextView       professionPrice;
    /**
     * Null until the first successful load; onClick checks it before navigating, and each reload
     * replaces it with the newly fetched object.
     */
    private ConsultSet     consultSet;
    /**
     * Set from the "isGuideIn" extra; it is false when the screen is opened through start, which
     * puts no extra.
     */
    private boolean        guideIn;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SimpleSetActivity.class));
    }

    /**
     * Use this entry from the guide flow so that an opened service found on load can finish
     * InquireGuideActivity.
     */
    public static void startGuideIn(Context context, boolean isGuideIn) {
        Intent intent = new Intent(context, SimpleSetActivity.class);
        intent.putExtra("isGuideIn", isGuideIn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_simple_set);
        mHintView.getActionBar().setTitle(Config.busCustomName.consultName + "服务设置");
        initViews();
        loadSimpleSet();
        View contentView = ((ViewGroup) findViewById(android.R.id.content))
                                  .getChildAt(0);

        // The built-in labels and their replacements are passed as parallel arrays, so 图文咨询 pairs
        // with onlineConsultName and 电话咨询 with appointConsultName; keep both arrays the same
        // length and order.
        TabUtils.replaceText(contentView,
             new String[]{"图文咨询", "电话咨询"},
             new String[]{Config.busCustomName.onlineConsultName, Config.busCustomName.appointConsultName}

        );
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        guideIn = intent.getBooleanExtra("isGuideIn", false);
    }


    private void initViews() {
        recipePrice = (TextView) findViewById(R.id.tv_recipe);
        recipeLayout = (RelativeLayout) findViewById(R.id.rl_recipe);
        teletextLayout = (RelativeLayout) findViewById(R.id.rl_teletext);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_profession);
        onlinePrice = (TextView) findViewById(R.id.gp_consultation_price);
        appointPrice = (TextView) findViewById(R.id.tel_consultation_price);
        netClinicPrice = (TextView) findViewById(R.id.tv_netclinic);
        professionPrice = (TextView) findViewById(R.id.tv_profersion_price);
        // These ids are routed to this activity's onClick; the recipe row is registered even for
        // users who never see it.
        setClickableItems(new int[]{R.id.rl_teletext, R.id.rl_phone, R.id.rl_profession, R.id.rl_netclinic, R.id.rl_recipe});
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // User types 5 and 2 never see the recipe row; every other type sees it.
        if (doctor.getUserType() == 5 || doctor.getUserType() == 2) {
            recipeLayout.setVisibility(View.GONE);
        } else {
            recipeLayout.setVisibility(View.VISIBLE);
        }

    }

    private void loadSimpleSet() {
        ConsultSetService_getSimpleSetByDoctorIdRequest request = new ConsultSetService_getSimpleSetByDoctorIdRequest();
        // platformMode "1" selects getSimpleSetByDoctorId and every other value selects
        // getByIdForZJSApp; both use the same service id.
        if (Config.busCustomName.platformMode.equals("1")) {
            request.setMethod("getSimpleSetByDoctorId");
            request.setServiceId("eh.consultSetService");
        } else {
            request.setMethod("getByIdForZJSApp");
            request.setServiceId("eh.consultSetService");
        }
        // Integer.parseInt throws NumberFormatException if AppSession.doctorId is not a decimal
        // integer, and that happens before the loading dialog appears.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        // This dialog is paired with a dismiss in both the success and the fail callback.
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                consultSet = (ConsultSet) result;
                // Any recipe status other than 1 shows 未开通, so an unexpected value such as 2 still
                // reads as not opened.
                if (consultSet.recipeConsultStatus == 1) {
                    recipePrice.setText(AppUtils.formatPrice(consultSet.recipeConsultPrice) + " 元");
                    recipePrice.setTextColor(getResources().getColor(R.color.textColorOrange));
                } else {
                    recipePrice.setText("未开通");
                    recipePrice.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                // When the show flag is false the row is hidden and its price text is left
                // untouched.
                if (consultSet.professorConsultShowFlag) {
                    professionLayout.setVisibility(View.VISIBLE);
                    if (consultSet.professorConsultStatus == 1) {
                        professionPrice.setText(AppUtils.formatPrice(consultSet.professorConsultPrice) + " 元");
                        professionPrice.setTextColor(getResources().getColor(R.color.textColorOrange));
                        // An opened professor service counts as an opened service for the guide,
                        // as do opened appoint and online services below.
                        dismissGuide();
                    } else {
                        professionPrice.setText(R.string.ngr_inquire_personality_setting_not_opened);
                        professionPrice.setTextColor(getResources().getColor(R.color.textColorHint));
                    }
                    professionLayout.setVisibility(View.VISIBLE);
                } else {
                    professionLayout.setVisibility(View.GONE);
                }
                teletextLayout.setVisibility(View.VISIBLE);
                // Status is compared only when non-null; a null or any value other than 0 and 1
                // leaves the row's previous text and color, for example from an earlier load.
                if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 1) {
                    dismissGuide();
                    // Like the recipe and professor rows, this price goes through formatPrice.
                    String price = AppUtils.formatPrice(consultSet.getAppointConsultPrice());
                    appointPrice.setText(price + " 元");
                    appointPrice.setTextColor(getResources().getColor(R.color.textColorOrange));
                }
                if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 0) {
                    appointPrice.setText(R.string.ngr_inquire_personality_setting_not_opened);
                    appointPrice.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                phoneLayout.setVisibility(View.VISIBLE);
                // Same rule as the appoint row: only 1 and 0 change the text, so a null status
                // leaves the layout default on the first load.
                if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 1) {
                    dismissGuide();
                    String price = AppUtils.formatPrice(consultSet.getOnLineConsultPrice());
                    onlinePrice.setText(price + " 元");
                    onlinePrice.setTextColor(getResources().getColor(R.color.textColorOrange));
                }
                if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 0) {
                    onlinePrice.setText(R.string.ngr_inquire_personality_setting_not_opened);
                    onlinePrice.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                // Unlike the recipe row, only 0 shows the not-opened text here; another value such
                // as 2 keeps whatever was shown before.
                if (consultSet.normalNcClinicStatus == 1) {
                    netClinicPrice.setText(AppUtils.formatPrice(consultSet.normalNcClinicPrice) + " 元");
                    netClinicPrice.setTextColor(getResources().getColor(R.color.textColorOrange));
                } else if (consultSet.normalNcClinicStatus == 0) {
                    netClinicPrice.setText(R.string.ngr_inquire_personality_setting_not_opened);
                    netClinicPrice.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                // The net-clinic row is filled first and then hidden for this app key, so its text
                // is set but never seen.
                if (AppKey.isZlys()) {
                    hideNetClinic();

                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });

    }

    private void hideNetClinic() {
        findViewById(R.id.rl_netclinic).setVisibility(View.GONE);
    }


    //已开通服务：清除引导标记，并关闭从引导进入时的引导页
    private void dismissGuide() {
        // The stored flag defaults to true and is written only while still true, so several opened
        // services in one load cause at most one write.
        if (PrefsWriter.getBoolean(PrefKeys.CONFIG_FILE, PrefKeys.KEY_INQUIRE_GUIDE, true)) {
            PrefsWriter.put(PrefKeys.CONFIG_FILE, PrefKeys.KEY_INQUIRE_GUIDE, false);
        }
        // The guide is finished only when this screen was opened from the guide and that screen is
        // still open.
        if (guideIn && ActivityNavigator.isOpened(InquireGuideActivity.class)) {
            ActivityNavigator.finishActivity(InquireGuideActivity.class);
        }
    }

    /**
     * Each row passes the current consultSet to its own edit route under the "consultSet" key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_teletext) {
            if (consultSet != null) {
                ARouter.getInstance().build("/settings/editgraphic").withSerializable("consultSet", consultSet).navigation(this);
            }
        } else if (id == R.id.rl_phone) {
            // Only the phone row tells the user the data is still loading; the other rows ignore
            // taps until consultSet is set.
            if (consultSet == null) {
                ToastUtil.show(R.string.ngr_inquire_person_geting_information, Config.shortDelay);
                return;
            }
            ARouter.getInstance().build("/settings/editappoint").withSerializable("consultSet", consultSet).navigation(this);
        } else if (id == R.id.rl_profession) {
            if (consultSet != null) {
                ARouter.getInstance().build("/settings/editprofession").withSerializable("consultSet", consultSet).navigation(this);
            }
        } else if (id == R.id.rl_netclinic) {
            if (consultSet != null) {
                ARouter.getInstance().build("/settings/editnetclinic").withSerializable("consultSet", consultSet).navigation(this);
            }

        } else if (id == R.id.rl_recipe) {
            if (consultSet != null) {
                ARouter.getInstance().build("/settings/editrecipe").withSerializable("consultSet", consultSet).navigation(this);
            }
        }
    }

    /**
     * Reloading here refreshes the prices after returning from an edit screen; on first start it
     * runs right after the load begun in onCreate, so two requests go out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSimpleSet();
    }
}
