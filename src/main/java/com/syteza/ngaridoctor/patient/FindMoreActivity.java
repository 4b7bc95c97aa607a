/*
 * Shows a list of follow-up extras (images, articles and forms) handed over in the launching
 * Intent, and opens an article page or a form web page when an item is tapped. start packs the
 * list, the change body, the date flag, the schedule id, the patient id and the check flag into
 * the Intent, and onCreate reads them back into fields. Tapping a form first asks the server for a
 * history answer when a change body was passed, and otherwise goes straight to openAssessment.
 * openAssessment builds a query URL from session data, these fields and event-supplied state, then
 * asks the server for the final URL to open. EventBus events set doctorId and toType, which
 * openAssessment reads, so registering in onCreate and unregistering in onDestroy bracket that
 * shared state.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.FollowModulePlan.ExtraEntity;
import eh.entity.mpi.FollowupFormChangedBody;
import eh.entity.mpi.FormToType;
import eh.entity.mpi.TeamIdForForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindMoreActivity extends SysFragmentActivity {

    /**
     * app来源-表单来源
     */
    public static int appId = 2;
    /**
     * These statics are public and mutable, so changing any of them alters every form URL built
     * afterwards.
     */
    public static int appType = 2;
    /**
     * 分享类型
     */
    public static int shareType = 0;
    /**
     * 表单类型-app
     */
    public static int pageType = 1;
    /**
     * 填写类型
     */
    public static int fillType = 2;
    RecyclerView recyclerView;
    /**
     * Built once in setupRecyclerView over the list taken from the Intent.
     */
    BaseRecyclerViewAdapter<ExtraEntity> adapter;
    private int toType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call takes the layout and the top bar container id; the top bar content comes
        // from getInstanceParam.
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_find_more, R.id.topbar_fragment, -1);
        findViews();
        EventBus.getDefault().register(this);
        // doctorId starts at 0, so it falls back to the session doctor unless a TeamIdForForm
        // event has already set it.
        if (doctorId == 0) {
            doctorId = AppSession.doctor.doctorId;
        }
        // The list is bound before the remaining extras are read; that is harmless because those
        // fields are used only on item clicks.
        setupRecyclerView((List<ExtraEntity>) getIntent().getSerializableExtra("extraList"));
        // When this is null, tapping a form skips the history lookup and opens a new assessment.
        formChangedBody = (FollowupFormChangedBody) getIntent().getSerializableExtra("followupFormChanged");
        fromDate = getIntent().getBooleanExtra("isfromDate", false);
        // Defaults to 0, and is sent to the server only when fromDate is true.
        scheduleId = getIntent().getIntExtra("scheduleId", 0);
        mpid = getIntent().getStringExtra("mpid");
        checking = getIntent().getBooleanExtra("check",false);
    }
    private int scheduleId;
    private boolean fromDate;
    private int doctorId;
    private String patientName;
    private String phone = "";
    private int mode = 0;
    private int organId;
    private int departmentId;
    private String doctorName;
    private String mpiId;
    private FollowupFormChangedBody formChangedBody;
    /**
     * b is stored as isfromDate, and check turns on quality-control mode, which adds checking=true
     * to the form URL.
     */
    public static void start(Context context, ArrayList<ExtraEntity> extraList, FollowupFormChangedBody followupFormChangedBody, boolean b, int scheduleId, String mpid,boolean check) {
        Intent starter = new Intent(context, FindMoreActivity.class);
        starter.putExtra("extraList", extraList);
        starter.putExtra("followupFormChanged", followupFormChangedBody);
        starter.putExtra("isfromDate", b);
        starter.putExtra("scheduleId", scheduleId);
        starter.putExtra("mpid", mpid);
        starter.putExtra("check",check);//是否是质控模式
        context.startActivity(starter);
    }

    /**
     * 历史答案 http接口
     *
     * @param assessId
     */
    private void queryHistoryAnswer(String assessId) {
        // Uses the change body's schedule id, not the one from the Intent; the method is called
        // only when formChangedBody is non-null.
        int mScheduleId = formChangedBody.scheduleId;
        PatientHttpApi patientHttpApi = HttpClient.getInstance().create(PatientHttpApi.class);
        // Binding until DESTROY stops responses from arriving after the activity is gone.
        patientHttpApi.queryHistoryAnswer(mScheduleId, assessId).compose(RxTransformers.bindLifecycle(this.<QueryHistoryAnswerResponse>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            public void handleResponse(QueryHistoryAnswerResponse body) {
                // A null body opens nothing at all.
                if (body != null) {
                    answerFlag = body.flag;
                    answerUrl = body.answerUrl;
                    // For example, flag true with a non-empty URL opens the saved answer, while
                    // flag true with an empty URL falls back to a fresh form.
                    if (answerFlag && !StringUtils.isEmpty(answerUrl)) {//有历史答案则打开历史答案页面
                        WebViewActivity.start(FindMoreActivity.this,answerUrl,"");
                    } else {
                        openAssessment(assessId);
                    }
                }
            }

            @Override
            public void onNext(Object object) {
                // Each emitted object is cast to QueryHistoryAnswerResponse before it is handled.
                handleResponse((QueryHistoryAnswerResponse) object);
            }

            @Override
            public void onComplete() {

            }

            // A failed lookup shows the error and opens nothing, since an earlier answer may exist.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    private boolean checking;
    private void setupRecyclerView(List<ExtraEntity> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<ExtraEntity>(list, R.layout.ngr_patient_item_followup_findmore) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, ExtraEntity bean) {
                // The title is trimmed so that surrounding whitespace is not shown.
                holder.setText(R.id.tvTitle, bean.title.trim());
                switch (bean.mType) {
                    case Image:
                        // Images hide the arrow indicator because the click handler has no case
                        // for Image, so tapping one does nothing.
                        holder.setVisibility(R.id.iv_indicator, View.GONE);
                        holder.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_ic_extra_image);
                        break;
                    case Article:
                        holder.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        holder.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_articele);
                        break;
                    case Form:
                        holder.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        holder.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_form);
                        break;

                }
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ExtraEntity>() {
            @Override
            public void onItemClick(View v, int position, ExtraEntity item) {
                switch (item.mType) {
                    case Article:
                        // item.id is parsed with Integer.valueOf, so an id that is not numeric
                        // throws NumberFormatException.
                        ARouter.getInstance().build("/article/articleDetaile")
                                .withInt("articleId", Integer.valueOf(item.id)).withSerializable("bottomType", BottomType.None).navigation(getActivity());
                        break;
                    case Form:
                        if (formChangedBody != null) {
                            queryHistoryAnswer(item.id);
                        } else {
                            openAssessment(item.id);
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-null event with a nonzero doctorId switches the form to that doctor; a null event or a
     * doctorId of 0 resets it to the session doctor.
     */
    public void onEventMainThread(TeamIdForForm teamId) {
        if (teamId != null && teamId.doctorId != 0) {
            doctorId = teamId.doctorId;
        } else {
            doctorId = AppSession.doctor.doctorId;
        }
    }
    /**
     * A null event leaves toType unchanged; any other value, including 0, replaces it.
     */
    public void onEventMainThread(FormToType formToType) {
        if (formToType != null) {
            toType = formToType.toType;
        }
    }

    /**
     * Recreated on each openAssessment call, so parameters never carry over from an earlier tap.
     */
    private StringBuffer urlBuilder = null;
    private String mpid;
    public int count = 0;
    private String webUrl = "";


    /**
     * 跳转去表单
     */
    private void openAssessment(final String assessId) {
        // The doctor name is read before AppSession.refresh(), while the organ and department are
        // read after it.
        doctorName = AppSession.doctor.getName();
        AppSession.refresh();
        organId = AppSession.doctor.getOrgan();
        mpiId = StringUtils.isEmpty(mpid) ? "" : mpid;
        patientName = "";
        // A null department is sent as depId=0.
        departmentId = AppSession.doctor.department == null ? 0 : AppSession.doctor.department;
        urlBuilder = new StringBuffer(Config.backupHost);
        // Only the name fields go through Uri.encode; userId and phone are appended raw, with
        // patientName and phone always empty and conType fixed at 4.
        urlBuilder.append("?appId=").append(appId).append("&appType=").append(appType)
                .append("&hospitalId=").append(organId).append("&depId=").append(departmentId).append("&assessId=").append(assessId)
                .append("&shareType=").append(shareType).append("&conType=").append(4).append("&userId=").append(mpiId)
                .append("&name=").append(Uri.encode(patientName)).append("&phone=").append(phone).append("&docId=")
                .append(doctorId).append("&docName=").append(Uri.encode(doctorName))
                .append("&fillType=").append(fillType).append("&conMethod=backToPre");
        GetDefaultAssessForPatient request = new GetDefaultAssessForPatient();
        // toType is added only when it is nonzero, so a FormToType event carrying 0 drops the
        // parameter.
        if(toType != 0){
            urlBuilder.append("&toType=").append(toType);
        }
        if(checking){
            urlBuilder.append("&checking=true");
        }
        GetDefaultAssessForPatient.Entry entry = new GetDefaultAssessForPatient.Entry();
        request.map = entry;
        entry.url = urlBuilder.toString();
        entry.assessId = assessId;
        // This sends AppSession.doctorId, whereas the docId URL parameter uses the
        // event-adjustable doctorId field.
        entry.doctorId = AppSession.doctorId;
        entry.mpiId = mpiId;
        // When fromDate is false, scheduleId is left unset on the entry.
        if (fromDate) {
            entry.scheduleId = scheduleId;
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                // The server's reply is treated as the final URL string to open.
                openWebUrl((String) object);
            }

            public void openWebUrl(String url) {
                webUrl = url;
                WebViewActivity.start(FindMoreActivity.this, webUrl, "");
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int err, String errMsg) {
                // On failure only the server's message is shown, and no page opens.
                ToastHolder.ToastUtil.show(errMsg, Config.shortDelay);
            }
        });
    }

    private boolean answerFlag = false;
    private String answerUrl;


    private void findViews() {
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    public void handle(View v, Object item) {
        // Only the top bar's left button closes the screen; other views passed to handle are
        // ignored.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops team and type events from updating a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object getInstanceParam(Object clazz) {
        TopbarFragment.TopbarParam param = null;
        // This is an exact class match, so a subclass of TopbarFragment gets null, as does any
        // other fragment.
        if (clazz.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_patient_followup_findmore));
            return param;
        }
        return param;
    }
}
