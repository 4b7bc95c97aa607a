/*
 * Form screen for creating or editing a scheduled live broadcast: it collects a title, start and
 * end time, a nemoNumber, location, detail, cover image, recording and auto-publish switches and a
 * viewing scope, then sends them through LiveInfoService. The static start method passes the mode
 * and existing record as intent extras; onCreate reads them, wires views, listeners and default
 * times, and fillForm copies an existing record into the fields and widgets. Text watchers, the
 * time picker, the photo event and the toggles keep the string and flag fields in step with the
 * views and set the dirty flag, which onBackPressed uses to ask before leaving. On commit,
 * validateInput runs first, then an optional image upload supplies the file id before submit picks
 * createLive or updateLive by mode.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.http.response.CreateLiveResponse;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;
import com.syteza.ngaridoctor.live.http.request.CreateLiveRequestBean;
import com.syteza.ngaridoctor.live.http.request.LiveInfoService;
import com.syteza.ngaridoctor.live.http.request.UpdateLiveRequestBean;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEditActivity extends SysFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set by every text watcher, the time picker, a new photo and the toggles; cleared at the end
     * of fillForm so loading an existing record does not count as an edit; read only by
     * onBackPressed.
     */
    private boolean dirty;

    /**
     * Decides in submit whether createLive or updateLive runs, and in fillForm whether liveParam
     * is loaded; travels through the intent as a Serializable extra.
     */
    enum EditType {
        CREATE_LIVE, EDIT_LIVE
    }

    private SysEditText titleEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private SysEditText nemoNumberEdit;
    private SysEditText locationEdit;
    private SysEditText detailEdit;
    private ImageView iconView;
    private ToggleButton recordToggle;
    private ToggleButton autoReleaseToggle;
    private Button commitButton;
    private TextView rangeView;

    private CustomDialog dialog;

    /**
     * Mirrors of the form values, kept current by the text watchers and time picker; the request
     * builders read these fields rather than the views. startTime and endTime always hold the
     * yyyy-MM-dd HH:mm form.
     */
    private String title;
    /**
     * Starts empty rather than null, so validateInput can call length() when the field was never
     * touched; the length is then 0 and the check fails with a message instead of throwing.
     */
    private String nemoNumber = "";
    private String startTime;
    private String endTime;
    private String location;
    private String detail;
    /**
     * Local path of a newly picked image; only when it is set does commit upload the file before
     * submitting.
     */
    private String photoPath;


    /**
     * Server file id of the cover image: loaded from the record in edit mode or replaced by the
     * upload response on commit; fillForm appends it to Config.pushHost to show the current image.
     */
    private String livePhoto;
    /**
     * Date parts of the default end time, set in initDefaultTime; month is stored 1-based.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Mirror recordToggle and autoReleaseToggle; both default to true for a new broadcast.
     */
    private boolean recording = true;
    private boolean autoPublish = true;
    private MyLiveListResponse.Param liveParam;

    private EditType editType = EditType.CREATE_LIVE;

    /**
     * Viewing scope sent with the request: 1 after the public choice and 2 after the private
     * choice in the range popup.
     */
    private int seeScope = 1;
    private static final int NEMO_NUMBER_LENGTH = 6;
    /**
     * Launches the screen with the mode and record as serializable extras; in CREATE_LIVE mode
     * fillForm returns before reading the record, so the param may be null there.
     */
    public static void start(Context activity, EditType type, MyLiveListResponse.Param param) {
        Intent intent = new Intent(activity, LiveEditActivity.class);
        intent.putExtra("editType", type);
        intent.putExtra("liveParam", param);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout or view setup when checkLogin reports no logged-in session.
        if (!AppSession.getInstance().checkLogin(this)) return;
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_edit);
        initViews();
        // Routing the action bar arrow through onBackPressed gives it the same unsaved-changes
        // prompt as the back key.
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewUtils.inject(this);
        // Mode and record must be read before fillForm, which depends on both.
        editType = (EditType) getIntent().getSerializableExtra("editType");
        liveParam = (MyLiveListResponse.Param) getIntent().getSerializableExtra("liveParam");
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_live_live_edit_live));
        // Registers these views so their clicks reach onClick below.
        setClickableItems(new int[]{R.id.tv_live_time_start, R.id.tv_live_time_end, R.id.iv_live_icon, R.id.btn_commit,R.id.rl_viewing_range});
        initDefaultTime();
        // Watchers and toggle listeners are attached before fillForm, so its setText and
        // setChecked calls fire them; that is why fillForm clears dirty at its end.
        initTextWatchers();
        recordToggle.setOnCheckedChangeListener(this);
        autoReleaseToggle.setOnCheckedChangeListener(this);
        fillForm();
        // Lets onEventMainThread receive the picked photo; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        detailEdit.setMaxLengthShow(false);
        locationEdit.setMaxLengthShow(false);
        nemoNumberEdit.setMaxLengthShow(false);
        titleEdit.setMaxLengthShow(false);
    }

    private void initViews() {
        titleEdit = (SysEditText) findViewById(R.id.ed_live_title);
        startTimeView = (TextView) findViewById(R.id.tv_live_time_start);
        endTimeView = (TextView) findViewById(R.id.tv_live_time_end);
        nemoNumberEdit = (SysEditText) findViewById(R.id.ed_live_nemo_number);
        locationEdit = (SysEditText) findViewById(R.id.ed_live_location);
        detailEdit = (SysEditText) findViewById(R.id.ed_live_detail);
        iconView = (ImageView) findViewById(R.id.iv_live_icon);
        recordToggle = (ToggleButton) findViewById(R.id.btn_isrecord);
        autoReleaseToggle = (ToggleButton) findViewById(R.id.btn_auto_release);
        commitButton = (Button) findViewById(R.id.btn_commit);
        rangeView = (TextView) findViewById(R.id.tv_range) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // With no edits the normal back handling closes the screen. Otherwise a confirmation
        // dialog is built on the first press, kept in the dialog field and reused; its positive
        // button finishes the activity, the negative one only dismisses so input is kept.
        if (dirty) {
            if (dialog == null)
                dialog = new CustomDialog.AlertDialogBuilder(this).setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("继续填写", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("当前内容没保存，确定返回吗?").create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Proposes a start one hour from now and an end one hour after that, e.g. opened at 14:20 it
     * shows 15:20 and 16:20; the same formatted strings go to the labels and to startTime and
     * endTime so both agree.
     */
    private void initDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTimeView.setText(formatter.format(calendar.getTime()));
        startTime = formatter.format(calendar.getTime());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        endTimeView.setText(formatter.format(calendar.getTime()));
        endTime = formatter.format(calendar.getTime());
        // Read after the second add, so these are the end time's parts; Calendar.MONTH is 0-based,
        // hence the +1.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Each watcher copies the whole text into its field on every change and sets dirty; only
     * onTextChanged does work.
     */
    private void initTextWatchers() {
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                title = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nemoNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nemoNumber = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                location = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        detailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                detail = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, showing its message: title present and at
     * most 32 characters, start not in the past, start not after end, nemoNumber length equal to
     * NEMO_NUMBER_LENGTH, then optional limits of 64 for location, 128 for detail and 1 MB for a
     * new image.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(title)) {
            showMessage("请填写直播标题！");
            return false;
        }
        if (title.length() > 32) {
            showMessage("直播标题不能超过32字！");
            return false;
        }

        // Both strings are always produced with this same pattern by initDefaultTime, fillForm or
        // the time picker. Equal start and end pass, since only a start later than the end is
        // rejected.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date currentDate = new Date();
            Date startDate = simpleDateFormat.parse(startTime);
            Date endDate = simpleDateFormat.parse(endTime);

            if (startDate.getTime() < currentDate.getTime()) {
                showMessage(getResources().getString(R.string.ngr_live_live_edit_live_time_littler));
                return false;
            }

            if (startDate.getTime() > endDate.getTime()) {
                showMessage(getResources().getString(R.string.ngr_live_live_edit_live_time_bigger));
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Also runs in edit mode, where the field is disabled and holds the stored value.
        if (nemoNumber.length() != NEMO_NUMBER_LENGTH) {
            showMessage("小鱼号格式必须为6位数字！");
            return false;
        }
        if (!StringUtils.isEmpty(location) && location.length() > 64) {
            showMessage("地点不能超过64字！");
            return false;
        }
        if (!StringUtils.isEmpty(detail) && detail.length() > 128) {
            showMessage("详情不能超过128字！");
            return false;
        }
        // 1024 * 1024 = 1,048,576 bytes, so a file of 1,048,577 bytes is rejected. Only a newly
        // picked image is measured; an existing livePhoto is not.
        if (!StringUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            if (file.length() > 1024 * 1024) {
                showMessage("图片大小不能超过1M！");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new one-button dialog on each call and returns nothing, so callers return false
     * themselves.
     */
    private void showMessage(String message) {
        new CustomDialog.AlertDialogBuilder(this).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    // false while the delayed restore of the auto-release toggle is still pending
    private boolean autoReleaseSynced;

    /**
     * In create mode only the record toggle is forced on and nothing is loaded. In edit mode
     * fields are copied from liveParam first and then pushed into the views; times are reformatted
     * to the picker pattern so validateInput and the request builders treat both modes alike.
     */
    private void fillForm() {
        if (editType == EditType.CREATE_LIVE) {
            recordToggle.setChecked(true);
            autoReleaseSynced = true;
            return;
        }
        title = liveParam.title;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTime = simpleDateFormat.format(liveParam.startTime);
        endTime = simpleDateFormat.format(liveParam.endTime);
        nemoNumber = liveParam.nemoNumber;
        location = liveParam.location;
        detail = liveParam.detail;
        livePhoto = liveParam.livePhoto;
        recording = liveParam.autoRecording;
        autoPublish = liveParam.autoPublishRecording;

        // Only this combination needs the guard: checking recordToggle below makes
        // onCheckedChanged force the auto-release toggle on, and if that fires its change event,
        // the guard swallows it so autoPublish keeps the stored false instead of becoming true.
        if (recording && !autoPublish) {
            autoReleaseSynced = false;
        } else {
            autoReleaseSynced = true;
        }

        titleEdit.setText(title);
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        nemoNumberEdit.setText(nemoNumber);
        // The nemoNumber cannot be changed on an existing broadcast, though it is still sent in
        // the update request.
        nemoNumberEdit.setEnabled(false);
        locationEdit.setText(location);
        detailEdit.setText(detail);
        Glide.with(this).load(Config.pushHost + livePhoto).placeholder(R.drawable.ngr_live_icon_live_cap).into(iconView);
        recordToggle.setChecked(recording);
        // After 500 ms the auto-release toggle is set to the stored value, undoing the forced
        // check from the record toggle; dirty is saved and restored around it because the change
        // listener would otherwise mark an untouched form as edited.
        autoReleaseToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean wasDirty = dirty;
                autoReleaseToggle.setChecked(autoPublish);
                dirty = wasDirty;
            }
        }, 500);
        seeScope = liveParam.seeScope;
        rangeView.setText(liveParam.seeScopeText);
        // Clears the flag set by the watcher and listener calls above, so a freshly loaded record
        // does not trigger the back prompt.
        dirty = false;
    }

    private void submit() {
        switch (editType) {
            case CREATE_LIVE:
                createLive();
                break;
            case EDIT_LIVE:
                updateLive();
                break;
        }
    }

    /**
     * Sends the edited fields with the record id. A 16-character time (yyyy-MM-dd HH:mm) gets
     * ":00" appended to add seconds; any other length passes unchanged. The subscription ends on
     * DESTROY; the screen closes only when the server returns true, and errors go to
     * LiveListActivity.showAlert, with the loading dialog dismissed on both paths.
     */
    private void updateLive() {
        LoadingDialog.show(this);
        UpdateLiveRequestBean updateLiveRequestBean = new UpdateLiveRequestBean();
        updateLiveRequestBean.id = liveParam.id;
        updateLiveRequestBean.title = title;
        updateLiveRequestBean.nemoNumber = nemoNumber;
        updateLiveRequestBean.startTime = startTime.length() == 16 ? startTime + ":00" : startTime;
        updateLiveRequestBean.endTime = endTime.length() == 16 ? endTime + ":00" : endTime;
        updateLiveRequestBean.detail = detail;
        updateLiveRequestBean.autoRecording = recording;
        updateLiveRequestBean.autoPublishRecording = autoPublish;
        updateLiveRequestBean.livePhoto = livePhoto;
        updateLiveRequestBean.location = location;
        updateLiveRequestBean.seeScope = seeScope;
        HttpClient.getInstance().create(LiveInfoService.class).updateLive(updateLiveRequestBean)
                .compose(RxTransformers.<Boolean>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        LiveListActivity.showAlert(LiveEditActivity.this, e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean value) {
                        LoadingDialog.dismiss();
                        if (value)
                            finish();
                    }
                });
    }

    /**
     * Builds a new broadcast for the doctor and organ from AppSession plus the current fields,
     * with the same seconds padding as updateLive; any response delivered to onNext closes the
     * screen without its content being read.
     */
    private void createLive() {
        LoadingDialog.show(this);
        CreateLiveRequestBean createLiveRequestBean = new CreateLiveRequestBean();
        createLiveRequestBean.doctorId = AppSession.doctor.doctorId;
        createLiveRequestBean.organId = AppSession.doctor.getOrgan();
        createLiveRequestBean.nemoNumber = nemoNumber;
        createLiveRequestBean.title = title;
        createLiveRequestBean.startTime = startTime.length() == 16 ? startTime + ":00" : startTime;
        createLiveRequestBean.endTime = endTime.length() == 16 ? endTime + ":00" : endTime;
        createLiveRequestBean.autoRecording = recording;
        createLiveRequestBean.autoPublishRecording = autoPublish;
        createLiveRequestBean.detail = detail;
        createLiveRequestBean.location = location;
        createLiveRequestBean.livePhoto = livePhoto;
        createLiveRequestBean.seeScope = seeScope;
        HttpClient.getInstance().create(LiveInfoService.class).createLive(createLiveRequestBean, "android")
                .compose(RxTransformers.<CreateLiveResponse>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<CreateLiveResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        LiveListActivity.showAlert(LiveEditActivity.this, e.getMessage());
                    }

                    @Override
                    public void onNext(CreateLiveResponse value) {
                        LoadingDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * One picker serves both ends; isStart decides which field and label receive the choice. The
     * type flags show year through minute but not seconds, matching the stored pattern, and the
     * picker opens at the current time rather than the field's value.
     */
    private void showTimePicker(final boolean isStart) {
        TimePickerView.Builder builder = new TimePickerView.Builder(this.getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dirty = true;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateString = simpleDateFormat.format(date);
                if (isStart) {
                    startTime = dateString;
                    startTimeView.setText(startTime);
                } else {
                    endTime = dateString;
                    endTimeView.setText(endTime);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(Calendar.getInstance());
        TimePickerView pvTime = builder.build();
        pvTime.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // The soft keyboard is hidden first so it does not cover the picker.
        if (viewId == R.id.tv_live_time_start) {
            getActivity().hideSoftKeyBoard();
            showTimePicker(true);
        } else if (viewId == R.id.tv_live_time_end) {
            getActivity().hideSoftKeyBoard();
            showTimePicker(false);
        } else if (viewId == R.id.iv_live_icon) {
            // Opens the photo chooser; onEventMainThread stores the path from any PhotoEvent
            // received.
            PhotoActivity.start(this, 2, this.getClass().getSimpleName());
        } else if (viewId == R.id.btn_commit) {
            // Validation comes before the upload, so an invalid form never uploads a file.
            if (!validateInput())
                return;
            // With a new image the request waits for the upload: the response JSON's record.fileId
            // replaces livePhoto and only then submit runs, so the request carries the new id. A
            // response without that shape shows an upload-failed message and sends nothing.
            if (!StringUtils.isEmpty(photoPath)) {
                final FileUploadTask fileUploadTask = new FileUploadTask(this, "cdr-img", photoPath, Integer.parseInt(AppSession.doctorId), 31, "photo");
                fileUploadTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject reponseJsObject = new JSONObject(responseInfo.result);
                            livePhoto = reponseJsObject.getJSONObject("record").getString("fileId");
                            submit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage("图片上传失败！");
                        }
                    }
                });
                fileUploadTask.start();
            } else {
                submit();
            }
        }
        else if(viewId == R.id.rl_viewing_range){
            final ViewRangePopupWindow popup =  new ViewRangePopupWindow(this);
            popup.setPublicClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popup.dismiss();
                    rangeView.setText(getText(R.string.ngr_live_viewing_range_public));
                    seeScope = 1;
                }
            });
            popup.setPrivateClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    popup.dismiss();
                    rangeView.setText(getText(R.string.ngr_live_viewing_range_private));
                    seeScope = 2;
                }
            });
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored at the bottom centre of the root view; the adjust-resize mode lets the
            // window resize for the soft keyboard.
            popup.showAtLocation((View) getActivity().findViewById(R.id.view_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Stores the local path, previews the image from it and sets dirty; the file is uploaded only
     * on commit. A null event is ignored.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (event != null) {
            photoPath = event.getMsg();
            Glide.with(this).load(photoPath).into(iconView);
            dirty = true;
        }
    }

    /**
     * The record toggle drives the auto-release toggle: turning recording off forces auto-release
     * off and disables it, turning it on enables and checks it. Those setChecked calls come back
     * here as btn_auto_release when they change its state, and that branch updates autoPublish.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.btn_isrecord) {
            recording = isChecked;
            if (recording) {
                autoReleaseToggle.setChecked(true);
                autoReleaseToggle.setEnabled(true);
            } else {
                autoReleaseToggle.setChecked(false);
                autoReleaseToggle.setEnabled(false);
            }
        } else if (id == R.id.btn_auto_release) {
            // Swallows exactly one auto-release change while a stored false is waiting to be
            // restored, then lets later changes through.
            if (!autoReleaseSynced && recording) {
                autoReleaseSynced = true;
                return;
            }
            autoPublish = isChecked;
            // The toggle already holds this state, so the call changes nothing and does not call
            // back here.
            autoReleaseToggle.setChecked(isChecked);
        }
        // Reached by both branches except the swallowed auto-release change.
        dirty = true;
    }

}
