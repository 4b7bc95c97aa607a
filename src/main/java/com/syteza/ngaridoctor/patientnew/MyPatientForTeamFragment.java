/*
 * Shows one team's patient label groups on one page of a paged screen, alongside the logged-in
 * doctor's QR code, which can be saved to storage or shared as a link. The team comes from a
 * sticky team-list event: the page's "position" argument picks an entry, and that entry's doctorId
 * becomes teamId. Every later network call on this page uses teamId: the group list, search, the
 * add-label permission check and the patient list. Groups reload on each onResume and whenever a
 * RefreshFragmentEvent names this page's position. The QR code is fetched once after the views
 * exist; its bitmap is kept so a long press can save it from a background thread.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetTicketAndUrlAction;
import com.syteza.ngaridoctor.event.RefreshFragmentEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.GroupPermissionBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.GetTicketAndUrlByDoctorIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SearchTagNamePatientActivity;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.qrcode.SharePopupWindow;
import com.syteza.ngaridoctor.qrcode.QrCodePopup;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.TeamInfoList;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 团队的患者分组
 */
public class MyPatientForTeamFragment extends SysFragment {
    //团队分组名字
    private TextView titleText;
    //团队分组列表
    private RecyclerView labelRecyclerView;
    //空分组
    private LinearLayout emptyLabelLayout;
    //添加分组
    private LinearLayout addLabelLayout;
    //搜索分组名称
    private LinearLayout searchLayout;
    //分享url
    private TextView shareText;
    //二维码加载失败文字提示
    private TextView failHintText;
    //二维码
    private ImageView qrCodeImage;
    /**
     * Recreated on every long press of the QR image; saveClickListener dismisses it.
     */
    private QrCodePopup saveQrDialog;
    /**
     * Set only when the QR image finishes loading and cleared in onDetach; the save thread reads
     * it once, so a null here produces the "get QR code failed" toast instead of a file.
     */
    private Bitmap qrBitmap;
    //分享框
    private SharePopupWindow sharePopup;
    /**
     * Configured once in onCreateView and used by shareClickListener for SMS and WeChat sharing.
     */
    private ShareHelper shareHelper;
    //分享用 用户头像地址
    private String avatarUrl;
    /**
     * Filled by loadAvatar each time the share popup opens: it is decoded right away from a
     * bundled drawable, or set later by a Glide callback. It is then passed to both WeChat share
     * calls.
     */
    private Bitmap avatarBitmap;
    /**
     * Obtained in onActivityCreated before fetchQrCode runs, because ticketCallback configures and
     * uses it when the ticket response arrives.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Rebuilt on every successful group load in showLabelGroup rather than updated in place.
     */
    BaseRecyclerViewAdapter<LabelGroup.LableInfo> teamLabelAdapter;
    private List<GetLoginUserInfoResponse.Groups> groups = new ArrayList<>();

    /**
     * Doctor id of the team entry picked by this page's position. It stays 0 until the sticky
     * TeamInfoList event sets it.
     */
    private int teamId;
    /**
     * Snapshot of the session doctor taken in onCreateView; it supplies the id, name, photo and
     * gender for the QR code, the saved file name and the share texts.
     */
    private Doctor doctor;

    /**
     * Inflates the page, subscribes to EventBus and prepares the share helper. Registration
     * happens here, before onResume, so the sticky team list has already set teamId when
     * loadLabelGroups first runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_patient_fragment_mypatient, container, false);
        mRootView = view;
        // Registered here and unregistered in onDestroy. Both TeamInfoList and
        // RefreshFragmentEvent arrive through onEventMainThread; the team list, posted sticky
        // before the pager makes this page, is delivered on registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        doctor = AppSession.doctor;
        shareHelper = new ShareHelper(getActivity());
        // SMS, WeChat chat and WeChat timeline are switched on before init(); these are the three
        // channels that shareClickListener dispatches to by button id.
        shareHelper.enableSms = true;
        shareHelper.enableWeixin = true;
        shareHelper.enableTimeline = true;
        shareHelper.init();
        return view;
    }

    @Override
    protected void init(Object params) {

    }

    /**
     * Views must be bound before fetchQrCode, because the ticket callback writes to qrCodeImage
     * and failHintText, and it needs bitmapUtils to be assigned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bitmapUtils = ImageUtils.getBitmapUtils(getContext());
        fetchQrCode(doctor.getDoctorId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reloading here means groups added or edited in another activity appear when the user returns
     * to this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLabelGroups();
        Analytics.onEvent(getActivity(), "NRD_Patient_MyPatientPV");
    }

    /**
     * Dropping the bitmap means a save started after detach finds null and reports failure instead
     * of saving.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        qrBitmap = null;
    }

    /**
     * Pairs with the registration in onCreateView; without this the bus would keep delivering
     * events to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Maps the page's "position" argument onto the team list one-based: position 1 reads index 0,
     * and position 3 reads index 2. An empty list leaves teamId unchanged.
     */
    public void onEventMainThread(TeamInfoList teamInfoList) {
        if (teamInfoList != null) {
            if (teamInfoList.teamInfo.size() > 0) {
                int position = getArguments().getInt("position", 0);
                teamId = teamInfoList.teamInfo.get(position - 1).doctorId;
            }
        }
    }

    /**
     * Each team page gets the same event, so the position check makes sure only the page that was
     * asked reloads its groups.
     */
    public void onEventMainThread(RefreshFragmentEvent event) {
        if (event != null) {
            int position = getArguments().getInt("position", 0);
            if (event.position == position) {
                loadLabelGroups();
            }
        }
    }


    /**
     * Returns without a request when the doctor has no id; otherwise the result arrives in
     * ticketCallback.
     */
    private void fetchQrCode(Integer doctorId) {
        if (doctorId == null)
            return;
        GetTicketAndUrlAction getTicketAndUrlAction = new GetTicketAndUrlAction(getActivity(), doctorId);
        getTicketAndUrlAction.setSuccessListener(ticketCallback);
        getTicketAndUrlAction.execute();
    }

    /**
     * Parses the ticket response and loads the QR image. A response whose raw text lacks the
     * "code":200 fragment is skipped entirely, leaving the image and hint untouched.
     */
    private ActionCallbacks.RequestSuccessListener ticketCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // The date format is set on the shared mapper before parsing, so date fields
                    // in the response are read in this pattern.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    GetTicketAndUrlByDoctorIdResponse getTicketAndUrlResponse = mapper.readValue(
                            responseInfo.result, GetTicketAndUrlByDoctorIdResponse.class);
                    if (getTicketAndUrlResponse.body != null) {
                        bitmapUtils.configDefaultLoadingImage(com.android.syslib.R.drawable.qrcode_group_default);
                        String url;
                        // The app flavour chooses which QR path in the body to show: aliQr when
                        // AppKey.isZlys() is true, otherwise wxQr.
                        if (AppKey.isZlys())
                            url = getTicketAndUrlResponse.body.aliQr;
                        else
                            url = getTicketAndUrlResponse.body.wxQr;
                        // A path of "0" stops here, after the default loading image is configured
                        // but before any display call, so the image view is left as it was.
                        if ("0".equals(url))
                            return;
                        // The relative QR path is appended to Config.pushHost. On success the
                        // bitmap is both shown and kept for saving; on failure the bundled default
                        // image and the hint text are shown.
                        bitmapUtils.display(qrCodeImage, Config.pushHost + url, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                qrCodeImage.setImageBitmap(bitmap);
                                qrBitmap = bitmap;
                                failHintText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(View view, String s, Drawable drawable) {
                                qrCodeImage.setImageResource(R.drawable.qrcode_group_default);
                                failHintText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                failHintText.setVisibility(View.VISIBLE);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                failHintText.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the save button of the long-press popup by writing the QR bitmap to a PNG on a
     * worker thread.
     */
    private InternalClickListener saveClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.save_qrcode) {
                saveQrDialog.dismiss();
                // The activity is captured on the UI thread so the worker thread never calls
                // getActivity(), and every toast is posted back through runOnUiThread.
                final Activity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reading the field once into a local keeps the null check and the save
                        // working on the same bitmap, even if onDetach clears the field in
                        // between.
                        Bitmap bitmap = qrBitmap;
                        if (bitmap == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity.getText(R.string.dc_get_qrcode_failed), Config.shortDelay);
                                }
                            });

                        } else {
                            try {
                                // The file is named after the doctor in the app data directory;
                                // for example a doctor named Li gets <appDataDir>/Li.png.
                                AppUtils.saveBitmap(AppBootstrap.getInstance().getAppDataDir() + File.separator + doctor.getName() + ".png", bitmap);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(activity.getText(R.string.save_sucess) + "！", Config.shortDelay);
                                    }
                                });
                                // The media scanner broadcast makes the new PNG visible to gallery
                                // apps. It is sent only after saveBitmap returns without throwing.
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(AppBootstrap.getInstance().getAppDataDir() + File.separator + doctor.getName() + ".png"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show("保存失败", Config.shortDelay);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    };
    /**
     * Builds the share content from the doctor's id, name and getEdition(), then sends it by the
     * channel of the tapped button. The SMS text carries the same doctorID and edition query as
     * the link.
     */
    private InternalClickListener shareClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            String url = "http://www.clinic-share.example/html5/20160623/doctor.php?doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();
            String title = getString(R.string.weixin_share_to_patient_title);
            String desc = getString(R.string.weixin_share_to_patient_desc, doctor.getName());
            String message = getString(R.string.share_to_patient, doctor.getName()) + "doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();
            int id = v.getId();
            // The two WeChat buttons share identical arguments except the final flag, which is
            // false for the weixin button and true for the pengyouquan button.
            if (id == R.id.sms) {
                shareHelper.shareBySms(null, message);
            } else if (id == R.id.weixin) {
                shareHelper.shareToWeixin(url, title, avatarBitmap, desc, false);
            } else if (id == R.id.pengyouquan) {
                shareHelper.shareToWeixin(url, title, avatarBitmap, desc, true);
            }
        }
    };

    /**
     * Maps the build environment to the edition value put into share links: Develop gives "0",
     * Release and Nnzhys give "1", Test gives "2", Operate gives "3", and any other environment
     * falls through to "2".
     */
    public static String getEdition() {
        switch (EnvironmentConfig.environment) {
            case Develop:
                return "0";
            case Test:
                return "2";
            case Operate:
                return "3";
            case Nnzhys:
            case Release:
                return "1";
        }
        return "2";
    }

    /**
     * Requests this team's label groups. The lifecycle binding stops delivery once the fragment is
     * destroyed, and the empty onError leaves the current list on screen when the request fails.
     */
    private void loadLabelGroups() {
        HttpClient.getInstance().create(PatientHttpApi.class).queryLabelGroupForTeam(teamId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        bindLabelGroup((LabelGroup) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A labelCount of 0 from the server switches to the empty layout without building an adapter;
     * any other count shows the list.
     */
    private void bindLabelGroup(LabelGroup labelGroup) {
        if (labelGroup.labelCount == 0) {
            //分组为0，隐藏列表 显示空
            labelRecyclerView.setVisibility(View.GONE);
            emptyLabelLayout.setVisibility(View.VISIBLE);
        } else {
            labelRecyclerView.setVisibility(View.VISIBLE);
            emptyLabelLayout.setVisibility(View.GONE);
            showLabelGroup(labelGroup);
        }
    }


    /**
     * Drops type 1 entries from the server list in place, then builds a new adapter over what
     * remains. The title still shows the server's labelCount, not the filtered size.
     */
    private void showLabelGroup(LabelGroup labelGroup) {
        for (int i = 0; i < labelGroup.list.size(); i++) {
            if (labelGroup.list.get(i).type == 1) {
                labelGroup.list.remove(i);
                // Stepping back re-examines the element that shifted into slot i. For types
                // [0,1,1,2], removing at i=1 leaves [0,1,2]; i returns to 1 and removes again,
                // giving [0,2].
                i--;
            }
        }
        titleText.setText("全部分组 (" + labelGroup.labelCount + ")");
        // The same one-element list holding the row id is returned by bindDataToView for every
        // row.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item_patient);
        teamLabelAdapter = new BaseRecyclerViewAdapter<LabelGroup.LableInfo>(labelGroup.list, R.layout.ngr_patient_item_lablehome) {

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, LabelGroup.LableInfo item) {
                return bindLabelView(vh, position, item);
            }

            private ArrayList<Integer> bindLabelView(VH vh, int position, final LabelGroup.LableInfo item) {
                TextView tagnameText = (TextView) vh.getView(R.id.tv_tagname);
                TextView tagfirstText = (TextView) vh.getView(R.id.tv_tagfirst);
                TextView numText = (TextView) vh.getView(R.id.tv_num);
                numText.setText("共" + item.num + "人");
                tagnameText.setText(item.labelName);
                //设置标签首字键
                if (item.type == 0) {
                    tagfirstText.setBackgroundResource(R.drawable.ngr_patient_quanbuhuanzhe);
                    tagfirstText.setText("");
                } else if (item.type == 1) {
                    tagfirstText.setBackgroundResource(R.drawable.ngr_patient_qianyuehuanzhe);
                    tagfirstText.setText("");
                } else if (item.type == 2) {
                    tagfirstText.setBackgroundResource(R.drawable.ngr_patient_yuanjiao1);
                    tagfirstText.setText("");
                } else if (item.type == 4) {
                    tagfirstText.setBackgroundResource(R.drawable.ngr_patient_servicepack);
                    tagfirstText.setText("");
                } else {
                    tagfirstText.setText(item.labelName.substring(0, 1));
                    tagfirstText.setBackgroundResource(R.drawable.ngr_patient_yuanjiao);
                }
                return ids;
            }
        };
        labelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        labelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        labelRecyclerView.setAdapter(teamLabelAdapter);
        teamLabelAdapter.notifyDataSetChanged();
        teamLabelAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<LabelGroup.LableInfo>() {
            @Override
            public void onItemClick(View view, int position, LabelGroup.LableInfo item) {
                handleItemClick(view, position, item);
            }

            private void handleItemClick(View view, int position, LabelGroup.LableInfo item) {
                // Opens the patient list for the tapped group, passing its type, name and id
                // together with this page's teamId.
                PatientListNewActivity.start(getActivity(), item.type, item.labelName, item.labelId, teamId);
            }
        });
    }

    /**
     * Binds the views from mRootView, so it must run after onCreateView has set that field; it is
     * called from onActivityCreated.
     */
    private void initViews() {
        titleText = (TextView) mRootView.findViewById(R.id.tv_titlepatient);
        labelRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        emptyLabelLayout = (LinearLayout) mRootView.findViewById(R.id.ll_emptylable);
        shareText = (TextView) mRootView.findViewById(R.id.tv_share);
        qrCodeImage = (ImageView) mRootView.findViewById(R.id.qrcode);
        failHintText = (TextView) mRootView.findViewById(R.id.tv_fail_hint);
        labelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchLayout = (LinearLayout) mRootView.findViewById(R.id.llsearch);
        addLabelLayout = (LinearLayout) mRootView.findViewById(R.id.ll_add_lable);

        addLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddLabel();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //搜索标签或患者
                Analytics.onEvent(getActivity(), "NRD_Patient_SearchMyPatient");
                SearchTagNamePatientActivity.startWithTeamId(getActivity(), teamId);
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享链接
                loadAvatar();
                sharePopup = new SharePopupWindow(getActivity(), shareClickListener);
                sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                sharePopup.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Posted so it runs after layout, once the measured width is known. The minimum height is
        // then set to the width, which keeps the QR area at least square.
        qrCodeImage.post(new Runnable() {
            @Override
            public void run() {
                final int height = qrCodeImage.getMeasuredWidth();
                qrCodeImage.setMinimumHeight(height);
            }
        });

        // Each long press creates a new save popup. Returning false tells Android the long click
        // was not consumed.
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                saveQrDialog = new QrCodePopup(getActivity(), saveClickListener);
                saveQrDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                saveQrDialog.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return false;
            }
        });
    }

    /**
     * Adding a group is gated by a permission query for the session doctor in this team. The
     * doctor id is stored as text and parsed to an int, and errors are ignored, so a failed query
     * does nothing.
     */
    private void openAddLabel() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getDoctorPermission(Integer.parseInt(AppSession.doctorId), teamId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleGroupPermission((ResponseWraper<GroupPermissionBean>) o);
                    }
                });
    }

    /**
     * Opens the tag editor with teamId only when editGroup is 1; any other value shows a
     * no-permission toast, and a null body does nothing.
     */
    private void handleGroupPermission(ResponseWraper<GroupPermissionBean> groupPermissionBeanResponseWraper) {
        if (groupPermissionBeanResponseWraper.body == null)
            return;
        if (groupPermissionBeanResponseWraper.body.editGroup == 1) {
            Analytics.onEvent(getActivity(), "NRD_Patient_MyPatientAddLabel");
            Intent intent = new Intent(getActivity(), PatientNewTagActivity.class);
            intent.putExtra("teamId", teamId);
            startActivity(intent);
        } else {
            ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限", 1000);
        }
    }

    /**
     * Starts by clearing the previous avatar, so the share never reuses a bitmap from an earlier
     * popup. With no photo, gender "1" picks the male drawable and any other gender the female
     * one. With a photo, the URL is host + photo + the avatar size suffix, and the bitmap is
     * stored when Glide delivers it.
     */
    private void loadAvatar() {
        avatarBitmap = null;
        avatarUrl = Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar;
        if (doctor.getPhoto() == null || StringUtils.isEmpty(doctor.getPhoto() + "")) {
            String gender = doctor.getGender();
            if ("1".equals(gender)) {
                avatarBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.doctor_male);
            } else {
                avatarBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.doctor_female);
            }
        } else {
            Glide.with(getActivity()).load(avatarUrl).asBitmap()
                    .error(getActivity().getResources().getDrawable(R.drawable.doctor_male))
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.doctor_male))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            avatarBitmap = resource;
                        }
                    });
        }
    }

}
