/*
 * Lets a doctor choose which patient groups (labels) apply, shown as tappable tags in a flow
 * layout, and create new groups from a dialog. onCreate reads the launch extras, wires the buttons
 * and calls loadLabels. loadLabels fetches the group names for doctorId, checks those found in
 * sameLabels and hands off to renderTags, which rebuilds every tag view from the shared labels
 * list. Confirm either posts the checked names as a LableTag event, or saves them through
 * batchUpdateLabel and posts refresh events on success; close posts the untouched sameLabels. At
 * most 10 groups can be checked, and editGroup 0 blocks confirming and creating groups.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.LableTag;
import eh.entity.mpi.Labels;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientMyTagActivity extends SysFragmentActivity {
    private TextView createTagView;
    private FlowLayout flowLayout;
    private ImageView closeView;
    private TextView confirmView;
    private CustomDialog dialog;
    private EditText nameEdit;
    /**
     * Starts as an empty list so the pre-check loop and the close handler still work when the
     * launch carries no "sameLabel" extra, as with the first start overload.
     */
    private List<String> sameLabels = new ArrayList<>();
    /**
     * Forwarded unchanged to batchUpdateLabel; nothing else on this screen reads it.
     */
    private List<Integer> selectedList = new ArrayList<>();
    private String tagName;
    private String mpid;
    private boolean isChooseAll;
    /**
     * Owner of the groups that are loaded and created: the team id as a string when teamId is
     * non-zero, otherwise the session doctor id.
     */
    private String doctorId;
    /**
     * When false, confirm only reports the selection by event and never calls the server.
     */
    private boolean needRequestServer = true;
    private int type = 0;
    private LableTag tagEvent;
    /**
     * Copied into every LableTag this screen posts, so the receiver can tell which caller the
     * result belongs to.
     */
    private int activityTag;
    private int teamId;
    /**
     * Defaults to 1, so the first two start overloads always open in editable mode.
     */
    private int editGroup = 1;

    /**
     * 传入是否需要请求服务器的参数的启动方法
     */
    public static void start(Context context, boolean needRequestServer, int activityTag) {
        Intent intent = new Intent(context, PatientMyTagActivity.class);
        intent.putExtra("needRequestServer", needRequestServer);
        intent.putExtra("activityTag", activityTag);
        context.startActivity(intent);
    }

    /**
     * needRequestServer and activityTag are not set, so onCreate falls back to true and 0. The
     * lists are cast to Serializable, so callers must pass a serializable implementation such as
     * ArrayList or the cast throws.
     */
    public static void start(Context context, int type, String tagName, boolean isChooseAll, List<String> sameLabels, List<Integer> selectedList, int teamId) {
        Intent intent = new Intent(context, PatientMyTagActivity.class);
        intent.putExtra("sameLabel", (Serializable) sameLabels);
        intent.putExtra("type", type);
        intent.putExtra("tagName", tagName);
        intent.putExtra("isChooseAll", isChooseAll);
        intent.putExtra("selectedList", (Serializable) selectedList);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but also carries mpid and the editGroup permission flag.
     */
    public static void start(Context context, int type, String tagName, boolean isChooseAll, List<String> sameLabels, List<Integer> selectedList, String mpid, int teamId,int editGroup) {
        Intent intent = new Intent(context, PatientMyTagActivity.class);
        intent.putExtra("sameLabel", (Serializable) sameLabels);
        intent.putExtra("type", type);
        intent.putExtra("tagName", tagName);
        intent.putExtra("mpid", mpid);
        intent.putExtra("isChooseAll", isChooseAll);
        intent.putExtra("selectedList", (Serializable) selectedList);
        intent.putExtra("teamId", teamId);
        intent.putExtra("editGroup",editGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window fullscreen and sizes it to the whole display, centered and fully
        // opaque, before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.alpha = 1f;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.ngr_patient_activity_patientmytag);
        Intent intent = getIntent();
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        createTagView = (TextView) findViewById(R.id.tv_createtag);
        closeView = (ImageView) findViewById(R.id.img_close);
        if (intent.getSerializableExtra("sameLabel") != null) {
            sameLabels = (List<String>) intent.getSerializableExtra("sameLabel");
        }
        if (intent.getSerializableExtra("sameLabel") != null) {
            selectedList = (List<Integer>) intent.getSerializableExtra("selectedList");
        }
        isChooseAll = intent.getBooleanExtra("isChooseAll", false);
        tagName = intent.getStringExtra("tagName");
        mpid = intent.getStringExtra("mpid");
        teamId = intent.getIntExtra("teamId",0);
        editGroup = intent.getIntExtra("editGroup",1);//1：拥有编辑分组权限 0:只能查看不能编辑分组
        needRequestServer = intent.getBooleanExtra("needRequestServer", true);
        type = intent.getIntExtra("type", 0);
        activityTag = intent.getIntExtra("activityTag", 0);
        tagEvent = new LableTag();
        // For example, teamId 42 gives doctorId "42", so groups are loaded from and created for
        // the team instead of the logged-in doctor.
        if(teamId != 0){
            doctorId = String.valueOf(teamId);
        }else {
            doctorId = AppSession.doctorId;
        }
        // Posts the original sameLabels rather than selectedNames, so any taps made here are
        // discarded and the caller gets back what it passed in.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagEvent.activityTag = activityTag;
                tagEvent.lableList = sameLabels;
                de.greenrobot.event.EventBus.getDefault().post(tagEvent);
                //传递参数
                finish();
            }
        });
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirm, create and the empty-area tap check this flag; tapping tags to
                // toggle them still works in view-only mode.
                if(editGroup == 0){
                    ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限",1000);
                    return ;
                }
                // Rebuilds selectedNames from the check flags so the result matches exactly what
                // is highlighted at the moment of confirming.
                selectedNames.clear();
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).isIscheck()) {
                        selectedNames.add(labels.get(i).getLabelsName());
                    }
                }
                // Event-only mode: the caller receives the checked names and is responsible for
                // saving them.
                if (!needRequestServer) {
                    tagEvent.activityTag = activityTag;
                    tagEvent.lableList = selectedNames;
                    de.greenrobot.event.EventBus.getDefault().post(tagEvent);
                    //传递参数
                    finish();
                } else {
                    selectedNames.clear();
                    for (int i = 0; i < labels.size(); i++) {
                        if (labels.get(i).isIscheck()) {
                            selectedNames.add(labels.get(i).getLabelsName());
                        }
                    }
                    // Sends both the previous labels (sameLabels) and the new choice
                    // (selectedNames), plus the batch context fields. The subscription is bound to
                    // DESTROY, so a response arriving after the activity is destroyed is dropped.
                    HttpClient.getInstance().create(PatientHttpApi.class)
                            .batchUpdateLabel(isChooseAll, doctorId, type, tagName, sameLabels, selectedNames, selectedList)
                            .compose(RxTransformers.bindLifecycle(PatientMyTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                            .subscribe(new ResponseObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleResult((String) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingDialog.dismiss();
                                    ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onComplete() {
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    LoadingDialog.dismiss();
                                }

                                // Expects a JSON string with "code" and "msg". On "success" it
                                // tells the patient list to refresh, passes the new names to
                                // PatientInfoNewActivity and closes. Any other code shows msg and
                                // keeps the screen open; a parse failure is only logged, also
                                // leaving the screen open.
                                public void handleResult(String o) {
                                    LoadingDialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(o);
                                        if (jsonObject.getString("code").equals("success")) {
                                            de.greenrobot.event.EventBus.getDefault().post(new PatientListRefresh());
                                            de.greenrobot.event.EventBus.getDefault().post(new PatientInfoNewActivity.LabelNamesEvent(selectedNames));
                                            finish();
                                        } else {
                                            ToastUtil.show(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                }
            }
        });
        createTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editGroup == 0){
                    ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限",1000);
                    return ;
                }
                showCreateTagDialog();
            }
        });
        // The empty-state area doubles as a create button, since the create button itself is
        // hidden when there are no groups.
        findViewById(R.id.ll_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editGroup == 0){
                    ToastUtil.show("您暂无编辑团队分组权限，请联系团队管理员配置权限",1000);
                    return ;
                }
                showCreateTagDialog();
            }
        });
        // Runs last so every listener and field is ready before the response can call renderTags.
        loadLabels();
    }

    /**
     * Names of the checked labels. Used for the 10-group limit and sent on confirm. Rebuilt from
     * labels after loading, on each toggle and on confirm; appended to directly when a group is
     * created.
     */
    ArrayList<String> selectedNames = new ArrayList<>();

    /**
     * One Labels per group, holding its name and check flag; the single source renderTags draws
     * from.
     */
    ArrayList<Labels> labels = new ArrayList<>();

    /**
     * Shows the loading dialog, which is dismissed on success or error, never by onComplete or
     * onSubscribe.
     */
    private void loadLabels() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(PatientHttpApi.class).findLabelByDoctorId(doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onComplete() {
                    }

                    // Only the loading dialog is closed; labels stays empty and updateEmptyState
                    // is not called, so the views keep their layout defaults.
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The response is expected to be a list of plain group names.
                        onLabelsLoaded((ArrayList<String>) o);
                    }

                    public void onLabelsLoaded(ArrayList<String> ls) {
                        LoadingDialog.dismiss();
                        // Appends without clearing; this relies on loadLabels running only once,
                        // from onCreate.
                        for (int i = 0; i < ls.size(); i++) {
                            String label = ls.get(i);
                            Labels lab = new Labels();
                            lab.setLabelsName(label);
                            labels.add(lab);
                        }
                        // Visibility depends only on whether any groups exist, so it can run
                        // before the check flags are set.
                        updateEmptyState();
                        // For example, server names [A, B, C] with sameLabels [B] leave only B
                        // checked, so selectedNames becomes [B]. Names not returned by the server
                        // are simply not shown.
                        for (int i = 0; i < labels.size(); i++) {
                            Labels lable = labels.get(i);
                            for (int j = 0; j < sameLabels.size(); j++) {
                                if (sameLabels.get(j).equals(lable.getLabelsName())) {
                                    lable.setIscheck(true);
                                    labels.set(i, lable);
                                    break;
                                }
                            }
                        }
                        selectedNames.clear();
                        for (int i = 0; i < labels.size(); i++) {
                            if (labels.get(i).isIscheck()) {
                                selectedNames.add(labels.get(i).getLabelsName());
                            }
                        }
                        renderTags();
                    }
                });
    }

    private void updateEmptyState() {
        if (!CollectionUtils.isNotEmpty(labels)) {
            // Replaces the field with a fresh list; renderTags and the click handlers read the
            // field each time, so they see the new instance.
            labels = new ArrayList<>();
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.flowlayout).setVisibility(View.GONE);
            findViewById(R.id.sc_scrollview).setVisibility(View.GONE);
            findViewById(R.id.tv_confirm).setVisibility(View.GONE);
            createTagView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.GONE);
            findViewById(R.id.flowlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.sc_scrollview).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
            createTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 渲染标签
     */
    private void renderTags() {
        if (labels == null) {
            return;
        }
        // Every render discards and re-inflates all tag views, so a tag's look always follows its
        // current check flag.
        flowLayout.removeAllViews();
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
            }
        });
        for (int i = 0; i < labels.size(); i++) {
            final Labels label = labels.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.ngr_patient_item_tagnew, null);
            final TextView textView = (TextView) view.findViewById(R.id.lbltagname);
            if (labels.get(i).isIscheck()) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.ngr_patient_item_tag_whitenewclick);
            } else {
                textView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                textView.setBackgroundResource(R.drawable.ngr_patient_item_tag_whitenew);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24));
            // Setting the filter before setText makes TextView apply it, so group names longer
            // than 15 characters are shown cut off.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking is always allowed; checking needs fewer than 10 selected. With 10
                    // checked, tapping an unchecked tag only shows the toast, while tapping a
                    // checked one drops the count to 9.
                    if(selectedNames.size() < 10 || label.isIscheck()){
                        label.setIscheck(!label.isIscheck());
                        selectedNames.clear();
                        for (int i = 0; i < labels.size(); i++) {
                            if (labels.get(i).isIscheck()) {
                                selectedNames.add(labels.get(i).getLabelsName());
                            }
                        }
                        // Re-rendering from inside the click is what updates the tag's colors,
                        // since views are not changed in place.
                        renderTags();
                    }else{
                        ToastUtil.show("患者所在分组不能超过10个",Toast.LENGTH_SHORT);
                    }

                }
            });
            textView.setText(labels.get(i).getLabelsName());
            flowLayout.addView(view);
        }
    }

    /**
     * The dialog and its views are built once, on first use, and kept in fields for later calls.
     */
    private void showCreateTagDialog() {
        if (dialog != null) {
            // Clears the name typed last time before showing the reused dialog.
            nameEdit.setText("");
            dialog.show();
        } else {
            View linearTag = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_pop_addnewtag, null);
            dialog = new CustomDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
            dialog.setView(linearTag);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            nameEdit = (EditText) linearTag.findViewById(R.id.edt_name);
            TextView cancel = (TextView) linearTag.findViewById(R.id.tv_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            TextView save = (TextView) linearTag.findViewById(R.id.tv_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before validation, so an empty name leaves it closed and
                    // only shows the toast; the user must reopen it.
                    dialog.dismiss();
                    final String createName = nameEdit.getText().toString();
                    if (StringUtils.isEmpty(createName)) {
                        ToastUtil.show("请输入分组名称", Toast.LENGTH_SHORT);
                        return;
                    }
                    LoadingDialog.show(PatientMyTagActivity.this);
                    final Labels l = new Labels();
                    // For example, with 10 groups already checked the new group is still created
                    // on the server but added unchecked, with a toast explaining the limit.
                    if (selectedNames.size() < 10) {
                        l.setIscheck(true);
                    } else {
                        l.setIscheck(false);
                        ToastUtil.show("患者所在分组不能超过10个", Toast.LENGTH_SHORT);
                    }
                    l.setLabelsName(createName);
                    DoctorLabel doctorLabel = new DoctorLabel();
                    // The group is created under the same doctorId used to load the list, so a
                    // team launch creates team groups.
                    doctorLabel.doctorId = doctorId;
                    doctorLabel.name = createName;
                    HttpClient.getInstance().create(PatientHttpApi.class).createLabelGroup(doctorLabel).compose(RxTransformers.bindLifecycle(PatientMyTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            onLabelCreated((String) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                            ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        // Ignores the response body and treats any response as success. The new
                        // group is put first in the list, and its name is added to selectedNames
                        // only if it was created checked.
                        public void onLabelCreated(String o) {
                            LoadingDialog.dismiss();
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            findViewById(R.id.flowlayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
                            labels.add(0, l);
                            if (l.isIscheck()) {
                                selectedNames.add(l.getLabelsName());
                            }
                            renderTags();
                            // Runs after the group is added, so it also shows the scroll view and
                            // create button, which the three lines above leave as they were.
                            updateEmptyState();
                        }
                    });

                }
            });
        }
    }

}
