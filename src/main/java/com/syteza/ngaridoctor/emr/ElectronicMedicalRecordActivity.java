/*
 * Shows one patient's electronic medical record: a header with the patient's details, a tab strip
 * of twelve record categories over a ViewPager of EMRFragment pages, and a top-bar upload button
 * that opens photo selection. The patient arrives as a serialized intent extra, and its mpiId
 * drives every page load and upload. EventBus events carry the rest of the flow: picked photos are
 * handed to AppUtils, marked photos are turned into DocTransferBean batches and uploaded, and
 * returned Otherdoc lists become EMRAddBean records sent by EmrDocIndexUploader. On success the
 * screen switches to the matching tab and reloads it. The handlers share currentPage, the
 * docTypeCodes map, the docType field and two reused buffers.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.request.EmrDocIndexUploader;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.cdr.EMRAddBean;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.DepartmentPatient;
import eh.entity.mpi.Patient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子病历主界面
 */
@Route(path = "/emr/main")
public class ElectronicMedicalRecordActivity extends SysFragmentActivity {

    private Patient patient;
    private String mpiId;
    private TextView patientNameView, feeView;
    private ImageView photoView;
    private View subscribeView;
    private boolean showPatientInfo = true;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<Fragment> fragments;
    private int currentPage;
    private HashMap<Integer, String> docTypeCodes;
    private boolean goToPatientInfo;

    /**
     * Stores the patient under the "patient" key, which is the key resloveIntent reads back.
     */
    public static void launch(Context context, final Patient patient) {
        Intent intent = new Intent(context, ElectronicMedicalRecordActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Fetches the full Patient by mpiId before opening the screen, so nothing opens until the
     * request succeeds. The fail callback is empty, so a failed request opens nothing. A result
     * that cannot be cast to Patient is caught and only logged.
     */
    public static void launchFromDepartmentPatient(final Activity activity, final DepartmentPatient patient) {
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.mpiId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                try {
                    Patient loadedPatient = (Patient) result;
                    Intent intent = new Intent(activity, ElectronicMedicalRecordActivity.class);
                    intent.putExtra("patient", loadedPatient);
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below reads patient, and only resloveIntent assigns it, so it must be set
        // from the intent by this point or getMpiId throws.
        super.onCreate(savedInstanceState, PatientResources.LayoutRes.ngr_patient_activity_emr_stickylayout, PatientResources.IdRes.topbar_fragment, -1);
        LogUtils.w("ElectronicMedicalRecordActivity");
        mpiId = patient.getMpiId();
        bindPatientInfo();
        initDocTypeMap();
        initViewPager();
        // Registration comes after the views and pages are built, because the event handlers use
        // viewPager, fragments and docTypeCodes.
        EventBus.getDefault().register(this);
        List<String> list = new ArrayList<>();
        list.add(AppSession.doctor.name);
        // Draws a watermark behind the content made of the signed-in doctor's name.
        findViewById(PatientResources.IdRes.view_watermark).setBackground(new WatermarkDrawable(this, list, -30, 13));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragments != null) {
            int count = fragments.size();
            for (int i = 0; i < count; i++) {
                // The cast holds because initViewPager fills this list only with EMRFragment
                // instances.
                EMRFragment fragment = (EMRFragment) fragments.get(i);
                fragment.saveState();
            }
        }
    }


    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Must run before initViewPager calls setViewPager on the strip. Where a setting is applied
     * twice, the later call wins: the indicator color ends up blue rather than transparent, and
     * the indicator ends up hidden. The page-change listener here does nothing, so page selection
     * is handled only by the ViewPager listener in initViewPager.
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(PatientResources.IdRes.pagerStrip);
        tabStrip.setBackgroundColor(0xFFFFFFFF);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_20));//tab内文字间隙
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(PatientResources.DimenRes.textsize_30)));
        tabStrip.setTextColor(getResources().getColor(PatientResources.Color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(PatientResources.Color.textColorBlue));
        // 设置Tab底部线的高度
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_1));
        // 设置Tab Indicator的高度
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(PatientResources.Color.transparent));
        // 选定项目标记Color
        tabStrip.setIndicatorColor(getColorBase(PatientResources.Color.textColorBlue));
        // 设置Tab底部分割线的颜色
        tabStrip.setUnderlineColor(getResources().getColor(PatientResources.Color.horizontalDivider));
        tabStrip.setShouldExpand(true); //是否自动填充满屏幕的宽度
        tabStrip.setShowIndicator(false);    //设置为true时，会在页面滑动时，底下有线跟着滑动
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * 绑定patient info
     */
    public void bindPatientInfo() {
        photoView = (ImageView) findViewById(PatientResources.IdRes.photo);
        patientNameView = (TextView) findViewById(PatientResources.IdRes.patient_name);
        feeView = (TextView) findViewById(PatientResources.IdRes.zifei);
        subscribeView = findViewById(PatientResources.IdRes.subscribe);
        // Registering the view routes its taps to onClick, which opens the patient info screen.
        setClickableItems(new View[]{subscribeView});

        patientNameView.setText(patient.getPatientName());

        // Comes from the "isShowPatientInfo" extra and defaults to true when the extra is absent.
        if (showPatientInfo) {
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            subscribeView.setVisibility(View.GONE);
        }

        // Falls back to the fixed label when the patient has no type text.
        feeView.setText(StringUtils.isEmpty(patient.patientTypeText) ? "自费" : patient.patientTypeText);

        TextView tvAge = (TextView) findViewById(PatientResources.IdRes.tv_age);
        TextView tvSex = (TextView) findViewById(PatientResources.IdRes.tv_sex);
        tvSex.setVisibility(View.VISIBLE);
        tvSex.setText(patient.getPatientSexText());

        // The age is shown only when a formatted birthday exists. If age calculation throws, the
        // error is logged and the age view keeps whatever text it already had.
        if (StringUtils.isEmpty(PatientAvatarLoader.formatBirthday(patient))) {
            tvAge.setVisibility(View.GONE);
        } else {
            tvAge.setVisibility(View.VISIBLE);
            try {
                tvAge.setText(DateUtils.getAge(patient.getBirthday(), "岁"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        PatientAvatarLoader.loadPatientAvatar(this, patient, photoView);
    }

    /**
     * Maps a tab's page index to the document type code sent to the server. Keys 1 to 11 follow
     * the tab order in getTabTitles. Index 4 maps to "10", and the indices after it step back by
     * one, so index 5 maps to "3". Index 0 has no key; the PhotoEvent handler substitutes "0" for
     * it.
     */
    public void initDocTypeMap() {
        docTypeCodes = new HashMap<Integer, String>();
        docTypeCodes.put(1, "0");
        docTypeCodes.put(2, "1");
        docTypeCodes.put(3, "2");
        docTypeCodes.put(4, "10");
        docTypeCodes.put(5, "3");
        docTypeCodes.put(6, "4");
        docTypeCodes.put(7, "5");
        docTypeCodes.put(8, "6");
        docTypeCodes.put(9, "7");
        docTypeCodes.put(10, "8");
        docTypeCodes.put(11, "9");
    }

    /**
     * Returns twelve titles. The order fixes each tab's page index, and so which docTypeCodes
     * entry it uses, so insertions here must be mirrored in initDocTypeMap.
     */
    public ArrayList<String> getTabTitles() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_quanbu));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_menzhenbingli));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_jianyanbaogao));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_jianchabaogao));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tijianbaogao));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_chufang));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_zhiliaojilu));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_zhuyuanbingli));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_yizhu));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_yixueyingxiang));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_bingrenbuwei));
        titles.add(getString(PatientResources.StringRes.ngr_patient_emr_tv_qita));
        return titles;
    }

    public void initViewPager() {
        initTabStrip();
        viewPager = (ViewPager) findViewById(PatientResources.IdRes.viewpager);
        fragments = new ArrayList<>();
        final ArrayList<String> tabTitles = getTabTitles();
        int count = tabTitles.size();
        // Builds one page per title up front. The adapter and onSaveInstanceState both rely on
        // this list holding every page as an EMRFragment.
        for (int i = 0; i < count; i++) {
            EMRFragment fragment = new EMRFragment();
            fragment.setTypeIndex(i);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new EMRFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so it does not fire for the starting
        // page; page 0 is therefore loaded by hand at the end of this method.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is the shared record of the visible tab. The photo dialog, the
                // PhotoEvent doc type and loadFragment all read it.
                currentPage = position;
                loadFragment((EMRFragment) fragments.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTitles(tabTitles, 0);
        EMRFragment fragment = (EMRFragment) fragments.get(0);
        fragment.loadData(mpiId, docTypeCodes.get(0));
    }

    @Override
    public void resloveIntent(Intent data) {
        Intent intent = data;
        patient = (Patient) intent.getSerializableExtra("patient");
        // Both flags default to true when the caller omits them.
        showPatientInfo = (boolean) intent.getBooleanExtra("isShowPatientInfo", true);
        goToPatientInfo = (boolean) intent.getBooleanExtra("isGoToPatientInfo", true);
    }

    @Override
    public Object getInstanceParam(Object viewTag) {
        TopbarFragment.TopbarParam param = null;
        // Only the top bar fragment gets parameters; any other tag gets null. Its right view is
        // the upload button built by createUploadView.
        if (viewTag.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(PatientResources.DrawableRes.ngr_entrysource_back_white);
            param.setRightView(createUploadView());
            param.setText(getResources().getText(PatientResources.StringRes.ngr_patient_emr_title).toString());
        }
        return param;
    }

    @Override
    public void handle(View view, Object param) {
        if (view != null) {
            int id = view.getId();
            if (id == PatientResources.IdRes.left) {
                super.finish();
            } else if (id == PatientResources.IdRes.topbar_rightView) {
                showPhotoSourceDialog();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view != null && view.getId() == PatientResources.IdRes.subscribe) {
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId());
        }
    }

    private void showPhotoSourceDialog() {
        String[] source = getResources().getStringArray(PatientResources.ArrayRes.source);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(PatientResources.StringRes.ngr_patient_photo_select_title);
        builder.setItems(source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 0 and item 1 start the picker with different mode values, 1 and 2. Both
                // pass this class name so the resulting PhotoEvent is recognised by the filter in
                // the PhotoEvent handler, and both pass currentPage.
                switch (i) {
                    case 0:
                        PhotoMultiSelectActivity.startWithSelection(ElectronicMedicalRecordActivity.this, 1, ElectronicMedicalRecordActivity.class.getName(), 100, null, currentPage);
                        break;
                    case 1:
                        PhotoMultiSelectActivity.startWithSelection(ElectronicMedicalRecordActivity.this, 2, ElectronicMedicalRecordActivity.class.getName(), 100, null, currentPage);
                        break;
                }
            }
        });
        builder.setNegativeButton(PatientResources.StringRes.ngr_patient_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    public void onEventMainThread(PhotoEvent event) {
        // Ignores photo events that other screens asked for, by comparing the class name passed to
        // startWithSelection.
        if (!event.getClassName().equals(ElectronicMedicalRecordActivity.class.getName())) {
            return;
        }
        // The first tab always uses "0"; other tabs use their mapped code. For example, with the
        // fifth tab open (currentPage 4), docType is "10".
        String docType = currentPage == 0 ? "0" : String.valueOf(docTypeCodes.get(currentPage));
        AppUtils.handlePhotoEvent(event, getActivity(), ElectronicMedicalRecordActivity.class.getName(), docType);
    }

    public void onEventMainThread(PhotoMarkEditEvent event) {
        if (!event.getClassName().equals(ElectronicMedicalRecordActivity.class.getName())) {
            return;
        }
        // Rebuilds transferList from the edited photos, keeping each photo's doc type and medical
        // date and giving every entry format "13".
        ArrayList<DocTransferBean> list = (ArrayList<DocTransferBean>) event.getDocBeanList();
        int count = list.size();
        transferList.clear();
        for (int i = 0; i < count; i++) {
            String tagPath = list.get(i).picPath;
            File originalFile = new File(tagPath);
            DocTransferBean temp = new DocTransferBean();
            temp.plusFlag = false;
            temp.picPath = tagPath;
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.setDocFormat("13");
            otherdoc.setDocName(list.get(i).otherDoc.getDocType());
            otherdoc.setDocType(list.get(i).otherDoc.getDocType());
            otherdoc.setMedicalDate(list.get(i).otherDoc.getMedicalDate());
            temp.otherDoc = otherdoc;
            // Inserts before the last element, so the first photo stays at the end. For photos A,
            // B, C the list becomes [A], then [B, A], then [B, C, A]. Once the list holds 100
            // entries, further photos are not added.
            if (transferList.size() > 0 && transferList.size() < 100) {
                transferList.add(transferList.size() - 1, temp);
            } else if (transferList.size() == 0) {
                transferList.add(temp);
            }
            // docType ends up as the last photo's type. It must be numeric, or parseInt throws.
            // uploadCallback later uses it to pick the tab to show.
            docType = Integer.parseInt(list.get(i).otherDoc.getDocType());

        }
        if (transferList.size() > 0) {
            // Uploads only when there is at least one picture. doctorId must parse as an integer.
            PublicTagHelper.uploadPictures(transferList, this, Integer.valueOf(AppSession.doctorId));// 图片上传逻辑
        }
    }

    /**
     * Reused buffer for the picture batch being uploaded. Each photo-mark handler clears it before
     * refilling it.
     */
    private List<DocTransferBean> transferList = new ArrayList<>();

    /**
     * 接收标记后的图片路径，组装后上传
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        List<String> list = event.getPathList();
        int count = list.size();
        docType = event.getDoctype();
        transferList.clear();
        for (int i = 0; i < count; i++) {
            String tagPath = list.get(i);
            File originalFile = new File(tagPath);
            DocTransferBean temp = new DocTransferBean();
            temp.plusFlag = false;
            temp.picPath = tagPath;
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.setDocFormat("13");
            otherdoc.setDocName(String.valueOf(event.getDoctype()));
            otherdoc.setDocType(String.valueOf(event.getDoctype()));
            temp.otherDoc = otherdoc;
            // Same ordering and 100-entry limit as in the edit handler: each new entry goes before
            // the last one.
            if (transferList.size() > 0 && transferList.size() < 100) {
                transferList.add(transferList.size() - 1, temp);
            } else if (transferList.size() == 0) {
                transferList.add(temp);
            }
        }
        if (transferList.size() > 0) {
            PublicTagHelper.uploadPictures(transferList, this, Integer.valueOf(AppSession.doctorId));// 图片上传逻辑
        }
    }

    public void onEventMainThread(List<Otherdoc> list) {
        // Returns without uploading when the list has no items, so emrAddBeans keeps its previous
        // contents.
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        // emrAddBeans is rebuilt each time, and uploadEmr sends exactly this list.
        emrAddBeans.clear();

        for (int i = 0; i < list.size(); i++) {
            Otherdoc otherdoc = list.get(i);
            EMRAddBean bean = new EMRAddBean();
            bean.mpiid = mpiId;
            bean.docType = otherdoc.getDocType();
            bean.docName = otherdoc.getDocName();
            // Format names are turned into codes here. Values that are not recognised pass through
            // unchanged.
            bean.docFormat = mapDocFormat(otherdoc.getDocFormat());
            bean.docContent = otherdoc.docContent;
            bean.medicalDate = otherdoc.getMedicalDate();
            emrAddBeans.add(bean);
        }
        uploadEmr();
    }

    /**
     * Only the "REFRESH_EMR" signal acts: it reselects the current tab and reloads its data.
     */
    public void onEventMainThread(String signal) {
        if ("REFRESH_EMR".equals(signal)) {
            viewPager.setCurrentItem(currentPage);
            loadFragment((EMRFragment) fragments.get(currentPage));
        }
    }

    /**
     * 文档格式名称转换为格式编码
     */
    private String mapDocFormat(String docFormat) {
        // Recognises exactly five names, each compared case-sensitively. Anything else, including
        // null, is returned as given; "JPGf" maps to "13", the format the photo handlers set
        // directly.
        if ("CDA".equals(docFormat)) {
            return "01";
        } else if ("BSXML".equals(docFormat)) {
            return "02";
        } else if ("HTMLX".equals(docFormat)) {
            return "11";
        } else if ("PDF".equals(docFormat)) {
            return "12";
        } else if ("JPGf".equals(docFormat)) {
            return "13";
        }
        return docFormat;
    }

    /**
     * Records built from the latest Otherdoc list. They are handed to the uploader in uploadEmr
     * and cleared on the next list event.
     */
    ArrayList<EMRAddBean> emrAddBeans = new ArrayList<>();

    /**
     * Shows a blocking loading dialog. Both the fail callback and uploadCallback dismiss it.
     */
    private void uploadEmr() {
        //提交中
        LoadingDialog.showWithMessage(this, getString(PatientResources.StringRes.ngr_patient_zhuanzhen_tijiaozhongwait), true, false);
        EmrDocIndexUploader emrDocIndexUploader = new EmrDocIndexUploader(ElectronicMedicalRecordActivity.this, emrAddBeans);
        emrDocIndexUploader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String message) {
                LoadingDialog.dismiss();
            }

        });
        emrDocIndexUploader.setSuccessListener(uploadCallback);
        emrDocIndexUploader.upload();
    }

    /**
     * Treats the upload as successful only when the raw response text contains "code":200 and its
     * body parses as an int. A missing or non-integer body raises JSONException and shows the fail
     * toast instead.
     */
    private ActionCallbacks.RequestSuccessListener uploadCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            LoadingDialog.dismiss();
            int pos = 0;
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int resCode = jsonObject.getInt("body");
                    ToastUtil.show(ElectronicMedicalRecordActivity.this, getString(PatientResources.StringRes.ngr_patient_emr_upload_success), Toast.LENGTH_LONG);
                    // Finds the tab whose mapped code equals the stored docType. For docType 10
                    // that is page 4. If nothing matches, pos stays 0 and the first tab is shown.
                    for (int type : docTypeCodes.keySet()) {
                        if (docType == Integer.parseInt(docTypeCodes.get(type))) {
                            pos = type;
                        }
                    }
                    viewPager.setCurrentItem(pos);
                    // loadFragment takes its type code from currentPage, which the ViewPager
                    // listener sets when the page changes, not from pos directly.
                    loadFragment((EMRFragment) fragments.get(pos));

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(ElectronicMedicalRecordActivity.this, getString(PatientResources.StringRes.ngr_patient_emr_upload_fail), Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.show(ElectronicMedicalRecordActivity.this, getString(PatientResources.StringRes.ngr_patient_emr_upload_fail), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * 上传按钮
     */
    private View createUploadView() {
        // Puts the upload icon above the label text.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(getString(PatientResources.StringRes.ngr_patient_upload));
        view.setTextColor(getColorBase(PatientResources.Color.white));
        Drawable drawable = getResources().getDrawable(PatientResources.DrawableRes.ngr_patient_upload);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(PatientResources.DimenRes.textsize_24));
        // Bounds are set by hand because setCompoundDrawables uses the drawable's own bounds, and
        // without them the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(null, drawable, null, null);
        return view;
    }


    /**
     * The type code always comes from currentPage, whichever fragment is passed in.
     */
    public void loadFragment(EMRFragment fragment) {
        fragment.loadData(mpiId, docTypeCodes.get(currentPage));
    }

    /**
     * Serves the pages built in initViewPager. It holds the same list instance as the activity's
     * fragments field.
     */
    public class EMRFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public EMRFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }

    /**
     * Numeric doc type of the most recent marked-photo batch. uploadCallback matches it against
     * docTypeCodes to choose the tab shown after an upload.
     */
    private int docType;
}
