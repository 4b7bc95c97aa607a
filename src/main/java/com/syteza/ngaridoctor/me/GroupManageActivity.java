/*
 * Shows the settings page of one doctor team: the team's profile fields (photo, specialty,
 * introduction, honours), a member grid with add and remove tiles, and entries to the power,
 * QR-code and administrator screens. The team arrives as a serialized Groups extra. Its member
 * doctor is the object that the photo and text edits change, and groupDoctorId keys both the
 * member query and the member-update request. Each onResume reloads the members, replaces the
 * groups list, appends the two tiles and rebinds the views. Text and photo results come back as
 * greenrobot EventBus events filtered by this class name, while doctor picks arrive through
 * AppEventBus and trigger addMember, which sends the whole member map and then reloads.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.BitmapHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.FindMembersAndDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.data.GroupManageAdapter;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends SysFragmentActivity {
    private GetLoginUserInfoResponse.Groups group;
    private DoctorGroup doctorGroup;
    private Doctor memberDoctor;
    private ImageView photoView;
    private TextView nameView, goodAtView, introduceView, fruitView;
    /**
     * Row id of the latest onClick, except when the business-settings service handled it.
     * onEventMainThread(InfoTextEvent) uses it to decide which doctor field an edited text belongs
     * to, so it must still name the row that opened the editor when the result arrives.
     */
    private int lastClickedId;
    /**
     * Local path of the picture being uploaded; the upload success callback displays this local
     * file, not a server address.
     */
    private String photoPath;
    /**
     * Starts as the team's getMemberNum and is replaced by the loaded list size before the add and
     * remove tiles are appended.
     */
    private int memberCount;
    private int groupDoctorId;
    private TextView fruitTipView;
    private TextView introduceTipView;
    private TextView goodAtTipView;
    private SysGridView memberGridView;
    private GroupManageAdapter memberAdapter;
    private TextView memberCountView;
    private DoctorEvent doctorEvent;

    /**
     * The group must carry both a DoctorGroup and a member doctor, because onCreate dereferences
     * both without null checks.
     */
    public static void start(Context context, GetLoginUserInfoResponse.Groups group, ArrayList<GetLoginUserInfoResponse.Groups> groupList  ) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("bodyGroups", groupList);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_group_manage, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        group = (GetLoginUserInfoResponse.Groups) getIntent().getSerializableExtra("group");
        memberCountView = (TextView) findViewById(R.id.tv_number);
        doctorGroup = group.getDoctorGroup();
        memberDoctor = group.getMemberDoctor();
        // Team doctor id, distinct from the member doctor; it keys the member query, every member
        // update and the administrator screen.
        groupDoctorId = group.getDoctorGroup().getDoctorId();

        // Only leader value 1 shows and wires the administrator entry; with any other value the
        // row stays hidden and gets no click listener.
        if(doctorGroup.getLeader()==1){
            findViewById(R.id.tv_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_mannager).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the groups field as it is at click time: empty before the first load
                    // finishes, and afterwards including the two appended tiles, which carry no
                    // member doctor.
                    GroupMannageSettingActivity.start(GroupManageActivity.this,groups,groupDoctorId+"");
                }
            });

        }else {
            findViewById(R.id.tv_manage).setVisibility(View.GONE);
            findViewById(R.id.iv_manage).setVisibility(View.GONE);
        }
        memberCount = doctorGroup.getMemberNum();
        // Provisional count from the intent; loadGroupMembers overwrites it with the fetched list
        // size.
        memberCountView.setText("团队成员 (共" + memberCount + "人)");
        memberGridView = (SysGridView) findViewById(R.id.gridview_groupmember);
        memberGridView.setScrollEnabled(false);
        photoView = (ImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        goodAtView = (TextView) findViewById(R.id.good_at);
        introduceView = (TextView) findViewById(R.id.introduce);
        fruitView = (TextView) findViewById(R.id.fruit);
        fruitTipView = (TextView) findViewById(R.id.tv_fruit_tip);
        introduceTipView = (TextView) findViewById(R.id.introduce_tip);
        goodAtTipView = (TextView) findViewById(R.id.tv_goodat_tip);
        //团队设置的事件
        int[] ids = new int[]{R.id.preference_photo, R.id.grouppower_settings, R.id.preference_goodat,
                R.id.preference_introduce, R.id.preference_fruit, R.id.preference_settings,R.id.preference_erweima};
        // These are the row ids that onClick dispatches on; the administrator row is wired
        // separately above.
        setClickableItems(ids);

        //刷新doctor
        AppEventBus.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                GroupManageActivity.this.onDoctorEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        //选择医生回调
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                refreshDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Registration lets the onEventMainThread handlers receive InfoTextEvent and PhotoEvent
        // posts on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(GroupManageActivity.this);
    }


    /**
     * Null picks are ignored; otherwise the chosen doctor is added to the team the same way
     * onDoctorEvent does it.
     */
    public void refreshDoctor(Doctor doctor){
            if (null != doctor ){
                clearThisTopActivity();
                addMember(doctor.getDoctorId());

            }
    }

    /**
     * Rebuilds the grid from the freshly loaded groups and rewrites the profile fields from
     * memberDoctor, so text values stored into memberDoctor by the event handler appear after the
     * next load. It must run once per fetched list, because it appends the tiles to that same list
     * and a second call would append a second pair.
     */
    private void bindGroupMembers() {
        GetLoginUserInfoResponse.Groups addTile = new GetLoginUserInfoResponse.Groups();
        addTile.mAdd = true;
        GetLoginUserInfoResponse.Groups removeTile = new GetLoginUserInfoResponse.Groups();
        removeTile.mAdd = false;
        // The tiles go last, after the count was taken, so a team of 5 members shows 7 cells while
        // the header says 5.
        groups.add(addTile);
        groups.add(removeTile);
        memberAdapter = new GroupManageAdapter(this, groups);
        memberGridView.setAdapter(memberAdapter);
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Groups addGroup = groups.get(position);
                // Taps on real members do nothing; only the tiles, which carry no member doctor,
                // react.
                if(addGroup.getMemberDoctor()==null){
                    if (addGroup.mAdd) {
                        //添加团队成员
                        ARouter.getInstance().build("/select/departforreceive").withSerializable("organId", GroupManageActivity.this.group.getMemberDoctor().getOrgan()).
                                withSerializable("professionCode", AppSession.getInstance().getLoginInfo().getBody().
                                        getProperties().getDoctor().profession).withSerializable("KEY_DATA_INTEGER", Integer.valueOf(0)).navigation(getActivity());

                    } else {
                        // The delete screen receives the full list, tiles included, plus this
                        // team's leader value.
                        GroupmemberDeleteActivity.start(GroupManageActivity.this, groups, groupDoctorId + "",doctorGroup.getLeader());
                    }
                }

            }
        });
        nameView.setText(memberDoctor.getName());
        goodAtView.setText(memberDoctor.getDomain());
        introduceView.setText(memberDoctor.getIntroduce());
        fruitView.setText(memberDoctor.getHonour());
        DoctorUiHelper.loadDoctorAvatar(memberDoctor, photoView);
        // Each empty field is replaced by its hint view, so exactly one of value and tip is
        // visible for each of the three fields.
        if (StringUtils.isEmpty(memberDoctor.getDomain())) {
            goodAtView.setVisibility(View.GONE);
            goodAtTipView.setVisibility(View.VISIBLE);
        } else {
            goodAtView.setVisibility(View.VISIBLE);
            goodAtTipView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(memberDoctor.getIntroduce())) {
            introduceView.setVisibility(View.GONE);
            introduceTipView.setVisibility(View.VISIBLE);
        } else {
            introduceView.setVisibility(View.VISIBLE);
            introduceTipView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(memberDoctor.getHonour())) {
            fruitView.setVisibility(View.GONE);
            fruitTipView.setVisibility(View.VISIBLE);
        } else {
            fruitView.setVisibility(View.VISIBLE);
            fruitTipView.setVisibility(View.GONE);
        }
        final ScrollView sview = (ScrollView) findViewById(R.id.scrollview);
        // Returns the page to the top after every rebind.
        sview.scrollTo(0, 0);
    }

    /**
     * Replaced wholesale by each load rather than cleared, then extended with the two tiles; it is
     * handed to the adapter and to the screens opened from here.
     */
    private ArrayList<Groups> groups = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up membership or role changes made in screens started
        // from this one, and rebinds the profile texts.
        loadGroupMembers();
    }

    private void loadGroupMembers() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getDoctorGroupAndDoctorAndTotalByDoctorId(groupDoctorId, -1)
                .compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleMembers((FindMembersAndDoctorResponse.FindMembersAndDoctorBody) o);
            }


            public void handleMembers(@NonNull FindMembersAndDoctorResponse.FindMembersAndDoctorBody body) {
                groups = body.group;
                // Counted before bindGroupMembers appends the tiles, so the header shows only real
                // members.
                memberCount = groups.size();
                bindGroupMembers();
                memberCountView.setText("团队成员 (共" + memberCount + "人)");
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(R.string.general_error, Config.shortDelay);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void resloveIntent(android.content.Intent intent) {

    }


    @Override
    public void handle(View view, Object object) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Only the top bar's left button is handled, and it closes the screen.
            case com.tortalix.common.R.id.left:
                super.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Object getInstanceParam(Object tag) {
        Object object = null;
        // Exact class match: only a TopbarFragment tag receives a parameter object; any other tag
        // gets null.
        if (tag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            topbarParam.setText("团队设置");

            object = topbarParam;
        }
        return object;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preference_photo:
                String[] sourceStrArray = getResources().getStringArray(com.hyphenate.easeui.R.array.source);
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                builder.setTitle(com.hyphenate.easeui.R.string.photo_select_title);
                builder.setItems(sourceStrArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow the source string array: 0 and 1 start PhotoActivity
                        // with modes 1 and 2. Passing this class name lets
                        // onEventMainThread(PhotoEvent) recognize the returned picture.
                        switch (which) {
                            case 0:
                                PhotoActivity.start(GroupManageActivity.this, 1, GroupManageActivity.class.getName());
                                break;
                            case 1:
                                PhotoActivity.start(GroupManageActivity.this, 2, GroupManageActivity.class.getName());
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.grouppower_settings:
                GroupPowerSettingActivity.start(getActivity(),group,groups);
                break;
            case R.id.preference_goodat:
                // Opens the shared text editor prefilled with the shown value; the handler below
                // accepts InfoTextEvents tagged with the class name passed here, and lastClickedId
                // tells it to store the text as the domain.
                EditInfoActivity.start(GroupManageActivity.this, GroupManageActivity.class.getName(),
                        false, false, true, goodAtView.getText().toString(), getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString(), getText(R.string.edit_dc_info_domain_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_introduce:
                EditInfoActivity.start(GroupManageActivity.this, GroupManageActivity.class.getName(),
                        false, false, true, introduceView.getText().toString(), getText(com.hyphenate.easeui.R.string.dc_detail_tuanduijieshao).toString(), getText(R.string.edit_dc_info_group_introduce_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_fruit:
                EditInfoActivity.start(GroupManageActivity.this, GroupManageActivity.class.getName(),
                        false, false, true, fruitView.getText().toString(), getText(com.hyphenate.easeui.R.string.group_detail_tuanduirongyu).toString(), getText(R.string.edit_dc_info_group_fruit_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_settings:
                // When the service is registered it is started and onClick returns early, leaving
                // lastClickedId unchanged; without the service the click falls through and is
                // still recorded.
                BussSettingService service = ARouter.getInstance().navigation(BussSettingService.class);
                if(null != service){
                    service.startActivity(getActivity(),memberDoctor,-1);
                    return;
                }
                break;
            case R.id.preference_erweima:
                // The QR screen opens only when the group exists and its member doctor has an id.
                if(group!=null&& group.getMemberDoctor().getDoctorId()!=null){
                    QRCodeSingleTeamActivity.start(this,group);
                }
                break;
            default:
                break;

        }
        // Recorded after the dispatch; tapping the photo row records it too, which sends a later
        // text result to the default branch.
        lastClickedId = v.getId();
    }

    /**
     * Applies a text result to memberDoctor according to lastClickedId, then posts
     * GroupInfoChangedEvent with the doctor id; the views are not touched here and show the value
     * once a load rebinds them. Events for other classes, and results when the last click was not
     * one of the three text rows, are dropped without posting.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String answer = event.getMsg();
        if (!event.getClassName().equals(GroupManageActivity.class.getName())) {
            return;
        }

        switch (lastClickedId) {
            case R.id.preference_goodat:
                memberDoctor.setDomain(answer);
                break;
            case R.id.preference_introduce:
                memberDoctor.setIntroduce(answer);
                break;
            case R.id.preference_fruit:
                memberDoctor.setHonour(answer);
                break;
            default:
                return;
        }

        de.greenrobot.event.EventBus.getDefault().post(new GroupInfoChangedEvent(memberDoctor.getDoctorId().intValue()));


    }

    /**
     * Failure handler for the photo upload; it shows the generic error toast.
     */
    ActionCallbacks.FailCallback fetchFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastUtil.show(R.string.general_error, Config.shortDelay);
        }
    };

    /**
     * A non-empty path starts an upload for memberDoctor's id with the arguments 31 and "photo";
     * empty results are ignored.
     */
    public void onEventMainThread(PhotoEvent photoEvent) {
        if (!photoEvent.getClassName().equals(GroupManageActivity.class.getName())) {
            return;
        }
        String answer = photoEvent.getMsg();
        if (!StringUtils.isEmpty(answer)) {
            FileUploadTask task = new FileUploadTask(this, answer, memberDoctor.getDoctorId().intValue(), 31, "photo");
            task.setSuccessListener(photoUploadCallback);
            task.setFailCallback(fetchFailCallback);
            task.execute();
            // Kept for photoUploadCallback, which shows this local file once the server returns a
            // file id.
            photoPath = answer;
        }
    }

    ActionCallbacks.RequestSuccessListener photoUploadCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // The raw text is checked for "success":true before parsing, so a failed upload
                // changes nothing. A response lacking record or fileId throws JSONException, which
                // is only printed.
                if (responseInfo.result.indexOf("\"success\":true") != -1) {
                    JSONObject jsObj = new JSONObject(responseInfo.result);
                    JSONObject recordObj = jsObj.getJSONObject("record");
                    String photoId = recordObj.getString("fileId");
                    if (!StringUtils.isEmpty(photoId)) {
                        // The returned file id replaces the photo on memberDoctor and is broadcast
                        // together with the doctor id.
                        memberDoctor.setPhoto(photoId);
                        de.greenrobot.event.EventBus.getDefault().post(new GroupInfoChangedEvent(memberDoctor.getDoctorId().intValue(), photoId));
                        BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(GroupManageActivity.this);
                        // The placeholder follows gender: "1" picks the male image and any other
                        // value the female one; decoding is capped at the screen size scaled down
                        // by 3.
                        bitmapUtils.configDefaultLoadingImage("1".equals(memberDoctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        bitmapUtils.configDefaultLoadFailedImage("1".equals(memberDoctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(GroupManageActivity.this).scaleDown(3));
                        bitmapUtils.display(photoView, photoPath);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the event and adds its doctor to the team; a null event is ignored, but a non-null
     * one is assumed to carry mDoctor.
     */
    public void onDoctorEvent(DoctorEvent response) {
        if (null != response ){
            doctorEvent = response;
            clearThisTopActivity();
            addMember(response.mDoctor.getDoctorId());
        }
    }

    /**
     * Member updates are sent as a complete map rather than a change: every current member keeps
     * its leader value and the new doctor is added with 0. Example: members 101 (1) and 102 (0)
     * plus new 205 give {101:1, 102:0, 205:0}. If the doctor is already a member, its entry is
     * overwritten with 0.
     */
    private void addMember(int doctorId) {
        LoadingDialog.show(getActivity());
        HashMap<String,Integer> map = new HashMap<>();
        for (Groups group :groups){
            // Skipping entries without a member doctor keeps the add and remove tiles out of the
            // map.
            if(group.getMemberDoctor()!=null){
                map.put(""+group.getMemberDoctor().doctorId, group.getDoctorGroup().getLeader());
            }
        }
        map.put(String.valueOf(doctorId),0);
        HttpClient.getInstance().create(MainHttpService.class).manageDoctorGroups(String.valueOf(groupDoctorId), map)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

            @Override
            public void onNext(Object o) {
                onAddSuccess((String) o);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                // The error toast shows the exception message as is.
                ToastUtil.show(e.getMessage());

            }

            public void onAddSuccess(String body) {
                LoadingDialog.dismiss();
                ToastUtil.show("添加成功",Toast.LENGTH_SHORT);
                // The reload replaces groups, so the new member appears along with a fresh pair of
                // tiles.
                loadGroupMembers();
            }

        });
    }

    private ActionCallbacks.RequestSuccessListener addMemberCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show("添加成功",Toast.LENGTH_SHORT);
                loadGroupMembers();
            }else{
                ToastUtil.show(responseInfo.msg,Toast.LENGTH_SHORT);
            }
        }
    };

    private ActionCallbacks.FailCallback commitFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastUtil.show(GroupManageActivity.this, R.string.commit_fail, Config.shortDelay);
        }
    };


}
