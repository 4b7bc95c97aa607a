/*
 * Lists the logged-in doctor's service pack orders in a pull-to-refresh RecyclerView with paging.
 * A refresh clears the shared orders list and resets offset to 0. loadOrders then requests
 * pageSize orders starting at offset and appends them, and updateLoadState turns on load-more only
 * when a full page came back. A separate request decides whether a header linking to the audit
 * list is added. Tapping a row opens the order detail by its id, and the action bar button opens
 * service pack creation.
 */
package com.syteza.ngaridoctor.servicepack;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.Servicepack;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

@Route(path = "/servicepack/orderlist")
public class ServicepackOrderListActivity extends SysFragmentActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_order_list);
        // If the doctor is not logged in, the layout is set but no title, action, list or request
        // is set up. All the requests below read AppSession.doctor.
        if (!AppSession.getInstance().checkLogin(this)){
            return;
        }
        mHintView.getActionBar().setTitle("服务包订单");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("创建服务包"){
            @Override
            public void performAction( View view ){
                CreateServicepackActivity.start(getActivity());
            }

        });
        // setupRefresh creates orders, which setupAdapter then hands to the adapter.
        // addAuditHeader needs orderAdapter, so checkAuditHeader runs after setupAdapter.
        setupRefresh();
        setupAdapter();
        checkAuditHeader();
        // This dialog is dismissed in updateLoadState, which runs after every page request,
        // whether it succeeds or fails.
        LoadingDialog.show(getActivity());
    }

    // adds the audit list entry when the doctor may see it
    private void checkAuditHeader(){
        // The server's Boolean decides whether the audit header is added. Errors are ignored, so
        // the header is simply left out.
        HttpClient.getInstance().create(DoctorRpcApi.class).canShowWriteOffListDoctor(AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){
                    @Override
                    public void onNext( Object data ){
                        handleAuditHeader((Boolean) data);
                    }

                    @Override
                    public void onError( Throwable throwable ){

                    }

                    public void handleAuditHeader( Boolean canShow ){
                        if (canShow){
                            addAuditHeader();
                        }
                    }

                });
    }

    private void loadOrders(){
        // Fetches one page for the doctor, starting at offset and holding up to pageSize orders.
        // The request is bound to the activity lifecycle until DESTROY.
        HttpClient.getInstance().create(DoctorRpcApi.class).doctorPackOrderList(AppSession.doctor.doctorId.intValue(), offset, pageSize)
                .compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){
                    @Override
                    public void onNext( Object data ){
                        handleOrders((ArrayList<Servicepack>) data);
                    }

                    public void handleOrders( ArrayList<Servicepack> orders ){
                        // The offset moves ahead by a full page whatever size the page has. For
                        // example, 0 becomes 15 after the first page, so the next load-more asks
                        // from 15.
                        offset += pageSize;
                        updateLoadState(orders);
                        orderAdapter.notifyDataSetChanged();
                        ServicepackOrderListActivity.this.orders.addAll(orders);
                        // The empty hint depends on the whole accumulated list, not on the last
                        // page. An empty later page still keeps the hint hidden.
                        if (!CollectionUtils.isNotEmpty(ServicepackOrderListActivity.this.orders)){
                            refreshHandler.getHintView().showEmpty(AppResources.DrawableRes2.ngr_appoint_empty_hint, "没有服务包订单", null);
                        }else {
                            refreshHandler.getHintView().hide();
                        }
                    }

                    @Override
                    public void onError( Throwable throwable ){
                        // On failure the list is kept as it is, load-more is turned off, and both
                        // spinners are stopped.
                        updateLoadState(null);
                    }

                });


    }

    // a full page means more orders may follow
    private void updateLoadState( ArrayList orders ){
        LoadingDialog.dismiss();
        if (CollectionUtils.isNotEmpty(orders) && orders.size() >= pageSize){
            refreshHandler.setLoadMoreEnabled(true);
        }else {
            refreshHandler.setLoadMoreEnabled(false);
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    private void setupRefresh(){
        orders = new ArrayList<>();
        refreshHandler = new RefreshHandler((PtrFrameLayout) findViewById(AppResources.IdRes2.rotate_header_list_view_frame),
                RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A pull-to-refresh throws away every loaded page and starts again from offset 0.
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener(){
            @Override
            public void onRefresh(){
                orders.clear();
                orderAdapter.notifyDataSetChanged();
                offset = 0;
                loadOrders();
            }
        });
        // Load-more continues from the offset left by the last successful page.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener(){
            @Override
            public void onLoadMore(){
                loadOrders();
            }
        });
        // Starts the first load through the refresh listener, so offset and the list begin in the
        // reset state.
        refreshHandler.autoRefresh(true);
    }

    /**
     * Inflates the header with no parent and adds it to the adapter. Its link opens the audit
     * list.
     */
    private void addAuditHeader(){
        View headerView = getLayoutInflater().inflate(
                AppResources.LayoutRes.ngr_appoint_item_servicepack_order_aduit_header, null);
        headerView.findViewById(AppResources.IdRes2.tv_goto_servicepack_audit_list).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                ServicepackOrderAuditListActivity.start(getActivity());
            }
        });
        orderAdapter.addHeader(headerView);
    }

    private void setupAdapter(){
        orderAdapter = new BaseRecyclerViewAdapter<Servicepack>(orders, AppResources.LayoutRes.ngr_appoint_item_servicepack_order){
            @Override
            public ArrayList bindDataToView( VH holder, int position, Servicepack item ){
                return bindServicepack(holder, position, item);
            }

            // The team label is shown only when the order's teams flag is set. The status colour
            // follows the same rule as the detail screen: yellow for status 1, grey for everything
            // else.
            public ArrayList<Integer> bindServicepack( BaseRecyclerViewAdapter.VH holder, int position, Servicepack order ){
                TextView infoView = (TextView) holder.findView(AppResources.IdRes2.tv_patient_info);
                TextView statusView = (TextView) holder.findView(AppResources.IdRes2.tv_status);
                TextView noteView = (TextView) holder.findView(AppResources.IdRes2.tv_servicepack_note);
                TextView timeView = (TextView) holder.findView(AppResources.IdRes2.tv_order_time);
                TextView teamView = (TextView) holder.findView(AppResources.IdRes2.tv_team);
                String name = order.patientDTO.getPatientName();
                String sex = order.patientDTO.patientSexText;
                String birthday = PatientAvatarLoader.formatBirthday(order.patientDTO);
                String sexAndAge = sex + "  " + birthday + "岁";
                // Only the date part of startTime is shown as the purchase date.
                String orderTimeText = "购买日期: " + DateUtils.format(order.startTime, "yyyy-MM-dd");
                if (order.teams){
                    teamView.setVisibility(View.VISIBLE);
                }else {
                    teamView.setVisibility(View.GONE);
                }
                infoView.setText(name + "  " + sexAndAge);
                if (order.orderStatus.intValue() == 1){
                    statusView.setTextColor(getResources().getColor(AppResources.Colors.textColorYellow));
                }else {
                    statusView.setTextColor(Color.parseColor("#C2C2C2"));
                }
                statusView.setText(order.orderStatusText);
                noteView.setText(order.servicepackName);
                timeView.setText(orderTimeText);
                return null;
            }

        };
        orderAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick( View v, int position, Object data ){
                openOrderDetail(v, position, (Servicepack) data);
            }

            public void openOrderDetail( View v, int position, Servicepack order ){
                // Only the order id is passed on, and the detail screen fetches the full order
                // itself.
                ServicepackOrderDetailActivity.start(getActivity(), order.orderId);
            }

        });
        recyclerView.setAdapter(orderAdapter);
    }

    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;

    private BaseRecyclerViewAdapter<Servicepack> orderAdapter;
    private ArrayList<Servicepack> orders;
    // paging offset of the next request
    private int offset = 0;
    private int pageSize = 15;

}
