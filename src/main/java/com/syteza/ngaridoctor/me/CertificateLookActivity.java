/*
 * Shows the logged-in doctor's certification record and routes taps to edit, help and image-viewer
 * screens. onCreate checks the login, builds the views and calls loadDoctorInfo. That request
 * parses the doctor, writes it back into the session and calls showCertificateInfo.
 * showCertificateInfo loads up to three certificate images and picks one of three layouts by the
 * doctor's status. Status 3 also fetches a reason text asynchronously and adds it to the notice.
 * The fetched doctor and the shared docTransfer object are the state that onClick later reads to
 * build navigation extras.
 */
package com.syteza.ngaridoctor.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.filppage.SysFlipPageView;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

/**
 * Registered as an ARouter destination under this path. Its modify button navigates to a different
 * route, "/user/certificate".
 */
@Route(path = "/user/certificatelook")
public class CertificateLookActivity extends SysFragmentActivity {

    private TextView                    titleLabel, nameText, idCardText, hospitalText, specialtyText, professionalTitleText, goodAtText, introductionLabel, invitationCodeText, introductionContentText;
    private LinearLayout                modifyLayout, goodAllLayout, introductionLayout, inviteLayout;
    private TextView                    noticeText;

    /**
     * Holds the doctor parsed from the last successful request. It stays null until that request
     * succeeds, which is why the image and text tap handlers in onClick check it first.
     */
    private Doctor                      doctor;
    private Doctor                      sessionDoctor;
    private ImageView                   certImage1, certImage2, certImage3, goodAtIcon, introduceIcon, topRightIcon;
    private TextView                    goodContentText;

    /**
     * Holds the most recently composed notice text for the current status branch, before it is
     * wrapped in colored HTML.
     */
    private String                      statusText;
    private SysFlipPageView             flipPageView;
    private RelativeLayout              exampleLayout;
    private String                      emptyText    = "";
    /**
     * One transfer object reused for all three image taps. Each tap overwrites its
     * otherDoc.docContent with the tapped image path just before navigating.
     */
    private DocTransferBean             docTransfer;

    /**
     * Each list is cleared and refilled with the single docTransfer entry on every tap, so the
     * viewer always receives exactly one item at index 0.
     */
    private ArrayList<DocTransferBean> certImageList1 = new ArrayList<>();
    private ArrayList<DocTransferBean> certImageList2 = new ArrayList<>();
    private ArrayList<DocTransferBean> certImageList3 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin fails, onCreate returns before the layout is set, so no views, EventBus
        // registration or request exist for this instance.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentView(R.layout.activity_certificate_main_look);
        // Registering here is what lets onEventMainThread receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        loadDoctorInfo();
    }

    private void loadDoctorInfo() {
        LoadingDialog.show(this);
        // The session id is a String parsed to int here. A non-numeric value throws
        // NumberFormatException before any request is sent, leaving the loading dialog shown.
        DoctorCertificateRequest request = new DoctorCertificateRequest(getActivity(), Integer.parseInt(AppSession.doctorId));
        request.setSuccessListener(new ActionCallbacks.SuccessCallback() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                try {
                    // Any parse or null-access failure anywhere in this block is caught below, so
                    // a bad response ends in a toast rather than a crash.
                    GetByDoctorIdResponse getByDoctorIdResponse = Config.jsonMapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                    doctor = getByDoctorIdResponse.getBody().doctor;
                    // Copies the department from the doctor currently in the session onto the
                    // fetched doctor. It then replaces the session doctor, so later session reads
                    // get the fresh record with that department kept.
                    doctor.setDepartment(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
                    showCertificateInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows a short "load failed" toast; the screen keeps its layout defaults
                    // because showCertificateInfo was never reached.
                    Toast.makeText(CertificateLookActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // On failure only the dialog is closed; no message is shown and the views keep their
        // layout defaults.
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
            }
        });
        request.execute();
    }


    private void initViews() {

        // Creates the transfer object once, with an empty Otherdoc, so onClick can set
        // otherDoc.docContent without a null check.
        docTransfer = new DocTransferBean();
        Otherdoc otherdoc = new Otherdoc();
        docTransfer.otherDoc = otherdoc;

        nameText = (TextView) findViewById(R.id.name);
        idCardText = (TextView) findViewById(R.id.idcardNo);
        invitationCodeText = (TextView) findViewById(R.id.yaoqingma);
        hospitalText = (TextView) findViewById(com.hyphenate.easeui.R.id.hospital);
        specialtyText = (TextView) findViewById(R.id.zhuanke);
        professionalTitleText = (TextView) findViewById(R.id.zhichen);

        goodAtText = (TextView) findViewById(R.id.good_at);
        goodContentText = (TextView) findViewById(R.id.tv_good_content);
        introductionLabel = (TextView) findViewById(R.id.introduction);
        introductionContentText = (TextView) findViewById(R.id.tv_introduction_content);

        titleLabel = (TextView) findViewById(R.id.lblcenter);
        modifyLayout = (LinearLayout) findViewById(R.id.tv_modify);
        topRightIcon = (ImageView) findViewById(com.hyphenate.easeui.R.id.iv_top_right);
        certImage1 = (ImageView) findViewById(R.id.img1);
        certImage2 = (ImageView) findViewById(R.id.img2);
        certImage3 = (ImageView) findViewById(R.id.img3);

        goodAtIcon = (ImageView) findViewById(R.id.iv_good_at);
        introduceIcon = (ImageView) findViewById(R.id.iv_introduce);

        goodAllLayout = (LinearLayout) findViewById(R.id.ll_good_all);
        introductionLayout = (LinearLayout) findViewById(R.id.ll_introduction_all);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);

        exampleLayout = (RelativeLayout) findViewById(R.id.example_layout);

        noticeText = (TextView) findViewById(R.id.tv_notice);

        titleLabel.setText("认证资料");
        topRightIcon.setVisibility(View.VISIBLE);
        topRightIcon.setBackground(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.ngr_patient_help));
        // The flip page is a fragment declared in the layout, looked up through the support
        // fragment manager; showExample feeds it a single image.
        flipPageView = (SysFlipPageView) getActivity().getSupportFragmentManager().findFragmentById(R.id.flippage_fragment);
        sessionDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        // In the isZlys build variant the hint row and the top-right help icon are hidden. The
        // llrigtht id stays registered for clicks below.
        if (AppKey.isZlys()) {
            findView(R.id.rl_hint).setVisibility(View.GONE);
            topRightIcon.setVisibility(View.GONE);
        }
        // Registers these view ids so that taps on them reach onClick below.
        setClickableItems(new int[]{R.id.hint1, R.id.hint2, R.id.hint3, R.id.img1, R.id.img2, R.id.img3, R.id.example_layout, R.id.ll_good, R.id.llback, com.hyphenate.easeui.R.id.llrigtht, R.id.tv_modify, R.id.ll_introduction});
    }


    /**
     * Fills every view from the doctor field, so it must run only after loadDoctorInfo has set
     * that field. It decides which editable sections show through a three-way status branch.
     */
    private void showCertificateInfo() {

        if (doctor.doctorCertImage != null) {
            // The image URL joins the chat host, the stored image path, the shared token constant
            // and the image's own token. The same drawable serves as placeholder and error image,
            // and a null path leaves the view untouched.
            Glide.with(getActivity()).load(Config.chatHost + doctor.doctorCertImage + SysImageSizeConfig.ImageToken + doctor.doctorCertImageToken)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .placeholder(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .into(certImage1);
        }

        if (doctor.doctorCertImage2 != null) {
            Glide.with(getActivity()).load(Config.chatHost + doctor.doctorCertImage2 + SysImageSizeConfig.ImageToken + doctor.doctorCertImage2Token)
                    .asBitmap()
                    .error(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .placeholder(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .into(certImage2);
        }

        if (doctor.proTitleImage != null) {
            Glide.with(getActivity()).load(Config.chatHost + doctor.proTitleImage + SysImageSizeConfig.ImageToken + doctor.proTitleImageToken).asBitmap()
                    .error(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .placeholder(getActivity().getResources().getDrawable(com.hyphenate.easeui.R.drawable.tupianposun))
                    .into(certImage3);
        }


        // Status 1 uses the certificate_finished text and hides the skill, introduction, invite
        // and modify sections. Only this branch makes the notice tappable, opening a dialog that
        // offers to call Config.servicePhone.
        if (doctor.getStatus() == 1) {
            statusText = getResources().getString(com.hyphenate.easeui.R.string.certificate_finished);
            goodAllLayout.setVisibility(View.GONE);
            introductionLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.GONE);
            noticeText.setText(Html.fromHtml("<font color=#ff772b>" + statusText + "</font><font color=#476df7>" + getString(com.hyphenate.easeui.R.string.connect_help) + "</font>"));

            // The dialog is non-cancelable, so it closes only through its call or cancel button.
            // Both buttons dismiss it, and call first starts the phone call.
            noticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.AlertDialogBuilder mDialog = new CustomDialog.AlertDialogBuilder(getActivity());
                    mDialog.setMessage(Config.servicePhone);
                    mDialog.setCancelable(false).setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            AppUtils.callPhone(getActivity(), Config.servicePhone);
                            dlg.dismiss();
                        }
                    });
                    mDialog.setNegativeButton(com.tortalix.common.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();

                        }
                    }).create().show();

                }
            });

        } else if (doctor.getStatus() == 3) {

            // Status 3 shows all sections plus the modify button. The notice text is filled in
            // later by showFailReason when the reason arrives, so until then it keeps whatever it
            // showed before.
            loadAuditNoPassReason();

            goodAllLayout.setVisibility(View.VISIBLE);
            introductionLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
            modifyLayout.setVisibility(View.VISIBLE);
        } else {
            // Any status other than 1 or 3, for example 0 or 2, shows the certificate_ing text
            // with all sections visible except modify.
            statusText = getResources().getString(com.hyphenate.easeui.R.string.certificate_ing);
            goodAllLayout.setVisibility(View.VISIBLE);
            introductionLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
            modifyLayout.setVisibility(View.GONE);
            noticeText.setText(Html.fromHtml("<font color=#ff772b>" + statusText + "</font>"));
        }

        // Both null and 0 count as no code. For example, an invitation code of 0 shows the
        // not_write string instead of "0".
        if (doctor.getInvitationCode() != null && doctor.getInvitationCode() != 0) {
            invitationCodeText.setText(doctor.getInvitationCode() + "");
        } else {
            invitationCodeText.setText(getResources().getString(R.string.not_write));
        }

        // An empty domain puts not_write into the label and hides the icon and content view.
        // Otherwise the label is blanked and the content view shows the text; the introduction
        // block below follows the same pattern.
        if (StringUtils.isEmpty(doctor.getDomain())) {
            goodAtText.setText(getResources().getString(R.string.not_write));
            goodAtIcon.setVisibility(View.GONE);
            goodContentText.setVisibility(View.GONE);
        } else {
            goodAtIcon.setVisibility(View.VISIBLE);
            goodContentText.setVisibility(View.VISIBLE);

            goodAtText.setText("");
            goodContentText.setText(doctor.getDomain());
        }

        if (StringUtils.isEmpty(doctor.getIntroduce())) {

            introductionLabel.setText(getResources().getString(R.string.not_write));
            introduceIcon.setVisibility(View.GONE);
            introductionContentText.setVisibility(View.GONE);
        } else {
            introduceIcon.setVisibility(View.VISIBLE);
            introductionContentText.setVisibility(View.VISIBLE);

            introductionLabel.setText("");
            introductionContentText.setText(doctor.getIntroduce());
        }

        nameText.setText(doctor.getName());
        // The raw id number is passed through AppUtils.formatIdNumber before display rather than
        // shown as stored.
        idCardText.setText(AppUtils.formatIdNumber(doctor.getIdNumber()));
        hospitalText.setText(doctor.getOrganText());
        specialtyText.setText(doctor.organProfessionText);
        professionalTitleText.setText(doctor.getProTitleText());
    }

    /**
     * 获取审核失败理由
     */
    private void loadAuditNoPassReason() {
        // Uses the doctorId of the session doctor, which loadDoctorInfo has just replaced.
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
        // callback touches the views after that.
        HttpClient.getInstance().create(MainHttpService.class).findAuditNoPassReason(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                // Each emitted value is cast to String and shown as the failure reason.
                showFailReason((String) o);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showFailReason(String reason) {
        LoadingDialog.dismiss();
        // The reason is appended to the certificate_failed string and then placed inside HTML
        // markup, so any tags in the reason are interpreted by Html.fromHtml.
        statusText = getResources().getString(com.hyphenate.easeui.R.string.certificate_failed) + reason;
        noticeText.setText(Html.fromHtml("<font color=#ff772b>" + statusText + "</font>"));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows a full-screen example overlay with one page. Ids 1, 2 and 3 each pick a different
     * bundled image, and the titles and descriptions arrays stay single null entries.
     */
    private void showExample(int id) {
        exampleLayout.setVisibility(View.VISIBLE);
        String[] titles = new String[1];
        String[] imageAssetPaths = new String[1];
        String[] descriptions = new String[1];
        // Only ids 1 to 3 are passed from onClick; any other id would leave the image path null.
        if (id == 1) {
            imageAssetPaths[0] = "assets/example/2.png";
        } else if (id == 2) {
            imageAssetPaths[0] = "assets/example/3.png";
        } else if (id == 3) {
            imageAssetPaths[0] = "assets/example/5.png";
        }

        // refresh must follow the setters so the flip page redraws with the new single-image data.
        flipPageView.setTitles(titles);
        flipPageView.setImagePaths(imageAssetPaths);
        flipPageView.setDescriptions(descriptions);
        flipPageView.setEditable(false);
        flipPageView.refresh();
    }

    @Override
    public void onClick(View view) {
        // Each branch tests one view id with independent ifs. A view matches at most one branch,
        // and only the skill and introduction branches return early.
        int viewId = view.getId();
        if (viewId == R.id.llback) {
            finish();
        }
        if (viewId == com.hyphenate.easeui.R.id.llrigtht) {
            WebViewActivity.start(view.getContext(), "http://help.example/doctor/regist_info/", getResources().getString(R.string.func_renzhengwenti7));
        }
        if (viewId == R.id.hint1) {
            showExample(1);
        }
        if (viewId == R.id.hint2) {
            showExample(2);
        }
        if (viewId == R.id.hint3) {
            showExample(3);
        }
        if (viewId == R.id.tv_modify) {
            // The modify button is visible only for status 3, so this route is reachable only from
            // that state.
            ARouter.getInstance().build("/user/certificate").navigation(getActivity());
        }

        if (viewId == R.id.img1) {
            // Tapping an image does nothing until the doctor has loaded and that image path is
            // non-null. That is the same condition under which showCertificateInfo loaded it.
            if (doctor != null && doctor.doctorCertImage != null) {
                certImageList1.clear();
                // The image path goes into the shared docTransfer, and the list is sent as the
                // mDocList extra with initIndex 0 and both boolean flags set.
                docTransfer.otherDoc.docContent = doctor.doctorCertImage;
                certImageList1.add(docTransfer);
                ARouter.getInstance().build("/emr/photoedit").withInt("initIndex", 0).withSerializable("mDocList", certImageList1).withBoolean("isFeedback", true).withBoolean("fromCertificate", true).navigation(getActivity());
            }
        }
        if (viewId == R.id.img2) {
            if (doctor != null && doctor.doctorCertImage2 != null) {
                certImageList2.clear();
                docTransfer.otherDoc.docContent = doctor.doctorCertImage2;
                certImageList2.add(docTransfer);
                ARouter.getInstance().build("/emr/photoedit").withInt("initIndex", 0).withSerializable("mDocList", certImageList2).withBoolean("isFeedback", true).withBoolean("fromCertificate", true).navigation(getActivity());

            }
        }
        if (viewId == R.id.img3) {
            if (doctor != null && doctor.proTitleImage != null) {
                certImageList3.clear();
                docTransfer.otherDoc.docContent = doctor.proTitleImage;
                certImageList3.add(docTransfer);
                ARouter.getInstance().build("/emr/photoedit").withInt("initIndex", 0).withSerializable("mDocList", certImageList3).withBoolean("isFeedback", true).withBoolean("fromCertificate", true).navigation(getActivity());

            }
        }
        // Tapping the overlay itself hides it again; showExample is what made it visible.
        if (viewId == R.id.example_layout) {
            exampleLayout.setVisibility(View.GONE);
        }
        if (viewId == R.id.ll_good) {
            // Opens the read-only editor only when a skill text exists. This matches
            // showCertificateInfo, which hides the content view in the empty case.
            if (doctor == null || StringUtils.isEmpty(doctor.getDomain())) {
                return;
            }
            // Passes this class name, the current domain text, the skill title string and the
            // domain hint string to EditInfoActivity through startWithNotUpdate.
            EditInfoActivity.startWithNotUpdate(getActivity(), true, CertificateLookActivity.class.getName(), false, false, true, doctor.getDomain(), getResources().getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString(), getResources().getText(R.string.edit_dc_info_domain_hint).toString(), -1, 1000, null, null);
        }

        if (viewId == R.id.ll_introduction) {
            if (doctor == null || StringUtils.isEmpty(doctor.getIntroduce())) {
                return;
            }
            EditInfoActivity.startWithNotUpdate(getActivity(), true, CertificateLookActivity.class.getName(), false, false, true, doctor.getIntroduce(), getResources().getText(com.hyphenate.easeui.R.string.dc_detail_gerenjieshao).toString(), getResources().getText(R.string.edit_dc_info_introduce_hint).toString(), -1, 1000, null, null);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread whenever an InquireGuideDocStauts event is posted
     * while registered; it closes this screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(InquireGuideDocStauts inquireGuideDocStauts) {
        finish();
    }
}
