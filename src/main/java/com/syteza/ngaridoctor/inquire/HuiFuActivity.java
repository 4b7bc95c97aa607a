/*
 * Lets the doctor write a reply to a consultation and then either keep it as a draft or complete
 * the consultation. The intent supplies the patient's description, any earlier reply, the consult
 * id and whether the caller was the inquire screen. Saving the text on the server always comes
 * first. Only after it succeeds does a dialog offer two choices: store the text locally and close,
 * or send the finish request. The back key asks for confirmation whenever the editor holds text.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.action.FinishConsultAction;
import com.syteza.ngaridoctor.action.SaveReplyAction;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * @description 保存或完成会诊医嘱
 */
public class HuiFuActivity extends SysFragmentActivity {
    private TextView describeView;
    private SysEditText contentEdit;
    private Button saveButton;
    private LinearLayout backLayout;
    private String describe;
    private String replyOpinion;
    private Intent intent;
    /**
     * Set to true once the server has accepted the reply.
     */
    private Boolean saved = false;
    /**
     * Falls back to 0 when the intent has no ConsultId extra.
     */
    private int consultId;
    private String content;

    /**
     * Chooses where completion leads: true returns to a new inquire screen, false closes the
     * detail screen.
     */
    private Boolean isInquireTo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_zixunhuifu);
        intent = getIntent();
        replyOpinion = intent.getStringExtra("replyOpinion");
        describe = intent.getStringExtra("describe");
        consultId = intent.getIntExtra("ConsultId", 0);
        isInquireTo = intent.getBooleanExtra("isInquireTo", false);
        initViews();
    }

    private void initViews() {
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        saveButton = (Button) findViewById(R.id.btn_save);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        describeView = (TextView) findViewById(R.id.textview);
        describeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        describeView.setScrollbarFadingEnabled(false);
        describeView.setText(getString(R.string.ngr_inquire_describe) + describe);
        // An earlier reply is pre-filled with the cursor at its end, and the save button starts
        // out enabled, since the watcher below only runs on later edits.
        if (!TextUtils.isEmpty(replyOpinion)) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(R.color.textColorBlue));
            contentEdit.setText(replyOpinion);
            contentEdit.setSelection(replyOpinion.length());
        }
        /**
         * 设置限制输入文字的最大长度
         */
        contentEdit.setMaxLength(500);
        contentEdit.setMaxLengthShow(true);
        setClickableItems(new int[]{R.id.btn_save, R.id.llback});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String context = contentEdit.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(R.color.textColorBlue));
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    /**
     * Handles clicks on the ids registered through setClickableItems: save submits the reply and
     * back closes the screen without saving.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            submit();

        } else if (id == R.id.llback) {
            closeActivity();

        }
    }

    /**
     * Empty text or text longer than 500 characters is dropped without a message; anything else
     * goes to sendReply unchanged, untrimmed.
     */
    public void submit() {
        content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.length() > 500) {
            return;
        }
        sendReply(content);
        return;
    }


    /**
     * 保存记录
     */
    @SuppressWarnings("deprecation")
    private void sendReply(String content) {
        SaveReplyAction sra = new SaveReplyAction(this, consultId, content);
        sra.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int errorCode, String msg) {
                Log.e("TAG", "----processFail");
                ToastUtil.show(getString(R.string.ngr_inquire_tijiaoshibai), Toast.LENGTH_SHORT);
            }
        });
        sra.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", "----processSuccess");
                saved = true;
                new CustomDialog.AlertDialogBuilder(mContext)
                        .setMessage(getString(R.string.ngr_inquire_zancun))
                        .setPositiveButton(getString(R.string.ngr_inquire_jinzancun), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                                // The draft is stored under the "Inquire" preferences with a key
                                // made of the consult id plus "HuiFu", for example "42HuiFu" for
                                // consult 42.
                                PrefsWriter.put("Inquire", consultId + "HuiFu", HuiFuActivity.this.content);
                                closeActivity();
                            }
                        })
                        .setNegativeButton(getString(R.string.ngr_inquire_querenwancheng), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                                completeConsult();
                            }
                        }).create().show();

            }
        });
        sra.execute();
    }

    /**
     * Sends the finish request for consultId; this is reached only after the reply itself has been
     * saved.
     */
    private void completeConsult() {
        FinishConsultAction fca = new FinishConsultAction(this, consultId);
        fca.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int errorCode, String msg) {
                ToastUtil.show(getString(R.string.ngr_inquire_tijiaoshibai), Toast.LENGTH_SHORT);
            }
        });
        fca.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                ToastUtil.show(getString(R.string.ngr_inquire_huifuchenggong), Toast.LENGTH_SHORT);
                // When the screen was opened from the inquire screen, that screen and this one are
                // finished and a new InquireAcitivity is started; otherwise InquireDetailActivity
                // and this screen are finished.
                if (isInquireTo) {
                    ActivityNavigator.finishActivities(InquireAcitivity.class, HuiFuActivity.class);
                    HuiFuActivity.this.startActivity(new Intent(HuiFuActivity.this, InquireAcitivity.class));
                } else {
                    ActivityNavigator.finishActivities(InquireDetailActivity.class, HuiFuActivity.class);
                }

            }
        });
        fca.execute();

    }

    private void closeActivity() {
        finish();
    }


    @Override
    public Object getInstanceParam(Object paramObject) {
        return null;
    }


    @Override
    public void handle(View paramView, Object paramObject) {

    }


    /**
     * Returning true consumes the back key, so the activity closes only through closeActivity: at
     * once when the editor is empty, otherwise after the dialog is confirmed. Other keys fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                closeActivity();
            } else {
                CustomDialog.AlertDialogBuilder adb = new CustomDialog.AlertDialogBuilder(HuiFuActivity.this);
                adb.setTitle(this.getResources().getString(R.string.ngr_inquire_patientdescribe_dialogtitle));
                adb.setMessage(this.getResources().getString(R.string.ngr_inquire_dialogmessage));
                adb.setPositiveButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                });

                adb.setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
