/*
 * Shows the doctor's own patient label groups plus a QR code and share actions for inviting
 * patients. onActivityCreated binds the views and requests the QR code; qrcodeCallback parses the
 * response and loads the image into qrcodeImage, caching the bitmap in qrcodeBitmap. Long-pressing
 * the image opens a popup whose save button writes that cached bitmap to disk. The share button
 * first starts loadAvatar, which fills avatarBitmap, and then opens a popup whose listener sends a
 * link by SMS or through shareToWeixin. Label groups reload on every resume and whenever a
 * RefreshFragmentEvent carries this page's "position" argument.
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

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.BitmapHelper;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetTicketAndUrlAction;
import com.syteza.ngaridoctor.event.RefreshFragmentEvent;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.GetTicketAndUrlByDoctorIdResponse;
import com.syteza.ngaridoctor.patient.PatientResources;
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

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :我的患者
 */
public class MyPatientFragment extends SysFragment {
    private TextView titleText;
    private RecyclerView recyclerView;
    private TextView shareText, failHintText;
    /**
     * Taken from AppSession.doctor in onCreateView; the QR request, the share texts, the avatar
     * and the saved file name all read from it.
     */
    private Doctor doctor; //医生基本信息

    private ImageView qrcodeImage;
    private BitmapUtils bitmapUtils;
    /**
     * Set only when the QR image finishes loading and cleared in onDetach; the save listener
     * treats null as "no QR code available".
     */
    private Bitmap qrcodeBitmap;
    /**
     * Filled by loadAvatar, either at once from a bundled drawable or later by the Glide callback,
     * and read by shareListener when the user picks a share target.
     */
    private Bitmap avatarBitmap;
    private String avatarUrl;
    private SharePopupWindow sharePopup;
    private QrCodePopup saveQrcodePopup;// 保存二维码提示框
    private ShareHelper shareHelper;// 分享工具类

    /**
     * 获取二维码和ticket返回response
     */ 
    private ActionCallbacks.RequestSuccessListener qrcodeCallback = new ActionCallbacks.RequestSuccessListener() {
        // Runs when the ticket-and-URL request succeeds, so it expects bitmapUtils, qrcodeImage
        // and failHintText to be set already, which onActivityCreated does before calling
        // loadQrcode.
        @Override
        public void processSuccess(ResponseInfo<String> data) {
            String responseBody = data.result;
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Checks the raw body for the success code as a substring before parsing; any
                // other body is ignored and the default image stays.
                if (responseBody.indexOf("\"code\":200") != -1) {// 查询成功
                    // The date format is set on the shared Config.jsonMapper, so it also applies
                    // to later parses elsewhere that use the same mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    GetTicketAndUrlByDoctorIdResponse response = objectMapper.readValue(responseBody, GetTicketAndUrlByDoctorIdResponse.class);
                    if (response.body != null) {
                        bitmapUtils.configDefaultLoadingImage(AppResources.DrawableRes.qrcode_group_default);
                        String qrcodeUrl;
                        // The build flavour picks which QR URL from the response body is
                        // displayed.
                        if (AppKey.isZlys()) {
                            qrcodeUrl = response.body.aliQr;
                        } else {
                            qrcodeUrl = response.body.wxQr;
                        }
                        // A URL of "0" stops here, so no image load starts and the fail hint is
                        // left unchanged.
                        if ("0".equals(qrcodeUrl))
                            return;
                        // The relative QR path is appended to Config.pushHost to form the download
                        // URL.
                        bitmapUtils.display(qrcodeImage, Config.pushHost + qrcodeUrl, new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                                qrcodeImage.setImageBitmap(bitmap);
                                // Keeping the loaded bitmap lets the save action write exactly
                                // what is on screen without downloading it again.
                                qrcodeBitmap = bitmap;
                                failHintText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                qrcodeImage.setImageResource(PatientResources.DrawableRes2.qrcode_group_default);
                                failHintText.setVisibility(View.VISIBLE);
                            }

                        });
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                // Parse and mapping errors show the fail hint; other IOExceptions are only
                // printed.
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
     * 保存二维码点击监听器
     */
    private InternalClickListener saveQrcodeListener = new InternalClickListener() {

        @Override
        public void onClickInternal(View v) {
            // The popup's listener can fire for other views in it, so only the save button is
            // handled.
            if (v.getId() == PatientResources.IdRes2.save_qrcode) {
                saveQrcodePopup.dismiss();
                // The activity and bitmap are read on the UI thread before the worker starts, so
                // the worker keeps these references even if the fragment detaches meanwhile.
                final Activity activity = getActivity();
                final Bitmap bitmap = qrcodeBitmap;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is null when the QR code never loaded, or when onDetach
                        // cleared it before the tap.
                        if (bitmap == null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtil.show(activity.getText(PatientResources.StringRes2.dc_get_qrcode_failed), Config.shortDelay);
                                }
                            });
                            return;
                        }
                        try {
                            // The file is named after the doctor, e.g. "<name>.png", so saving
                            // again for the same doctor writes to the same path. Any exception
                            // below is printed and reported to the user with a toast.
                            AppUtils.saveBitmap(AppBootstrap.getInstance().getAppDataDir() + File.separator + doctor.getName() + ".png", bitmap);
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.show(activity.getText(PatientResources.StringRes2.save_sucess) + "！", Config.shortDelay);
                                }

                            });
                            // Asks the media scanner to index the new file, using the same path
                            // that was just written.
                            activity.sendBroadcast(
                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(AppBootstrap.getInstance().getAppDataDir() + File.separator
                                            + doctor.getName() + ".png"))));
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
                }).start();
            }
        }
    };

    /**
     * 向患者分享点击监听
     */
    private InternalClickListener shareListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            // The popup is dismissed first for every click; the share texts are then built each
            // time from the current doctor and getEdition().
            sharePopup.dismiss();
            // 分享到微信
            String shareDoctorUrl = "http://www.doctor-share.example/html5/20160623/doctor.php?doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();
            String weiXinMessageTitle = getString(PatientResources.StringRes2.weixin_share_to_patient_title);
            String weiXinMessageDesc = getString(PatientResources.StringRes2.weixin_share_to_patient_desc, doctor.getName());
            String shareToPatient = getString(PatientResources.StringRes2.share_to_patient, doctor.getName());

            // The SMS text is the localized lead-in followed by the same doctorID and edition
            // query used in the link.
            final String shareContent = shareToPatient + "doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();
            int id = v.getId();
            if (id == PatientResources.IdRes2.sms) {
                shareHelper.shareBySms(null, shareContent);
            } else if (id == PatientResources.IdRes2.weixin) {
                // Both targets share one link, title, description and avatar; the last argument is
                // false here and true for the other target.
                shareHelper.shareToWeixin(shareDoctorUrl, weiXinMessageTitle, avatarBitmap, weiXinMessageDesc, false);
            } else if (id == PatientResources.IdRes2.pengyouquan) {
                shareHelper.shareToWeixin(shareDoctorUrl, weiXinMessageTitle, avatarBitmap, weiXinMessageDesc, true);
            }
        }
    };

    private LinearLayout searchLayout = null;// 搜索框
    private LinearLayout emptyLabelLayout = null;// 空标签
    private LinearLayout addLabelLayout = null;//添加标签

    private int doctorId;
    private List<GetLoginUserInfoResponse.Groups> groups = new ArrayList<>();


    @Override
    protected void init(Object savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must be inflated before onActivityCreated, because initViews looks up every
        // view through it.
        mRootView = inflater.inflate(PatientResources.LayoutRes.ngr_patient_fragment_mypatient, container, false);
        // The registration check avoids registering twice if the view is recreated while the
        // fragment instance survives; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        doctor = AppSession.doctor;
        shareHelper = new ShareHelper(getActivity());
        // The three share channels are enabled before init() is called on the helper.
        shareHelper.weixinEnabled = true;
        shareHelper.momentsEnabled = true;
        shareHelper.systemShareEnabled = true;
        shareHelper.init();
        return mRootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before loadQrcode, since the QR callback writes to qrcodeImage and
        // failHintText.
        initViews();
        // doctorId is set here, before onResume first runs loadLabelGroups, which sends it with
        // the request.
        doctorId = AppSession.doctor.doctorId;
        bitmapUtils = BitmapHelper.getBitmapUtils(getContext());
        loadQrcode(doctor.getDoctorId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the add-label or
        // search screens.
        loadLabelGroups();
        Analytics.onEvent(getActivity(), "NRD_Patient_MyPatientPV");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the cached bitmap makes a later save attempt report failure instead of using a
        // bitmap from an earlier attachment.
        qrcodeBitmap = null;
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

    BaseRecyclerViewAdapter<LabelGroup.LableInfo> adapter;


    /**
     * The parent pager posts this event with the selected page index; the list reloads only when
     * it matches this page's "position" argument, which defaults to 0.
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
     * 医生二维码发送请求
     *
     * @param doctorId 医生id
     */
    private void loadQrcode(Integer doctorId) {
        // A null id stops quietly; no request is sent and the QR image keeps its layout default.
        if (doctorId == null) {
            return;
        }
        GetTicketAndUrlAction action = new GetTicketAndUrlAction(getActivity(), doctorId);
        action.setSuccessListener(qrcodeCallback);
        action.execute();
    }

    /**
     * 获取医生标签数据
     */
    private void loadLabelGroups() {

        // The request is bound to the fragment's DESTROY event, so no callback reaches the views
        // after the fragment is destroyed.
        HttpClient.getInstance().create(PatientHttpApi.class)
                .queryLabelGroup(doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<LabelGroup>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(LabelGroup t) {
                        handleLabelGroup(t);
                    }

                    void handleLabelGroup(LabelGroup labelGroup) {

                        // 标签数为 0，隐藏列表，显示空视图
                        if (labelGroup.labelCount == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLabelLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // 展示列表，隐藏空视图
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLabelLayout.setVisibility(View.GONE);
                        showLabelGroups(labelGroup);


                    }

                    // Errors are ignored, so a failed reload leaves the previous list and
                    // visibility as they were.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 展示标签列表
     *
     * @param labelGroup 标签列表类
     */
    private void showLabelGroups(LabelGroup labelGroup) {
        // Removes type 1 entries in place, stepping i back after each removal so the element moved
        // into slot i is checked too. Example: types [0,1,1,2] lose index 1 twice and become
        // [0,2].
        for (int i = 0; i < labelGroup.list.size(); i++) {
            if (labelGroup.list.get(i).type == 1) {
                labelGroup.list.remove(i);
                i--;
            }
        }
        // The count in the title is the server's labelCount, not the size of the filtered list.
        titleText.setText("全部分组 (" + labelGroup.labelCount + ")");
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(PatientResources.IdRes2.list_item_patient);
        // A new adapter is built on every load and replaces the previous one on the RecyclerView.
        adapter = new BaseRecyclerViewAdapter<LabelGroup.LableInfo>(labelGroup.list, PatientResources.LayoutRes.ngr_patient_item_lablehome) {
            @Override
            public ArrayList<Integer> bindDataToView(VH viewHolder, int position, LabelGroup.LableInfo lableInfo) {
                TextView tvName = (TextView) viewHolder.getView(PatientResources.IdRes2.tv_tagname);
                TextView tagFirst = (TextView) viewHolder.getView(PatientResources.IdRes2.tv_tagfirst);
                TextView tvNum = (TextView) viewHolder.getView(PatientResources.IdRes2.tv_num);


                tvNum.setText("共" + lableInfo.num + "人");
                tvName.setText(lableInfo.labelName);
                // Types 0, 1, 2 and 4 get a dedicated icon with no text; any other type shows the
                // first character of the label name on the generic background.
                if (lableInfo.type == 0) {
                    tagFirst.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_quanbuhuanzhe);
                    tagFirst.setText("");
                } else if (lableInfo.type == 1) {
                    tagFirst.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_qianyuehuanzhe);
                    tagFirst.setText("");
                } else if (lableInfo.type == 2) {
                    tagFirst.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_yuanjiao1);
                    tagFirst.setText("");
                } else if (lableInfo.type == 4) {
                    tagFirst.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_servicepack);
                    tagFirst.setText("");
                } else {
                    tagFirst.setText(lableInfo.labelName.substring(0, 1));
                    tagFirst.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_yuanjiao);
                }
                // The same ids list, holding only list_item_patient, is returned for every row.
                return ids;
            }

        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<LabelGroup.LableInfo>() {
            @Override
            public void onItemClick(View v, int position, LabelGroup.LableInfo labelInfo) {
                openLabelList(v, position, labelInfo);
            }

            void openLabelList(View v, int position, LabelGroup.LableInfo labelInfo) {
                // The tapped group's type, name and id are passed to the patient list screen.
                PatientListNewActivity.start(getActivity(), labelInfo.type, labelInfo.labelName, labelInfo.labelId);

            }


        });
    }

    private void initViews() {
        titleText = (TextView) mRootView.findViewById(PatientResources.IdRes2.tv_titlepatient);
        recyclerView = (RecyclerView) mRootView.findViewById(PatientResources.IdRes2.recyclerview);
        emptyLabelLayout = (LinearLayout) mRootView.findViewById(PatientResources.IdRes2.ll_emptylable);
        shareText = (TextView) mRootView.findViewById(PatientResources.IdRes2.tv_share);

        qrcodeImage = (ImageView) mRootView.findViewById(PatientResources.IdRes2.qrcode);
        failHintText = (TextView) mRootView.findViewById(PatientResources.IdRes2.tv_fail_hint);

        // The item animator is set here and set again each time showLabelGroups attaches a new
        // adapter.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        searchLayout = (LinearLayout) mRootView.findViewById(PatientResources.IdRes2.llsearch);
        addLabelLayout = (LinearLayout) mRootView.findViewById(PatientResources.IdRes2.ll_add_lable);
        addLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getActivity(), "NRD_Patient_MyPatientAddLabel");
                Intent intent = new Intent(getActivity(), PatientNewTagActivity.class);
                startActivity(intent);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getActivity(), "NRD_Patient_SearchMyPatient");
                SearchTagNamePatientActivity.start(getActivity());
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar load starts before the popup opens, so the image is often ready by
                // the time a share target is tapped.
                loadAvatar();
                sharePopup = new SharePopupWindow(getActivity(), shareListener);
                sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                sharePopup.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Posting waits until layout has measured the image; setting the minimum height to the
        // measured width keeps the QR area square.
        qrcodeImage.post(new Runnable() {
            @Override
            public void run() {
                int qrcodeWidth = qrcodeImage.getMeasuredWidth();
                qrcodeImage.setMinimumHeight(qrcodeWidth);
            }
        });
        qrcodeImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A new popup is created on each long press and stored so the save listener can
                // dismiss it.
                saveQrcodePopup = new QrCodePopup(getActivity(), saveQrcodeListener);
                saveQrcodePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                saveQrcodePopup.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Clears avatarBitmap and then fills it. A null or empty photo uses a bundled drawable at
     * once, chosen by gender ("1" gives the male drawable, anything else the female one).
     * Otherwise Glide loads the photo asynchronously and only onResourceReady sets avatarBitmap.
     */
    private void loadAvatar() {
        avatarBitmap = null;
        // The URL is built before the photo is checked, so it contains the text "null" when there
        // is no photo, but it is then only used in the Glide branch.
        avatarUrl = Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar;
        if (doctor.getPhoto() == null || StringUtils.isEmpty("" + doctor.getPhoto())) {
            avatarBitmap = "1".equals(doctor.getGender()) ? BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    PatientResources.DrawableRes2.doctor_male) : BitmapFactory.decodeResource(getApplicationContext().getResources(), PatientResources.DrawableRes2.doctor_female);
        } else {
            Glide.with(getActivity()).load(avatarUrl).asBitmap().error(MyPatientFragment.this.getActivity().getResources().getDrawable(PatientResources.DrawableRes2.doctor_male))
                    .placeholder(MyPatientFragment.this.getActivity().getResources().getDrawable(PatientResources.DrawableRes2.doctor_male)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    avatarBitmap = resource;
                }
            });
        }
    }

    /**
     * Maps the build environment to the edition code used in share links: Develop "0", Test "2",
     * Release and Nnzhys "1", Operate "3", and "2" for anything else.
     */
    public static String getEdition()
    {
        DevelopmentEnvironment tempDenv = EnvironmentConfig.environment;
        String edition = "2";
        switch (tempDenv) {
            case Develop:
                edition = "0";
                break;
            case Test:
                edition = "2";
                break;
            case Release:
            case Nnzhys:
                edition = "1";
                break;
            case Operate:
                edition = "3";
                break;
            default:
                edition = "2";
        }
        return edition;
    }
}
