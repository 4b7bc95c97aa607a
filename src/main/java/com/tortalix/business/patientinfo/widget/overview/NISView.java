/*
 * Shows the selected date, the hospital-day count and the post-operative day text, and draws a
 * vital-sign graph for that day. update sets the two labels immediately, then requests the day's
 * signs when a usable provider is set. On success the sign data fills the post-op text and is
 * handed to SignGraphHelper; on failure the text is reset and the graph is given null. initView
 * links the graph view into the helper before any update can run.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientInfoSign;
import com.tortalix.business.patientinfo.widget.overview.graph.OverGraphView;
import com.tortalix.business.patientinfo.widget.overview.graph.SignGraphHelper;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 护理信息系统
 *
 */
public class NISView extends LinearLayoutCompat {

    TextView dateText;
    TextView hospitalDaysText;
    private TextView shtsText;
    /**
     * The helper is created with the view, and its graphView is set in initView before first use.
     */
    SignGraphHelper graphController = new SignGraphHelper();

    PatientInfoProvider dataShareBus;

    public NISView(Context context) {
        super(context);
        initView(context);
    }

    public NISView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NISView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_overview_nis, this);

        dateText = findViewById(R.id.tv_nis_date);
        hospitalDaysText = findViewById(R.id.tv_nis_zyts);
        shtsText = findViewById(R.id.tv_nis_shts);

        OverGraphView view = findViewById(R.id.v_graph);
        graphController.graphView = view;
    }

    /**
     * hospitalDays is shown exactly as the caller passes it.
     */
    void update(Calendar calendar, int hospitalDays) {
        String date = DateUtil.dateFormat(calendar, "yyyy-MM-dd");
        dateText.setText(TextUtils.concat("日期:", date));
        hospitalDaysText.setText(TextUtils.concat("住院天数:", String.valueOf(hospitalDays)));
        // Without a provider, or when unable() is true, no request is made and the previous
        // post-op text and graph stay on screen.
        if (dataShareBus != null && !dataShareBus.getPatientInfo().unable()) {
            String url = GlobalCache.getHost(getContext()) + "/api/data/cnursing/date-signs?patid="
                    + dataShareBus.getPatientInfo().getPatid() + "&date=" + date;
            HttpRequestManager.get(getContext(), url, new DResponseHandler((ProgressIndicator) getContext(), true, "正在加载") {
                @Override
                protected final void onSuccessContentParse(JSONObject object) {
                    PatientInfoSign sign = JSON.parse(object, "data", PatientInfoSign.class);
                    setShtsText(sign.getShts());
                    graphController.updateGraph(sign);
                }

                @Override
                protected final void onFailAsReason(int code, String reason) {
                    // On failure the text returns to the bare label and the graph receives null.
                    setShtsText("");
                    graphController.updateGraph(null);
                }
            });
        }
    }

    /**
     * Turns a slash-separated list of day counts into display text. Parts that are empty, "-1" or
     * "0" are skipped. Example: "3/-1/12" becomes the label followed by "3/12", and "0/-1" gives
     * the bare label.
     */
    final void setShtsText(String shts){

        // A null, empty or literal "null" string gives the bare label.
        if (TextUtils.isEmpty(shts) || TextUtils.equals(shts, "null")) {
            shtsText.setText("术后天数:");
            return;
        }

        String[] shtsArr = shts.split("/");

        // This happens for input made only of slashes, such as "/", because split drops trailing
        // empty strings.
        if (shtsArr.length == 0) {
            shtsText.setText("术后天数:");
            return;

        } else {
            StringBuilder builder = new StringBuilder("术后天数:");
            for(String sht : shtsArr) {
                if (!TextUtils.isEmpty(sht) && !TextUtils.equals(sht, "-1") && !TextUtils.equals(sht, "0")) {
                    builder.append(sht).append("/");
                }
            }
            // Removes the last separator. When every part was skipped, the text ends with the
            // label's colon, so nothing is removed.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '/') {
                builder.deleteCharAt(builder.length() - 1);
            }
            shtsText.setText(builder);
        }
    }

    void setDataShareBus(PatientInfoProvider dataShareBus) {
        this.dataShareBus = dataShareBus;
    }
}
