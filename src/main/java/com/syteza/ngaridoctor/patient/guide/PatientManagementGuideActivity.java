/*
 * Shows a guide screen whose star button opens a patient-flow web page and whose close button
 * dismisses it. onCreate sets the layout and registers the two button ids, and onClick handles
 * those ids. For the star button, onClick builds the page URL from Config.certPath, the login
 * details held by LoginManager, AppSession.doctorId and the current EnvironmentConfig environment.
 * It then opens that URL in WebViewActivity and finishes. If any required piece is missing, no
 * page opens, but the guide still finishes.
 */
package com.syteza.ngaridoctor.patient.guide;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

public class PatientManagementGuideActivity extends SysFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_patient_layout_management_guide);
        // Registers the two ids whose taps arrive in onClick; any other view id falls through both
        // branches there.
        setClickableItems(R.id.ib_star, R.id.ivClose);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ib_star) {
            // Stays null unless certPath, the mobile and the doctor id are all present, and a null
            // buffer means no page is opened.
            StringBuffer stringBuffer = null;
            if (Config.certPath != null) {

                String password = null;
                // The password is optional: when LoginManager has none, the psd parameter is left
                // out of the query rather than sent empty.
                if (LoginManager.getInstance().getPassword() != null) {
                    password = LoginManager.getInstance().getPassword();
                }
                String useName = LoginManager.getInstance().getMobile();
                String docId_new = AppSession.doctorId;
                if (!StringUtils.isEmpty(useName) && !StringUtils.isEmpty(docId_new)) {
                    stringBuffer = new StringBuffer(Config.certPath);
                    stringBuffer.append("patientflow.html?");
                    // User name and password go through Uri.encode so characters such as & or =
                    // cannot split the query string, while doctorId is appended as is.
                    stringBuffer.append("un=").append(Uri.encode(useName));
                    if (password != null) {
                        stringBuffer.append("&psd=").append(Uri.encode(password));
                    }
                    stringBuffer.append("&accessToken=").append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                    stringBuffer.append("&doctorId=").append(docId_new);
                    // Only Test gets its own report and clinical codes, and the other three listed
                    // environments share one pair; any environment not matched here leaves both
                    // parameters out of the URL.
                    if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {//正式环境
                        stringBuffer.append("&reportCode=").append("0001");
                        stringBuffer.append("&clinicalCode=").append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Test)) {//测试环境
                        stringBuffer.append("&reportCode=").append("00015");
                        stringBuffer.append("&clinicalCode=").append("00016");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.PreRelease)) {//预发布环境
                        stringBuffer.append("&reportCode=").append("0001");
                        stringBuffer.append("&clinicalCode=").append("0002");
                    } else if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        stringBuffer.append("&reportCode=").append("0001");
                        stringBuffer.append("&clinicalCode=").append("0002");
                    }

                }
            }

            if (stringBuffer!=null)
                WebViewActivity.start(getActivity(), stringBuffer.toString(), getString(R.string.ngr_patient_about_whole_process_management));

            // Finishes whether or not the page was opened, so a missing path or login value simply
            // dismisses the guide.
            finish();
        } else if (id == R.id.ivClose) {
            finish();
        }

    }
}
