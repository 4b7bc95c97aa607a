/*
 * Shows the details of one order group. It reads the patient id, state, lsbz and group id passed
 * by the order lists, then requests the detail endpoint once. The parsed OrderContent fills the
 * text views found in initView.
 */
package com.tortalix.business.patientinfo.activity.order;

import android.text.TextUtils;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.OrderContent;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class OrderContentActivity extends BaseActivity {

    private int patientState;

    private String patientId;

    private int termType;

    private String groupId;

    /**
     * Filled only by the detail response. Until it arrives they keep the layout's initial text.
     */
    TextView nameView;
    TextView stateView;
    TextView usageView;
    TextView frequencyView;
    TextView startTimeView;
    TextView stopTimeView;
    TextView startDoctorView;
    TextView executeNurseView;
    TextView stopDoctorView;
    TextView entrustView;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_order_content;
    }

    @Override
    protected void initView() {
        nameView = findViewById(R.id.tv_name);
        stateView = findViewById(R.id.tv_state);
        usageView = findViewById(R.id.tv_usage);
        frequencyView = findViewById(R.id.tv_frequency);
        startTimeView = findViewById(R.id.tv_start_time);
        stopTimeView = findViewById(R.id.tv_stop_time);
        startDoctorView = findViewById(R.id.tv_start_doctor);
        executeNurseView = findViewById(R.id.tv_execute_nurse);
        stopDoctorView = findViewById(R.id.tv_stop_doctor);
        entrustView = findViewById(R.id.tv_entrust);
    }

    @SneakyThrows
    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patid");
        // -1 marks a missing int extra, so a real brzt or lsbz of -1 is also rejected.
        patientState = getIntent().getIntExtra("brzt", -1);
        termType = getIntent().getIntExtra("lsbz", -1);
        groupId = getIntent().getStringExtra("group_id");
        // Any missing or empty value throws IntentDataException. @SneakyThrows lets it leave
        // initData without a throws clause.
        if (TextUtils.isEmpty(patientId) || patientState == -1 || termType == -1 || TextUtils.isEmpty(groupId)) {
            throw new IntentDataException();
        } else {
            // The group id goes out as the group query parameter, for example
            // detail?patid=P&lsbz=1&group=G&brzt=1.
            HttpRequestManager.get(this, GlobalCache.getHost(this)
                            + "/api/data/corder/detail?"
                            + "patid=" + patientId
                            + "&lsbz=" + termType
                            + "&group=" + groupId
                            + "&brzt=" + patientState,
                    new DResponseHandler(this, true, "正在加载") {
                        @Override
                        protected void onSuccessContentParse(JSONObject jsonObject) {
                            OrderContent orderContent = JSON.parse(jsonObject, "data", OrderContent.class);

                            // Joins the content lines with newlines and no trailing one: [A, B]
                            // gives A\nB, and an empty list leaves the name blank.
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < orderContent.getContents().size(); i++) {
                                stringBuilder.append(orderContent.getContents().get(i));
                                if (i < orderContent.getContents().size() - 1) {
                                    stringBuilder.append("\n");
                                }
                            }
                            nameView.setText(stringBuilder);
                            // The remaining fields are copied as given, with no date parsing.
                            // Start and stop dates come as strings from ksrq and tzrq.
                            stateView.setText(orderContent.getState());
                            usageView.setText(orderContent.getUsage());
                            frequencyView.setText(orderContent.getFreq());
                            startTimeView.setText(orderContent.getKsrq());
                            stopTimeView.setText(orderContent.getTzrq());
                            startDoctorView.setText(orderContent.getCreator());
                            executeNurseView.setText(orderContent.getExecutor());
                            stopDoctorView.setText(orderContent.getStop_doctor());
                            entrustView.setText(orderContent.getMemo());
                        }
                    });
        }
    }
}
