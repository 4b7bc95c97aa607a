/*
 * Shows a doctor's profile (photo, certification state, email, education, work years, sign,
 * good-at, introduction and honours) and lets each entry be edited. init picks the Doctor.
 * onResume redraws every row from it through refreshViews. onClick launches editors, dialogs or
 * routes and records the tapped id in lastClickedId. Text editors answer with an InfoTextEvent
 * whose target field is chosen by lastClickedId, and a picked photo arrives as a PhotoEvent that
 * starts an upload. Changes go into the Doctor object and, once accepted, into AppSession's login
 * info, so the page and the session hold the same values.
 */
package com.syteza.ngaridoctor.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.dialog.SysDatePickerDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.UpdateDoctorInfoTask;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心详情页面
 */
public class DcDetailFragment extends SysFragment {

    private View rootView;
    private ImageView photoView;
    private TextView certStatusText, emailText, specificSignLabel, educationText, workYearsText, workPlaceText, signStatusText, goodAtText, introduceText, honourText, specificSignText, goodAtLabel, introduceLabel, honourLabel;

    private RelativeLayout goodAtLayout, introduceLayout, certLayout;

    /**
     * Doctor being shown and edited; when the param carries none it is the session's own Doctor,
     * and each edit path also sets it back into the session.
     */
    private Doctor doctor;

    /**
     * Fragment argument carrying an optional Doctor; with none set, init falls back to the
     * session's logged-in doctor.
     */
    public static class DcDetailParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;

        private Doctor doctor;

        public void setDoctor(Doctor consult) {
            this.doctor = consult;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }

    @Override
    protected void init(Object param) {
        // param must be a DcDetailParam; any other type throws ClassCastException here.
        DcDetailParam dcParam = (DcDetailParam) param;
        this.layoutId = dcParam.getLayoutId();
        doctor = dcParam.getDoctor();
        // A null doctor in the param means showing the logged-in doctor's own profile from the
        // session.
        if (doctor == null)
            this.doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutResource returns layoutId, which init set from the param, so init must have run
        // before this.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews();

        // Registers these rows so that taps reach onClick below.
        setClickableItems(R.id.preference_photo, R.id.preference_erweima, R.id.preference_email, R.id.preference_something, R.id.preference_ed_bg, R.id.rl_my_certificate,
                R.id.preference_work_years, R.id.preference_fruit, R.id.rl_my_cert, R.id.rl_good_all, R.id.rl_my_sign, R.id.rl_my_work_place, R.id.self_all);
        // When AppKey.isZlys() is true the work place row is hidden, so its branch in onClick is
        // not reached.
        if (AppKey.isZlys()) {
            findViewById(R.id.rl_my_work_place).setVisibility(View.GONE);
        }
        // Cached for the string lookups in onClick.
        resources = getResources();
        // The guard is needed because onCreateView can run again for the same fragment when its
        // view is recreated, and EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return, so edits made in the editor screens show once the user comes
        // back here.
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView; the subscription lasts until the
        // fragment itself is destroyed, not just its view.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        photoView = (ImageView) rootView.findViewById(R.id.photo);
        certStatusText = (TextView) rootView.findViewById(R.id.tv_goto_certificate);
        emailText = (TextView) rootView.findViewById(R.id.email);
        specificSignLabel = (TextView) rootView.findViewById(R.id.something);
        educationText = (TextView) rootView.findViewById(R.id.ed_bg);
        workYearsText = (TextView) rootView.findViewById(R.id.work_years);
        goodAtText = (TextView) rootView.findViewById(R.id.good_at_content);
        introduceText = (TextView) rootView.findViewById(R.id.self_introduce_content);
        honourText = (TextView) rootView.findViewById(R.id.fruit_content);
        specificSignText = (TextView) rootView.findViewById(R.id.something_content);
        goodAtLabel = (TextView) rootView.findViewById(R.id.good_at);
        introduceLabel = (TextView) rootView.findViewById(R.id.self_introduce);
        honourLabel = (TextView) rootView.findViewById(R.id.fruit);
        workPlaceText = (TextView) rootView.findViewById(R.id.tv_mywork);
        signStatusText = (TextView) rootView.findViewById(R.id.tv_my_sign);
        goodAtLayout = (RelativeLayout) rootView.findViewById(R.id.rl_good_all);
        introduceLayout = (RelativeLayout) rootView.findViewById(R.id.self_all);
        certLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_cert);
        // The certificate row is made visible only when the configured e-sign type equals
        // gdsignType; otherwise it keeps its layout visibility.
        if (Config.esignType.equals(Config.gdsignType))
            certLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each branch sets both the visibility and the text of its views, so calling this again after
     * any change fully replaces what was shown before.
     */
    private void refreshViews() {
        if (doctor.getStatus() == 1) {// 当审核通过的时候就显示专业
            certStatusText.setText("已认证");
            certStatusText.setTextColor(getActivity().getResources().getColor(R.color.green_word));
            goodAtLayout.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(doctor.getDomain())) {// 擅长描述存在才显示
                goodAtText.setVisibility(View.VISIBLE);
                goodAtText.setText(doctor.getDomain());
            } else {
                goodAtText.setVisibility(View.GONE);
                goodAtText.setText("");
            }
            if (!StringUtils.isEmpty(doctor.getIntroduce())) {// 自我描述存在才显示
                introduceText.setVisibility(View.VISIBLE);
                introduceText.setText(doctor.getIntroduce());
            } else {
                introduceText.setVisibility(View.GONE);
                introduceText.setText("");
            }
        } else {
            // Status -1 and 0 show the certification prompt in blue, 2 shows pending review in
            // yellow and 3 shows rejected in red; any other value leaves the certificate text as
            // it was.
            goodAtLayout.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.GONE);
            if (doctor.getStatus() == -1 || doctor.getStatus() == 0) {
                certStatusText.setText(getActivity().getResources().getString(R.string.func_mashangrenzheng));
                certStatusText.setTextColor(getActivity().getResources().getColor(R.color.textColorBlue));
            } else if (doctor.getStatus() == 2) {
                certStatusText.setText("资料审核中");
                certStatusText.setTextColor(getActivity().getResources().getColor(R.color.textColorYellow));
            } else if (doctor.getStatus() == 3) {
                certStatusText.setText("审核不通过");
                certStatusText.setTextColor(getActivity().getResources().getColor(R.color.red_word));
            }
        }
        // Empty values show the placeholder 未填写, which the email branch of onClick turns back into
        // an empty string before editing.
        emailText.setText(StringUtils.isEmpty(doctor.getEmail()) ? "未填写" : doctor.getEmail());
        educationText.setText(StringUtils.isEmpty(doctor.getEducationText()) ? "未填写" : doctor.getEducationText());
        // The label reads 未填写 only when the sign is empty; otherwise it becomes a single space and
        // the value appears in specificSignText below.
        specificSignLabel.setText(StringUtils.isEmpty(doctor.getSpecificSign()) ? "未填写" : " ");
        if (doctor.getStarWorkDt() != null) {
            try {
                // DateUtils.yearsUntilNow counts the years from the start date and the localized
                // year word is appended; if that throws, the previous text stays.
                workYearsText.setText(DateUtils.yearsUntilNow(doctor.getStarWorkDt()) + mActivity.getString(R.string.year));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            workYearsText.setText("未填写");
        }
        if (!StringUtils.isEmpty(doctor.getHonour())) {// 当前主页的所获荣誉板块存在时，才进行显示
            honourText.setVisibility(View.VISIBLE);
            honourText.setText(doctor.getHonour());
        } else {
            honourText.setVisibility(View.GONE);
            honourText.setText("");
        }
        if (!StringUtils.isEmpty(doctor.getSpecificSign())) {// 个性标签
            specificSignText.setVisibility(View.VISIBLE);
            specificSignText.setText(doctor.getSpecificSign());
        } else {
            specificSignText.setVisibility(View.GONE);
            specificSignText.setText("");
        }
        // A signImage of "0" counts as not set, the same as null or empty.
        if (!StringUtils.isEmpty(doctor.getSignImage()) && !doctor.getSignImage().equals("0")) {// 电子签名
            signStatusText.setText(getActivity().getResources().getString(R.string.already_setting));
        } else {
            signStatusText.setText(getActivity().getResources().getString(R.string.not_setting));
        }

        // The three long texts follow the same label rule: 未填写 when empty, otherwise a blank, so
        // only the content line carries the value.
        goodAtLabel.setText(StringUtils.isEmpty(doctor.getDomain()) ? "未填写" : " ");
        introduceLabel.setText(StringUtils.isEmpty(doctor.getIntroduce()) ? "未填写" : " ");
        honourLabel.setText(StringUtils.isEmpty(doctor.getHonour()) ? "未填写" : " ");
        if (doctor.getPhoto() != null) {
            // The URL is pushHost, then the stored photo id, then the avatar size suffix;
            // headportrait shows while loading and on error, and also when no photo id exists.
            Glide.with(getActivity())
                    .load(Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(R.drawable.headportrait))
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.headportrait))
                    .into(photoView);
        } else {
            photoView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.headportrait));
        }
    }

    /**
     * Handles edited text posted with this class's name. The field to change is chosen by
     * lastClickedId, not by the event. For example, after a tap on preference_email, msg becomes
     * the email; after preference_ed_bg, msg1 goes to setEducation and msg to the display text.
     * Only the Doctor object and the session change here, and the page shows the change on the
     * next refreshViews, which onResume runs.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String tempstr = event.getMsg();
        String tempstr1 = event.getMsg1();
        if (!event.getClassName().equals(DcDetailFragment.class.getName())) {
            return;
        }

        switch (lastClickedId) {
            case R.id.preference_email:
                doctor.setEmail(tempstr);
                break;
            case R.id.preference_ed_bg:
                doctor.setEducation(tempstr1);
                doctor.setEducationText(tempstr);
                break;
            case R.id.preference_something:
                doctor.setSpecificSign(tempstr);
                break;
            case R.id.rl_good_all:// 擅长
                doctor.setDomain(tempstr);
                break;
            case R.id.self_all:// 个人简介
                doctor.setIntroduce(tempstr);
                break;
            case R.id.preference_fruit:
                doctor.setHonour(tempstr);
                break;
            // Any other last click, such as the date or photo rows, drops the event without
            // touching the session.
            default:
                return;
        }
        // Writes the edited doctor back so that other screens reading the session see the change.
        AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
    }

    /**
     * Runs when the photo upload succeeds. It looks for "success":true in the raw body before
     * parsing, then stores record.fileId as the doctor's photo and in the session. It then shows
     * the local file at photoPath rather than downloading the uploaded one. A body without that
     * marker or an empty fileId changes nothing, and a malformed body is only logged.
     */
    private RequestSuccessListener photoUploadCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> t) {
            try {
                if (t.result.indexOf("\"success\":true") != -1) {
                    JSONObject jObject = new JSONObject(t.result);
                    JSONObject fileJsonObject = jObject.getJSONObject("record");
                    String fileId = fileJsonObject.getString("fileId");
                    if (!StringUtils.isEmpty(fileId)) {
                        doctor.setPhoto(fileId);
                        AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
                        BitmapUtils bitmapUtils = AppResources.getBitmapUtils(mActivity);
                        if (doctor.getGender() != null) {
                            // The placeholder and failure images follow gender: "1" uses the male
                            // drawable and any other non-null value the female one; a null gender
                            // keeps the BitmapUtils defaults.
                            bitmapUtils.configDefaultLoadingImage("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                            bitmapUtils.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        }
                        // Caps the decoded bitmap at the screen size scaled down by 3.
                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mActivity).scaleDown(3));
                        bitmapUtils.display(photoView, photoPath, new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // Loaded images are cropped round; on failure the fallback
                                // drawable is converted so that the same setBitmap path is used.
                                setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                setBitmap(container, DrawableUtils.drawableToBitmap(drawable));
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles a picked photo posted for this class: msg is the local file path, which is uploaded
     * for this doctor under the "photo" type and kept in photoPath for photoUploadCallback to
     * display. An empty path does nothing.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!event.getClassName().equals(DcDetailFragment.class.getName())) {
            return;
        }
        String tempstr = event.getMsg();
        if (!StringUtils.isEmpty(tempstr)) {

            FileUploadTask task = new FileUploadTask(mActivity, tempstr, doctor.getDoctorId(), 31, "photo");
            task.setSuccessListener(photoUploadCallback);
            task.start();
            photoPath = tempstr;
        }
    }

    /**
     * Local file path of the last photo sent for upload; photoUploadCallback displays it after
     * success.
     */
    private String photoPath;
    private Resources resources;

    /**
     * Id of the last row whose onClick reached the end; onEventMainThread(InfoTextEvent) uses it
     * to decide which field an edit belongs to.
     */
    private int lastClickedId;

    /**
     * Text rows open EditInfoActivity with their current text, work years opens a date picker, the
     * photo row offers a choice of source, and the certificate, sign, QR code and work place rows
     * navigate to other screens.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preference_email:
                String email = emailText.getText().toString();
                // Keeps the placeholder from being prefilled in the editor as if it were an
                // address.
                if (emailText.getText().toString().equals("未填写")) {
                    email = "";
                } else {
                    email = emailText.getText().toString();
                }
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), true, true, true
                        , email, resources.getText(R.string.dc_detail_youxiang).toString(), resources.getText(R.string.edit_dc_info_email_hint).toString(), 33, -1, null, null);
                break;
            case R.id.preference_ed_bg:
                // Education has its own editor, which starts from the display text; its result
                // comes back as an InfoTextEvent carrying both the text and the value stored by
                // setEducation.
                EditEducationActivity.start(getActivity(), doctor.getEducationText(), DcDetailFragment.class.getName());
                break;
            case R.id.preference_work_years:
                // The picker opens on the saved start date, or on today when none is set.
                Calendar instance = Calendar.getInstance(Locale.CHINA);
                Date today = new Date();
                if (doctor.getStarWorkDt() != null) {
                    instance.setTime(doctor.getStarWorkDt());
                } else {
                    instance.setTime(today);
                }
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH);
                int day = instance.get(Calendar.DAY_OF_MONTH);
                SysDatePickerDialog dialog = new SysDatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero based, so 1 is added before formatting;
                        // picking the fifth month gives monthOfYear 4 and month 5 in the string.
                        String dateStr = DateUtils.formatDate(year, monthOfYear + 1, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = format.parse(dateStr);
                            // Shows the bare year count without the year word until saveCallback's
                            // refreshViews redraws the row.
                            workYearsText.setText(DateUtils.yearsUntilNow(date));
                            Timestamp ts = new Timestamp(System.currentTimeMillis());
                            // Timestamp.valueOf needs a full yyyy-mm-dd hh:mm:ss string, hence the
                            // midnight time appended to the date.
                            ts = Timestamp.valueOf(dateStr + " 00:00:00");
                            // The local doctor takes the new date before the server answers; the
                            // session copy is set only in saveCallback.
                            doctor.setStarWorkDt(ts);
                            // Sends only the starWorkDt field, with the same midnight timestamp
                            // string.
                            UpdateDoctorInfoTask updateTask = new UpdateDoctorInfoTask(mActivity, doctor.getDoctorId(), "starWorkDt", dateStr + " 00:00:00");
                            updateTask.setSuccessListener(saveCallback);
                            updateTask.setFailCallback(updateFailCallback);
                            updateTask.execute();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);
                Calendar autoTime = Calendar.getInstance(Locale.CHINA);
                autoTime.setTime(today);
                // Start dates after today cannot be picked.
                dialog.getDatePicker().setMaxDate(autoTime.getTimeInMillis());
                dialog.show();
                break;
            case R.id.preference_something:// 个性标签
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true
                        , specificSignText.getText().toString(), resources.getText(R.string.dc_detail_gexingqianming).toString(), resources.getText(R.string.edit_dc_info_sign_hint).toString(), -1, 50, null, null);
                break;
            case R.id.rl_good_all:// 所擅长
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true
                        , goodAtText.getText().toString(), resources.getText(R.string.dc_detail_shanchang).toString(), resources.getText(R.string.edit_dc_info_domain_hint).toString(), -1, 1000, null, null);
                break;

            case R.id.self_all:// 个人简介
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true
                        , introduceText.getText().toString(), resources.getText(R.string.dc_detail_gerenjieshao).toString(), resources.getText(R.string.edit_dc_info_introduce_hint).toString(), -1, 1000, null, null);
                break;
            case R.id.preference_fruit:// 所获荣誉
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true
                        , honourText.getText().toString(), resources.getText(R.string.dc_detail_rongyu).toString(), resources.getText(R.string.edit_dc_info_fruit_hint).toString(), -1, 1000, null, null);
                break;
            case R.id.preference_photo:
                // Item 0 opens PhotoActivity in mode 1 and item 1 in mode 2, both tagged with this
                // class so that the resulting PhotoEvent is accepted; the order of R.array.source
                // must match.
                String[] items = getResources().getStringArray(R.array.source);
                AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.photo_select_title);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                PhotoActivity.start(getActivity(), 1, DcDetailFragment.class.getName());
                                break;

                            case 1:
                                PhotoActivity.start(getActivity(), 2, DcDetailFragment.class.getName());
                                break;

                            default:
                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.rl_my_certificate:
                // Status -1 or 0 opens the certificate route, while 1, 2 and 3 open the
                // certificatelook route; any other status does nothing.
                if (doctor.getStatus() == -1 || doctor.getStatus() == 0) {
                    ARouter.getInstance().build("/user/certificate").navigation(getActivity());
                } else if (doctor.getStatus() == 1) {
                    ARouter.getInstance().build("/user/certificatelook").navigation(getActivity());
                } else if (doctor.getStatus() == 2) {
                    ARouter.getInstance().build("/user/certificatelook").navigation(getActivity());
                } else if (doctor.getStatus() == 3) {
                    ARouter.getInstance().build("/user/certificatelook").navigation(getActivity());
                }
                break;
            case R.id.rl_my_cert:
                // Opens the recipe route tagged with source docDetail.
                ARouter.getInstance().build("/recipe/applyBelreRix").withString("source", "docDetail").navigation(getActivity());
                break;
            case R.id.rl_my_sign:
                // Sign, QR code and work place all require checkCertificate to pass; on failure
                // they return before lastClickedId is recorded.
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                }


                // 我的签名
                ARouter.getInstance().build("/settings/mysign").navigation();
                break;
            case R.id.preference_erweima:
                if (!DoctorUiHelper.checkCertificate(mActivity)) {
                    return;
                }
                // 二维码列表
                AllQrCodeActivity.start(getContext());
                break;
            case R.id.rl_my_work_place:// 我的工作地点
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                }
                openWorkPlaceSettings();
                break;
        }
        // Recorded after the switch, so the InfoTextEvent that an editor posts later is matched to
        // this row.
        lastClickedId = v.getId();
    }

    private void openWorkPlaceSettings() {
        ARouter.getInstance().build("/settings/myworkplace").navigation();
    }

    /**
     * Handles the start-date update: the body must contain "code":200 to count as saved, in which
     * case the doctor goes into the session and the page is redrawn; any other body shows
     * save_failed.
     */
    private RequestSuccessListener saveCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> t) {
            if (t.result.indexOf("\"code\":200") != -1) {
                AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
                refreshViews();
            } else {
                ToastUtil.show(mActivity, R.string.save_failed, Config.shortDelay);
            }
        }
    };
    /**
     * A request-level failure only shows a toast; the local doctor keeps the date already set in
     * onDateSet.
     */
    private FailCallback updateFailCallback = new FailCallback() {

        @Override
        public void processFail(int errorCode, String strInfo) {
            ToastUtil.show(R.string.dc_update_doctor_info_failed, Config.shortDelay);
        }
    };

}
