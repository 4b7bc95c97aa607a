/*
 * Screen for adding or editing one common phrase. onCreate reads an optional PhraseDetail and a
 * groupId from the intent; a present PhraseDetail means edit mode, and its absence means add mode.
 * The text watcher enables Save only when the input is non-empty and differs from the starting
 * text. Save builds a SavePhraseAction with either the update or the add method name, then shows a
 * loading dialog. The success and fail callbacks dismiss that dialog, toast the outcome and, when
 * the server reports code 200, close the screen with RESULT_OK.
 */
package com.hyphenate.easeui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SavePhraseAction;
import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.syteza.ngaridoctor.http.response.CommonResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

public class EditPhraseActivity extends SysFragmentActivity {

    private SysEditText edtcontent;
    private Button btnsave;
    private LinearLayout llback;
    private TextView lblcenter;

    /**
     * Starting text of the phrase; it stays empty in add mode and becomes phraseDetail.words in
     * edit mode, and the watcher compares input against it.
     */
    private String text = "";

    /**
     * Defaults to 0 when the intent has no groupId; it is passed unchanged to SavePhraseAction.
     */
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_edit_phrase);
        // On a failed login check the method returns before init, so no views are bound and no
        // listeners are set.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        Intent intent = getIntent();
        phraseDetail = (PhraseDetail) intent.getSerializableExtra("PhraseDetail");
        groupId = intent.getIntExtra("groupId", 0);

        if (phraseDetail != null) {
            text = phraseDetail.words;
        }

        init();
    }

    private void init() {
        edtcontent = (SysEditText) findViewById(R.id.edtcontent);
        btnsave = (Button) findViewById(R.id.at_save);
        llback = (LinearLayout) findViewById(R.id.llback);
        lblcenter = (TextView) findViewById(R.id.lblcenter);

        // Starts disabled; the branch below re-enables Save only when there is existing text to
        // edit.
        disableSaveBtn();

        if (StringUtils.isEmpty(text)) {
            lblcenter.setText(getResources().getString(R.string.add_phrase));
            disableSaveBtn();
        } else {
            edtcontent.setText(text);
            lblcenter.setText(getResources().getString(R.string.edit_phrase));
            enableSaveBtn();
        }

        // Caps input at 200 characters, shows the length counter and puts the cursor after any
        // prefilled text.
        edtcontent.setMaxLength(200);
        edtcontent.setMaxLengthShow(true);
        edtcontent.setSelection(edtcontent.length());

        edtcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

                // Because && binds tighter than ||, this disables Save when the text is empty,
                // null or identical to the starting text. Example: original "ok", the user deletes
                // a letter and retypes it, giving "ok" again, so Save is disabled.
                if (text != null && StringUtils.isEmpty(text.toString()) || text == null
                        || (EditPhraseActivity.this.text.equals(text.toString()))) {
                    disableSaveBtn();
                } else {
                    enableSaveBtn();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Routes taps on Save and Back to onClick.
        setClickableItems(new int[]{R.id.at_save, R.id.llback});

    }

    private void enableSaveBtn() {
        btnsave.setEnabled(true);
        btnsave.setTextColor(getResources().getColor(R.color.white));
    }

    private void disableSaveBtn() {
        btnsave.setEnabled(false);
        btnsave.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.at_save) {
            String contents = edtcontent.getText().toString();
            // Empty input does nothing, with no request and no toast.
            if (!StringUtils.isEmpty(contents)) {
                int doctorId = Integer.valueOf(AppSession.doctorId);

                String methodName = "";
                int bussType = 0;
                int commonId = 0;

                // Edit mode reuses the phrase's bussType and commonId and calls the update method.
                // Add mode takes bussType from the intent (default 0), keeps commonId at 0 and
                // calls the add method.
                if (phraseDetail != null) {
                    bussType = phraseDetail.bussType;
                    commonId = phraseDetail.commonId;
                    methodName = "updateCommonLan";
                } else {
                    bussType = getIntent().getIntExtra("bussType", 0);
                    methodName = "addCommonLan";
                }

                SavePhraseAction action = new SavePhraseAction(
                        this, commonId, doctorId, bussType, contents,
                        methodName, groupId);
                action.setFailCallback(mFailListener);
                action.setSuccessListener(mSuccessListener);
                action.execute();
                // The dialog opens after execute is called; each callback below dismisses it.
                LoadingDialog.show(this);
            }
        } else if (id == R.id.llback) {
            goback();
        }

    }

    private void goback() {
        // RESULT_OK is set on both a successful save and a plain back tap, so the caller cannot
        // tell the two apart by the result code.
        setResult(RESULT_OK);
        finish();
    }





    /**
     * Null in add mode; onClick uses this to choose between update and add.
     */
    PhraseDetail phraseDetail;
    private ActionCallbacks.FailCallback mFailListener = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int failType, String errInfo) {
            LoadingDialog.dismiss();
            // Any failure reported by the action only shows a toast and keeps the screen open so
            // the user can retry.
            ToastHolder.ToastUtil.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
        }
    };

    private ActionCallbacks.RequestSuccessListener mSuccessListener = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();

            // A raw text search for "code":200 comes before any parsing. If "body": is absent,
            // nothing is shown and the screen stays open. Parse exceptions are only printed, with
            // no toast.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    CommonResponse resp;
                    try {
                        ObjectMapper jsonMapper = Config.jsonMapper;
                        resp = jsonMapper.readValue(responseInfo.result, CommonResponse.class);
                        // code is compared as the string "200"; only a match closes the screen.
                        if ("200".equals(resp.code)) {
                            ToastHolder.ToastUtil.show(getString(R.string.save_sucess), Toast.LENGTH_SHORT);
                            goback();
                        } else {
                            ToastHolder.ToastUtil.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();

                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                ToastHolder.ToastUtil.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
            }

        }
    };

}
