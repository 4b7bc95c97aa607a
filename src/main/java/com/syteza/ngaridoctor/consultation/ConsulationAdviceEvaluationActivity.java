/*
 * Lets the user write or view an evaluation of a consultation's advice. start passes evaStatus and
 * meetClinicId as extras. onCreate stops if checkLogin fails, then reads the extras. If no
 * evaluation exists yet, it builds four text fields with live character counters and adds a submit
 * action that sends the non-empty fields. If one exists, it requests the saved evaluation and
 * shows it as a list. Field i is paired with title type i + 1 when submitting, and the same
 * numbers 1 to 4 pick the titles when displaying.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastHolder;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.http.request.EvaluateByBussTypeRequest;
import com.syteza.ngaridoctor.http.request.FindEvaluateByBussTypeAndBussIdRequest;
import com.syteza.ngaridoctor.http.response.FindEvaluateByBussTypeAndBussIdResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会诊咨询意见评价
 */
public class ConsulationAdviceEvaluationActivity extends SysFragmentActivity {
    /**
     * Each counter shows how many of these 1000 characters are left in its field.
     */
    private static final int MAX_EDIT_FILED = 1000;

    /**
     * Parallel arrays: index i holds the views with ids et_(i+1) and tv_text_limit_(i+1). The
     * layout must define all four of each, or the lookups in initViews return null.
     */
    private SysEditText editTexts[] = new SysEditText[4];
    private TextView limitTexts[] = new TextView[4];

    private boolean evaluated = false; // 是否已评价
    /**
     * Stays -1 when the extra is missing, and is sent to the server as is.
     */
    private int meetClinicId; // 会诊id
    private ListView listView;
    private BaseAdapter adapter;

    public static void start(Context context, boolean evaStatus, int meetClinicId) {
        Intent intent = new Intent(context, ConsulationAdviceEvaluationActivity.class);
        intent.putExtra("evaStatus", evaStatus);
        intent.putExtra("meetClinicId", meetClinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops all setup when the login check fails, so neither branch below runs.
        if (!AppSession.getInstance().checkLogin(this)) return;
        readIntentExtras();
        // The evaStatus flag alone picks the mode. An unevaluated session gets the editable form;
        // an evaluated one only loads and displays.
        if (!evaluated) {
            initViews();
            setupActionBarButton();
        } else {
            loadEvaluation();
        }
    }

    /**
     * 提取参数数据
     */
    private void readIntentExtras() {
        evaluated = getIntent().getBooleanExtra("evaStatus", false);
        meetClinicId = getIntent().getIntExtra("meetClinicId", -1);
    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_consulation_advice_evaluation);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consulation_evalution_title));

        for (int i = 0; i < 4; i++) {
            // Ids are looked up by name. For i = 0 this is et_1 and tv_text_limit_1.
            editTexts[i] = (SysEditText) findViewById(getResources().getIdentifier("et_" + (i + 1), "id", this.getPackageName()));
            limitTexts[i] = (TextView) findViewById(getResources().getIdentifier("tv_text_limit_" + (i + 1), "id", this.getPackageName()));
            // Each counter starts at the full limit of 1000.
            limitTexts[i].setText(String.format(getResources().getString(R.string.ngr_consult_consultation_evalution_hint_text_limit), MAX_EDIT_FILED));
        }

        addTextWatchers();
    }

    /**
     * 添加监听事件
     */
    private void addTextWatchers() {
        for (int i = 0; i < 4; i++) {
            // The anonymous watcher needs a final copy of the loop index to know which counter to
            // update.
            final  int index = i;
            editTexts[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the text is longer than the limit, the counter keeps its last value.
                    // Otherwise it shows limit minus length, for example 1000 - 30 = 970.
                    if (s.length() > MAX_EDIT_FILED) return;
                    limitTexts[index].setText(String
                            .format(getResources()
                                            .getString(
                                                    R.string.ngr_consult_consultation_evalution_hint_text_limit),
                                    MAX_EDIT_FILED - s.length()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Repeats the same update once the edit has been applied, so the counter ends
                    // up matching the final text.
                    if (s.length() > MAX_EDIT_FILED) return;
                    limitTexts[index].setText(String
                            .format(getResources()
                                            .getString(
                                                    R.string.ngr_consult_consultation_evalution_hint_text_limit),
                                    MAX_EDIT_FILED - s.length()));
                }
            });
        }
    }

    /**
     * 已评价时，加载该评价的内容
     */
    private void loadEvaluation() {
        FindEvaluateByBussTypeAndBussIdRequest request = new FindEvaluateByBussTypeAndBussIdRequest();
        // Both requests use business type 1, and both carry the consultation id.
        request.bussType = 1;
        request.meetClinic = meetClinicId;
        LoadingDialog.show(this);
        // An empty list is shown first, so the screen has a list view and a title while the
        // request runs.
        showEvaluations(new ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail>());
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                FindEvaluateByBussTypeAndBussIdResponse response = (FindEvaluateByBussTypeAndBussIdResponse) serializable;
                // The response is passed straight on as the list of evaluation details to display.
                showEvaluations(response);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the dialog is closed and the empty list stays on screen.
                LoadingDialog.dismiss();
            }
        });
    }

    //展示评价内容
    private void showEvaluations(ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail> evaluations) {
        // The ListView is created once and reused. Later calls only replace its adapter.
        if (listView == null) {
            listView = new ListView(this);
            listView.setDivider(null);
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the list it was given on every call, so it shows exactly the
                // list passed to showEvaluations.
                return evaluations.size();
            }

            @Override
            public Object getItem(int position) {
                return evaluations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class EvaluationViewHolder {
                TextView contentView;
                TextView titleView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EvaluationViewHolder holder;
                // Row views are inflated once and then recycled. The holder avoids looking up the
                // child views again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.ngr_consult_item_eva_content, null);
                    holder = new EvaluationViewHolder();
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder);
                } else {
                    holder = (EvaluationViewHolder) convertView.getTag();
                }
                FindEvaluateByBussTypeAndBussIdResponse.EvaDetail eva = evaluations.get(position);
                holder.contentView.setText(eva.evaluateContent);
                // Title types 1 to 4 select text1 to text4. Any other value leaves the title text
                // as it was.
                switch (eva.evaluateTitleType) {
                    case 1:
                        holder.titleView.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text1));
                        break;
                    case 2:
                        holder.titleView.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text2));
                        break;
                    case 3:
                        holder.titleView.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text3));
                        break;
                    case 4:
                        holder.titleView.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_text4));
                        break;
                    default:
                        break;
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Replaces the whole content view with the list.
        setContentViewWithHintActionBar(listView);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consulation_evalution_eva_content));
    }

    private void setupActionBarButton() {
        if (!evaluated) {
            mHintView.getActionBar().addAction(
                    new ActionbarFrameLayout.ActionItem(getResources().getString(
                            R.string.ngr_consult_consulation_evalution_action)) {

                        @Override
                        public void performAction(View view) {
                            submitEvaluation();
                        }
                    });
        }
    }

    /**
     * 提交评价
     */
    private void submitEvaluation() {
        EvaluateByBussTypeRequest request = new EvaluateByBussTypeRequest();
        request.bussType = 1;
        request.meetClinicId = meetClinicId;
        ArrayList<EvaluateByBussTypeRequest.EvaDetail> list = new ArrayList<>();
        // Only fields with text are sent. Field i goes out as title type i + 1, which matches the
        // title mapping in showEvaluations.
        for (int i = 0; i < 4; i++) {
            if (!StringUtils.isEmpty(editTexts[i].getText().toString())) {
                EvaluateByBussTypeRequest.EvaDetail detail = new EvaluateByBussTypeRequest.EvaDetail();
                detail.evaluateTitleType = i + 1;
                detail.evaluateContent = editTexts[i].getText().toString();
                list.add(detail);
            }
        }
        // Nothing is sent when all four fields are empty.
        if (list.size() == 0) {
            ToastHolder.show("请至少填写一项内容！");
            return;
        }
        request.details = list;
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String s) {
                LoadingDialog.dismiss();
                // The server's string reply is read with parseBoolean. Only "true", in any letter
                // case, closes the screen; any other reply shows the failure toast.
                if (Boolean.parseBoolean(s)) {
                    finish();
                } else {
                    ToastHolder.show("提交失败");
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A network or server failure shows the same toast as a false reply. The form
                // stays open so the user can send it again.
                ToastHolder.show("提交失败");
                LoadingDialog.dismiss();
            }
        });
    }
}
