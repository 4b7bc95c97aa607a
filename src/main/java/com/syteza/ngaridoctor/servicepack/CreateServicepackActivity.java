/*
 * Lists the logged-in doctor's service packs in a paged, pull-to-refresh list and opens a pack's
 * detail screen when a row is tapped. onCreate sets up the top bar help icon, the views and the
 * adapter, shows a loading dialog and fetches the first page. Refresh clears the shared
 * servicepacks list and resets pageOffset to zero before fetching again, while load-more fetches
 * from the current offset. Each successful response is appended to servicepacks and advances
 * pageOffset, and onDataLoaded then closes the indicators and decides whether load-more stays on.
 * The title, the help icon and both phone-number views lead either to the introduction page or to
 * a call confirmation dialog.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.NestGrideView;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.MoneyUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class CreateServicepackActivity extends SysFragmentActivity {

    /**
     * Wraps the pull-to-refresh frame and supplies the recycler view and empty view; it also
     * switches load-more on and off.
     */
    private RefreshHandler refreshHandler;
    /**
     * Sent to the server as the page size and used by onDataLoaded as the full-page threshold, so
     * a page of fewer than 15 packs turns load-more off.
     */
    private int pageSize = 15;
    private RecyclerView recyclerView;
    private LinearLayout hintLayout;
    /**
     * The adapter is built on this same list instance, so it is changed in place (addAll, clear)
     * and never replaced.
     */
    private ArrayList<Servicepack> servicepacks;
    /**
     * Offset for the next request: 0, then 15, 30 and so on after each successful page, and back
     * to 0 on refresh. It is not advanced on error, so the next attempt asks for the same page.
     */
    private int pageOffset;
    private BaseRecyclerViewAdapter<Servicepack> adapter;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, CreateServicepackActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is given the top bar fragment id, and addHelpIcon, which runs next, adds
        // its icon to that fragment's container.
        super.onCreate(savedInstanceState, AppResources.LayoutRes.ngr_appoint_activity_create_servicepack, AppResources.IdRes2.topbar_fragment, -1);
        addHelpIcon();
        initViews();
        // Must follow initViews, which creates servicepacks and takes recyclerView from
        // refreshHandler; the adapter is bound to that list and attached to that view.
        initAdapter();
        // Dismissed in onDataLoaded, which runs on both success and error.
        LoadingDialog.show(getActivity());
        loadData();
    }

    @Override
    public void handle(View view, Object value) {

        if (view != null) {
            int viewId = view.getId();
            if (viewId == AppResources.IdRes2.left) {
                super.finish();
            } else if (viewId == AppResources.IdRes2.imageView2) {

            } else if (viewId == AppResources.IdRes2.title) {
                showIntroduce();
            }
        }
    }

    private void showIntroduce() {
        // Opens the introduction web page with a fixed title and no MainIndex.
        ServicepackIntroduceActivity.start(getActivity(), "https://docs.clinic.example/upload/5d2ec3c96f67e75a80c3955a", "服务包功能介绍", null);
    }

    private void initViews() {
        // Shown in place of the refresh handler's empty view when a load leaves the list with no
        // packs.
        hintLayout = findViewById(AppResources.IdRes2.ll_hint);
        TextView tvCall = hintLayout.findViewById(AppResources.IdRes2.tv_call);
        tvCall.setText(Config.servicePhone);

        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
        servicepacks = new ArrayList<>();
        refreshHandler = new RefreshHandler((PtrFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame), RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Clears the rows and notifies first so stale rows vanish, then resets the offset so the
        // request fetches the first page again.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                servicepacks.clear();
                adapter.notifyDataSetChanged();
                pageOffset = 0;
                loadData();
            }
        });
        // Appends the next page at the current pageOffset without clearing what is already shown.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    private void initAdapter() {
        // bindDataToView fills each row from its Servicepack and returns null. discountPrice must
        // be non-null, since doubleValue is called on it.
        adapter = new BaseRecyclerViewAdapter<Servicepack>(servicepacks, AppResources.LayoutRes.ngr_appoint_item_create_servicepack) {

            @Override
            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, Servicepack servicepack) {
                TextView tvPrice = vh.findViewById(AppResources.IdRes2.tv_servicepack_price);
                TextView tvServicepackName = vh.findViewById(AppResources.IdRes2.tv_servicepack_name);
                TextView tvPurshNum = vh.findViewById(AppResources.IdRes2.tv_purshperson_num);
                TextView tvSoldStatus = vh.findViewById(AppResources.IdRes2.tv_sold_status);

                NestGrideView gridView = vh.findViewById(AppResources.IdRes2.gv);
                TextView tvCreateTime = vh.findViewById(AppResources.IdRes2.tv_createtime);
                TextView tvIsTeam = vh.findViewById(AppResources.IdRes2.tv_isteam);
                tvPrice.setText("￥" + MoneyUtils.format(servicepack.discountPrice.doubleValue()));
                tvServicepackName.setText(servicepack.servicepackName);
                tvPurshNum.setText(servicepack.purchaseNum + "人已购买");
                tvSoldStatus.setText(servicepack.servicepackStatusText);
                tvCreateTime.setText("创建日期: " + DateUtils.format(servicepack.createTime, "yyyy-MM-dd"));

                // The team label is shown only for team packs and hidden otherwise, so a reused
                // row never keeps a stale label.
                if (servicepack.teams) {
                    tvIsTeam.setVisibility(View.VISIBLE);
                } else {
                    tvIsTeam.setVisibility(View.GONE);
                }
                // A new grid adapter is made on every bind, with one cell per entry in
                // serviceContentDoctorDTOs.
                gridView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return servicepack.serviceContentDoctorDTOs.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each cell is inflated fresh and convertView is not reused.
                        View view = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_appoint_item_servicepack_list_item, null);

                        TextView tvALiasName = view.findViewById(AppResources.IdRes2.tv_servicepack_name);
                        ServiceContentPatient serviceContentPatient = servicepack.serviceContentDoctorDTOs.get(position);
                        String times;
                        // A serviceNumber of -1 is shown as unlimited ("不限次"); any other value is
                        // shown as a count, for example 3 gives "3次". The cell shows the truncated
                        // alias, an asterisk and the count in blue.
                        if (serviceContentPatient.serviceNumber == -1) {
                            times = "不限次";
                        } else {
                            times = serviceContentPatient.serviceNumber + "次";
                        }
                        tvALiasName.setText(Html.fromHtml(ServicepackHelper.truncateAlias(serviceContentPatient.alias) + "* <font color=\"#476df7\">" + times + "</font>"));
                        return view;
                    }
                });
                return null;
            }
        };


        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Servicepack>() {
            @Override
            public void onItemClick(View view, int position, Servicepack servicepack) {
                // Opens the detail screen for the tapped pack by its servicepackId.
                ServicepcakDetailActivity.start(getActivity(),servicepack.servicepackId);
            }
        });

        // Header row carrying the support phone number, added to the adapter before the adapter is
        // attached to the recycler view.
        View header = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_appoint_item_create_servicepack_header, null);
        TextView tvCall = header.findViewById(AppResources.IdRes2.tv_phone_number);
        tvCall.setText(Config.servicePhone);
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });

        adapter.addHeader(header);
        recyclerView.setAdapter(adapter);
    }

    private void showCallDialog() {
        // The dialog cannot be cancelled by tapping outside it, so it closes only through its call
        // or cancel button; the call button dials Config.servicePhone.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(Config.servicePhone);
        builder.setCancelable(false).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppUtils.callPhone(getActivity(), Config.servicePhone);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(AppResources.Strings.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();

    }

    /**
     * Requests pageSize packs for AppSession.doctor from pageOffset. The subscription is bound to
     * the activity lifecycle until DESTROY, so callbacks stop once the screen is destroyed.
     */
    private void loadData() {
        DoctorRpcApi doctorRpcApi = HttpClient.getInstance().create(DoctorRpcApi.class);
        doctorRpcApi.findDoctorServicePacks(AppSession.doctor.doctorId, pageOffset, pageSize).compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object value) {
                // The response is cast unchecked to a list of Servicepack.
                handleLoaded((ArrayList<Servicepack>) value);
            }

            private void handleLoaded(ArrayList<Servicepack> servicepackSurvey) {

                // Appends first, then moves the offset on: after a first full page of 15, the next
                // request starts at 15.
                servicepacks.addAll(servicepackSurvey);
                pageOffset += pageSize;
                onDataLoaded(servicepackSurvey);
                adapter.notifyDataSetChanged();
                // An empty list after a load shows the hint layout and hides the empty view; a
                // non-empty list does the reverse.
                if (!CollectionUtils.isNotEmpty(servicepacks)) {
                    refreshHandler.getEmptyView().setVisibility(View.GONE);
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                    refreshHandler.getEmptyView().setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onError(Throwable e) {
                // Passing null closes the indicators and turns load-more off; pageOffset stays
                // where it was.
                onDataLoaded(null);
            }
        });
    }


    /**
     * Closes the loading dialog and both the refresh and load-more indicators. Example: a page of
     * 15 keeps load-more on, while a page of 7, an empty page or null turns it off.
     */
    private void onDataLoaded(ArrayList datas) {

        LoadingDialog.dismiss();
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        // a full page means more data may follow
        if (!CollectionUtils.isNotEmpty(datas) || datas.size() < pageSize) {
            refreshHandler.setLoadMoreEnabled(false);
        } else {
            refreshHandler.setLoadMoreEnabled(true);
        }
    }

    @Override
    public Object getInstanceParam(Object type) {
        TopbarFragment.TopbarParam param = null;
        if (type.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(AppResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(AppResources.DrawableRes2.ngr_entrysource_back_white);
            param.setText("创建服务包");
        }
        return param;
    }

    /**
     * Adds a question-mark icon 5dp to the right of the title, vertically centred, and tapping it
     * opens the introduction page. The cast needs the top bar container to be a RelativeLayout for
     * the RIGHT_OF rule to apply.
     */
    private void addHelpIcon() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(AppResources.DrawableRes2.ngr_entrysource_question_white);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
        // -1 is the value of RelativeLayout.TRUE, which switches this rule on.
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes2.title);
        imageView.setLayoutParams(lp);
        ((RelativeLayout) ((TopbarFragment) mFragmentTopBar).container).addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroduce();
            }
        });
    }

}
