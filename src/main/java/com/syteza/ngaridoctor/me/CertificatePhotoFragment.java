/*
 * Lets the logged-in doctor pick up to three certificate photos, preview or edit them, and submit
 * them for verification. Photos come back as a PhotoEvent on EventBus. Each one lands in the slot
 * whose id onClick stored in clickedId before the source dialog opened. On submit, each slot
 * holding a new local path is uploaded with FileUploadTask. The shared success callback writes
 * each returned fileId onto the session Doctor, and once uploadCount reaches uploadTotal,
 * submitInfo posts a DoctorInfo through PerfectDoctorInfoRequest. Slots without a new path fall
 * back to image ids already on the Doctor, which initViews displays with Glide.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.filppage.SysFlipPageView;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.PerfectDoctorInfoRequest;
import com.syteza.ngaridoctor.event.ImagePath;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交认证资料：选择并上传证书照片
 */

public class CertificatePhotoFragment extends SysFragment {
    /**
     * Three preview slots and their delete badges; the index 1 to 3 passed to showPhoto and
     * clearPhoto selects imageViewN and delPicN.
     */
    private ImageView imageView1, imageView2, imageView3,delPic1,delPic2,delPic3;

    private RelativeLayout exampleLayout;
    private SysFlipPageView flipPageView;
    /**
     * Doctor taken from the login session; upload callbacks write fileIds onto it, and
     * postDoctorInfo stores it back into the session.
     */
    private Doctor doctor;
    /**
     * View id of the slot last tapped; onEventMainThread uses it to route the picked path, so it
     * must be set before the photo picker opens.
     */
    private int clickedId;
    /**
     * Local paths of newly picked photos; null or "" means the slot has nothing new to upload, and
     * clearPhoto resets a slot to "".
     */
    private String picPath1, picPath2, picPath3;
    private LinearLayout backLayout;
    private TextView titleView;
    private ImageView topRightImage;
    private boolean uploading;
    /**
     * Single-entry lists handed to the photo-edit route; each is cleared and refilled with
     * tempTransfer before navigating.
     */
    private ArrayList<DocTransferBean> docList1 = new ArrayList<>();
    private ArrayList<DocTransferBean> docList2 = new ArrayList<>();
    private ArrayList<DocTransferBean> docList3 = new ArrayList<>();
    /**
     * tempTransfer is shared by all three slots, and its picPath is overwritten each time a filled
     * slot is tapped.
     */
    private DocTransferBean tempTransfer,docTransfer;
    private  CertificateActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is stored in the inherited mRootView, which the findViewById calls in
        // initViews search.
        mRootView = inflater.inflate(R.layout.fragment_append_register_photo, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The doctor is read before initViews because initViews checks its image ids to decide
        // which server images to load.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with unregistering in onDestroy; while registered,
        // onEventMainThread receives PhotoEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session doctor on each resume so later reads see the current session
        // record.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void init(Object bean) {

    }

    private void initViews() {
        // Fresh beans on each initViews; tempTransfer is reused by the slot taps in onClick.
        uploading = false;
        tempTransfer=new DocTransferBean();
        docTransfer=new DocTransferBean();
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setVisibility(View.GONE);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        topRightImage.setBackground(getActivity().getResources().getDrawable(R.drawable.ngr_patient_help));
        topRightImage.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.lblcenter);

        imageView1 = (ImageView) findViewById(R.id.img1);
        imageView2 = (ImageView) findViewById(R.id.img2);
        imageView3 = (ImageView) findViewById(R.id.img3);
        delPic1 = (ImageView) findViewById(R.id.del_pic1);
        delPic2 = (ImageView) findViewById(R.id.del_pic2);
        delPic3 = (ImageView) findViewById(R.id.del_pic3);
        exampleLayout = (RelativeLayout) findViewById(R.id.example_layout);
        titleView.setText("提交认证资料");
        // The flip-page view is looked up as a fragment in the host activity's manager, not in
        // this fragment's layout.
        flipPageView = (SysFlipPageView) getActivity().getSupportFragmentManager().findFragmentById(R.id.flippage_fragment);

        // These are the ids that onClick dispatches on: hints, slots, navigation, help and delete
        // badges.
        setClickableItems(new int[]{R.id.hint1, R.id.hint2, R.id.hint3,
                R.id.img1, R.id.img2, R.id.img3,R.id.tv_up_step, R.id.tv_submit_info,R.id.llrigtht,R.id.del_pic1,R.id.del_pic2,R.id.del_pic3});

        // Each Glide load prefixes the stored image id with Config.pushHost and shows that slot's
        // default drawable while loading or on error; a null id leaves the layout's default in
        // place.
        if (doctor.doctorCertImage != null) {
            Glide.with(getActivity())
                    .load(Config.pushHost + doctor.doctorCertImage)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(R.drawable.certification_photo_one))
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.certification_photo_one))
                    .into(imageView1);
        }
        if (doctor.doctorCertImage2 != null) {
            Glide.with(getActivity())
                    .load(Config.pushHost + doctor.doctorCertImage2)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(R.drawable.certification_photo_two))
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.certification_photo_two))
                    .into(imageView2);
        }

        if (doctor.proTitleImage != null) {
            Glide.with(getActivity())
                    .load(Config.pushHost + doctor.proTitleImage)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(R.drawable.certification_photo))
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.certification_photo))
                    .into(imageView3);
        }
    }

    /**
     * One-button alert used by submit validation; the button only dismisses it.
     */
    private void showAlertDialog(String title) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(title);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        // Casts the host on every click, so any host other than CertificateActivity throws
        // ClassCastException here.
        activity= (CertificateActivity) getActivity();
        if (v.getId()==R.id.del_pic1){
            clearPhoto(1);
        }
        else if (v.getId()==R.id.del_pic2){
            clearPhoto(2);
        }
        else if (v.getId()==R.id.del_pic3){
            clearPhoto(3);
        }
        else if (v.getId()==R.id.example_layout){
            exampleLayout.setVisibility(View.GONE);
        }
        else if (v.getId()==R.id.hint1){
            activity.showExample(1);
        }
        else if (v.getId()==R.id.hint2){
            activity.showExample(2);
        }
        else if (v.getId()==R.id.hint3){
            activity.showExample(3);
        }
        else if (v.getId()==R.id.img1){
            // Tapping an empty slot opens the source picker; tapping a filled slot opens the photo
            // editor on the current local path, at index 0 of a one-item list.
            clickedId = R.id.img1;
            if (StringUtils.isEmpty(picPath1)) {
                showPhotoSourceDialog();
            } else {
                docList1.clear();
                tempTransfer.picPath=picPath1;
                docList1.add(tempTransfer);
                // The extras mark the editor as opened from this certificate screen.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/photoedit")
                        .withInt("initIndex", 0)
                        .withSerializable("mDocList", docList1)
                        .withBoolean("isFeedback", true)
                        .withBoolean("fromCertificate", true)
                        .navigation(getActivity());
            }
        }
        else if (v.getId()==R.id.img2){
            // Same flow as img1, using picPath2 and docList2.
            clickedId = R.id.img2;
            if (StringUtils.isEmpty(picPath2)) {
                showPhotoSourceDialog();
            } else {
                docList2.clear();
                tempTransfer.picPath=picPath2;
                docList2.add(tempTransfer);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/photoedit")
                        .withInt("initIndex", 0)
                        .withSerializable("mDocList", docList2)
                        .withBoolean("isFeedback", true)
                        .withBoolean("fromCertificate", true)
                        .navigation(getActivity());
            }
        }
        else if (v.getId()==R.id.img3){
            // Same flow as img1, using picPath3 and docList3.
            clickedId = R.id.img3;
            if (StringUtils.isEmpty(picPath3)) {
                showPhotoSourceDialog();
            } else {
                docList3.clear();
                tempTransfer.picPath=picPath3;
                docList3.add(tempTransfer);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/photoedit")
                        .withInt("initIndex", 0)
                        .withSerializable("mDocList", docList3)
                        .withBoolean("isFeedback", true)
                        .withBoolean("fromCertificate", true)
                        .navigation(getActivity());
            }
        }
        else if (v.getId()==R.id.llrigtht){
            String type="http://help.example/regist_info/" ;
            // Opens the help page in WebViewActivity, titled with a string resource.
            WebViewActivity.start(v.getContext(), type, getResources().getString(R.string.func_renzhengwenti7));
        }

        else if (v.getId() == R.id.tv_submit_info) {
            // Each of the three slots needs either a new local path or an image id already stored
            // on the doctor; the first one missing shows its alert and stops the submit.
            if (StringUtils.isEmpty(picPath1) && doctor.doctorCertImage==null ) {
                showAlertDialog("请上传医生执业证书");
                return;
            }if (StringUtils.isEmpty(picPath2)&& doctor.doctorCertImage2==null ) {
                showAlertDialog("请上传医生执业证书");
                return;
            }if (StringUtils.isEmpty(picPath3)&& doctor.proTitleImage==null ) {
                showAlertDialog("请上传专业技术资格证书（职称证书）");
                return;
            }
            // Counters restart for each submit, so the success callback compares against this
            // round's total.
            uploadCount = 0;
            uploadTotal = 0;
            // With no new local paths, the existing ids are submitted straight away; otherwise the
            // loading dialog stays up until the upload callbacks dismiss it.
            if (StringUtils.isEmpty(picPath1) && StringUtils.isEmpty(picPath2) && StringUtils.isEmpty(picPath3)) {
                submitInfo();
            } else {
                LoadingDialog.showWithResId(getActivity(), R.string.uploading, false, false);
            }
            // Each upload passes its field name; the success callback later searches the response
            // text for these names. Example: picPath1 and picPath3 set gives uploadTotal 2, and
            // submitInfo runs after the second success.
            if (!StringUtils.isEmpty(picPath1)) {
                uploading = true;
                uploadTotal++;
                FileUploadTask uploadTask = new FileUploadTask(getActivity(), picPath1, doctor.getDoctorId(), 0, "doctorCertImage");
                uploadTask.setSuccessListener(uploadSuccessCallback);
                uploadTask.setFailCallback(uploadFailCallback);
                uploadTask.setShowProgress(false);
                uploadTask.execute();

            }
            if (!StringUtils.isEmpty(picPath2)) {
                uploading = true;
                uploadTotal++;
                FileUploadTask uploadTask = new FileUploadTask(getActivity(), picPath2, doctor.getDoctorId(), 0, "doctorCertImage2");
                uploadTask.setSuccessListener(uploadSuccessCallback);
                uploadTask.setFailCallback(uploadFailCallback);
                uploadTask.setShowProgress(false);
                uploadTask.execute();
            }
            if (!StringUtils.isEmpty(picPath3)) {
                uploading = true;
                uploadTotal++;
                FileUploadTask uploadTask = new FileUploadTask(getActivity(), picPath3, doctor.getDoctorId(), 0, "proTitleImage");
                uploadTask.setSuccessListener(uploadSuccessCallback);
                uploadTask.setFailCallback(uploadFailCallback);
                uploadTask.setShowProgress(false);
                uploadTask.execute();
            }
            // Logs how many uploads this submit started.
            LogUtils.w(uploadTotal + "张需要上传");

        }
        else if (v.getId() == R.id.tv_up_step){
            // Going back posts the three current paths as an ImagePath before switching the
            // activity to fragment 1.
            EventBus.getDefault().post(new ImagePath(picPath1,picPath2,picPath3));
            activity.switchFragment(1);
        }
    }


    private void showPhotoSourceDialog() {
        // Item 0 starts PhotoActivity with mode 1 and item 1 with mode 2; passing
        // CertificateActivity's class name lets onEventMainThread ignore photos picked for other
        // screens.
        String[] source = getResources().getStringArray(com.hyphenate.easeui.R.array.source);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.photo_select_title);


        builder.setItems(source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        PhotoActivity.start(getActivity(), true, 1, CertificateActivity.class.getName());
                        break;
                    case 1:
                        PhotoActivity.start(getActivity(), true, 2, CertificateActivity.class.getName());
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Photo-picker result handler. Events for another class name are dropped, and an empty path
     * leaves every slot unchanged.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!event.getClassName().equals(CertificateActivity.class.getName())) {
            return;
        }
        String path = event.getMsg();
        if (!StringUtils.isEmpty(path)) {
            if (clickedId == R.id.img1) {
                picPath1 = path;
                Log.i("mImg1Path", picPath1);
                showPhoto(imageView1, picPath1,1);
            } else if (clickedId == R.id.img2) {
                picPath2 = path;
                Log.i("mImg2Path", picPath2);
                showPhoto(imageView2, picPath2,2);
            } else if (clickedId == R.id.img3) {
                picPath3 = path;
                showPhoto(imageView3, picPath3,3);
            }
        }
    }

    /**
     * Reveals the slot's delete badge, then loads the local file through xUtils BitmapUtils,
     * capped at the screen size scaled down by 3.
     */
    private void showPhoto(ImageView imageView, String path,int index) {
        if (index==1){
            delPic1.setVisibility(View.VISIBLE);
        }    else if (index==2){
            delPic2.setVisibility(View.VISIBLE);
        }    else if (index==3){
            delPic3.setVisibility(View.VISIBLE);
        }

        BitmapUtils bitmapUtils = AppResources.createBitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadingImage(R.drawable.certification_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.certification_photo);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
        bitmapUtils.display(imageView, path);
    }
    /**
     * Clears the slot's local path and restores its default drawable; the doctor's stored server
     * id is kept, so submit validation can still pass for this slot.
     */
    private void clearPhoto(int ping){
        if (ping==1){
            picPath1="";
            delPic1.setVisibility(View.GONE);
            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.certification_photo_one));
        }else if (ping==2){
            picPath2="";
            delPic2.setVisibility(View.GONE);
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.certification_photo_two));
        }
        else if (ping==3){
            picPath3="";
            imageView3.setImageDrawable(getResources().getDrawable(R.drawable.certification_photo));
            delPic3.setVisibility(View.GONE);
        }
    }


    private void submitInfo() {

        // Copies the session doctor's fields, including image ids set by upload callbacks, into a
        // DoctorInfo for the request.
        DoctorInfo doctorInfo = new DoctorInfo();
        doctorInfo.doctorId = doctor.getDoctorId();
        doctorInfo.name = doctor.getName();
        doctorInfo.idNumber = doctor.getIdNumber();
        doctorInfo.organ = doctor.getOrgan();
        doctorInfo.organProfession = doctor.organProfession;
        doctorInfo.proTitle = doctor.getProTitle();
        doctorInfo.domain = doctor.getDomain();
        doctorInfo.introduce = doctor.getIntroduce();
        doctorInfo.invitationCode = doctor.getInvitationCode();
        doctorInfo.doctorCertImage = doctor.doctorCertImage;
        doctorInfo.doctorCertImage2 = doctor.doctorCertImage2;
        doctorInfo.proTitleImage = doctor.proTitleImage;
        doctorInfo.status = doctor.getStatus();

        postDoctorInfo(doctorInfo);
    }

    private void postDoctorInfo(DoctorInfo doctorInfo) {


        // Request built from the DoctorInfo with the extra argument 2.
        PerfectDoctorInfoRequest action = new PerfectDoctorInfoRequest(doctorInfo, 2);
        action.setSuccessListener(new RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                // Success is detected by a substring search of the raw response text for
                // "code":200, not by parsing it.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // A status of -1 or 0 is raised to 2 after a successful submit; other statuses
                    // are left as they are.
                    if (doctor.getStatus() == -1 || doctor.getStatus() == 0) {
                        doctor.setStatus(2);
                    }
                    // Department is copied from the current session doctor before this doctor
                    // replaces it in the session.
                    doctor.setDepartment(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);

                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.func_tijiaochenggongtitle);
                    if (AppKey.isZlys()) {
                        builder.setMessage(getString(R.string.func_tijiaochenggong_zlys));
                    } else {
                        builder.setMessage(getString(R.string.func_tijiaochenggong));
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming posts InquireGuideDocStauts and closes the host activity.
                            EventBus.getDefault().post(new InquireGuideDocStauts());
                            getActivity().finish();
                        }
                    }).create().show();


                } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                    try {
                        JSONObject responseJSON = new JSONObject(responseInfo.result);
                        String msg = responseJSON.getString("msg");
                        ToastUtil.show(msg, Config.shortDelay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show("资料提交失败", Config.shortDelay);
                }
            }
        });

        action.setFailCallback(new FailCallback() {
            @Override
            public void processFail(int errCode, String errMsg) {

                // Transport failures show errMsg for code 609 and a generic failure toast for
                // anything else.
                if (errCode == 609) {
                    ToastUtil.show(errMsg, Config.shortDelay);
                } else {
                    ToastUtil.show("资料提交失败", Config.shortDelay);
                }
            }
        });

        action.send();
    }

    /**
     * Shared by all upload tasks: it dismisses the loading dialog, shows a retry toast and resets
     * uploadCount.
     */
    private FailCallback uploadFailCallback = new FailCallback() {

        @Override
        public void processFail(int errCode, String errMsg) {
            LoadingDialog.dismiss();
            ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
            uploadCount = 0;
        }
    };

    /**
     * Number of uploads started by the current submit.
     */
    private int uploadTotal;

    //已经上传完成数量
    private volatile int uploadCount;
    /**
     * Every fileId received from a successful upload is added here; its contents are written only
     * to the log.
     */
    private List<String> uploadedFileIds = new ArrayList<>();

    /**
     * Shared success handler for all upload tasks. The slot is chosen by which field name appears
     * in the response; "doctorCertImage": does not match text containing "doctorCertImage2":
     * because that pattern needs a quote right after "Image".
     */
    private RequestSuccessListener uploadSuccessCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                if (responseInfo.result.indexOf("\"success\":true") != -1) {
                    JSONObject json = new JSONObject(responseInfo.result).getJSONObject("record");
                    String uploadedFileId = json.getString("fileId");
                    if (responseInfo.result.indexOf("\"doctorCertImage2\":") != -1) {
                        doctor.doctorCertImage2 = uploadedFileId;
                    }
                    if (responseInfo.result.indexOf("\"doctorCertImage\":") != -1) {
                        doctor.doctorCertImage = uploadedFileId;
                    }
                    if (responseInfo.result.indexOf("\"proTitleImage\":") != -1) {
                        doctor.proTitleImage = uploadedFileId;
                    }

                    // A blank fileId is not counted, so the count cannot reach the total and
                    // submitInfo does not run for that round.
                    if (!StringUtils.isEmpty(uploadedFileId)) {
                        uploadedFileIds.add(uploadedFileId);
                        uploadCount++;
                        // Both branches dismiss the dialog and submit once uploadCount equals
                        // uploadTotal; when the title text matches neither string, the collected
                        // ids are also logged.
                        if (doctor.getProTitleText().equals(getString(R.string.protitle_1)) || doctor.getProTitleText().equals(getString(R.string.protitle_2))) {
                            if (uploadCount == uploadTotal) {
                                LoadingDialog.dismiss();
                                submitInfo();
                            }
                        } else {
                            if (uploadCount == uploadTotal) {
                                for (int i = 0; i < uploadedFileIds.size(); i++) {
                                    LogUtils.w(uploadedFileIds.get(i) + " ");
                                }
                                LoadingDialog.dismiss();
                                submitInfo();
                            }
                        }
                    }
                } else {
                    // A response without "success":true counts as a failed upload: it dismisses
                    // the dialog, shows the retry toast and resets the count.
                    LoadingDialog.dismiss();
                    ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
                    uploadCount = 0;
                }

            } catch (JSONException e) {
                // A malformed response gets the same handling as a failed upload.
                e.printStackTrace();
                LoadingDialog.dismiss();
                ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
                uploadCount = 0;
            }
        }
    };

}
