/*
 * Moves team members between the administrator list (leader value 2) and the ordinary list (value
 * 0), one member at a time. onCreate splits the passed member list by leader value and builds
 * leaderFlags, a map from every member's doctor id to its current value. A GroupSelection posted
 * on the greenrobot EventBus updates one entry of that map and submits the whole map. On success
 * the member moves between the lists; on failure its entry is reset. selectedItem is the only link
 * between a selection and its response, so each response is applied to the most recent selection.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.data.GroupMannagesettingdapter;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMannageSettingActivity extends SysFragmentActivity {


    /**
     * Team doctor id in string form, sent as the first argument of manageDoctorGroups.
     */
    private String doctorId;


    private GroupMannagesettingdapter<GetLoginUserInfoResponse.Groups> leaderAdapter;
    private RecyclerView leaderRecycler;
    private ArrayList<Groups> allGroups;
    private ArrayList<Groups> memberList = new ArrayList<>();
    private List<Groups> leaderList = new ArrayList<>();
    private List<Groups> normalList = new ArrayList<>();
    private RecyclerView normalRecycler;
    private GroupMannagesettingdapter normalAdapter;
    /**
     * Doctor id string to leader value for every member, including members whose value is neither
     * 0 nor 2 and who appear in neither list; this full map is what the server receives.
     */
    HashMap<String,Integer> leaderFlags = new HashMap<>();
    /**
     * 普通成员和组长操作时的前端缓存，网络完成时，同步前端，点击item
     */
    public static class GroupSelection{
        public Groups group;
        /**
         * True requests value 2 and false requests 0; onError in submitManage restores the
         * opposite value.
         */
        public boolean isLeader = false;

        public GroupSelection(Groups group,boolean isLeader){
            this.group = group;
            this.isLeader = isLeader;
        }
    }
    private GroupSelection selectedItem;


    /**
     * groups may contain entries without a member doctor, such as the grid tiles, which onCreate
     * skips.
     */
    public static void start(Context context,ArrayList<GetLoginUserInfoResponse.Groups> groups,String doctorId){
        Intent intent = new Intent(context, GroupMannageSettingActivity.class);
        intent.putExtra("bodyGroups", groups);
        intent.putExtra("doctorId",doctorId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_groupmannagersetting);
        mHintView.getActionBar().setTitle("设置管理员");

        // Registered before the lists are built so GroupSelection events are received;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        leaderRecycler = (RecyclerView) findViewById(R.id.recycleview_mannage);
        leaderRecycler.setItemAnimator(new DefaultItemAnimator());
        leaderRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        normalRecycler = (RecyclerView) findViewById(R.id.recycleview_normal);
        normalRecycler.setItemAnimator(new DefaultItemAnimator());
        normalRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        doctorId = getIntent().getStringExtra("doctorId");
        allGroups = (ArrayList<Groups>) getIntent().getSerializableExtra("bodyGroups");
        // Example: values 1, 2 and 0 for doctors 101, 102 and 103 put 102 in leaderList and 103 in
        // normalList, while all three go into leaderFlags.
        for(int i=0;i<allGroups.size();i++){
            Groups group = allGroups.get(i);
            if(group.getMemberDoctor()!=null){
                leaderFlags.put(""+group.getMemberDoctor().doctorId,group.getDoctorGroup().getLeader());
                if(group.getDoctorGroup().getLeader()==2){
                    leaderList.add(group);
                }
                if(group.getDoctorGroup().getLeader()==0){
                    normalList.add(group);
                }
            }
        }

        leaderAdapter = new GroupMannagesettingdapter(leaderList,R.layout.item_groupmannagersetting,true);
        leaderRecycler.setAdapter(leaderAdapter);
        leaderAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Groups>() {
            @Override
            public void onItemClick(View view, int position, Groups data) {
                selectItem(view,position,data);
            }

            public void selectItem(View view,int position,Groups data){

            }
        });

        normalAdapter = new GroupMannagesettingdapter(normalList,R.layout.item_groupmannagersetting,false);
        normalRecycler.setAdapter(normalAdapter);
        normalAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Groups>() {
            @Override
            public void onItemClick(View view, int position, Groups data) {
                selectItem(view,position,data);
            }

            public void selectItem(View view,int position,Groups data){

            }
        });
        // Sets the header visibility for the initial lists.
        refreshLists();
    }

    private void refreshLists(){
        // Each header is hidden while its list is empty; both adapters are then notified because a
        // move changes both lists.
        if(leaderList.size()==0){
            findViewById(R.id.tv_manage).setVisibility(View.GONE);
        }else {
            findViewById(R.id.tv_manage).setVisibility(View.VISIBLE);
        }
        if(normalList.size()==0){
            findViewById(R.id.tv_normal).setVisibility(View.GONE);
        }else {
            findViewById(R.id.tv_normal).setVisibility(View.VISIBLE);
        }
        normalAdapter.notifyDataSetChanged();
        leaderAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the whole leaderFlags map, which already holds the new value, for the team doctorId;
     * selectedItem must be set before this call because both callbacks read it.
     */
    private void submitManage(){
        LoadingDialog.show(this);
        HttpClient.getInstance().create(MainHttpService.class).manageDoctorGroups(doctorId, leaderFlags)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

            @Override
            public void onNext(Object o) {
                onSubmitSuccess((String) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                super.onError(e);
                // Restores the value the selected member had before this request.
                leaderFlags.put(""+selectedItem.group.getMemberDoctor().doctorId,selectedItem.isLeader?0:2);
            }

            @Override
            public void onComplete() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            public void onSubmitSuccess(String body) {
                LoadingDialog.dismiss();
                // Example: doctor 103 selected with isLeader true moves from normalList to
                // leaderList; remove on a list that lacks the entry leaves it unchanged.
                if(selectedItem.isLeader){
                    leaderList.add(selectedItem.group);
                    normalList.remove(selectedItem.group);
                }else {
                    normalList.add(selectedItem.group);
                    leaderList.remove(selectedItem.group);
                }

                refreshLists();
            }

        });
    }


    /**
     * Stores the selection, sets the member's existing map entry to 2 or 0, and submits. Only
     * existing keys are updated, so a doctor missing from leaderFlags is submitted with no change
     * for it.
     */
    public void onEventMainThread(GroupSelection item){
        selectedItem = item;
        if(item.isLeader){
            for(String key:leaderFlags.keySet()){
                if(key.equals(""+item.group.getMemberDoctor().doctorId)){
                    leaderFlags.put(key,2);
                }
            }
        }else {
            for(String key:leaderFlags.keySet()){
                if(key.equals(""+item.group.getMemberDoctor().doctorId)){
                    leaderFlags.put(key,0);
                    break;
                }
            }
        }
        submitManage();
    }

}
