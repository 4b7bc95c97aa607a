/*
 * Lists the logged-in doctor's account records whose inout value is 2 in a RecyclerView. onCreate
 * builds the list, adapter and refresh wrapper around one ArrayList, then loadData sends a single
 * request for the doctor's account details. responseCallback parses the JSON reply, appends
 * matching records to that same list and notifies the adapter. Pull-to-refresh and load-more are
 * switched off, so loadData runs only from onCreate. updateEmptyState swaps the hint view between
 * empty and hidden, and showLoadError adds a toast before doing the same.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorAccountDetailAction;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindByDoctorIdAndInoutResponse;
import com.syteza.ngaridoctor.settings.data.RedrawDetailListAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccountDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RedrawDetailListActivity extends SysFragmentActivity {

    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private LinearLayoutManager layoutManager;
    private RedrawDetailListAdapter<DoctorAccountDetail> adapter;

    /**
     * Shared by reference with the adapter; records are only appended in place, never replaced, so
     * the adapter sees them once notifyDataSetChanged runs.
     */
    private List<DoctorAccountDetail> accountDetails;

    /**
     * Uses a plain intent with no extras, since the screen takes the doctor id from AppSession
     * rather than the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RedrawDetailListActivity.class));
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_redraw_detail_list, R.id.topbar_fragment, -1);
        // The list must exist before setupRecyclerView hands it to the adapter, and
        // setupRecyclerView must run before loadData, which uses refreshHandler's hint view.
        accountDetails = new ArrayList<>();
        setupRecyclerView(accountDetails);
        loadData(0, true);
    }

    @Override
    public void handle(View view, Object object) {
        if (view != null && view.getId() == R.id.left) {
            finish();
        }
    }

    private void setupRecyclerView(List<DoctorAccountDetail> accountDetails) {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // All three pull and load-more gestures are off, so the list holds whatever the single
        // response delivered.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadMoreEnabled(false);
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new RedrawDetailListAdapter<>(accountDetails, R.layout.ngr_settings_item_redraw_detail);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1, getResources().getColor(R.color.horizontalDivider)));
    }

    /**
     * The request carries the doctor id read from the session's login info, and its reply arrives
     * in responseCallback.
     */
    protected void loadData(final int index, boolean isFirstLoad) {
        DoctorAccountDetailAction accountAction = new DoctorAccountDetailAction(
                this, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId());
        accountAction.setSuccessListener(responseCallback);
        accountAction.execute();
        // The loading hint stays up until a response reaches updateEmptyState.
        if (isFirstLoad)
            refreshHandler.getHintView().showLoading();
    }

    /**
     * Built as a field initializer, so it exists before onCreate calls loadData and registers it
     * as the success listener.
     */
    private ActionCallbacks.RequestSuccessListener responseCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> o) {
            ObjectMapper objectMapper = Config.jsonMapper;

            // Every Jackson failure, whether malformed JSON or a body that does not map to
            // FindByDoctorIdAndInoutResponse, ends in showLoadError, the same as a reply without
            // code 200.
            try {
                // Success is a plain text search for the exact substring "code":200 without
                // spaces, so a reply with "code": 200 or with code 500 goes to showLoadError
                // unparsed.
                if ((o.result.indexOf("\"code\":200")) != -1) {
                    // This sets the date format on the shared Config.jsonMapper, so it also
                    // applies to later users of that mapper; response dates must use this
                    // year-month-day hour:minute:second form.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindByDoctorIdAndInoutResponse result = objectMapper.readValue(o.result, FindByDoctorIdAndInoutResponse.class);
                    List<DoctorAccountDetail> accountDetails1 = result.getBody();
                    // A null body counts as size 0, so nothing is appended, but updateEmptyState
                    // still runs and shows the empty hint.
                    int size = accountDetails1 == null ? 0 : accountDetails1.size();
                    if (size > 0) {
                        for (int i = 0; i < size; ++i) {
                            //Inout为2表示提现记录
                            if (accountDetails1.get(i).getInout() == 2)
                                accountDetails.add(accountDetails1.get(i));
                        }
                    }
                    // Only a non-null empty body reaches this; a null body skips it.
                    if (result.getBody() != null && result.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                } else {
                    showLoadError();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                showLoadError();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                showLoadError();
            } catch (IOException e) {
                e.printStackTrace();
                showLoadError();
            }
        }

    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Same top bar as the other settings screens, with only the title string differing; the class
     * match is exact.
     */
    @Override
    public Object getInstanceParam(Object instance) {
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParams = new TopbarFragment.TopbarParam();
            topbarParams.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParams.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParams.setText(getText(R.string.ngr_settings_revenue_tixianjilu).toString());
            return topbarParams;
        }
        return null;
    }

    /**
     * Called after each response, parsed or not. Besides choosing empty or content, it ends any refresh
     * or load-more indicator.
     */
    private void updateEmptyState() {
        if (accountDetails.size() == 0) {
            // Passing a null listener gives an empty hint with no click action attached.
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
    }

    /**
     * Shows the toast for Config.shortDelay, then lets updateEmptyState replace the loading hint
     * with either the empty hint or the rows already loaded.
     */
    private void showLoadError() {
        ToastUtil.show(this, R.string.ngr_settings_general_error, Config.shortDelay);
        updateEmptyState();
    }
}
