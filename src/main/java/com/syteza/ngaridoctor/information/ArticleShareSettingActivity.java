/*
 * Screen where a doctor writes an optional message and sends an article to a chosen set of
 * patients. The intent extras give the article, any earlier patient selection and a draft text.
 * onCreate replays that selection through the same event handlers that EventBus calls, so both
 * paths show the count label and up to three avatars. A sticky TeamIdForArticle event can replace
 * the sending doctor's id. The send button turns the selection map into one upload entry per group
 * and posts an ArticleShareToPatientRequest; on success it broadcasts PatientListRefresh and
 * closes.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.IconOverlayTransformation;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.SelectNum;
import com.syteza.ngaridoctor.event.SelectPatientAllEvent;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.syteza.ngaridoctor.http.request.ArticleShareToPatientRequest;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TeamIdForArticle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleShareSettingActivity extends SysFragmentActivity {
    private TextView tvCenterTitle;
    private TextView tvRightSend;
    private SysEditText etShareContent;
    private ImageView ivPatient1;
    private ImageView ivPatient2;
    private ImageView ivPatient3;
    private TextView tvArticleTitle;
    private ImageView ivArticleImage;
    private TextView tvHaveSelect;
    /**
     * Article being shared; initView and the send path read its body and shareurl fields without
     * null checks, so every launch must supply the "article" extra.
     */
    private GetArticleDetailResponse articleDetail;
    private ShareToPatientsEvent shareEvent;
    private SelectPatientAllEvent selectAllEvent;
    private SelectNum selectNumEvent;
    /**
     * Patients picked one by one (from groups not marked isAll), rebuilt on each
     * SelectPatientAllEvent; only its first three entries get avatars.
     */
    private ArrayList<Patient> selectedPatients = new ArrayList<>();
    private ArrayList<String> selectedPatientNames = new ArrayList<>();
    private ArrayList<Patient> previewPatients = new ArrayList<>();
    private ArrayList<String> previewPatientNames = new ArrayList<>();
    private boolean isDirty = false;
    private int itemCount = 0;
    /**
     * Set only by a TeamIdForArticle event; 0 means the send path falls back to
     * AppSession.doctorId.
     */
    private int doctorId;
    private String doctorIdText;
    /**
     * Selection per group key, as received from the intent or a SelectPatientAllEvent; its values,
     * not its keys, are what gets uploaded.
     */
    private HashMap<String, AllSelectBean> allSelectMap = new HashMap<>();
    public HashMap<String, Integer> allNumMap = new HashMap<>();
    private ArrayList<AllSelectBean> allSelectList = new ArrayList<AllSelectBean>();
    private String shareContent;
    /**
     * Total selected count from the last SelectNum with num above 0; the send button refuses to
     * send while it is 0.
     */
    private int selectedNum;
    private String articleUrl;
    /**
     * Text that is actually sent; refreshed when the edit box loses focus and again on send, where
     * an empty value is replaced by a default line.
     */
    private String shareMessage;

    /**
     * Plain launch with no prior selection: the selection extras are absent, so the replayed
     * selection is empty and selectedNum stays 0.
     */
    public static void start(Context context, GetArticleDetailResponse getArticleDetailResponse, ShareToPatientsEvent shareToPatientsEvent) {
        Intent intent = new Intent(context, ArticleShareSettingActivity.class);
        intent.putExtra("article", getArticleDetailResponse);
        intent.putExtra("event", shareToPatientsEvent);
        context.startActivity(intent);
    }

    /**
     * Launch that carries an existing selection and draft text back into this screen; the extra
     * keys here must match the ones read in initIntentData.
     */
    public static void startWithSelection(Context context, HashMap<String, AllSelectBean> allSelectMap, HashMap<String, Integer> allNumMap,
                                          GetArticleDetailResponse getArticleDetailResponse, String content, int selectedNum) {
        Intent intent = new Intent(context, ArticleShareSettingActivity.class);
        intent.putExtra("mAllSelectList", allSelectMap);
        intent.putExtra("allNumMap", allNumMap);
        intent.putExtra("article", getArticleDetailResponse);
        intent.putExtra("content", content);
        intent.putExtra("selectedNum", selectedNum);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.LayoutRes.ngr_article_activity_articleshare_setting, -1, -1);
        // Registering first lets already posted sticky events, such as TeamIdForArticle, reach
        // this screen as soon as it starts; onDestroy removes the registration.
        EventBus.getDefault().registerSticky(this);
        initIntentData();
        initView();

        // Both events are always built by initIntentData, so the selection from the extras is
        // always replayed through the normal handlers, even when it is empty.
        if (selectAllEvent != null) {
            onEventMainThread(selectAllEvent);
        }

        if (selectNumEvent != null) {
            onEventMainThread(selectNumEvent);
        }
        setClickableItems(new int[]{AppResources.IdRes.rl_share, AppResources.IdRes.llback, AppResources.IdRes.lblright});
        loadArticleImage();
        // The draft from the "content" extra is set last, after the replayed selection event may
        // have written shareMessage into the same box.
        if (!StringUtils.isEmpty(shareContent)) {
            etShareContent.setText(shareContent);
        }

    }

    public void onEventMainThread(TeamIdForArticle team) {
        if (team != null) {
            doctorId = team.doctorId;
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // No launcher in this class puts "articleUrl", so this stays null unless some other caller
        // adds it.
        if (intent.getStringExtra("articleUrl") != null) {
            articleUrl = intent.getStringExtra("articleUrl");
        }
        articleDetail = (GetArticleDetailResponse) intent.getSerializableExtra("article");
        allSelectMap = (HashMap<String, AllSelectBean>) intent.getSerializableExtra("mAllSelectList");
        allNumMap = (HashMap<String, Integer>) intent.getSerializableExtra("allNumMap");
        // Wraps the extras in the same event types the bus delivers, so one handler serves both
        // sources; the maps may be null, which toSelectBeanList turns into an empty list.
        selectAllEvent = new SelectPatientAllEvent(allSelectMap, allNumMap);
        // A missing count defaults to 0; the SelectNum handler ignores 0, leaving the label and
        // avatar slots as the layout set them.
        selectedNum = intent.getIntExtra("selectedNum", 0);
        selectNumEvent = new SelectNum(selectedNum);
        shareContent = intent.getStringExtra("content");
        shareEvent = (ShareToPatientsEvent) intent.getSerializableExtra("event");
    }

    private void initView() {
        tvCenterTitle = (TextView) findViewById(AppResources.IdRes.lblcenter);
        tvCenterTitle.setText(getResources().getString(AppResources.StringRes.ngr_article_fenxiang_setting));

        tvRightSend = (TextView) findViewById(AppResources.IdRes.lblright);
        tvRightSend.setTextColor(getColorBase(AppResources.ColorRes.white));
        tvRightSend.setVisibility(View.VISIBLE);
        tvRightSend.setText(getResources().getString(AppResources.StringRes.ngr_article_send));

        etShareContent = (SysEditText) findViewById(AppResources.IdRes.et_want_to_say);
        ivPatient1 = (ImageView) findViewById(AppResources.IdRes.imageView1);
        ivPatient2 = (ImageView) findViewById(AppResources.IdRes.imageView2);
        ivPatient3 = (ImageView) findViewById(AppResources.IdRes.imageView3);
        // The message is copied only when focus leaves the box; onClick reads the box again before
        // sending, so a send while it still has focus also uses the latest text.
        etShareContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shareMessage = ((SysEditText) v).getText().toString();
                    Log.i("shareContent",shareMessage);
                }
            }
        });

        etShareContent.setMaxLength(100);
        etShareContent.setMaxLengthShow(true);
        etShareContent.setText(shareMessage);
        tvArticleTitle = (TextView) findViewById(AppResources.IdRes.tv_content);
        tvArticleTitle.setText(articleDetail.body.title);
        ivArticleImage = (ImageView) findViewById(AppResources.IdRes.iv_image);
        tvHaveSelect = (TextView) findViewById(AppResources.IdRes.tv_have_select);

    }

    /**
     * Loads the article thumbnail; video articles (isvideo 1) use a video banner fallback and a
     * play icon drawn over the center-cropped image, while others use the plain default and a
     * center crop.
     */
    private void loadArticleImage() {
        ArticleEntry entry = articleDetail.body;
        if (entry == null)
            return;
        int def = AppResources.DrawableRes.ngr_article_zixundefault;
        if (entry.isvideo == 1) {
            def = AppResources.DrawableRes.ngr_article_back_default_video_banner;
        }
        DrawableTypeRequest<String> dr = Glide.with(getActivity()).load(entry.thumb);
        if (entry.isvideo == 1) {
            // video articles get the play icon drawn over the thumbnail
            dr.transform(new CenterCrop(getActivity()), new IconOverlayTransformation(getActivity(), AppResources.DrawableRes.ngr_article_ic_article_video, 0));
            dr.placeholder(def).error(def).dontAnimate().into(ivArticleImage);

        } else {
            dr.placeholder(def).error(def).centerCrop().dontAnimate().into(ivArticleImage);
        }

    }

    /**
     * Leaves at once when the message box is empty; otherwise asks for confirmation, where the
     * first button does nothing and the second closes the screen.
     */
    public void confirmExit() {
        if (StringUtils.isEmpty(etShareContent.getText().toString())) {
            finish();
        } else {

            CustomDialog.showConfirmDialog(getActivity(), getString(AppResources.StringRes.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {
                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Every back press goes through confirmExit and returns true, so the system never finishes
        // the screen directly and a typed message is not lost without asking.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the patient picker with the current selection, typed text and doctorId so it can
        // come back through startWithSelection.
        if (id == AppResources.IdRes.rl_share) {
            ArticleShareToPatientActivity.startWithSelection(ArticleShareSettingActivity.this, allSelectMap, allNumMap, articleDetail, etShareContent.getText().toString(), doctorId);
        } else if (id == AppResources.IdRes.llback) {
            confirmExit();
        } else if (id == AppResources.IdRes.lblright) {
            shareMessage = etShareContent.getText().toString();
            if(StringUtils.isEmpty(shareMessage)){
                shareMessage = "您分享了一篇文章~";
            }
            // selectedNum is the only guard: with 0 the request is never built and a toast shows
            // instead.
            if (selectedNum == 0) {
                ToastUtil.show(AppResources.StringRes.ngr_article_followup_huanzheweikong, Config.shortDelay);
            } else {
                LoadingDialog.show(this);

                List<Patient> allpatientlist = new ArrayList<>();
                ArrayList<AllSelectNeedUpBean> groupList = new ArrayList<>();
                // Each group becomes one upload entry: its isAll flag, label, type and the mpiIds
                // of its chosen patients. For example, a group marked isAll with no picks and a
                // group with patients A and B give two entries, the second listing their two
                // mpiIds.
                List<AllSelectBean> patientList = toSelectBeanList(allSelectMap);

                for (AllSelectBean bean : patientList) {

                    allpatientlist = bean.selectedList;
                    ArrayList<String> _list = new ArrayList<>();
                    if (allpatientlist.size() > 0) {
                        for (Patient p : allpatientlist) {
                            _list.add(p.getMpiId());
                        }
                    }

                    AllSelectNeedUpBean allUpBean = new AllSelectNeedUpBean();
                    allUpBean.allFlag = bean.isAll;
                    allUpBean.labelName = bean.labelName;
                    allUpBean.type = bean.type;
                    allUpBean.selectedList = _list;
                    groupList.add(allUpBean);

                }

                // A nonzero id from TeamIdForArticle wins; otherwise the session id string is
                // parsed into the request's doctorId.
                if (doctorId != 0) {
                    doctorIdText = String.valueOf(doctorId);
                } else {
                    doctorIdText = AppSession.doctorId;
                }

                ArticleShareToPatientRequest request = new ArticleShareToPatientRequest();
                request.doctorId = Integer.parseInt(doctorIdText);
                request.msg = shareMessage;
                request.followCheckAllVOS = groupList;
                OtherInfoMap info = new OtherInfoMap();
                info.msgUrl = articleDetail.shareurl.share_sms;
                info.wxUrl = articleDetail.shareurl.share_weixin;
                info.otherUrl = articleDetail.shareurl.share_other;
                info.infoId = "" + articleDetail.body.id;
                info.imgUrl = articleDetail.body.thumb;
                info.desc = articleDetail.body.describe;
                info.title = articleDetail.body.title;
                // The jump link is sent only for articles with isvideo 2; isvideo itself is always
                // copied so the receiver can tell the kinds apart.
                if(articleDetail.body.isvideo == 2){
                    info.golink = articleDetail.body.golink;
                }
                info.isvideo = articleDetail.body.isvideo;
                request.info = info;
                // The loading dialog shown above is dismissed on both outcomes; only success
                // refreshes patient lists and closes, while failure keeps the screen open so the
                // doctor can retry.
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getResources().getString(AppResources.StringRes.ngr_article_errcode_success));
                        EventBus.getDefault().post(new PatientListRefresh());
                        finish();
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(getResources().getString(AppResources.StringRes.ngr_article_errcode_cancel));
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the avatar row from a new selection. Patients are taken only from groups not marked
     * isAll, since those groups carry no individual list to preview.
     */
    public void onEventMainThread(SelectPatientAllEvent event) {
        if (event == null) {
            return;
        }
        selectedPatients.clear();
        allSelectMap = event.mAllSelectList;
        allNumMap = event.allNumMap;
        // Writes the last saved message back into the box, so it survives a round trip through the
        // patient picker.
        if(!StringUtils.isEmpty(shareMessage)){
            etShareContent.setText(shareMessage);
        }
        List<Patient> dataList = new ArrayList<>();
        allSelectList = toSelectBeanList(allSelectMap);
        for (AllSelectBean bean : allSelectList) {
            if (!bean.isAll) {
                dataList.addAll(bean.selectedList);
            }
        }
        selectedPatients.addAll(dataList);
        // Each slot's pending Glide load is cleared and its default image set, so avatars from an
        // earlier, larger selection cannot stay visible or arrive late into a slot.
        for (ImageView slot : new ImageView[]{ivPatient1, ivPatient2, ivPatient3}) {
            Glide.clear(slot);
            slot.setImageResource(AppResources.DrawableRes.ngr_article_patient_small);
        }
        // Fills slots in order from the first three patients; for example, five patients fill all
        // three slots and the rest get no avatar.
        if (selectedPatients.size() == 1) {
            loadPatientAvatar(selectedPatients.get(0), ivPatient1);
        } else if (selectedPatients.size() == 2) {
            loadPatientAvatar(selectedPatients.get(0), ivPatient1);
            loadPatientAvatar(selectedPatients.get(1), ivPatient2);
        } else if (selectedPatients.size() >= 3) {
            loadPatientAvatar(selectedPatients.get(0), ivPatient1);
            loadPatientAvatar(selectedPatients.get(1), ivPatient2);
            loadPatientAvatar(selectedPatients.get(2), ivPatient3);
        }
    }


    /**
     * Shows the count and sets how many avatar slots are visible; a count of 0 is ignored, so the
     * label keeps its last value.
     */
    public void onEventMainThread(SelectNum selectNum) {
        if (selectNum.num > 0) {
            selectedNum = selectNum.num;
            String avg = "已选择" + selectNum.num + "位患者";
            Spannable spnSubject = new SpannableString(avg);
            // The prefix before the number is three characters, so the span starts at 3 and covers
            // the digits: for 12 the text is 已选择12位患者 and characters 3 to 5, "12", are colored.
            spnSubject.setSpan(new ForegroundColorSpan(getActivity().getColorBase(AppResources.ColorRes.ngr_colorPrimary)),
                    3, 3 + String.valueOf(selectNum.num).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHaveSelect.setText(spnSubject);
            tvHaveSelect.setVisibility(View.VISIBLE);

            // Visible slots follow the total count, not the number of loaded avatars: with 4
            // selected all three show even if some stay on the default image.
            if (selectedNum == 0) {//未选择
                ivPatient1.setVisibility(View.GONE);
                ivPatient2.setVisibility(View.GONE);
                ivPatient3.setVisibility(View.GONE);
            } else if (selectedNum == 1) {
                ivPatient1.setVisibility(View.VISIBLE);
                ivPatient2.setVisibility(View.GONE);
                ivPatient3.setVisibility(View.GONE);
            } else if (selectedNum == 2) {
                ivPatient1.setVisibility(View.VISIBLE);
                ivPatient2.setVisibility(View.VISIBLE);
                ivPatient3.setVisibility(View.GONE);
            } else {
                ivPatient1.setVisibility(View.VISIBLE);
                ivPatient2.setVisibility(View.VISIBLE);
                ivPatient3.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(ShareToPatientsEvent shareToPatientsEvent) {
    }

    /**
     * Builds the avatar URL from Config.pushHost, the patient's photo path and the size suffix,
     * with rounded corners. Sex "1" uses the default small placeholder and "2" the girl
     * placeholder; any other value loads nothing, so the slot keeps the default image set earlier.
     */
    private void loadPatientAvatar(Patient patient, ImageView imageView) {
        if (patient.getPatientSex().equals("1")) {
            Glide.with(this).load(Config.pushHost + patient.getPhoto() + SysImageSizeConfig.PatientAvatar).transform(PatientAvatarLoader.getCornerTransform(this)).placeholder(AppResources.DrawableRes.ngr_article_patient_small).into(imageView);
        } else if (patient.getPatientSex().equals("2")) {
            Glide.with(this).load(Config.pushHost + patient.getPhoto() + SysImageSizeConfig.PatientAvatar).transform(PatientAvatarLoader.getCornerTransform(this)).placeholder(AppResources.DrawableRes.ngr_article_defalutbig_girl).into(imageView);
        }
    }

    /**
     * Copies the map's values into a list in the map's iteration order; a null or empty map gives
     * an empty list, so callers can loop without null checks.
     */
    private ArrayList<AllSelectBean> toSelectBeanList(Map<String, AllSelectBean> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<AllSelectBean> list = new ArrayList<>();
        for (Map.Entry<String, AllSelectBean> entry : map.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

}
