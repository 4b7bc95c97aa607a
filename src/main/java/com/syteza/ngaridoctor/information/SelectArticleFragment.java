/*
 * Lists patient-education articles filtered by the doctor's profession. The list carries a header
 * and a profession bar, and a copy of that bar floats below the action bar once the list bar
 * scrolls away. On creation it builds the adapter and headers, wires the action bar and fetches
 * the doctor record; the first page loads once the profession is known. A chosen profession
 * arrives as a DicItem event and reloads the list. In select mode a confirmed article is posted as
 * an ArticleEntry event, which this fragment also receives and finishes on. createRequest reads
 * professionCode, tagId and diseaseId on every page load.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.request.GetDoctorByUID;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class SelectArticleFragment extends SysListFragment<ArticleEntry> {

    /**
     * Created once in initAdapter and returned unchanged by createAdapter.
     */
    ArticleAdapter articleAdapter;

    // ------------------------ 顶部FrameLayout header部分 ------------------
    View headerView;
    /**
     * The list header bar and the floating bar are inflated from the same layout;
     * setProfessionText keeps their texts equal.
     */
    View professionHeaderView;
    View floatingProfessionView;
    TextView professionTextInHeader;
    TextView professionTextFloating;

    ShareToPatientsEvent shareEvent;
    BottomType bottomType;

    private boolean selectMode = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: it inflates the headers and the floating bar that the scroll listener,
        // setProfessionText and bindHintView use.
        initAdapter();
        setupTitleBar();
        shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
        selectMode = getActivity().getIntent().getBooleanExtra("need", false);
        recyclerView.setAdapter(articleAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 列表中的专业栏滚出屏幕后显示悬浮专业栏
                if (professionHeaderView.getY() < 0) {
                    // Visibility is set only when it differs from the wanted state, so most scroll
                    // callbacks change nothing.
                    if (floatingProfessionView.getVisibility() == View.GONE) {
                        floatingProfessionView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (floatingProfessionView.getVisibility() == View.VISIBLE) {
                        floatingProfessionView.setVisibility(View.GONE);
                    }
                }
            }
        });


        // The search action passes this screen's bottomType, shareEvent and selectMode on to the
        // search screen.
        ActionbarFrameLayout.ActionItem item = new ActionbarFrameLayout.ActionItem(R.drawable.ngr_article_ic_actionbar_search) {
            @Override
            public void performAction(View view) {
                SearchArticleActivity.start(getActivity(), bottomType, shareEvent, selectMode);
            }
        };

        mRootHintView.getActionBar().addAction(item);
        mRootHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode, back also posts a String event before closing, so any String
                // subscriber on the default bus is notified.
                if (selectMode) {
                    EventBus.getDefault().post("finishfujianactivity");
                }
                finish();
            }
        });
        mRootHintView.getActionBar().setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                // Tapping the action bar scrolls the list back to the top.
                recyclerView.smoothScrollToPosition(0);
            }
        });


        // Fetches the logged-in doctor by the session's doctorId. On success the profession code
        // and text are set, which also clears tag and disease filters, and then the first page
        // loads. On failure only a toast is shown and no page is requested.
        GetDoctorByUID uidRequest = new GetDoctorByUID();
        uidRequest.doctorId = AppSession.doctorId;
        RequestHelper.request(uidRequest, new RequestHelper.ObjectSuccessCallback<Doctor>() {
            public void handleDoctor(Doctor result) {
                setProfessionCode(result.profession);
                setProfessionText(result.professionText);
                refreshList();
            }

            @Override
            public void onSuccess(Doctor doctor) {
                handleDoctor(doctor);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorcode, String message) {
                Toast.makeText(AppBootstrap.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        // Read after all listeners are set up; the listeners read the field when clicked, so they
        // see this value.
        bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomeType");
    }

    private void setupTitleBar() {
        // Unless AppKey.isZlys() holds, the title gets a trailing icon and wraps its width so the
        // icon sits next to the text. A tap on the title always opens the service introduction web
        // page.
        TextView content = (TextView) mRootHintView.getActionBar().getTitleView();
        if (!AppKey.isZlys()) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ngr_entrysource_question_white, 0);
            content.setCompoundDrawablePadding(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_10));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            content.setLayoutParams(params);
        }
        mRootHintView.getActionBar().getTitleView().setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                FunctionWebActivity.launch(getActivity(), "https://docs.example/upload/6326161", "患教中心服务功能介绍", MainIndex.INDEX_ELECTRONIC);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered on detach, so the onEventMainThread handlers
        // receive events only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resetting the offset first makes loadNextPage fetch the first page again.
     */
    public void refreshList() {
        resetPageOffset();
        loadNextPage();
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    private void initHeaderViews() {
        // The header views are inflated against recyclerView, while the floating bar uses
        // mRootHintView as parent, so its params are FrameLayout.LayoutParams, which the cast
        // below relies on.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_header_select_article, recyclerView, false);
        professionHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_view_changprofesiion, recyclerView, false);
        floatingProfessionView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_view_changprofesiion, mRootHintView, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingProfessionView.getLayoutParams();
        params.gravity = Gravity.TOP;
        // A top margin equal to the action bar height pins the floating bar just under the action
        // bar.
        params.topMargin = mRootHintView.getActionBarHeight();
        mRootHintView.addView(floatingProfessionView);
        professionTextInHeader = (TextView) professionHeaderView.findViewById(R.id.tv_profersion);
        professionTextFloating = (TextView) floatingProfessionView.findViewById(R.id.tv_profersion);

        // The profession text is first taken from the stored login info, so the bars show a value
        // before the doctor request returns.
        String text = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().professionText;
        setProfessionText(text);

        // The views are passed to setClickableItems; onClick below then branches on the clicked
        // view's id.
        setClickableItems(new View[]{professionHeaderView, floatingProfessionView,
                headerView});
    }

    /**
     * Handles the profession picked in the chooser. The shown text joins parent and child, e.g.
     * parentText "A" and text "B" give "A--B". setProfessionCode clears the tag and disease
     * filters, and the first page is then reloaded.
     */
    public void onEventMainThread(DicItem item) {
        setProfessionText(item.parentText + "--" + item.text);
        setProfessionCode(item.getKey());
        resetPageOffset();
        loadNextPage();
    }

    /**
     * ArticleEntry is what confirmArticle posts, so once an article is confirmed, here or on a
     * screen opened from here, this fragment closes too.
     */
    public void onEventMainThread(ArticleEntry entry) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_changeProfession) {// 跳转到专业列表
            // Opens the profession chooser through ARouter with integer 0; the choice comes back
            // as a DicItem event (see onEventMainThread).
            ARouter.getInstance().build("/select/profession").withInt("KEY_DATA_INTEGER", 0).navigation(getActivity());
        } else if (id == R.id.view_collect) {
            CollectionArticleActivity.start(getActivity(), bottomType, shareEvent, selectMode);
        }
    }

    public void setProfessionText(String text) {
        professionTextInHeader.setText(text);
        professionTextFloating.setText(text);
    }

    public String professionCode;

    /**
     * A new profession clears tagId and diseaseId, so stale filters are not combined with it in
     * createRequest.
     */
    public void setProfessionCode(String s) {
        professionCode = s;
        tagId = null;
        diseaseId = null;
    }

    public String tagId;
    public String diseaseId;

    @Override
    protected BaseRequest createRequest(int pageStart) {
        // Category id is fixed at 9; tag and disease filters are added only when non-empty, so
        // null and "" both mean no filter.
        GetArticleListRequest request = new GetArticleListRequest();
        request.setPageStart(pageStart);
        request.setOrganid(AppSession.getInstance().doctor.getOrgan());
        request.setCatId(9);
        request.setProfessionCode(professionCode);
        if (!TextUtils.isEmpty(tagId)) {
            request.setTagId(tagId);
        }
        if (!TextUtils.isEmpty(diseaseId)) {
            request.setDiseaseid(diseaseId);
        }
        return request;
    }

    @Override
    public List<ArticleEntry> parseList2(Object response) {
        return ((GetArticleListResponse) response).body;
    }

    private void initAdapter() {
        articleAdapter = new ArticleAdapter(new ArrayList<ArticleEntry>(), false, true);
        initHeaderViews();
        articleAdapter.addHeader(headerView);
        articleAdapter.addHeader(professionHeaderView);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                ArticleEntry article = (ArticleEntry) item;
                if (selectMode) {
                    confirmArticle(article);
                } else {
                    openArticleDetail(article);
                }
            }
        });
        articleAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, final int position, Object item) {
            }
        });
    }

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> list) {
        // Always returns the adapter built in initAdapter and ignores the list argument.
        return articleAdapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout mRootHintView) {
        // Retry is disabled, and the profession bar serves as the custom empty view.
        mRootHintView.setRetryListener((View.OnClickListener) null);
        mRootHintView.setCustomEmptyView(professionHeaderView);
    }

    private void openArticleDetail(ArticleEntry entry) {
        ArticleDetailWebViewActivity.start(getActivity(), entry, bottomType, shareEvent);
    }

    /**
     * Same confirmation flow as on the search screen: confirm posts the entry on the default
     * EventBus, dismisses and finishes; cancel only dismisses.
     */
    private void confirmArticle(final ArticleEntry entry) {
        String leftStr = getString(R.string.cancel);
        String rightStr = getString(R.string.sure);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage("确认选中这篇文章么？");
        builder.setTitle("文章选中确认");
        builder.setNegativeButton(leftStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(entry);
                dialogInterface.dismiss();
                finish();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    public String getTitle() {
        // Title shown in the action bar; setupTitleBar makes it open the introduction page.
        return "患教文章";
    }
}
