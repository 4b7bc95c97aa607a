/*
 * Keeps an editable list of attachments for a follow-up plan, each a follow-up form or an
 * education article, shown in a RecyclerView with an empty-state view. The list either comes in
 * through the "extraList" intent extra or starts empty and opens a picker at once. Picked items
 * come back as EventBus events and are appended to the shared extraList, which the adapter wraps
 * directly. A long press deletes an item after confirmation. Leaving by the back key or the
 * top-bar back button posts the whole list on EventBus before finishing.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog2;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowupFormBody;
import eh.entity.mpi.TeamIdForForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访模板编辑附件的界面
 */
public class FindMoreAddFujianActivity extends SysFragmentActivity {

    RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private List<FollowPlan.ExtraEntity> extraList;
    BaseRecyclerViewAdapter<FollowPlan.ExtraEntity> adapter;
    private ImageView addNextView;
    CreateModelDialog2 createModelDialog;
    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * These public static, non-final values go straight into the assessment URL in openAssessWeb,
     * so changing one affects every instance and every later URL.
     */
    public static int appId = 2;
    public static int appType = 2;
    public static int shareType = 0;
    public static int sourceType = 1;
    public static int fillType = 2;
    private int hospitalId;
    private int depId;
    private String userId;
    private String patientName;
    private String doctorName;
    private int doctorId;
    /**
     * It stays empty here, so the URL always carries an empty phone parameter.
     */
    private String phone = "";
    private String webUrl = "";
    private StringBuffer urlBuilder = null;
    /**
     * 0 when the extra is absent. With no incoming list, 1 opens the form picker and 2 opens the
     * article picker right away.
     */
    private int formOrArticle;
    private boolean flag = false;
    /**
     * Opens the editor on an existing list with no formorarticle extra, so formOrArticle reads 0
     * and no picker is launched.
     */
    public static void startWithList(Context context, ArrayList<FollowPlan.ExtraEntity> extraList) {
        Intent intent = new Intent(context, FindMoreAddFujianActivity.class);
        intent.putExtra("extraList", extraList);
        context.startActivity(intent);
    }

    /**
     * Like startWithList, but formOrArticle picks which picker opens when the list is null.
     */
    public static void startWithListAndType(Context context, ArrayList<FollowPlan.ExtraEntity> extraList, int formOrArticle) {
        Intent intent = new Intent(context, FindMoreAddFujianActivity.class);
        intent.putExtra("extraList", extraList);
        intent.putExtra("formorarticle", formOrArticle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_followup_add_fujian);
        // This is the default docId for assessment URLs. A TeamIdForForm event can replace it.
        doctorId = AppSession.doctor.doctorId;
        // Sticky registration delivers any event of a handled type that was already posted as
        // sticky, such as a TeamIdForForm that sets doctorId.
        EventBus.getDefault().registerSticky(this);
        // This is null when the activity was started without the extra, and the branch below
        // handles that case.
        extraList = (List<FollowPlan.ExtraEntity>) getIntent().getSerializableExtra("extraList");
        formOrArticle = getIntent().getIntExtra("formorarticle",0);
        // Must run after extraList is read, because bindViews checks its size to set the add
        // button.
        bindViews();

        // With no list given, start empty and send the doctor straight to a picker. The choice
        // returns through onEventMainThread.
        if (extraList == null) {
            extraList = new ArrayList<>();
            setupList(extraList);
            if (formOrArticle == 1) {
                // Passes 0 here, while the add dialog passes 1 to the same picker.
                SelectFollowupFormActivity.start(mContext, 0);
            } else if (formOrArticle == 2) {
                // The logged-in doctor's profession code goes to the article selection route,
                // together with the "need" flag set to true.
                String professioncode = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                ARouter.getInstance().build("/article/selectarticle")
                        .withSerializable("professionCode",professioncode)
                        .withSerializable("bottomeType", BottomType.None)
                        .withSerializable("need",Boolean.valueOf(true))
                        .navigation(mContext);
            }
        } else {
            setupList(extraList);
            // Only this branch sets the add button from the incoming list. The empty branch keeps
            // what bindViews chose.
            updateAddButtonVisibility();
        }
    }

    /**
     * The adapter wraps the very list it is given. Every later add or remove on extraList,
     * followed by notifyDataSetChanged, shows up without rebuilding the adapter.
     */
    private void setupList(List<FollowPlan.ExtraEntity> shShenPlanExtras) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<FollowPlan.ExtraEntity>(shShenPlanExtras, R.layout.ngr_patient_item_followup_findmore) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, FollowPlan.ExtraEntity extraEntity) {
                holder.setText(R.id.tvTitle, extraEntity.title);
                // An item of any other type leaves the indicator and logo as the layout or the
                // recycled view had them.
                switch (extraEntity.mType) {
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
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FollowPlan.ExtraEntity>() {
            @Override
            public void onItemClick(View view, int position, FollowPlan.ExtraEntity extraEntity) {
                // A tap opens the item: an article loads its detail page, and a form opens its
                // assessment page on the web.
                switch (extraEntity.mType) {
                    case Article:
                        loadArticleDetail(extraEntity.id);
                        break;
                    case Form:
                        openAssessWeb(extraEntity.id);
                        break;
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<FollowPlan.ExtraEntity>() {
            @Override
            public void onLongClick(View view, int position, FollowPlan.ExtraEntity extraEntity) {
                // The adapter position is passed on, and the dialog later uses it to remove that
                // index from extraList.
                showDeleteDialog(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the article by id for the session doctor. On success it routes to the article detail
     * page with the response body as "articleentry". On failure it shows the server message and
     * code as a toast.
     */
    private void loadArticleDetail(String id) {
        GetArticleDetailRequest getArticleDetailRequest = new GetArticleDetailRequest();
        getArticleDetailRequest.setParam(id);
        getArticleDetailRequest.setDoctoID(AppSession.doctorId);
        RequestHelper.request(getArticleDetailRequest, new RequestHelper.ObjectSuccessCallback<GetArticleDetailResponse>() {
            @Override
            public void onSuccess(GetArticleDetailResponse aBoolean) {
                ARouter.getInstance().build("/article/articleDetaile")
                        .withSerializable("articleentry", aBoolean.body)
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(getActivity());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                ToastHolder.ToastUtil.show(s, i);
            }
        });
    }

    private void showDeleteDialog(final int position) {
        String cancle = getString(R.string.cancel);
        String sure = getString(R.string.sure);
        String title = getString(R.string.patient_confirm_delete);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(title);
        builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index was captured at the long press. It is removed from the same list the
                // adapter reads.
                extraList.remove(position);
                // Removing an item can bring the count below five, so the add button may show
                // again.
                updateAddButtonVisibility();
                if (extraList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // Posts the removed index as an Integer, so EventBus subscribers can drop the same
                // position from their own copy.
                EventBus.getDefault().post(position);
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Button colors are set in onShow because the dialog's buttons only exist once it
                // is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * A form picked in SelectFollowupFormActivity arrives here. Its assess id becomes the item id
     * as a string.
     */
    public void onEventMainThread(FollowupFormBody followupFormBody) {
        FollowPlan.ExtraEntity extraEntity = new FollowPlan.ExtraEntity();
        extraEntity.id = String.valueOf(followupFormBody.getAssessId());
        extraEntity.title = followupFormBody.getAssessName();
        extraEntity.mType = FollowModulePlan.ExtraType.Form;
        extraList.add(extraEntity);
        updateAddButtonVisibility();
        // The list holds at least one item after the add, so the else branch always runs here.
        if (extraList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An article picked on the selection route arrives here, and the same add-and-refresh steps as
     * for forms follow.
     */
    public void onEventMainThread(ArticleEntry articleEntry) {
        FollowPlan.ExtraEntity extraEntity = new FollowPlan.ExtraEntity();
        extraEntity.id = String.valueOf(articleEntry.id);
        extraEntity.title = articleEntry.title;
        extraEntity.mType = FollowModulePlan.ExtraType.Article;
        extraList.add(extraEntity);
        updateAddButtonVisibility();
        if (extraList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(String result) {
        // Closes only on this exact message, and only when at least one attachment exists. With an
        // empty list the screen stays open.
        if (result.equals("finishfujianactivity") && !CollectionUtils.isEmpty(extraList)) {
            finish();
        }
    }
    /**
     * A non-zero team doctorId overrides the docId used in assessment URLs. A null event or an id
     * of 0 resets it to the session doctor.
     */
    public void onEventMainThread(TeamIdForForm teamIdForForm) {
        if (teamIdForForm != null && teamIdForForm.doctorId != 0) {
            doctorId = teamIdForForm.doctorId;
        } else {
            doctorId = AppSession.doctor.doctorId;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed so the list is posted through exit() instead of the default
        // finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the back key and the top-bar back button end here, so the list is handed to
     * EventBus.getDefault().d on either path.
     */
    private void exit() {
        EventBus.getDefault().post(extraList);
        this.finish();
    }

    /**
     * The doctor, hospital and department come fresh from the session on each tap. The patient
     * fields are blank because no patient is involved here.
     */
    private void openAssessWeb(String assessId) {
        doctorName = AppSession.doctor.getName();
        AppSession.getInstance();
        hospitalId = AppSession.doctor.getOrgan();
        userId = "";
        patientName = "";
        // A missing department is sent as depId=0.
        if (AppSession.doctor.department == null) {
            depId = 0;
        } else {
            depId = AppSession.doctor.department;
        }
        // Only the patient and doctor names are passed through Uri.encode, and every other value
        // is appended as it is. For example, assessId "12" and depId 0 yield
        // "...&depId=0&assessId=12&shareType=0&conType=4...".
        urlBuilder = new StringBuffer(Config.backupHost).append("?appId=").append(appId).append("&appType=").append(appType)
                .append("&hospitalId=").append(hospitalId).append("&depId=").append(depId)
                .append("&assessId=").append(assessId).append("&shareType=").append(shareType)
                .append("&conType=").append(4).append("&userId=").append(userId)
                .append("&name=").append(Uri.encode(patientName)).append("&phone=").append(phone)
                .append("&docId=").append(doctorId).append("&docName=").append(Uri.encode(doctorName))
                .append("&fillType=").append(fillType).append("&conMethod=backToPre").append("&checking=true");
        GetDefaultAssessForPatient getDefaultAssessForPatient = new GetDefaultAssessForPatient();
        GetDefaultAssessForPatient.Entry entry = new GetDefaultAssessForPatient.Entry();

        getDefaultAssessForPatient.map = entry;

        // The server gets the built URL with the assess id and the session doctorId, and returns
        // the address to open. The URL's docId may instead be a team doctor set by TeamIdForForm.
        entry.url = urlBuilder.toString();
        entry.assessId = assessId;
        entry.doctorId = AppSession.doctorId;
        entry.mpiId = userId;
        RequestHelper.request(getDefaultAssessForPatient, new RequestHelper.ObjectSuccessCallback<String>() {
            @Override
            public void onSuccess(String aBoolean) {
                webUrl = aBoolean;
                // Opens the returned address in WebViewActivity with an empty title.
                WebViewActivity.start(FindMoreAddFujianActivity.this, webUrl, "");
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHolder.ToastUtil.show(msg,code);
            }
        });
    }

    /**
     * setClickableItems sends taps on the back layout and the add icon to onClick.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        addNextView = (ImageView) findView(R.id.iv_add_next);
        titleView = (TextView) findView(R.id.lblcenter);
        backLayout = (LinearLayout) findView(R.id.llback);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);
        titleView.setText("添加附件");
        setClickableItems(R.id.llback, R.id.iv_add_next);
        // When the activity starts without a list, extraList is still null here, so the add icon
        // starts visible.
        if (extraList != null && extraList.size() > 5) {
            addNextView.setVisibility(View.GONE);
        } else {
            addNextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the empty/list toggle on every return to this screen, for example after a picker
        // closes. It relies on extraList and the adapter from onCreate.
        if (extraList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateAddButtonVisibility() {
        // For example, 4 items keep the add icon and 5 items hide it.
        if (extraList != null && extraList.size() >= 5) {
            addNextView.setVisibility(View.GONE);
        } else {
            addNextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The two checks are independent ids, so at most one branch fires for a given view.
        if (viewId == R.id.llback) {
            exit();
        }
        if (viewId == R.id.iv_add_next) {
            showCreateDialog();
        }
    }

    /**
     * Shows a dialog with three actions. "Select" opens the form picker with 1, "create" opens the
     * article selection route, and cancel only dismisses.
     */
    private void showCreateDialog() {
        createModelDialog = new CreateModelDialog2(mContext, R.style.create_model_dialog, new CreateModelDialog2.FollowUpDialogClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.tv_select) {
                    createModelDialog.dismiss();
                    SelectFollowupFormActivity.start(getActivity(), 1);
                } else if (viewId == R.id.tv_create) {
                    String professioncode = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                    ARouter.getInstance().build("/article/selectarticle")
                            .withSerializable("professionCode",professioncode)
                            .withSerializable("bottomeType", BottomType.None)
                            .withSerializable("need",Boolean.valueOf(true))
                            .navigation(getActivity());
                    createModelDialog.dismiss();
                } else if (viewId == R.id.tv_cancel) {
                    createModelDialog.dismiss();
                }
            }
        });
        createModelDialog.show();
        Window window = createModelDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog spans the full display width and keeps its own height. It is anchored to the
        // bottom with a transparent background, so it sits like a bottom sheet.
        layoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = createModelDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparent);
        // The two item labels are set after show(). They read "follow-up form" and "patient
        // education article", matching the form and article actions above.
        createModelDialog.setItemTexts("随访表","患教文章");
    }

    @Override
    public Object getInstanceParam(Object jsonData) {
        TopbarFragment.TopbarParam param = null;
        if (jsonData.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_patient_followup_add_fujian));
        }
        return param;
    }

    /**
     * Pairs with EventBus.getDefault().registerSticky(this) in onCreate; keep the two calls on the same instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
