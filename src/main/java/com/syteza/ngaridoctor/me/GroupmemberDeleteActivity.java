/*
 * Lets the user pick team members and remove them from the team. onCreate filters the passed
 * member list into the rows that may be picked, then builds a vertical list of those rows and a
 * horizontal strip of avatars for the picked ones. It keeps doctorLeaderMap in step with the
 * selection: the map starts with every member that has a doctor and loses each picked one. On
 * confirm it therefore holds the doctors who stay, keyed by doctorId string with their leader
 * value, and is sent with the caller's doctorId to manageDoctorGroups. Success closes the screen;
 * failure shows a toast and keeps the selection.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupmemberDeleteActivity extends SysFragmentActivity {
    private RecyclerView memberList; //团队医生列表
    private RecyclerView horizontalList;   //选择的医生
    private TextView confirmButton;   //确定键
    /**
     * members is replaced in onCreate by the intent list; selectedMembers backs the avatar strip,
     * and removableMembers collects the rows withheld from the pickable list.
     */
    private ArrayList<GetLoginUserInfoResponse.Groups> members = new ArrayList<>();
    private ArrayList<GetLoginUserInfoResponse.Groups> selectedMembers = new ArrayList<>();
    private ArrayList<GetLoginUserInfoResponse.Groups> removableMembers = new ArrayList<>();
    private BaseRecyclerViewAdapter<GetLoginUserInfoResponse.Groups> memberAdapter;
    private BaseRecyclerViewAdapter<GetLoginUserInfoResponse.Groups>  selectedAdapter;
    /**
     * Maps each remaining member's doctor id string to their leader value; this map, not the
     * selected list, is what the delete request carries.
     */
    HashMap<String, Integer> doctorLeaderMap = new HashMap<>();  //成员列表
    private String doctorId;
    private int leaderType;

    public static void start(Context context, ArrayList<GetLoginUserInfoResponse.Groups> groups,String doctorId,int leaderType){
        Intent intent = new Intent(context, GroupmemberDeleteActivity.class);
        intent.putExtra("bodyGroups",groups);
        intent.putExtra("doctorId",doctorId);
        intent.putExtra("leaderType",leaderType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_deletegroupmember);
        mHintView.getActionBar().setTitle("删除医生");
        doctorId = getIntent().getStringExtra("doctorId");
        // Viewer's role; defaults to 2 when the extra is missing, which hides both leader 1 and
        // leader 2 members below.
        leaderType = getIntent().getIntExtra("leaderType",2);
        members = (ArrayList<GetLoginUserInfoResponse.Groups> ) getIntent().getSerializableExtra("bodyGroups");
        for (int i = 0; i < members.size(); i++) {
            GetLoginUserInfoResponse.Groups member = members.get(i);
            if(member.getMemberDoctor()!=null){
                // Every member with a doctor goes into the map, including those hidden below, so
                // hidden leaders stay in the request. Entries with a doctor must also have a
                // doctor group.
                doctorLeaderMap.put(member.getMemberDoctor().doctorId + "", member.getDoctorGroup().getLeader());
                // A viewer with leaderType 1 may pick leader 2 members but not other leader 1
                // members; any other viewer may pick neither. For example, members with leaders 1,
                // 0 and 2 seen by viewer 2 leave only the 0 member pickable.
                if (leaderType == 1) {
                    if (member.getDoctorGroup().getLeader() == 1) {
                        removableMembers.add(member);
                    }
                } else {
                    if (member.getDoctorGroup().getLeader() == 1 || member.getDoctorGroup().getLeader() == 2) {
                        removableMembers.add(member);
                    }
                }
            }else{
                removableMembers.add(member);
            }

        }
        // Removal happens after the index loop, so the list is not shrunk while it is being
        // walked; entries without a doctor are dropped here too.
        members.removeAll(removableMembers);
        //团队人员列表
        memberList = (RecyclerView) findViewById(R.id.recycleview);
        memberList.setItemAnimator(new DefaultItemAnimator());
        memberList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));  //布局方式
        confirmButton = (TextView) findViewById(R.id.confirm);
        // Called before any selection exists, so the button starts as plain 确定 on the hint color.
        updateConfirmButton();
        confirmButton.setOnClickListener(new View.OnClickListener() {    //点击删除
            @Override
            public void onClick(View view) {
                // With an empty selection the button does nothing.
                if(CollectionUtils.isNotEmpty(selectedMembers)){
                    deleteMembers();        //调用删除的接口
                }
            }
        });
        //已选医生列表
        horizontalList = (RecyclerView) this.findViewById(R.id.id_recyclerview);
        selectedAdapter = new BaseRecyclerViewAdapter<GetLoginUserInfoResponse.Groups>(selectedMembers, R.layout.activity_index_gallery_item) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, GetLoginUserInfoResponse.Groups item) {
               return bindGroupAvatar(holder,position,item);
            }
            public ArrayList<Integer> bindGroupAvatar( VH holder, int position, GetLoginUserInfoResponse.Groups item){
                try {
                    ImageView iv_photo = (ImageView) holder.getView(R.id.id_index_gallery_item_image);
                    // Any failure while loading the avatar is printed, and the cell is left as it
                    // is.
                    DoctorUiHelper.loadDoctorAvatar(item.getMemberDoctor(), iv_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return  null;
            }
        };
        horizontalList.setItemAnimator(new DefaultItemAnimator());
        horizontalList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        horizontalList.setAdapter(selectedAdapter);

        // The same id list is returned from every bind of the member adapter.
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.iv_photo);
        viewIds.add(com.tortalix.common.R.id.list_item);
        memberAdapter = new BaseRecyclerViewAdapter<GetLoginUserInfoResponse.Groups>(members, R.layout.item_deletegroupmember) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, GetLoginUserInfoResponse.Groups item) {
                try {
                    TextView tv_attending_disease = (TextView) holder.getView(R.id.tv_attending_disease);  //擅长
                    TextView department_disease = (TextView) holder.getView(R.id.tv_department_hospital);  //科室  医院
                    TextView doctorName = (TextView) holder.getView(R.id.tv_name);  //医生名字
                    ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);//头像
                    CheckBox chbox = (CheckBox) holder.getView(R.id.chbox);
                    // The checkbox image follows the item's mCheck flag, which the click listener
                    // flips; the flag lives on the shared entry object, so it survives rebinding.
                    if(item.mCheck){
                        chbox.setButtonDrawable(com.hyphenate.easeui.R.drawable.checkbox_selected);
                    }else {
                        chbox.setButtonDrawable(com.hyphenate.easeui.R.drawable.checkbox);
                        if(item.mCheck){
                            chbox.setChecked(true);
                        }else{
                            chbox.setChecked(false);
                        }

                    }
                    String proTitleText = "";
                    if (StringUtils.isEmpty(item.getMemberDoctor().proTitleText)) {
                        proTitleText = "";
                    } else {
                        proTitleText = item.getMemberDoctor().proTitleText;
                    }
                    doctorName.setText(item.getMemberDoctor().name + "  " + proTitleText);
                    tv_attending_disease.setText("擅长:" + item.getMemberDoctor().domain);
                    department_disease.setText(item.getMemberDoctor().organProfessionText + "  " + item.getMemberDoctor().organText);
                    int rId;  //性别显示
                    // Gender "1" picks the male placeholder and any other value the female one; a
                    // null gender throws, which the catch below prints, leaving the avatar
                    // unloaded.
                    if (item.getMemberDoctor().getGender().equals("1")) {
                        rId = R.drawable.doctor_male;
                    } else {
                        rId = R.drawable.doctor_female;
                    }
                    // The photo URL is Config.pushHost followed by the doctor's photo path; the
                    // placeholder shows until the image loads and stays on error.
                    Glide.with(GroupmemberDeleteActivity.this)
                            .load(Config.pushHost + item.getMemberDoctor().getPhoto())
                            .transform(getGlideRoundTransforms()).placeholder(rId).error(rId)
                            .into(iv_photo);

                    DoctorUiHelper.loadDoctorAvatar(item.getMemberDoctor(), iv_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return viewIds;
            }
        };
        memberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetLoginUserInfoResponse.Groups>() {
            @Override
            public void onItemClick( View view, int position, GetLoginUserInfoResponse.Groups item) {
                // Picking an item removes its doctor from the map and adds it to selectedMembers;
                // unpicking puts it back with its leader value. The removal inside the keySet loop
                // is followed at once by break, so iteration never continues over the changed map.
                // For example, picking doctor 42 drops key "42", and unpicking restores "42" with
                // its leader.
                if (!item.mCheck) {
                    for (String key : doctorLeaderMap.keySet()) {
                        if (key.equals(item.getMemberDoctor().doctorId + "")) {
                            doctorLeaderMap.remove(key);
                            break;
                        }

                    }
                    item.mCheck = true;
                    selectedMembers.add(item);
                } else {
                    item.mCheck = false;
                    selectedMembers.remove(item);
                    doctorLeaderMap.put(item.getMemberDoctor().doctorId + "", item.getDoctorGroup().getLeader());
                }
                // Both adapters are refreshed, because a tap changes the checkbox in one list and
                // the avatar strip in the other.
                memberAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                confirmButton.setText("确定(" + selectedMembers.size() + ")");
                updateConfirmButton();
            }
        });
        memberList.setAdapter(memberAdapter);
    }

    private void updateConfirmButton(){
        // Shows the selection count on blue, for example 确定(3) for three picks; with no picks it
        // shows 确定 on the hint color.
        if(CollectionUtils.isNotEmpty(selectedMembers)){
            confirmButton.setText("确定(" + selectedMembers.size() + ")");
            confirmButton.setBackgroundResource(R.color.textColorBlue);
        }else{
            confirmButton.setText("确定");
            confirmButton.setBackgroundResource(com.hyphenate.easeui.R.color.textColorHint);
        }

    }

    private void deleteMembers() {   //删除成员
        // The request carries only the caller's doctorId and the map of remaining doctors; the
        // selected doctors appear only as missing keys.
        HttpClient.getInstance().create(MainHttpService.class).manageDoctorGroups(doctorId, doctorLeaderMap)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {   //订阅者
                    @Override
                    public void onNext(Object value) {
                        // The reply is cast to String, but its content is not inspected; any reply
                        // counts as success.
                        applyResponse((String) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen stays open with the selection intact, so confirm
                        // can be tapped again.
                        LoadingDialog.dismiss();
                        ToastUtil.show("删除失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    public void applyResponse(String value) {   //关闭界面
                        LoadingDialog.dismiss();
                        ToastUtil.show("删除成功", Toast.LENGTH_SHORT);
                        finish();
                    }
                });
    }
}
