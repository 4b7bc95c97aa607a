/*
 * Edits a free-text note a doctor keeps on a patient and saves it through UpdateRelationNote. The
 * intent extras supply the starting note, the patient, a team id and an editComment permission
 * flag. On success the new text is posted on EventBus as a PatientInfoNewActivity.PatientParam and
 * the screen closes. Pressing back, by key or button, asks for confirmation whenever the box holds
 * text.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UpdateRelationNote;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.Patient;

/**
 * @描述：修改个人描述
 */
public class PatientDescribeActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private SysEditText contentEdit;
    private Button saveButton;
    private Patient patient;
    private String note;
    /**
     * 0 means no team was passed, the same default used when the extra is absent.
     */
    private int teamId;
    private String teamIdText;
    /**
     * Defaults to 1, which allows saving, when the extra is missing; only 0 blocks it.
     */
    private int editComment = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_patient_activity_patientdescribe);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            note = bundle.getString("note");
            patient = (Patient) bundle.getSerializable("patient");
            teamId = bundle.getInt("teamId", 0);
            editComment = bundle.getInt("editComment", 1);
        }
        initViews();
    }

    private void initViews() {
        // A non-zero team id becomes its decimal string, for example 12 becomes "12"; otherwise
        // the note is filed under AppSession.doctorId.
        if (teamId != 0) {
            teamIdText = String.valueOf(teamId);
        } else {
            teamIdText = AppSession.doctorId;
        }
        contentEdit = (SysEditText) this.findViewById(R.id.edtcontent);
        saveButton = (Button) this.findViewById(R.id.at_save);
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        contentEdit.setText(note);
        contentEdit.setMaxLength(100);
        contentEdit.setMaxLengthShow(true);
        // Places the cursor after the prefilled note.
        contentEdit.setSelection(contentEdit.length());
        this.setClickableItems(new int[] { R.id.at_save, R.id.llback });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.at_save) {
            if (editComment == 0) {
                ToastUtil.show(
                        "您暂无编辑团队患者备注权限，请联系团队管理员配置权限", 1000);
                return;
            }
            String content = contentEdit.getText().toString();
            // Content longer than 300 characters is rejected with a toast before any request is
            // built.
            if (content.length() > 300) {
                ToastUtil.show(getResources().getString(
                        R.string.ngr_patient_patientdescribe_cantexceed), 0);
                return;
            }
            // Dereferences patient, which comes only from the extras bundle.
            UpdateRelationNote updateRelationNote = new UpdateRelationNote(
                    this, patient.getMpiId(), teamIdText, content);
            updateRelationNote.setFailCallback(failCallback);
            updateRelationNote.setSuccessListener(successCallback);
            updateRelationNote.send();
        } else if (id == R.id.llback) {
            this.handleBack();
        }
    }

    private void handleBack() {
        // Empty text closes the screen at once. Otherwise the dialog's "取消" does nothing and "退出"
        // finishes. Because the check uses the current text rather than the original note, an
        // unchanged prefilled note still prompts.
        if (StringUtils.isEmpty(contentEdit.getText().toString())) {
            this.finish();
        } else {
            CustomDialog.showConfirmDialog(
                    this.getActivity(),
                    getString(R.string.ngr_back_shouldback),
                    "取消",
                    "退出",
                    new ConfirmListener() {

                        @Override
                        public void confirminterface() {
                        }
                    }, new ConfirmListener() {

                        @Override
                        public void confirminterface() {
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            // Returning true keeps the system from also finishing the activity behind the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object arg) {
        return null;
    }

    /**
     * Success is judged by finding the substring "code":200 in the raw response body. Any other
     * body shows the failure toast and leaves the screen open.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            // 返回结果中含 code 200 即提交成功
            if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show(getString(
                        R.string.ngr_patient_patient_tijiaosuccess), 0);
                PatientInfoNewActivity.PatientParam param = new PatientInfoNewActivity.PatientParam();
                param.content = contentEdit.getText().toString();
                EventBus.getDefault().post(param);
                finish();
            } else {
                ToastUtil.show(getString(R.string.ngr_patient_commit_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * A failed request shows the same failure toast as a non-200 body and keeps the screen open
     * for another try.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int error, String msg) {
            ToastUtil.show(getString(R.string.ngr_patient_commit_fail),
                    0);
        }
    };
}
