/*
 * Lists the user's doctor groups passed in the launching Intent and opens a group's detail screen
 * when one is tapped. start puts the list in the Intent as a Serializable extra under "groups",
 * and onCreate reads it back, showing an empty hint for an empty list or otherwise building a
 * GroupListAdapter with refresh, load-more and auto-load turned off. Each onResume runs
 * LoginUserInfoAction for the session doctor and, on success, parses the JSON reply and stores its
 * groups in the groups field. A tap shows a loading dialog, fetches the group's doctor by id, then
 * starts GroupDetailNewActivity with that group.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LoginUserInfoAction;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.data.GroupListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    private List<GetLoginUserInfoResponse.Groups> groups=new ArrayList<>();

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList; the "groups" key must match the one onCreate reads.
     */
    public static void start(Context context, List groups) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("groups", (Serializable) groups);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_group_list);
        mHintView.getActionBar().setTitle("我的团队");
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoLoadEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        // size() is called directly on the extra, so the activity must be started with the
        // "groups" extra set, as start does.
        groups =(List<GetLoginUserInfoResponse.Groups>) getIntent().getSerializableExtra("groups");
        if (groups.size() == 0) {
            refreshHandler.getHintView().showEmpty(R.drawable.ic_main_empty_qs, "您还没有医生团队", null);
        }
        else{
            // A final local is needed for the anonymous listener to capture the list.
            final List<GetLoginUserInfoResponse.Groups> shownGroups = groups;
            adapter=new GroupListAdapter(shownGroups,R.layout.item_group,this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object obj) {
                    // The item is looked up by position in the list the adapter was built with.
                    openGroupDetail(shownGroups.get(position));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one right after onCreate.
        requestGroups();
        super.onResume();
    }

    private void requestGroups(){
        // AppSession.doctorId is parsed as an int, so a non-numeric id throws
        // NumberFormatException here.
        LoginUserInfoAction loginUserInfo = new LoginUserInfoAction(getActivity(), Integer.parseInt(AppSession.doctorId));
        loginUserInfo.setSuccessListener(successCallback);
        loginUserInfo.setFailCallback(failCallback);
        loginUserInfo.execute();
    }

    private ActionCallbacks.FailCallback failCallback=new ActionCallbacks.FailCallback(){
        @Override
        public void processFail(int resultCode, String hint) {

        }
    };
    private ActionCallbacks.RequestSuccessListener successCallback=new ActionCallbacks.RequestSuccessListener(){
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            LogUtils.e(responseInfo.result + "result111");
            try {
                GetLoginUserInfoResponse response = mapper.readValue(responseInfo.result, GetLoginUserInfoResponse.class);
                // A null body, or an IOException while parsing, leaves the groups field unchanged.
                if (response.getBody() == null) {
                    return;
                }
                groups=response.getBody().getGroups();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    public void openGroupDetail(final GetLoginUserInfoResponse.Groups group){
        // The dialog is dismissed in both onDoctorLoaded and onError, so it closes whether the
        // request succeeds or fails.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(MainHttpService.class).getByDoctorIdInUnLogin(group.getDoctorGroup().getDoctorId())
                .compose(RxTransformers.<Doctor>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // The observer is raw, so onNext receives Object and casts it to the expected
                // Doctor.
                onDoctorLoaded((Doctor) o);
            }

            public void onDoctorLoaded(@NonNull Doctor doctor) {
                LoadingDialog.dismiss();
                // The detail screen starts only after the doctor request succeeds, with the tapped
                // group as its argument.
                GroupDetailNewActivity.start(GroupListActivity.this.getActivity(), group);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
    }
}
