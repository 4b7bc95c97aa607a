/*
 * Lets the user dictate a command, shows the recognized text, and sends it with the intent's scope
 * and args to the server's speech recognize endpoint. The reply either opens the one matching
 * patient's page, shows a default hint, or fills a list of matching patients. beforeSetContentView
 * builds a SpeechInitHelper whose callback requests permissions through this activity and
 * initializes Speech with a listener. initView wires the RecordingView to start and stop voice
 * capture, and initData reads the request parameters. The listener callbacks write to the hint and
 * result views assigned in initView, so those views must be set before any recognition result
 * arrives.
 */
package com.tortalix.business.deptspatient.activity.speech;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.deptspatient.R;
import com.tortalix.business.deptspatient.speech.AutoScrollHelpListView;
import com.tortalix.business.deptspatient.speech.HelpListView;
import com.tortalix.business.deptspatient.speech.ParseHintView;
import com.tortalix.business.deptspatient.speech.ResultListView;
import com.tortalix.business.deptspatient.speech.SpeechHintView;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.base.PermissionCompactActivity;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.util.SpeechInitHelper;
import com.tortalix.common.doctor.widget.RecordingView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.common.util.StringUtil;
import com.tortalix.lib.speech.Speech;
import com.tortalix.lib.speech.SpeechResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/speech/activity/SpeechActivity")
public class SpeechActivity extends PermissionCompactActivity {
    /**
     * Created in beforeSetContentView; it also receives every permission result forwarded from
     * onRequestPermissionsCertaintyResult.
     */
    private SpeechInitHelper speechInitHelper;
    private HelpListView helpListView;
    private AutoScrollHelpListView autoScrollHelpList;

    private SpeechHintView speechHintView;
    ParseHintView parseHintView;
    ResultListView resultListView;

    /**
     * Required and non-empty (initData throws otherwise); inserted into the request query string
     * as it is, while only the recognized text is encoded.
     */
    private String scope;
    /**
     * Never null after initData, because a missing extra becomes "", so the query holds "args="
     * rather than "args=null".
     */
    private String speechArgs;

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // The helper drives initialization; permission prompts are delegated to the activity's own
        // requestPermissionsIfNeed.
        speechInitHelper = new SpeechInitHelper(this, new SpeechInitHelper.Callback() {
            @Override
            public boolean requestPermissionsIfNeed(String toast, int requestCode, String... permissions) {
                return SpeechActivity.this.requestPermissionsIfNeed(toast, requestCode, permissions);
            }

            @Override
            public void doInitSpeech(String appKey) {
                Speech.init(activity, appKey, new Speech.OnVoiceListenerImpl() {
                    // Shows the recognizer's error message in the hint title and restores the
                    // microphone hint in place of the recognized text.
                    public void onErrorVoice(SpeechResult result) {
                        speechHintView.hintTitle.setText(result.getMessage());
                        speechHintView.microphoneHint.setVisibility(View.VISIBLE);
                        speechHintView.speechResult.setVisibility(View.GONE);
                    }

                    @Override
                    public void onIdentifyByNonPunctuation(SpeechResult result) {
                        super.onIdentifyByNonPunctuation(result);
                        String data = result.getData();
                        speechHintView.hintTitle.setText("你说的是：");
                        speechHintView.microphoneHint.setVisibility(View.GONE);
                        speechHintView.speechResult.setVisibility(View.VISIBLE);
                        speechHintView.speechResult.setText(TextUtils.concat("\"", data, "\""));

                        // The recognized text goes into cmd through StringUtil.encodeToUTF8,
                        // because spoken words can contain characters not allowed raw in a query
                        // string.
                        HttpRequestManager.get(
                                SpeechActivity.this,
                                GlobalCache.getHost(SpeechActivity.this) + "/api/data/speech/recognize?scope=" + scope + "&args=" + speechArgs + "&cmd=" + StringUtil.encodeToUTF8(data),
                                new DResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        parseHintView.primaryText.setText("智能解析中...");
                                    }

                                    @Override
                                    protected void onSuccessContentParse(JSONObject response) throws JSONException {
                                        // A missing data object, or an inner "data" value that is
                                        // null or the literal string "null", stops parsing through
                                        // throwJSONException instead of building a patient list.
                                        JSONObject data = response.getJSONObject("data");
                                        if (data == null || data.getString("data") == null || TextUtils.equals(data.getString("data"), "null")) {
                                            throwJSONException();
                                        }
                                        List<PatientInfo> patients = JSON.parseArray(data, "data", PatientInfo.class);
                                        // command is the label shown to the user, while code and
                                        // target are handed to VoiceCommandRouter to pick the
                                        // destination screen.
                                        String command = data.getString("command");
                                        String code = data.getString("code");
                                        String target = data.getString("target");
                                        // The number of matches picks the outcome: zero shows the
                                        // default hint, one navigates straight to that patient,
                                        // and two or more fill the result list.
                                        if (patients.size() == 0) {
                                            parseHintView.showDefaultHint();
                                        } else if (patients.size() == 1) {
                                            parseHintView.primaryText.setText("已为您智能查找到精确结果，");
                                            parseHintView.secondaryText.setText(TextUtils.concat("正在为你跳转", command, "..."));
                                            VoiceCommandRouter.navigate(activity, code, target, ((PatientInfo) patients.get(0)).getPatid());
                                        } else {
                                            // code and target are stored on the list view so that
                                            // tapping any row routes the same way a single match
                                            // would. The patients list is cleared and refilled in
                                            // place because the adapter was built on that same
                                            // list instance.
                                            parseHintView.clearHints();
                                            resultListView.keywordView.setText(command);
                                            resultListView.code = code;
                                            resultListView.target = target;
                                            resultListView.patients.clear();
                                            resultListView.patients.addAll(patients);
                                            resultListView.adapter.notifyDataSetChanged();
                                            resultListView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    protected void onFailAsReason(int errorCode, String errorMsg) {
                                        // Any request failure falls back to the default "what you
                                        // can say" hint.
                                        parseHintView.showDefaultHint();
                                    }
                                }
                        );
                    }
                });
            }
        });
        // Runs only after the callback is in place, since the helper may immediately request
        // permissions or call doInitSpeech.
        speechInitHelper.init();
    }

    @Override
    protected void onRequestPermissionsCertaintyResult(int requestCode, boolean granted) {
        super.onRequestPermissionsCertaintyResult(requestCode, granted);
        // Forwards the outcome so the helper can continue initialization once the permission it
        // asked for is granted.
        speechInitHelper.onRequestPermissionsCertaintyResult(requestCode, granted);
    }

    @Override
    protected int layoutResource() {
        return R.layout.deptspatient_activity_speech;
    }

    @Override
    protected void initView() {
        helpListView = findViewById(R.id.v_help_list);
        autoScrollHelpList = findViewById(R.id.v_help_list_auto_scroll);
        speechHintView = findViewById(R.id.v_speech_hint);
        parseHintView = findViewById(R.id.v_parse_hint);
        resultListView = findViewById(R.id.v_result_list);
        RecordingView recordingView = findViewById(R.id.v_recording);
        recordingView.setRecordControlListener(new RecordingView.RecordControlListener() {
            @Override
            public boolean start() {
                // If a record-audio permission request has to be shown, false is returned so the
                // recording view does not enter its recording state.
                String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
                if (requestPermissionsIfNeed("请允许应用使用录音功能", 0, permissions)) {
                    return false;
                }
                // Starting a new capture resets the screen: the listening prompt returns, earlier
                // recognized text and parse hints are cleared, and any previous result list is
                // hidden.
                Speech.startVoice();
                speechHintView.hintTitle.setText("我正在听,请说话...");
                speechHintView.microphoneHint.setVisibility(View.VISIBLE);
                speechHintView.speechResult.setVisibility(View.GONE);
                parseHintView.clearHints();
                resultListView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void stop() {
                Speech.stopVoice();
            }
        });
    }

    @Override
    protected void initData() throws IntentDataException {
        // Missing extras or an empty scope make initData throw IntentDataException, because the
        // recognize request cannot be built without a scope.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new IntentDataException();
        }
        scope = bundle.getString("scope");
        if (TextUtils.isEmpty(scope)) {
            throw new IntentDataException();
        }
        speechArgs = bundle.getString("speechArgs");
        if (speechArgs == null) {
            speechArgs = "";
        }
    }

    /**
     * The close icon finishes the activity. The help icon shows HelpListView, whose first
     * setVisibility call loads the command list.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            finish();
        } else if (view.getId() == R.id.iv_help) {
            helpListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The auto-scroll handler reposts message 1 every 4000 ms, so removing it here stops it
        // from scrolling a destroyed view. Speech resources are then released.
        autoScrollHelpList.scrollHandler.removeMessages(1);
        Speech.onDestroyVoice();
        super.onDestroy();
    }
}
