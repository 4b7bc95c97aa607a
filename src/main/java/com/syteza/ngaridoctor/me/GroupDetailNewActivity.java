/*
 * Shows one doctor team's details: the team doctor's header, three long texts that collapse to two
 * lines until tapped, a managers list, a members list and a follow toggle. The start overloads put
 * the extras "group", "doctorId" and "mHasRelationButton", which resloveIntent reads back.
 * onCreate binds the views, and each onResume fetches the team by doctorId and rebuilds both lists
 * and the header. When the server reports the user outside the team and the relation flag is set,
 * a JoinGroupAction result sets following through followStateCallback. The follow button then runs
 * FollowGroupAction or UnfollowGroupAction, whose callbacks flip following, redraw the button and
 * broadcast InformRefreshEvent.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FollowGroupAction;
import com.syteza.ngaridoctor.action.UnfollowGroupAction;
import com.syteza.ngaridoctor.action.JoinGroupAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response_legency.FindMembersAndDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.data.GroupDetailAdapter;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/user/groupdetail")
public class GroupDetailNewActivity extends SysFragmentActivity {
    /**
     * The managers list sits above the plain members list, each with its own vertical layout
     * manager.
     */
    private RecyclerView managerRecyclerView, memberRecyclerView;
    private GroupDetailAdapter leaderAdapter, memberAdapter;
    /**
     * Team record handed to the QR and management screens; onResume gives it a new DoctorGroup
     * holding the server's total and team doctor id.
     */
    private Groups group;
    /**
     * Id of the team doctor; it keys the fetch in onResume and the join, follow and unfollow
     * requests.
     */
    private int doctorId;
    private ArrayList<Groups> groups;
    /**
     * Backing lists for the two adapters; onResume clears them before refilling so repeated
     * resumes don't duplicate rows.
     */
    private List<Groups> leaders = new ArrayList<Groups>();
    private List<Groups> members = new ArrayList<Groups>();
    private TextView domainView;
    private CircleImageView photoView;
    private TextView titleView;
    private TextView followButton;
    private Doctor doctor;
    /**
     * Boxed follow state, null until a callback or click assigns it; refreshFollowButton unboxes
     * it, so it must be set first.
     */
    private Boolean following;
    private ImageView rightIconView;
    private ImageView arrowView;
    /**
     * Read from the "mHasRelationButton" extra and false by default; gates the JoinGroupAction in
     * onResume.
     */
    private boolean hasRelationButton = false;

    /**
     * Passes only the team record, so the relation flag stays false and the join request is never
     * sent.
     */
    public static void start(Context context, Groups group) {
        Intent intent = new Intent(context, GroupDetailNewActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    public static void start(Context context, Groups group, boolean hasRelationButton) {
        Intent intent = new Intent(context, GroupDetailNewActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("mHasRelationButton", hasRelationButton);
        context.startActivity(intent);
    }

    /**
     * Used when only the team doctor's id is known; group stays null until onResume builds one
     * from the response.
     */
    public static void start(Context context, int doctorId, boolean hasRelationButton) {
        Intent intent = new Intent(context, GroupDetailNewActivity.class);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("mHasRelationButton", hasRelationButton);
        context.startActivity(intent);
    }


    /**
     * Wires the back button and both lists; data loading waits for onResume so the screen
     * refreshes each time it returns to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_new);
        managerRecyclerView = (RecyclerView) findViewById(R.id.recycleview_mannage);
        arrowView = (ImageView) findViewById(com.tortalix.common.R.id.iv_arrow);
        titleView = (TextView) findViewById(R.id.lblcenter);
        followButton = (TextView) findViewById(com.hyphenate.easeui.R.id.lblright);
        rightIconView = (ImageView) findViewById(com.hyphenate.easeui.R.id.iv_top_right);
        titleView.setText("团队详情");
        photoView = (CircleImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        managerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        managerRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        memberRecyclerView = (RecyclerView) findViewById(R.id.recycleview_normal);
        memberRecyclerView.setItemAnimator(new DefaultItemAnimator());
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));

        // If group is already set here, its team doctor id overrides any id taken from the extras.
        if (null != group) {
            doctorId = group.getDoctorGroup().getDoctorId();
        }
        // Registered here and unregistered in onDestroy, so the subscription lasts for the
        // activity's whole lifetime.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The -1 is passed through to the API unchanged; applySchedulers decides the threads the
        // request and the callbacks run on.
        HttpClient.getInstance().create(ConsultRpcApi.class).getDoctorGroupAndDoctorAndTotalByDoctorId(doctorId, -1)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<FindMembersAndDoctorResponse.FindMembersAndDoctorBody>() {
                    @Override
                    public void onNext(@NonNull FindMembersAndDoctorResponse.FindMembersAndDoctorBody findMembersAndDoctorBody) {
                        groups = findMembersAndDoctorBody.group;
                        doctor = findMembersAndDoctorBody.doctor;
                        // The header is bound before the lists are rebuilt; bindGroupInfo reads
                        // the doctor field assigned just above.
                        bindGroupInfo();
                        leaders.clear();
                        members.clear();
                        if (group == null) {
                            group = new Groups();
                        }
                        // A fresh DoctorGroup replaces any earlier one, so the member total and
                        // team doctor id always follow the latest response.
                        DoctorGroup doctorGroup = new DoctorGroup();
                        doctorGroup.setMemberNum(findMembersAndDoctorBody.total);
                        if (findMembersAndDoctorBody.doctor != null) {
                            doctorGroup.setDoctorId(findMembersAndDoctorBody.doctor.doctorId);
                        }
                        group.setMemberDoctor(findMembersAndDoctorBody.doctor);
                        group.setDoctorGroup(doctorGroup);
                        if (groups != null && groups.size() > 0) {
                            for (int i = 0, len = groups.size(); i < len; i++) {
                                int leader = groups.get(i).getDoctorGroup().getLeader();
                                // Leader values 1 and 2 go to the managers list and every other
                                // value goes to members.
                                if (leader == 1 || leader == 2) {
                                    leaders.add(groups.get(i));
                                    // The logged-in doctor counts as a manager only when their id
                                    // matches one of these rows; then their leader value is copied
                                    // into group and the settings icon opens GroupManageActivity.
                                    if (Integer.parseInt(AppSession.doctorId) == groups.get(i).getMemberDoctor().doctorId) {
                                        group.getDoctorGroup().setLeader(leader);
                                        rightIconView.setVisibility(View.VISIBLE);
                                        rightIconView.setBackgroundResource(R.drawable.tuanduishezhi_white);
                                        findViewById(com.hyphenate.easeui.R.id.llrigtht).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                GroupManageActivity.start(GroupDetailNewActivity.this, group, groups);
                                            }
                                        });
                                    }
                                } else {
                                    members.add(groups.get(i));
                                }
                            }

                        }
                        // Move the group leader to the top of the managers list
                        for (int j = 0; j < leaders.size(); j++) {
                            if (leaders.get(j).getDoctorGroup().getLeader() == 1) {
                                Collections.swap(leaders, j, 0);
                                break;
                            }
                        }
                        // New adapters are created on every response rather than updated in place,
                        // and item clicks open that member doctor's profile.
                        leaderAdapter = new GroupDetailAdapter(leaders, R.layout.item_group_member_new);
                        managerRecyclerView.setAdapter(leaderAdapter);
                        leaderAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Groups>() {
                            @Override
                            public void onItemClick(View view, int position, Groups data) {
                                DoctorUiHelper.startDoctorInfoDefault(GroupDetailNewActivity.this, data.getMemberDoctor().getDoctorId());
                            }
                        });

                        // Sent only when the server says the user is not in the team and the
                        // screen was opened with the relation flag; the reply is handled by
                        // followStateCallback.
                        if (!findMembersAndDoctorBody.isIn && hasRelationButton) {
                            JoinGroupAction joinAction = new JoinGroupAction(GroupDetailNewActivity.this, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), doctorId);
                            joinAction.setSuccessListener(followStateCallback);
                            joinAction.execute();
                        }

                        memberAdapter = new GroupDetailAdapter(members, R.layout.item_group_member_new);
                        memberRecyclerView.setAdapter(memberAdapter);
                        memberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Groups>() {
                            @Override
                            public void onItemClick(View view, int position, Groups data) {
                                DoctorUiHelper.startDoctorInfoDefault(GroupDetailNewActivity.this, data.getMemberDoctor().getDoctorId());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request or mapping failure shows the same generic toast and leaves
                        // the previous lists on screen.
                        ToastUtil.show(GroupDetailNewActivity.this, getString(R.string.general_error), Config.shortDelay);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void resloveIntent(Intent intent) {
        group = (Groups) intent.getSerializableExtra("group");
        // Defaults to 0 when the extra is missing; onCreate can still replace it from group.
        doctorId = intent.getIntExtra("doctorId", 0);
        hasRelationButton = intent.getBooleanExtra("mHasRelationButton", false);

    }


    /**
     * Returns a fixed placeholder for an empty value so the collapsible texts never show blank.
     */
    private String valueOrPlaceholder(String value) {
        if (StringUtils.isEmpty(value)) {
            return "暂无";
        }
        return value;
    }


    /**
     * Fills the header from the doctor field; the QR button is wired before the null check, so it
     * works even when no doctor came back.
     */
    private void bindGroupInfo() {

        findViewById(R.id.img_ermcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR screen only once group carries a member doctor with an id, which
                // onResume sets from the response.
                if (group != null && group.getMemberDoctor() != null && group.getMemberDoctor().getDoctorId() != null) {
                    QRCodeSingleTeamActivity.start(GroupDetailNewActivity.this, group);
                }

            }

        });
        TextView groupName = findViewById(R.id.group_name);
        TextView department = findViewById(R.id.dep);
        domainView = findViewById(R.id.tv_goods);
        final TextView introduceView = findViewById(R.id.tv_team_introduce);
        final TextView honorView = findViewById(R.id.tv_team_honor);

        // With no doctor, the name, texts and avatar keep their layout defaults.
        if (doctor == null) {
            return;
        }
        final String honour = valueOrPlaceholder(doctor.getHonour());
        final String domain = valueOrPlaceholder(doctor.getDomain());
        final String introduce = valueOrPlaceholder(doctor.getIntroduce());
        domainView.setText(domain);
        // Texts longer than two lines are cut with "..." until the arrow is tapped
        domainView.post(new Runnable() {
            @Override
            public void run() {
                int line = domainView.getLineCount();
                LogUtils.w(line + "");
                if (line > 2) {
                    arrowView.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(com.hyphenate.easeui.R.drawable.arrowdown);
                    // line - (line - 1) is always 1, so this is the end offset of the second line;
                    // if that is 40, the text becomes its first 38 characters plus "...".
                    int offset = domainView.getLayout().getLineEnd(line - (line - 1));
                    String newText = domainView.getText().toString().substring(0, offset - 2) + "...";
                    domainView.setText(newText);
                    //领域
                    arrowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restores the full text from the kept final copy and hides the arrow,
                            // so expanding happens once.
                            domainView.setText(domain);
                            arrowView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        introduceView.setText(introduce);
        // Same two-line collapse as the domain text, but with its own arrow iv_arrow2 that
        // restores the full introduction.
        introduceView.post(new Runnable() {
            @Override
            public void run() {
                int line = introduceView.getLineCount();
                LogUtils.w(line + "");
                if (line > 2) {

                    findViewById(R.id.iv_arrow2).setVisibility(View.VISIBLE);
                    arrowView.setImageResource(com.hyphenate.easeui.R.drawable.arrowdown);
                    int offset = introduceView.getLayout().getLineEnd(line - (line - 1));
                    String newText = introduceView.getText().toString().substring(0, offset - 2) + "...";
                    introduceView.setText(newText);
                    findViewById(R.id.iv_arrow2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            introduceView.setText(introduce);
                            findViewById(R.id.iv_arrow2).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        honorView.setText(honour);
        // Same collapse again for the honours text, expanded through iv_arrow3.
        honorView.post(new Runnable() {
            @Override
            public void run() {
                int line = honorView.getLineCount();
                LogUtils.w(line + "");
                if (line > 2) {
                    findViewById(R.id.iv_arrow3).setVisibility(View.VISIBLE);
                    arrowView.setImageResource(com.hyphenate.easeui.R.drawable.arrowdown);
                    int offset = honorView.getLayout().getLineEnd(line - (line - 1));
                    String newText = honorView.getText().toString().substring(0, offset - 2) + "...";
                    honorView.setText(newText);
                    findViewById(R.id.iv_arrow3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            honorView.setText(honour);
                            findViewById(R.id.iv_arrow3).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        String doctorName = doctor.getName();
        String titile = doctor.getProTitleText();
        String depTitle = doctor.organProfessionText;
        String hospitalName = doctor.getOrganText();
        doctor.getPhoto();
        // Two spaces separate name and title, so the title span starts at name length + 2: for a
        // 3-letter name and 4-letter title the spans are [0,3) and [5,9).
        Spannable span1 = new SpannableString(doctorName + "  " + titile);
        // dp2px turns 17dp into pixels because AbsoluteSizeSpan with one argument takes pixels.
        span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(17)), 0, doctorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(17)), doctorName.length() + 2, doctorName.length() + 2 + titile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupName.setText(span1);
        Spannable span2 = new SpannableString(depTitle + "  " + hospitalName);
        department.setText(span2);
        DoctorUiHelper.loadDoctorAvatar(doctor, photoView);


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * EventBus from de.greenrobot finds these subscriber methods by the onEventMainThread name and
     * calls them on the main thread.
     */
    public void onEventMainThread(InfoTextEvent e) {

    }

    public void onEventMainThread(GroupInfoChangedEvent e) {


    }

    /**
     * Success is judged by finding "code":200 in the raw response text rather than by parsing it.
     */
    private RequestSuccessListener followCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseinfo) {
            if (responseinfo.result.indexOf("\"code\":200") != -1) {
                following = true;
                refreshFollowButton();
                // Broadcasts so other subscribers can reload after the follow state changes.
                EventBus.getDefault().post(new InformRefreshEvent());
            } else {
                ToastUtil.show(GroupDetailNewActivity.this, getString(R.string.general_error), Config.shortDelay);
            }
        }
    };

    private RequestSuccessListener unfollowCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseinfo) {
            if (responseinfo.result.indexOf("\"code\":200") != -1) {
                following = false;
                refreshFollowButton();
                EventBus.getDefault().post(new InformRefreshEvent());
            } else {
                ToastUtil.show(GroupDetailNewActivity.this, getString(R.string.general_error), Config.shortDelay);
            }
        }
    };
    /**
     * Reads the JSON boolean "body" as the follow state; non-200 replies are ignored and a parse
     * failure is only logged, leaving the button as it was.
     */
    private RequestSuccessListener followStateCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseinfo) {
            try {
                if (responseinfo.result.indexOf("\"code\":200") != -1) {
                    boolean isFollowed = new JSONObject(responseinfo.result).getBoolean("body");
                    following = isFollowed;
                    refreshFollowButton();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Shows the toggle and redraws it from following: the cancel text, an orange colour and one
     * icon when followed; the follow text, the secondary colour and another icon otherwise.
     */
    private void refreshFollowButton() {
        followButton.setVisibility(View.VISIBLE);
        followButton.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable drawable;
        if (following) {
            followButton.setText(getString(com.tortalix.common.R.string.cancel));
            followButton.setTextColor(0xFFF8AA02);
            drawable = getResources().getDrawable(R.drawable.gerensguanzhu);
        } else {
            followButton.setText(getString(R.string.guanzhu));
            followButton.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
            drawable = getResources().getDrawable(R.drawable.weiguanzhu);
        }
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.hyphenate.easeui.R.dimen.textsize_24));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first or the icon would have no area.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        followButton.setCompoundDrawables(null, drawable, null, null);
        followButton.setCompoundDrawablePadding(0);
        // The listener reads following at click time, so one listener serves both states.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!following) {
                    // Both requests send the logged-in doctor's id and this team doctor's id;
                    // followCallback updates the state on success.
                    FollowGroupAction followAction = new FollowGroupAction(GroupDetailNewActivity.this, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), doctorId);
                    followAction.setSuccessListener(followCallback);
                    followAction.setFailCallback(new FailCallback() {
                        @Override
                        public void processFail(int errorcode, String error) {

                        }
                    });
                    followAction.execute();
                } else {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(GroupDetailNewActivity.this);
                    dialogBuilder.setMessage(R.string.cancel_focus1);
                    // Unfollowing needs a confirmation that can't be dismissed by tapping outside;
                    // only the positive button sends the request.
                    dialogBuilder.setCancelable(false).setPositiveButton(com.hyphenate.easeui.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            UnfollowGroupAction unfollowAction = new UnfollowGroupAction(GroupDetailNewActivity.this, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), doctorId);
                            unfollowAction.setSuccessListener(unfollowCallback);
                            unfollowAction.execute();
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton(com.tortalix.common.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            }
        });
    }
}
