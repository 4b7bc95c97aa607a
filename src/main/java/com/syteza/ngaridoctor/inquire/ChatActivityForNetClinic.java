/*
 * Runs the doctor's side of one network-clinic chat: a ChatFragment built from the intent's
 * sessionId and clinicId, topped by a collapsible patient panel and framed by action controls.
 * loadDetail fetches the clinic detail, and each response re-renders the panel and either covers
 * the chat with an action mask or, at status 4, adds an overflow menu with finish and decline. The
 * mask buttons and the extend menu both feed handleAction, which sets actionType. Doctor and
 * source picks return through AppEventBus subscriptions, and onSelectedDoctor branches on that
 * actionType. Outgoing messages get their attributes in onSetMessageAttributes and are mirrored to
 * the backend by sendMessageToServer. Status changes go out as Clinic_State_Synchronization
 * commands, and each matching command that arrives triggers a reload.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.ActionPopupWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.inquire.http.ClinicApi;
import com.syteza.ngaridoctor.inquire.selectDoctor.SelectdoctorForInquire;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.ExamNavPopWindow;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.bus.ClinicDetailResponse;
import eh.entity.bus.SessionInfo;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Registered with ARouter under this path so other modules can open it by route; start() opens it
 * directly by class with the sessionId and clinicId extras.
 */
@Route(path = "/inquire/netclinic/chat")
public class ChatActivityForNetClinic extends SysFragmentActivity
        implements EMMessageListener, ChatFragment.ChatFragmentHelper {

    /**
     * Chat peer id read from the intent in initRootFragment; passed to ChatFragment as userId,
     * used as the recipient of picked videos and stored in SessionInfo on extend-menu taps.
     */
    String sessionId;
    private int clinicId;
    /**
     * Public and static, so its value outlives this activity; within this class it is only ever
     * reset to false, when a doctor-recommendation selection returns.
     */
    public static boolean recommendFlag = false;
    private ChatFragment chatFragment;
    private View maskView;
    /**
     * Kept so loadDetail can dismiss a still-open overflow popup when a reload moves the clinic
     * into the masked state.
     */
    private PopupWindow actionPopup;
    // 转诊或预约的标识
    private int actionType;
    private Dialog dialog;
    /**
     * Set only after a successful server mirror while hasChat was 0; onBackPressed uses it to post
     * a refresh even when the status did not change.
     */
    private boolean hasNewMessage = false;
    /**
     * -100 marks that no detail has arrived yet; the first response replaces it with orderStatus
     * and later reloads leave it alone, so it holds the status seen on entry.
     */
    private int initialStatus = -100;
    /**
     * Cached from the patient lookup in handleAction and copied onto detailResponse.patient before
     * the transfer, exam or appointment flow starts.
     */
    private String certificate;
    private ClinicDetailResponse detailResponse;
    /**
     * Starts true to match the panel being shown on entry; the arrow toggle and hideTopview keep
     * it in step with detailLayout's visibility.
     */
    private boolean detailExpanded = true;
    private TextView nameView;
    private TextView typeView;
    private TextView contentView;
    private ConstraintLayout detailLayout;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView headView;
    private ViewGroup topView;
    private ImageView arrowView;
    private TagFlowLayout tagLayout;
    private RecyclerView recyclerView;

    /**
     * Returns without launching when userId is null or empty, so a missing chat id opens nothing
     * and reports no error; clinicId falls back to 0 in initRootFragment if the extra is absent.
     */
    public static void start(Context context, String userId, int clinicId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForNetClinic.class);
        intent.putExtra("sessionId", userId);
        intent.putExtra("clinicId", clinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, NeedRefresh and EMMessage
        // posts on the default bus reach the onEventMainThread handlers below.
        EventBus.getDefault().register(this);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_fragment_container);
        mHintView.getActionBar().setTitle("网络门诊");
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // loadDetail reads clinicId, which initRootFragment fills from the intent, so the root
        // fragment must be created before this call or the request goes out for clinic 0.
        loadDetail();
        // Both subscriptions end at DESTROY through bindUntilEvent, so selections made on other
        // screens reach this activity only while it is alive.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class,  new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ChatActivityForNetClinic.this.onSelectedDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class,  new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                ChatActivityForNetClinic.this.onSelectSource(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Fetches the clinic detail for the logged-in doctor and redraws everything derived from it.
     * It runs on create, after every sendStateCmd, for every incoming state command and after the
     * first mirrored message while hasChat is 0, so each step below must tolerate repeating.
     * AppSession.doctorId must parse as an int, or Integer.parseInt throws before any request is
     * made.
     */
    private void loadDetail() {
        HttpClient.getInstance().create(ClinicApi.class)
                .getClinicDetailByIdForDoctor(clinicId, Integer.parseInt(AppSession.doctorId))
                .compose(RxTransformers.<ClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ClinicDetailResponse>() {
                    @Override
                    public void onNext(ClinicDetailResponse next) {
                        // Replaced wholesale on each response; later handlers always read the
                        // newest detail.
                        detailResponse = next;
                        // Captures the entry status once; e.g. entering at 2 and reloading at 4
                        // keeps initialStatus at 2 so onBackPressed can see the change.
                        if (initialStatus == -100) {
                            initialStatus = detailResponse.networkclinic.orderStatus;
                        }
                        // Any status other than 2 or 4 locks the chat: a bottom mask with four
                        // action buttons is added, action-bar actions are cleared, the popup
                        // closed, the message list hidden and the extend menu collapsed. For
                        // example, orderStatus 7 takes this branch, 4 adds the overflow menu, and
                        // 2 changes neither.
                        if (detailResponse.networkclinic.orderStatus != 2
                                && detailResponse.networkclinic.orderStatus != 4) {
                            // add maskview
                            if (maskView != null) {
                                // Removing the previous mask first keeps repeated reloads from
                                // stacking several masks inside mHintView.
                                mHintView.removeView(maskView);
                            }
                            // Inflated with mHintView as parent but not attached, so the view
                            // carries FrameLayout params that can be pinned to the bottom before
                            // it is added.
                            maskView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.ease_layout_inquire_maskview, mHintView, false);
                            maskView.findViewById(R.id.tv_chat_appoint).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleAction("预约");
                                }
                            });
                            maskView.findViewById(R.id.tv_chat_transfert).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleAction("转诊");
                                }
                            });
                            maskView.findViewById(R.id.tv_chat_examination).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleAction("检查");
                                }
                            });
                            maskView.findViewById(R.id.tv_recipe).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleAction("开处方");
                                }
                            });
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
                            layoutParams.gravity = Gravity.BOTTOM;
                            maskView.setLayoutParams(layoutParams);
                            mHintView.addView(maskView);
                            // Also drops the overflow action initActionMenu may have added while
                            // the status was 4, so the finish and decline menu disappears once the
                            // chat locks.
                            mHintView.getActionBar().removeAllActions();
                            if (actionPopup != null && actionPopup.isShowing()) {
                                actionPopup.dismiss();
                            }
                            if (chatFragment.mRecyclerView.getVisibility() == View.VISIBLE) {
                                chatFragment.mRecyclerView.setVisibility(View.GONE);
                            }
                            chatFragment.getInputMenu().hideExtendMenuContainer();
                        } else {
                            // Only status 4 gets the overflow menu; initActionMenu adds it only
                            // when the bar has no actions, so reloads do not duplicate it.
                            if (detailResponse.networkclinic.orderStatus == 4) {
                                initActionMenu();
                            }
                        }
                        // These run for every status on every reload, so the panel's listeners and
                        // adapter are rebuilt each time and updateTopView re-checks its
                        // first-visit flag.
                        initDetailViews();
                        updateTopView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), "门诊详情加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fills the collapsible patient panel from detailResponse: name, sex, age and type line, tags,
     * condition summary, avatar, two navigation buttons and a horizontal strip of attached
     * documents. Views are looked up and listeners set afresh on each call, so a reload replaces
     * handlers rather than adding more.
     */
    private void initDetailViews() {
        arrowView = (ImageView) findViewById(R.id.ivShouqi);
        detailLayout = (ConstraintLayout) findViewById(R.id.clDetail);
        nameView = (TextView) findViewById(R.id.tvName);
        contentView = (TextView) findViewById(R.id.tv_Content);
        typeView = (TextView) findViewById(R.id.tvType);
        headView = (ImageView) findViewById(R.id.ivHead);
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tagLayout = (TagFlowLayout) findViewById(R.id.tagFlowLayout);

        arrowView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                // Toggles the panel and swaps the arrow icon to match the new state, then flips
                // detailExpanded so the next tap does the opposite.
                if (detailExpanded) {
                    detailLayout.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.arrowdown);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.arrowup);
                }
                detailExpanded = !detailExpanded;
            }
        });
        nameView.setText(detailResponse.patient.getPatientName());
        // A birthday that is not yyyy-MM-dd, or any other exception here such as a null sex,
        // leaves typeView with its previous text while the rest of the panel still loads; sex "1"
        // renders 男 and any other value 女.
        try {
            Date birthday = new SimpleDateFormat("yyyy-MM-dd").parse(detailResponse.patient.getBirthday());
            String age = DateUtils.calculateAge(birthday);
            typeView.setText((detailResponse.patient.getPatientSex().equals("1") ? "男 " : "女 ") + age + "岁 " + detailResponse.patient.getPatientTypeString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no labels the tag layout is emptied, so tags from an earlier response do not linger
        // after a reload.
        if (CollectionUtils.isNotEmpty(detailResponse.patient.getLabelNames())) {
            PublicTagHelper.showStringTags(tagLayout, detailResponse.patient.getLabelNames());
        } else {
            tagLayout.removeAllViews();
        }
        contentView.setText("病情摘要：" + detailResponse.networkclinic.leaveMess);

        // The top view gets its 咨询 label swapped for Config.busCustomName.consultName and is then
        // hidden; it is prepared here but not shown.
        topView = (ViewGroup) findViewById(R.id.viewTop);
        TabUtils.replaceText(topView, new String[]{"咨询"}, new String[]{Config.busCustomName.consultName});
        topView.setVisibility(View.GONE);
        PatientAvatarLoader.loadPatientAvatarCorner(this , detailResponse.patient, headView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientAvatarLoader.startPatientInfo(ChatActivityForNetClinic.this, detailResponse.patient.getMpiId());
            }
        });

        // Opens the clinic detail screen for the clinicId carried in the response rather than the
        // intent's clinicId.
        leftButton.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                ARouter.getInstance().build("/inquire/netclinic/detail")
                        .withInt("clinicID", detailResponse.networkclinic.clinicId)
                        .navigation(getActivity());
            }
        });
        // Passes the whole patient object to the EMR screen through ARouter as a Serializable.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/emr/main")
                        .withSerializable("patient", detailResponse.patient)
                        .navigation(ChatActivityForNetClinic.this);
            }
        });


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL,false));
        // cdrOtherdocs backs the strip directly; each thumbnail URL joins Config.pushHost, the
        // item's docContent, the size suffix and a token parameter built from docContentToken,
        // with the same placeholder shown while loading and on error.
        BaseRecyclerViewAdapter<Otherdoc> adapter = new BaseRecyclerViewAdapter<Otherdoc>(detailResponse.cdrOtherdocs, R.layout.ease_item_image) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Otherdoc item) {


                ImageView image = (ImageView) holder.getView(R.id.image);

                Glide.with((Context) ChatActivityForNetClinic.this.mContext).load(Config.pushHost+item.docContent+ SysImageSizeConfig.Image+ AppUtils.getTokenParam(item.docContentToken,true))
                        .placeholder(R.drawable.ngr_easeui_zxdxq).error(R.drawable.ngr_easeui_zxdxq).into(image);
                return null;
            }
        };

        // A tap opens the big-picture viewer at the tapped index with the full document list and
        // condition text; e.g. tapping the third thumbnail passes initIndex 2.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                             @Override
                             public void onItemClick(View view, int position, Object data) {
                                 Otherdoc otherdoc =(Otherdoc)data;
                                openBigPic(view,position,otherdoc);
                             }

                             private void openBigPic(View view, int position,Otherdoc otherdoc) {

                                 ARouter.getInstance().build("/emr/viewbigpic")
                                         .withInt("initIndex", position)
                                         .withString("patientCondition", detailResponse.networkclinic.leaveMess)
                                         .withSerializable("docList",detailResponse.cdrOtherdocs)
                                         .navigation(getActivity());
                             }
                         });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Per-clinic first-visit flag keyed "inquire" plus clinicId, e.g. "inquire42". The first call
     * stores false and leaves the panel expanded; every later call, including the next reload in
     * the same visit, collapses it through hideTopview.
     */
    private void updateTopView() {
        if (PrefsWriter.getBoolean(PrefKeys.FIRST_ENTER_PREFS, "inquire" + clinicId, true)) {
            PrefsWriter.put(PrefKeys.FIRST_ENTER_PREFS, "inquire" + clinicId, false);
        } else {
            hideTopview();
        }
    }

    /**
     * Adds one "•••" text action whose tap builds a popup with finish and decline entries. The
     * popup is rebuilt on each tap and kept in actionPopup so loadDetail can dismiss it when the
     * clinic locks.
     */
    private void initActionMenu() {
        if (mHintView.getActionBar().getActionCount() == 0) {
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("•••") {
                @Override
                public void performAction(View view) {
                    View menuPopupWindow = View.inflate(getActivity(), R.layout.ngr_inquire_netclicnic_view_chat_netclinic_pop, null);
                    TextView finishTv = (TextView) menuPopupWindow.findViewById(R.id.tvWancheng);
                    TextView jujueTv = (TextView) menuPopupWindow.findViewById(R.id.tvJujue);
                    finishTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishing needs explicit confirmation; cancel only dismisses the
                            // dialog.
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder
                                    (getActivity()).setMessage("您是否确认完成本次门诊？\n点击完成后，不能再给患者发消息");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // docFinishClinic is sent with 2, and only on success does
                                    // sendStateCmd(7) notify the peer and reload; a failed request
                                    // shows a toast and leaves the status and UI as they were.
                                    HttpClient.getInstance().create(ClinicApi.class).docFinishClinic(clinicId, 2)
                                            .compose(RxTransformers.<String >bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                                            .subscribe(new ResponseObserver<String>() {
                                                @Override
                                                public void onNext(String next) {
                                                    sendStateCmd(7);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Toast.makeText(getActivity(), "完成门诊失败，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    });

                    jujueTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining is handed to NetClinicJujueActivity with this clinicId;
                            // any status change made there reaches this screen through a later
                            // reload.
                            NetClinicJujueActivity.start(getActivity(), clinicId);
                        }
                    });

                    // The popup is 130dp wide with wrap-content height and focusable; setting a
                    // background drawable is what lets outside touches dismiss it on older Android
                    // releases.
                    actionPopup = new PopupWindow(menuPopupWindow, DensityUtils.dp2px(130.0F),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    actionPopup.setOutsideTouchable(true);
                    actionPopup.setBackgroundDrawable(new ColorDrawable());
                    actionPopup.setFocusable(true);
                    View v = getWindow().getDecorView().findViewById(R.id.fragment_container);
                    // Anchored to the top-right of fragment_container, offset 50 px horizontally
                    // and 60dp (converted to px) down.
                    actionPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 50, DensityUtils.dp2px(60.0F));
                }
            });
        }
    }

    @Override
    public Fragment initRootFragment() {
        // Reads sessionId and clinicId from the intent and gives ChatFragment the same extras
        // Bundle, extended with bussType "24", userId and clinicId. getExtras() must be non-null,
        // which holds when launched through start(). Registering this activity as the fragment's
        // helper routes attribute, extend-menu and bubble callbacks back here.
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("sessionId");
        clinicId = getIntent().getIntExtra("clinicId", 0);
        Bundle userArgs = getIntent().getExtras();
        userArgs.putString("bussType", "24");
        userArgs.putString("userId", sessionId);
        userArgs.putInt("clinicId", clinicId);
        chatFragment.setArguments(userArgs);
        chatFragment.setChatFragmentListener(this);
        return chatFragment;
    }

    /**
     * Does nothing until detail has loaded. 推荐医生 starts doctor selection directly; 开处方 asks the
     * server whether the patient's ID card is on file; any other label fetches the patient by
     * mpiId and proceeds only if certificate is non-empty. A label that reaches the last branch
     * but is not 转诊, 检查 or 预约 still caches the certificate and starts nothing.
     */
    private void handleAction(final String action) {
        if (detailResponse != null) {
            if (action.equals("推荐医生")) {
                //写入SP
                ChatActivityForInquire.isRecommendDoctorPending = true;
                if (detailResponse.patient != null) {
                    PrefsWriter.put("DoctorCardDialog", PrefKeys.PATIENT_NAME, detailResponse.patient.getPatientName());
                }
                actionType = 8;
                SelectdoctorForInquire.start(ChatActivityForNetClinic.this, 4);
            } else if (action.equals("开处方")) {
                HttpClient.getInstance().create(ClinicApi.class)
                        .checkPatientIdCard(clinicId, detailResponse.patient.getMpiId())
                        .compose(RxTransformers.<String>bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onNext(String next) {
                                // The check is a substring match, so any response body containing
                                // "true" allows the prescription. AddRecipeService comes from
                                // ARouter and may be null, in which case nothing opens. Without
                                // the ID card a confirm dialog explains why.
                                if (next.contains("true")) {
                                    AddRecipeService service = ARouter.getInstance().navigation(AddRecipeService.class);
                                    if (service != null) {
                                        service.startActivity(getActivity(), detailResponse.patient, false, false, "", 3, detailResponse.networkclinic.clinicId);
                                    }
                                } else {
                                    String alert = String.format("该患者还未填写身份证信息，不能开处方");
                                    CustomDialog.showConfirm(getActivity(), alert, null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } else {
                com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId req = new com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId();
                req.mpiid = detailResponse.patient.getMpiId();
                // The loading dialog is dismissed in both callbacks; on success only after the
                // action has been dispatched.
                LoadingDialog.show(getActivity());
                RequestHelper.request(req, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable o) {
                        Patient patient = (Patient) o;
                        if (StringUtils.isEmpty(patient.certificate)) {
                            // The label is formatted into the message, e.g. 转诊 yields "…不能转诊".
                            String alert = String.format("该患者还未填写身份证信息，不能%1$s", action);
                            CustomDialog.showConfirm(getActivity(), alert, null);
                        } else {
                            certificate = patient.certificate;
                            // Storing the certificate on detailResponse.patient means the patient
                            // object handed to the transfer, exam and appointment screens carries
                            // it.
                            detailResponse.patient.certificate = certificate;
                            switch (action) {
                                case "转诊":
                                    actionType = 1;
                                    // The first choice opens doctor selection with
                                    // KEY_DATA_INTEGER 1, whose result returns to onSelectedDoctor
                                    // with actionType 1; the second opens a transfer application
                                    // with transferType 2 for this patient.
                                    final ActionPopupWindow popup = new ActionPopupWindow(getActivity(), 2);
                                    popup.setFirstListener(new InternalClickListener() {
                                        @Override
                                        public void onClickInternal(View v) {
                                            popup.dismiss();
                                            ARouter.getInstance().build("/select/main")
                                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                                                    .navigation(getActivity());
                                        }
                                    });
                                    popup.setSecondListener(new InternalClickListener() {
                                        @Override
                                        public void onClickInternal(View v) {
                                            popup.dismiss();
                                            ARouter.getInstance().build("/transfer/transferapplication")
                                                    .withInt("transferType", 2)
                                                    .withSerializable("patient", detailResponse.patient)
                                                    .navigation(getActivity());
                                        }
                                    });
                                    popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    popup.showAtLocation((View) getActivity().findViewById(R.id.fragment_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    chatFragment.getInputMenu().hideExtendMenuContainer();
                                    break;
                                case "检查":
                                    ExamNavPopWindow.newInstance().setPatient(detailResponse.patient).checkPermissionAndShow();
                                    break;
                                case "预约":
                                    // Doctor selection is opened with KEY_DATA_INTEGER 4; the
                                    // chosen doctor returns through DoctorSelectListener and, with
                                    // actionType 0, leads to the appointment source screen.
                                    actionType = 0;
                                    ARouter.getInstance().build("/select/main")
                                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                                            .navigation(getActivity());
                                    break;
                            }
                        }
                        LoadingDialog.dismiss();
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int statusCode, String msg) {
                        LoadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Continues the flow handleAction started, chosen by actionType: 0 opens source selection for
     * the doctor, 1 opens transfer date selection with this class as the clear-top target, 8 shows
     * a recommendation card dialog. Any other value does nothing. actionType keeps its last value,
     * so a later selection repeats the most recent flow.
     */
    private void onSelectedDoctor(final Doctor doctor) {
        LogUtils.d("---> onSelectedDoctor");
        if (actionType == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", detailResponse.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (actionType == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", detailResponse.patient)
                    .withSerializable("doctor", doctor)
                    .withString("clearTopClassName", ChatActivityForNetClinic.class.getName())
                    .navigation(this);
        } else if (actionType == 8) {
            // Reset before the null check, so a selection that returns no doctor still clears the
            // flag.
            recommendFlag = false;
            if (doctor == null) {
                return;
            }

            // The dialog is built on whatever ActivityNavigator reports as the current activity
            // rather than on this one.
            final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                    ActivityNavigator.getCurrentActivity());
            View view = View.inflate(ActivityNavigator.getCurrentActivity(),
                    R.layout.ngr_inquire_item_dialog_doctor, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_department_hospital = (TextView) view
                    .findViewById(R.id.tv_department_hospital);
            TextView view_sign = (TextView) view.findViewById(R.id.view_bager);
            view_sign.setVisibility(View.GONE);
            DoctorUiHelper.loadDoctorAvatar(doctor, iv_photo);
            tv_name.setText(doctor.name + "  " + doctor.proTitleText);
            tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);

            // Holds the patient name stored by handleAction, or an empty string if none was
            // stored, so the title can read just 推荐给.
            final String doctorName = PrefsWriter.getString("DoctorCardDialog", PrefKeys.PATIENT_NAME, "");
            builder.setTitle("推荐给" + doctorName);
            builder.setView(view);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A fresh Doctor carries only the card fields plus patientName. Its Gson JSON
                    // is posted on the default EventBus as a plain String, and then this chat
                    // activity is finished before the dialog is dismissed.
                    Doctor selectedDoctor = new Doctor();
                    selectedDoctor.setDoctorId(doctor.doctorId);
                    selectedDoctor.name = doctor.name;
                    selectedDoctor.setPhoto(doctor.getPhoto());
                    selectedDoctor.setGender(doctor.getGender());
                    selectedDoctor.setOrganText(doctor.getOrganText());
                    selectedDoctor.organProfessionText = doctor.organProfessionText;
                    selectedDoctor.setProTitleText(doctor.proTitleText);
                    selectedDoctor.setTeams(doctor.getTeams());
                    selectedDoctor.patientName = doctorName;
                    final Gson gson = new Gson();
                    final String json = gson.toJson(selectedDoctor);
                    LogUtils.e("---" + json);
                    EventBus.getDefault().post(json);
                    ActivityNavigator.finishActivity(ChatActivityForNetClinic.class);
                    dialog.dismiss();
                }
            });
            // Kept in the dialog field; each recommendation overwrites the previous reference.
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reached through the AppointSourceListener subscription; forwards the chosen source and the
     * patient to appointment submission, naming this class as the clear-top target.
     */
    public void onSelectSource(AppointSourceEvent event) {
        LogUtils.d("--->onSelectSource");
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForNetClinic.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .withSerializable("patient", detailResponse.patient)
                .navigation(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first. If detail never loaded, nothing is posted.
        super.onBackPressed();
        if (detailResponse == null) {
            return;
        }
        // A NeedRefresh is posted when the status differs from the one captured on entry, or when
        // hasNewMessage is set. For example, entering at 2 and leaving at 4 posts, while leaving
        // at 2 posts only after a first mirrored message. activityName is filled only when
        // NetClinicDetailActivity is not open.
        NetClinicDetailActivity.NeedRefresh needRefresh = new NetClinicDetailActivity.NeedRefresh(
                ChatActivityForNetClinic.class.getSimpleName());
        needRefresh.status = detailResponse.networkclinic.orderStatus;
        if (!ActivityNavigator.isOpened(NetClinicDetailActivity.class)) {
            needRefresh.activityName = "NetClinicDetailActivity";
        }
        // This activity is still registered on the bus here, so its own onEventMainThread receives
        // the post, and a status of 5 or 7 sends a state command.
        if (initialStatus != detailResponse.networkclinic.orderStatus) {
            EventBus.getDefault().post(needRefresh);
        } else {
            if (hasNewMessage) {
                EventBus.getDefault().post(needRefresh);
            }
        }

    }

    @Override
    public void onSetMessageAttributes(EMMessage emMessage) {
        // Called by ChatFragment for each outgoing message and directly for picked videos. It
        // stamps busId, busType "24", the logged-in doctor's photo, gender and name, and a fresh
        // uuid, which sendMessageToServer later sends as the message key. Null values are skipped
        // by setMessageAttribute.
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        setMessageAttribute(emMessage, "busId", clinicId + "");
        setMessageAttribute(emMessage, "busType", "24");
        setMessageAttribute(emMessage, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(emMessage, "gender", doctor.getGender());
        setMessageAttribute(emMessage, "name", doctor.getName());
        setMessageAttribute(emMessage, "uuid", UUID.randomUUID().toString());
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            // Voice messages also carry their length in seconds as a string attribute.
            setMessageAttribute(emMessage, "voiceSeconds", ((EMVoiceMessageBody) emMessage.getBody()).getLength() + "");
        }
        // em_apns_ext holds a JSON object with the single field em_push_title, written through the
        // shared Jackson factory; an IOException just leaves that attribute unset.
        try {
            java.io.StringWriter stringWriter = new java.io.StringWriter();
            JsonGenerator jsonGenerator = JsonParse.getInstance().getJsonFactory().createGenerator(stringWriter);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("em_push_title",
                    EaseUI.getInstance().getNotifier()
                            .getTickerNotifyText(emMessage));
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            setMessageAttribute(emMessage, "em_apns_ext", stringWriter.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only text messages are mirrored to the server from here, once the detail has loaded.
        // Voice and other types reach sendMessageToServer only through the EMMessage EventBus
        // handler.
        if (emMessage.getType() == EMMessage.Type.TXT && detailResponse != null) {
            sendMessageToServer(emMessage);
        }
        // groupName needs the patient name, so messages sent before detail loads go without it;
        // mirroring above has already happened by this point.
        if (detailResponse == null) {
            return;
        }
        setMessageAttribute(emMessage, "groupName", detailResponse.patient.getPatientName() + "的网络图文门诊");
    }

    /**
     * Skips null values so setAttribute never receives one; an empty string is still stored.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        }
        message.setAttribute(key, value);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // The global SessionInfo is refreshed on every extend-menu tap, including ids not handled
        // here, and cleared in onDestroy. Ids 4, 5, 11, 12 and 8 map to actions and return true;
        // any other id returns false.
        SessionInfo.sSessionInfo = new SessionInfo(sessionId, 3, clinicId);
        if (itemId == 4) {
            handleAction("预约");
            return true;
        } else if (itemId == 5) {
            handleAction("开处方");
            return true;
        } else if (itemId == 11) {
            handleAction("转诊");
            return true;
        } else if (itemId == 12) {
            handleAction("检查");
            return true;
        } else if (itemId == 8) {
            Analytics.onEvent(mContext, "NRD_Consult_ClickRecommend");
            handleAction("推荐医生");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: a phrasebook result inserts the chosen non-empty
        // phrase into the input, and request code 111 carries a picked video.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChatFragment.REQUEST_CODE_PHRASEBOOK:
                    String result = data.getStringExtra("phrase");
                    if (!StringUtils.isEmpty(result)) {
                        chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(result);
                    }
                    break;
                case 111:
                    Uri selectedVideo = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    // The file path is looked up through the MediaStore DATA column.
                    Cursor cursor = getContentResolver().query(selectedVideo,
                            filePathColumn, null, null, null);
                    String videoPath = "";
                    // If the cursor is null or empty, or lacks the column, videoPath stays empty
                    // and a message is still created with it.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            final int mediaDataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                            if (mediaDataIndex > -1) {
                                videoPath = cursor.getString(mediaDataIndex);
                            }
                        }
                        cursor.close();
                    }
                    LogUtils.e("--- path" + videoPath);
                    // The video goes out as a group-chat message to sessionId after receiving the
                    // same attributes as any other outgoing message.
                    EMMessage videoSendMessage = EMMessage.createVideoSendMessage(videoPath, "", 11, sessionId);
                    videoSendMessage.setChatType(EMMessage.ChatType.GroupChat);
                    onSetMessageAttributes(videoSendMessage);
                    EMClient.getInstance().chatManager().sendMessage(videoSendMessage);
                    break;
            }
        }
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Seven items, or six when AppKey.isZlys() is true, which drops Appoint; the list is
        // returned in this order.
        final ArrayList<ChatFragment.ExtendItem> exs = new ArrayList<ChatFragment.ExtendItem>();
        exs.add(ChatFragment.ExtendItem.TakePic);
        exs.add(ChatFragment.ExtendItem.Picture);
        exs.add(ChatFragment.ExtendItem.Phrasebook);
        if (!AppKey.isZlys()) {
            exs.add(ChatFragment.ExtendItem.Appoint);
        }
        exs.add(ChatFragment.ExtendItem.Transfer);
        exs.add(ChatFragment.ExtendItem.Inspect);
        exs.add(ChatFragment.ExtendItem.Recipe);
        return exs;
    }

    @Override
    public void hideTopview() {
        // Returns early until initDetailViews has bound detailLayout; otherwise it collapses the
        // panel and sets detailExpanded so the next arrow tap expands it.
        if (detailLayout == null) {
            return;
        }
        detailLayout.setVisibility(View.GONE);
        arrowView.setImageResource(R.drawable.arrowdown);
        detailExpanded = false;
    }

    private void sendStateCmd(int state) {
        // Sends a CMD message with action Clinic_State_Synchronization carrying the new
        // orderStatus and clinicId, then reloads this side's detail. onCmdMessageReceived reloads
        // when it receives this same action.
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("Clinic_State_Synchronization");
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setAttribute("orderStatus", state);
        message.setAttribute("clinicId", clinicId);
        message.addBody(cmdBody);
        EMClient.getInstance().chatManager().sendMessage(message);
        loadDetail();
    }


    /**
     * Mirrors a message to the clinic backend as a bodyType code plus payload: plain text 1, text
     * that isImage reports 2, text that isDoctor reports 100, voice 3 with a JSON VoiceBean. Any
     * other type is sent with bodyType 1 and a null payload. It reads
     * detailResponse.networkclinic, so detail must have loaded.
     */
    private void sendMessageToServer(EMMessage message) {
        String attributeStr = null;
        int bodyType = 1;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage(((EMTextMessageBody) message.getBody()))) {
                attributeStr = ((EMTextMessageBody) message.getBody()).getMessage();
                bodyType = 2;
            } else if (MessageTxtImageUtils.isDoctor(((EMTextMessageBody) message.getBody()))) {
                attributeStr = ((EMTextMessageBody) message.getBody()).getMessage();
                bodyType = 100;
            } else {
                attributeStr = ((EMTextMessageBody) message.getBody()).getMessage();
            }

        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
            voiceBean.shareSecret = voiceBody.getSecret();
            voiceBean.voiceSeconds = voiceBody.getLength();
            voiceBean.fileUrl = voiceBody.getRemoteUrl();
            // Every mirrored voice message is marked hasTranslated "1" alongside its secret,
            // length and remote URL.
            voiceBean.hasTranslated = "1";
            attributeStr = new Gson().toJson(voiceBean).toString();
            bodyType = 3;
        }

        HttpClient.getInstance().create(ClinicApi.class)
                .doctorSendMsg(message.getStringAttribute("uuid", ""), clinicId, bodyType + "", attributeStr, AppSession.doctorId, detailResponse.networkclinic.requestMode, "")
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String >() {
                    @Override
                    public void onNext(String next) {
                        // While the loaded detail still has hasChat 0, each successful mirror sets
                        // hasNewMessage and posts a reload to the UI thread after a 1000 ms sleep.
                        // Once a reload returns a non-zero hasChat, later sends skip this.
                        if (detailResponse.networkclinic.hasChat == 0) {
                            hasNewMessage = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity().isFinishing()) return;
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    loadDetail();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        // Any received command with action Clinic_State_Synchronization triggers a reload; others
        // are only logged. Several matching commands in one batch each start their own reload.
        for (EMMessage message : list) {
            EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) message.getBody();
            LogUtils.e("---action" + cmdMessageBody.action());
            if (cmdMessageBody.action().equals("Clinic_State_Synchronization")) {
                loadDetail();
            }
        }
    }


    /**
     * Status 5 or 7 in a NeedRefresh post is forwarded to the peer as a state command, which also
     * reloads this screen; other statuses are ignored.
     */
    public void onEventMainThread(NetClinicDetailActivity.NeedRefresh needRefresh) {
        if (needRefresh.status == 5) {
            sendStateCmd(5);
        } else if (needRefresh.status == 7) {
            sendStateCmd(7);
        }
    }

    /**
     * Mirrors every EMMessage posted on the default EventBus, which is how voice and other
     * non-text messages reach the backend.
     */
    public void onEventMainThread(EMMessage message) {
        sendMessageToServer(message);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and clears the global SessionInfo set by extend-menu taps.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SessionInfo.sSessionInfo = null;
    }

    /**
     * These EMMessageListener callbacks are empty; only command messages are acted on in this
     * class.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    /**
     * Returns null, so no custom chat-row provider is supplied.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String userId) {

    }

    @Override
    public void onAvatarLongClick(String userId) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }
}
