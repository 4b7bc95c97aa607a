/*
 * Shows a full-screen introduction panel with two links, each opening a page in WebViewActivity.
 * The page address is built from Config.certPath plus the signed-in user's mobile number, password
 * when present, access token, doctor id and an environment-dependent code. Tapping the close icon
 * or the root layout finishes the activity. The inner content layout is made clickable, so taps on
 * it stay inside the panel. onPostCreate makes the status bar transparent on Lollipop and newer
 * and lets the content draw beneath it.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

public class TodayManagementIntroduceActivity extends SysFragmentActivity {

    /**
     * Launch helper; the screen needs no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TodayManagementIntroduceActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.layout.ngr_patient_activity_today_management_introduce);
        // A clickable view consumes its own touches, so taps inside the panel do not fall through
        // to root_ll, which would close the screen.
        findViewById(PatientResources.id.ll_content).setClickable(true);
        // These are the ids that onClick below tells apart.
        setClickableItems(new int[]{
                PatientResources.id.ivClose,
                PatientResources.id.tv_know_prognostics,
                PatientResources.id.tv_know_register,
                PatientResources.id.root_ll
        });
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, then dispatch is by view id.
        super.onClick(v);
        int id = v.getId();
        if (id == PatientResources.id.ivClose || id == PatientResources.id.root_ll) {
            finish();
        } else if (id == PatientResources.id.tv_know_register) {
            // buffer stays null, and no page opens, when certPath is null or the mobile number or
            // doctor id is empty.
            StringBuffer buffer = null;
            if (Config.certPath != null) {
                String psd = null;
                // When there is no stored password, the psd parameter is left out of the address
                // entirely.
                if (LoginManager.getInstance().getPassword() != null) {
                    psd = LoginManager.getInstance().getPassword();
                }
                String userName = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(doctorId)) {
                    // Parameters follow the page name in a fixed order: un, optional psd,
                    // accessToken, doctorId, then prmtCode when the environment matches.
                    buffer = new StringBuffer(Config.certPath);
                    buffer.append("patientreport.html?");
                    buffer.append("un=");
                    // Uri.encode escapes reserved characters such as & and +, so a value cannot
                    // split or corrupt the query string.
                    buffer.append(Uri.encode(userName));
                    if (psd != null) {
                        buffer.append("&psd=");
                        buffer.append(Uri.encode(psd));
                    }
                    buffer.append("&accessToken=");
                    buffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    buffer.append("&doctorId=");
                    buffer.append(Uri.encode(doctorId));
                    // Release, PreRelease and Nnzhys share one code, and Test has its own; any
                    // other environment gets no prmtCode parameter.
                    if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0001");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                        buffer.append("&prmtCode=");
                        buffer.append("00015");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0001");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0001");
                    }
                }

            }
            if (buffer != null) {
                WebViewActivity.start(getActivity(), buffer.toString(), getString(PatientResources.string.ngr_patient_no_management_plan_register));

            }
        } else if (id == PatientResources.id.tv_know_prognostics) {
            // Same shape as the register branch but for prediagnose.html. Here un and doctorId are
            // appended without Uri.encode, so those two values go into the address exactly as
            // stored.
            StringBuffer buffer = null;
            if (Config.certPath != null) {
                String psd = null;
                if (LoginManager.getInstance().getPassword() != null) {
                    psd = LoginManager.getInstance().getPassword();
                }
                String userName = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(doctorId)) {
                    buffer = new StringBuffer(Config.certPath);
                    buffer.append("prediagnose.html?");
                    buffer.append("un=");
                    buffer.append(userName);
                    if (psd != null) {
                        buffer.append("&psd=");
                        buffer.append(Uri.encode(psd));
                    }
                    buffer.append("&accessToken=");
                    buffer.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    buffer.append("&doctorId=");
                    buffer.append(doctorId);
                    // Each environment uses its own code, distinct from the register page's;
                    // environments not listed get no prmtCode.
                    if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {
                        buffer.append("&prmtCode=");
                        buffer.append("00016");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        buffer.append("&prmtCode=");
                        buffer.append("0002");
                    }
                }
            }
            if (buffer != null) {
                // Opens with the prognostics title instead of the register title.
                WebViewActivity.start(getActivity(), buffer.toString(), getString(PatientResources.string.ngr_patient_no_management_plan_prognostics));

            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies only on API 21 and above. The first child of android.R.id.content has
        // fitsSystemWindows turned off, so the layout extends under the transparent status bar
        // instead of being padded below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setTransparent(this);
            ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
            View rootView = contentViewGroup.getChildAt(0);
            rootView.setFitsSystemWindows(false);
        }
    }
}
