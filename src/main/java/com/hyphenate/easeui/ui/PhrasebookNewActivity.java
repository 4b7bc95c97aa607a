/*
 * Lists the user's phrase groups as up to three radio tabs above a pull-to-refresh list of the
 * selected group's phrases. It lets the user add, rename and delete groups, edit or delete
 * phrases, and reorder phrases by drag. initDada fetches the groups together with a first phrase
 * list, labels the tabs from grouplist and sets groupId to the first group; checking a tab then
 * sets groupId, and requestList refills mListData for that group. mListData is the one list behind
 * the single adapter, so each load clears and refills it and then notifies the adapter instead of
 * building a new one. A long press on a tab stores its index in position, which decides the group
 * that rename and delete act on, and mIsEdit switches the rows between normal mode and ranking
 * mode, whose drag order submitRankList sends.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.GroupAndPhraseBean;
import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.http.EaseUIService;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.PhraseGroupBean;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick holds branches for the views registered in init and for the rename and delete entries of
 * the tab popup, so adding a clickable view means adding its id there.
 */
public class PhrasebookNewActivity extends SysFragmentActivity implements View.OnClickListener {
    private TextView add_phrase;
    RecyclerView mRecyclerView;
    BaseRecyclerViewAdapter<PhraseDetail> mAdapter;
    /**
     * Passed to the adapter's constructor; initDada and requestList clear and refill this same
     * instance and then notify, rather than assigning a new list.
     */
    ArrayList<PhraseDetail> mListData = new ArrayList<>();
    RefreshHandler mRefreshHandler;
    /**
     * Request code for every EditPhraseActivity launch here; onActivityResult reloads the current
     * group only when this code comes back with RESULT_OK.
     */
    public static int REQUEST_CODE_PHRASE_MODIFIED = 1;
    /**
     * Taken from the launching intent (0 when the extra is missing) and passed on to
     * EditPhraseActivity when adding a phrase.
     */
    private int bussType;
    private Context mContext;
    private TextView lblcenter;
    private RadioGroup rgGhrasebook;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private LinearLayout mLlAddGroup;
    private PtrClassicFrameLayout mPTRView;
    private TextView mTvRank;
    private TextView mTvSaveRank;
    private RelativeLayout mRlFinish;
    /**
     * true is normal mode (edit icon shown, a tap opens the editor, a long press asks to delete);
     * false is ranking mode, where rows show the drag handle and taps do nothing.
     */
    private boolean mIsEdit = true;
    private FrameLayout mFlAdd;
    private MorePopWindow morePopWindow;
    private EditText mEdtname;
    /**
     * Groups from the last initDada; indexes 0, 1 and 2 map to rbOne, rbTwo and rbThree. It is
     * null until the first load returns, and the tab listener and the rename and delete paths
     * index into it.
     */
    private List<PhraseGroupBean> grouplist;
    /**
     * Id of the group whose phrases are shown; requestList fetches by it and new phrases are
     * created in it.
     */
    private int groupId;
    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener;
    private DefaultItemTouchHelper itemTouchHelper;
    /**
     * Rename dialog, built on the first rename and reused afterwards together with mEdtname.
     */
    private CustomDialog mPop;
    /**
     * New name that updateName sends; seeded with the current name when the rename dialog is built
     * and then kept in step by its text watcher.
     */
    private String editNameText;
    /**
     * Last text typed in the add-group dialog; addGroup reads it when save is pressed.
     */
    private String newGroupName;
    /**
     * Tab index, 0 to 2, of the last long-pressed tab; rename, delete and the tab label update all
     * use it.
     */
    private int position = 0;
    private int mIndex;
    /**
     * Tab index of a group just deleted, or -1 when none; while it is 1 or 2 the tab listener does
     * not reload for tabs two and three.
     */
    private int deletePosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views, and init must run before
        // initDada, because the load callback writes to those views and relies on the tab listener
        // being attached.
        setContentView(R.layout.ease_activity_phrasebook_new);
        mContext = this;
        bussType = getIntent().getIntExtra("bussType", 0);
        init();
        initDada();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Adds a phrase to the group currently shown.
        if (id == R.id.add_phrase) {
            Intent intent = new Intent(mContext, EditPhraseActivity.class);
            intent.putExtra("bussType", bussType);
            intent.putExtra("groupId", groupId);
            startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
        } else if (id == R.id.tv_rank) {
            mIsEdit = false;
            mRlFinish.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_save_rank) {
            mIsEdit = true;
            mRlFinish.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            submitRankList();
        } else if (id == R.id.ll_add_group) {
            showAddGroupDialog();
            LogUtils.i("=======mingzi:ll_add_group");
        } else if (id == R.id.tv_delete) {//删除分组
            showDeleteGroupDialog();
            morePopWindow.dismiss();
        } else if (id == R.id.tv_resetname) {//重命名
            showResetNameDialog();
            LogUtils.i("=======mingzi:tv_resetname");
            morePopWindow.dismiss();
        }
    }

    /**
     * 获取常用语分组
     */
    private void initDada() {
        // Clears the old group's rows at once so they are not shown while the request runs.
        mListData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The response carries the group list and a phrase list; the phrase list is shown as the
        // first group's content, because groupId is set to group 0 below.
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .findGroupByDoctorId("")
                .compose(RxTransformers.bindLifecycle(this.<GroupAndPhraseBean>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<GroupAndPhraseBean>() {
                    @Override
                    public void onNext(GroupAndPhraseBean groupAndPhraseBean) {
                        // Rebuilt on every load so that deleted groups drop out and new ones
                        // appear.
                        grouplist = new ArrayList<PhraseGroupBean>();
                        grouplist.addAll(groupAndPhraseBean.group);
                        // Expects at least one group in the response, since index 0 is read
                        // without a check.
                        groupId = grouplist.get(0).groupId;
                        // One group shows only tab one, two groups show tabs one and two, and
                        // three or more show all three tabs; with five groups, for example, only
                        // the first three get a tab.
                        if (grouplist.size() == 1) {
                            rbOne.setText(grouplist.get(0).name);
                            rbTwo.setVisibility(View.GONE);
                            rbThree.setVisibility(View.GONE);
                        } else if (grouplist.size() == 2) {
                            rbTwo.setVisibility(View.VISIBLE);

                            rbOne.setText(grouplist.get(0).name);
                            rbTwo.setText(grouplist.get(1).name);

                            rbThree.setVisibility(View.GONE);
                        } else if (grouplist.size() >= 3) {
                            rbTwo.setVisibility(View.VISIBLE);
                            rbThree.setVisibility(View.VISIBLE);

                            rbOne.setText(grouplist.get(0).name);
                            rbTwo.setText(grouplist.get(1).name);
                            rbThree.setText(grouplist.get(2).name);
                        }
                        LogUtils.i("++++++=====add1");
                        // The list is refilled first, so onLoadingComplete sees the new size when
                        // it picks between the empty view and the content.
                        mListData.addAll(groupAndPhraseBean.list);
                        onLoadingComplete();
                        initAdapter(groupAndPhraseBean.list);
                        // If another tab was checked, this fires the tab listener, which reloads
                        // group 0 through requestList; if tab one is already checked, RadioGroup
                        // makes no change and no listener call happens.
                        rgGhrasebook.check(R.id.rb_one);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // On failure the list stays cleared, so onLoadingComplete shows the empty
                        // view.
                        ToastUtil.show(e.getMessage(), 1000);
                        onLoadingComplete();
                    }
                });

    }

    /**
     * 提交常用语排序
     */
    private void submitRankList() {
        // Gives the first row the highest orderId and counts down; with three rows they get 3, 2
        // and 1.
        for (int i = 0; i < mListData.size(); i++) {
            mListData.get(i).orderId = mListData.size() - i;
        }
        // Sends the whole mListData, in the order left by the drag swaps. On failure the message
        // is shown and the group is reloaded in its stored order.
        HttpClient.getInstance().create(EaseUIService.class)
                .sortComLan(mListData)
                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage(), 1000);
                        requestList(0);
                    }

                    @Override
                    public void onNext(String o) {
                    }
                });
    }

    /**
     * 显示增加常用语分组对话框
     */
    private void showAddGroupDialog() {
        // Uses the same layout as the rename dialog; a new dialog and view are built on every
        // call.
        View view = LayoutInflater.from(this).inflate(R.layout.ease_view_pop_addgroup, null);

        // This local shadows the field mPop, so this dialog is separate from the reused rename
        // dialog.
        final CustomDialog mPop = new CustomDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
        mPop.setView(view);
        mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPop.show();
        EditText editName = ((EditText) view.findViewById(R.id.edt_name));
        TextView tvsave = ((TextView) view.findViewById(R.id.tv_save));
        TextView tvCancel = ((TextView) view.findViewById(R.id.tv_cancel));

        // The view was just inflated, so the field is empty and save starts disabled with the
        // fixed disabled-state color.
        if (editName.getText().toString().length() == 0) {
            tvsave.setTextColor(0x88476df7);
            tvsave.setEnabled(false);
        }
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This local hides the field editNameText, which keeps the rename text. Only
                // newGroupName is written here.
                String editNameText = s.toString();

                // Save is enabled only for non-empty text; a name made only of spaces still counts
                // as non-empty.
                if (editNameText.length() > 0) {
                    tvsave.setTextColor(mContext.getResources().getColor(R.color.textColorBlue));
                    tvsave.setEnabled(true);
                } else {
                    tvsave.setTextColor(0x88476df7);
                    tvsave.setEnabled(false);
                }
                newGroupName = editNameText;
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        tvsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addGroup reads newGroupName, which holds the text typed here, because save stays
                // disabled until the watcher has run with non-empty text.
                addGroup();
                mPop.dismiss();
            }
        });


    }

    /**
     * 显示重命名分组对话框
     */
    private void showResetNameDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.ease_view_pop_addgroup, null);
        // Reuse path: refilling the field fires the watcher already attached, which resets
        // editNameText and the save button for the group now picked by position.
        if (mPop != null) {
            mEdtname.setText(grouplist.get(position).name);
            mPop.show();
            return;
        }
        mPop = new CustomDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();

        mPop.setView(view);
        mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPop.show();

        // Kept in a field so that the reuse path above can refill it.
        mEdtname = ((EditText) view.findViewById(R.id.edt_name));
        // This text is set before the watcher is attached, so editNameText is seeded by hand
        // below.
        mEdtname.setText(grouplist.get(position).name);
        TextView tvsave = ((TextView) view.findViewById(R.id.tv_save));
        TextView tvCancel = ((TextView) view.findViewById(R.id.tv_cancel));
        // Save starts disabled only if the current group name is empty.
        if (mEdtname.getText().toString().length() == 0) {
            tvsave.setTextColor(0x88476df7);
            tvsave.setEnabled(false);
        }
        editNameText = grouplist.get(position).name;
        mEdtname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (text.length() > 0) {
                    tvsave.setTextColor(mContext.getResources().getColor(R.color.textColorBlue));
                    tvsave.setEnabled(true);
                } else {
                    tvsave.setTextColor(0x88476df7);
                    tvsave.setEnabled(false);
                }
                // Every edit overwrites editNameText, so updateName sends whatever the field holds
                // when save is pressed.
                editNameText = text;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        tvsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateName uses the position and editNameText values that hold at the moment of
                // the tap.
                updateName();
                mPop.dismiss();
            }
        });
    }

    /**
     * 添加常用语分组
     */
    private void addGroup() {
        Map<String, Object> params = new HashMap<>();
        // The same endpoint also deletes groups: deleteGroup sends status 0 plus an id, while
        // adding sends status 1 and no id.
        params.put("name", newGroupName);
        params.put("status", 1);

        HttpClient.getInstance().create(EaseUIService.class)
                .addOrDeleteComLanGroup(params)
                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String o) {
                        ToastUtil.show("添加成功", 1000);
                        // Reloads groups so that the new one gets a tab, if it falls among the
                        // first three.
                        refreshDate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage(), 1000);
                    }
                });
    }

    /**
     * 更新分组名称
     */
    private void updateName() {
        // The group is picked by position when the request is built, and its old name is sent with
        // the new one and its id.
        PhraseGroupBean phraseGroupBean = grouplist.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("name", phraseGroupBean.name);
        params.put("afterName", editNameText);
        params.put("id", phraseGroupBean.groupId);

        HttpClient.getInstance().create(EaseUIService.class)
                .updateComLanGroup(params)
                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String o) {
                        // Stores the new name and updates the tab label; the tab to update follows position.
                        phraseGroupBean.name = editNameText;
                        // Only tabs 0 to 2 exist, so other values change nothing on screen.
                        if (position == 0) {
                            rbOne.setText(editNameText);
                        } else if (position == 1) {
                            rbTwo.setText(editNameText);
                        } else if (position == 2) {
                            rbThree.setText(editNameText);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the tab and grouplist keep the old name.
                        ToastUtil.show(e.getMessage(), 1000);
                    }
                });
    }

    /**
     * 删除分组
     */
    private void deleteGroup() {
        // Sends the group's id with status 0 to the same endpoint that addGroup uses with status
        // 1.
        PhraseGroupBean phraseGroupBean = grouplist.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("name", phraseGroupBean.name);
        params.put("status", 0);
        params.put("id", phraseGroupBean.groupId);

        HttpClient.getInstance().create(EaseUIService.class)
                .addOrDeleteComLanGroup(params)
                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String o) {
                        ToastUtil.show("删除成功", 1000);
                        // Recorded before the reload, so that the tab listener, fired when
                        // initDada checks tab one, skips reloading tabs two and three for this
                        // index; the listener clears it once group 0 is the current group.
                        deletePosition = position;
                        refreshDate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure grouplist and the tabs are left unchanged.
                        ToastUtil.show("删除失败", 1000);
                    }
                });
    }

    /**
     * 刷新数据
     */
    private void refreshDate() {
        initDada();
    }

    /**
     * 显示删除常用语分组的确认对话框
     */
    private void showDeleteGroupDialog() {
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle("确定删除分组？");
        builder.setMessage("删除分组后，该分组内的所有常用语也会全部删除");
        // The positive slot carries the cancel label and the negative slot carries the delete
        // action, so the show listener colors the positive button in the primary text color and
        // the negative one red.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("删除分组", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteGroup reads position, which still holds the index of the tab that opened
                // the popup.
                deleteGroup();
                dialog.dismiss();
            }
        });
        final CustomDialog sysAlertDialog = builder.create();
        sysAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                sysAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(PhrasebookNewActivity.this.getActivity(), AppResources.ThemeResources.ngr_textColorPrimary));
                sysAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(PhrasebookNewActivity.this.getActivity(), AppResources.ThemeResources.red));
            }
        });
        sysAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any editor launch here that returns RESULT_OK reloads the phrases of the current group.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHRASE_MODIFIED)
            requestList(0);
    }

    private void init() {
        mIndex = 0;
        // Each tab and the add-group cell get a third of the screen width; on a 1080 px screen,
        // for example, each is 360 px. The integer division drops any remainder, so 1081 px also
        // gives 360 px.
        int itemWidth = DensityUtils.getScreenWidth() / 3;
        add_phrase = (TextView) findViewById(R.id.add_phrase);
        lblcenter = (TextView) findViewById(R.id.lblcenter);
        rgGhrasebook = (RadioGroup) findViewById(R.id.rg_phrasebook);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);
        mLlAddGroup = (LinearLayout) findViewById(R.id.ll_add_group);
        mTvRank = (TextView) findViewById(R.id.tv_rank);
        mTvSaveRank = (TextView) findViewById(R.id.tv_save_rank);
        mRlFinish = (RelativeLayout) findViewById(R.id.rl_finish);
        mFlAdd = (FrameLayout) findViewById(R.id.fl_add);


        add_phrase.setOnClickListener(this);
        mTvRank.setOnClickListener(this);
        mTvSaveRank.setOnClickListener(this);
        mLlAddGroup.setOnClickListener(this);

        // This check runs before the listener below is attached, so it starts no request while
        // grouplist is still null.
        rgGhrasebook.check(R.id.rb_one);

        mPTRView = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mRefreshHandler = new RefreshHandler(mPTRView, RefreshHandler.ContentType.RecylerView);

        mRefreshHandler.getHintView().setBackgroundColor(getResources().getColor(R.color.contentBackLight));
        mRefreshHandler.setPullRefreshEnabled(true);
        mRefreshHandler.setLoadMoreEnabled(false);
        mRefreshHandler.setAutoLoadMoreEnabled(false);

        // Reads grouplist, so it must only run after initDada has filled it.
        rgGhrasebook.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Once group 0 is current, a pending deletePosition is cleared, so tabs two and
                // three reload again on later taps.
                if (groupId == grouplist.get(0).groupId) {
                    deletePosition = -1;
                }
                if (checkedId == R.id.rb_one) {
                    groupId = grouplist.get(0).groupId;
                    requestList(0);
                    deletePosition = -1;
                } else if (checkedId == R.id.rb_two && (deletePosition != 1 && deletePosition != 2)) {
                    groupId = grouplist.get(1).groupId;
                    requestList(0);
                } else if (checkedId == R.id.rb_three && (deletePosition != 1 && deletePosition != 2)) {
                    groupId = grouplist.get(2).groupId;
                    requestList(0);
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = rbOne.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rbOne.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = rbTwo.getLayoutParams();
        layoutParams2.width = itemWidth;
        layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rbTwo.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = rbThree.getLayoutParams();
        layoutParams3.width = itemWidth;
        layoutParams3.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rbThree.setLayoutParams(layoutParams3);

        ViewGroup.LayoutParams layoutParams4 = mLlAddGroup.getLayoutParams();
        layoutParams4.width = itemWidth;
        layoutParams4.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLlAddGroup.setLayoutParams(layoutParams4);

        lblcenter.setText("常用语");
        findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = mRefreshHandler.getRecyclerView();
        //手势动作拖动排序回掉监听
        onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
            // Removes the row from the local list only; swiping is switched off below, so this
            // runs only if swiping is enabled later.
            @Override
            public void onSwiped(int adapterPosition) {
                if (mListData != null) {
                    mListData.remove(adapterPosition);
                    mAdapter.notifyItemRemoved(adapterPosition);
                }
            }

            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                if (mListData != null) {
                    Collections.swap(mListData, srcPosition, targetPosition);
                    mAdapter.notifyItemMoved(srcPosition, targetPosition);
                    return true;
                }
                return false;
            }
        };
        itemTouchHelper = new DefaultItemTouchHelper(onItemTouchCallbackListener);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Drag starts enabled; the row long-press listeners switch it off on the text and back on
        // at the drag handle.
        itemTouchHelper.setDragEnable(true);//设置是否可拖拽
        itemTouchHelper.setSwipeEnable(false);//设置是否可侧滑
        // Stores the tab index before opening the popup, so that rename and delete act on this
        // tab's group.
        rbOne.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                position = 0;
                showSmallDialog(v);
                return false;
            }
        });
        rbTwo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                position = 1;
                showSmallDialog(v);
                return false;
            }
        });
        rbThree.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                position = 2;
                showSmallDialog(v);
                return false;
            }
        });

    }

    /**
     * 显示删除和重命名的小弹窗
     */
    private void showSmallDialog(View v) {
        // A new popup and view are built on every long press.
        View vTemp = LayoutInflater.from(this).inflate(R.layout.ease_pop_delete_reset, null, false);
        morePopWindow = new MorePopWindow(this, vTemp);
        morePopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first group cannot be deleted from here: its delete entry is hidden and the popup is
        // given a smaller fixed height.
        if (position == 0) {
            vTemp.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            morePopWindow.setHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.space_80));
        }
        morePopWindow.update();

        // onClick above has branches for both of these ids.
        vTemp.findViewById(R.id.tv_delete).setOnClickListener(mNoDoubleClickListener);
        vTemp.findViewById(R.id.tv_resetname).setOnClickListener(mNoDoubleClickListener);

        if (morePopWindow != null && !morePopWindow.isShowing()) {
            morePopWindow.showPopupWindow(v);
        } else {
            morePopWindow.dismiss();
        }
    }

    /**
     * Fetches the phrases of the group in groupId at the time of the call.
     */
    private void requestList(final int index) {
        HttpClient.getInstance().create(ConsultRpcApi.class)
                .getComLanGroupByGroupId(groupId)
                .compose(RxTransformers.bindLifecycle(PhrasebookNewActivity.this.<List<PhraseDetail>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<List<PhraseDetail>>() {
                    @Override
                    public void onNext(List<PhraseDetail> phraseDetails) {
                        // A null result leaves the list, the refresh indicator and the hint view
                        // as they were.
                        if (phraseDetails == null) return;
                        LogUtils.e("rgGhrasebook ++++requestList ");
                        // Refills the shared list in place, so the existing adapter only has to be
                        // notified.
                        mListData.clear();
                        mListData.addAll(phraseDetails);
                        PhrasebookNewActivity.this.onLoadingComplete();
                        initAdapter(phraseDetails);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list keeps its previous rows; only the loading state is
                        // ended.
                        PhrasebookNewActivity.this.onLoadingComplete();
                    }
                });
    }

    private void onLoadingComplete() {
        LogUtils.e("rgGhrasebook ++++mListData.size: " + mListData.size());
        // With no phrases, the bottom add bar is hidden and a new empty view is installed whose
        // create button opens the editor for the current group.
        if (mListData.size() == 0) {
            mFlAdd.setVisibility(View.GONE);
            View view = LayoutInflater.from(this).inflate(R.layout.ease_activity_empty_phrasebook, null);
            view.findViewById(R.id.tv_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditPhraseActivity.class);
                    intent.putExtra("bussType", bussType);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
                }
            });
            mRefreshHandler.getHintView().setCustomEmptyView(view);
        } else {
            mFlAdd.setVisibility(View.VISIBLE);
            mRefreshHandler.getHintView().hide();
        }
        // Both calls run in either branch, so the content is shown and any pull-to-refresh
        // animation stops.
        mRefreshHandler.showContent();//refresh data then showcontent view
        mRefreshHandler.refreshComplete();//stoprefresh
    }

    /**
     * Builds the adapter once over mListData; later calls only notify it, because callers have
     * already refilled mListData.
     */
    private void initAdapter(List<PhraseDetail> list) {
        LogUtils.e("rgGhrasebook ++++initAdapter ");
        if (mAdapter != null) {
            LogUtils.e("rgGhrasebook ++++initAdapter != null ");
            mAdapter.notifyDataSetChanged();
            return;
        }
        ArrayList<Integer> layouArray = new ArrayList<>();
        layouArray.add(R.layout.ease_item_phrase);
        if (mAdapter == null) {
            mAdapter = new BaseRecyclerViewAdapter<PhraseDetail>(mListData, layouArray) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, final int positon, final PhraseDetail model) {
                    // Writes the session doctor id into each model when its row is bound, so that
                    // bound items passed to deletePhrase or sent by submitRankList carry it.
                    model.doctorId = AppSession.doctorId;
                    final TextView tvPhrase = (TextView) holder.getView(R.id.tv_phrase);
                    final ImageView ivEdit = (ImageView) holder.getView(R.id.iv_edit);
                    final LinearLayout llMoveRank = (LinearLayout) holder.getView(R.id.ll_move_rank);


                    if (!StringUtils.isEmpty(model.words)) {
                        tvPhrase.setText(model.words);
                    }
                    // Rows are rebound on every mode switch, so this decides whether the edit icon
                    // or the drag handle is shown.
                    if (mIsEdit) {
                        ivEdit.setVisibility(View.VISIBLE);
                        llMoveRank.setVisibility(View.GONE);
                    } else {
                        ivEdit.setVisibility(View.GONE);
                        llMoveRank.setVisibility(View.VISIBLE);
                    }

                    // A long press on the text turns dragging off so that it does not start a
                    // drag, then in normal mode asks to delete the phrase.
                    tvPhrase.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            itemTouchHelper.setDragEnable(false);
                            itemTouchHelper.setSwipeEnable(false);

                            if (mIsEdit) {
                                deletePhrase(model);
                            }
                            return false;
                        }
                    });

                    // In normal mode a tap opens the editor with this phrase and the current group
                    // id.
                    tvPhrase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsEdit) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PhraseDetail", model);
                                bundle.putInt("groupId", groupId);
                                Intent intent = new Intent(mContext, EditPhraseActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
                            }
                        }
                    });
                    // A long press on the handle turns dragging back on for ranking mode.
                    llMoveRank.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            itemTouchHelper.setDragEnable(true);
                            itemTouchHelper.setSwipeEnable(false);
                            return false;
                        }
                    });

                    return null;
                }


                @Override
                public int getMultiDataViewType(int position, PhraseDetail o) {
                    return 0;
                }


            };
        }

        // Item-level listeners are set as well; unlike a tap on the text, this one passes no
        // groupId to the editor.
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<PhraseDetail>() {
            @Override
            public void onItemClick(View v, int pos, PhraseDetail data) {
                if (mIsEdit) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PhraseDetail", data);
                    Intent intent = new Intent(mContext, EditPhraseActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_PHRASE_MODIFIED);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<PhraseDetail>() {
            @Override
            public void onLongClick(View v, int pos, PhraseDetail data) {
                if (mIsEdit) {
                    deletePhrase(data);
                }
            }
        });

        // The adapter is attached only once; later calls reuse it.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void deletePhrase(final PhraseDetail item) {
        // The first listener belongs to the cancel button and does nothing.
        CustomDialog.showConfirmDialog(getActivity(), "删除该条常用语吗？", "取消", "删除", new ConfirmListener() {
            @Override
            public void confirminterface() {
            }
        }, new ConfirmListener() {
            @Override
            public void confirminterface() {
                // The loading dialog is dismissed in onNext, onError and onComplete, so it closes
                // whichever way the request ends.
                LoadingDialog.show(PhrasebookNewActivity.this);
                HttpClient.getInstance().create(ConsultRpcApi.class)
                        .logicDeleteCommonLan(item)
                        .compose(RxTransformers.bindLifecycle(PhrasebookNewActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onComplete() {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                super.onSubscribe(d);
                            }

                            @Override
                            public void onNext(String s) {
                                LoadingDialog.dismiss();
                                ToastUtil.show("删除成功", Toast.LENGTH_SHORT);
                                // Reloads the current group so that the deleted phrase disappears.
                                requestList(0);
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                                ToastUtil.show("删除失败", 1000);
                            }

                        });
            }
        });
    }

    /**
     * 保存并可取回所用Callback的ItemTouchHelper
     */
    public class YolandaItemTouchHelper extends ItemTouchHelper {
        /**
         * Keeps its own reference so that subclasses can reach the callback they passed in.
         */
        private Callback mCallback;

        public YolandaItemTouchHelper(Callback callback) {
            super(callback);
            mCallback = callback;
        }

        public Callback getCallback() {
            return mCallback;
        }
    }

    /**
     * 对RecyclerView的动态拖拽（上下拖动）、侧滑（左右删除）功能的Callback实现
     */
    public static class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {

        private OnItemTouchCallbackListener onItemTouchCallbackListener;

        /**
         * Drag and swipe both start off until the setters are called.
         */
        private boolean isCanDrag = false;
        private boolean isCanSwipe = false;

        public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
            this.onItemTouchCallbackListener = onItemTouchCallbackListener;
        }

        public interface OnItemTouchCallbackListener {
            /**
             * 当某个Item被滑动删除的时候
             *
             * @param adapterPosition item的position
             */
            void onSwiped(int adapterPosition);

            /**
             * 当两个Item位置互换的时候
             *
             * @param srcPosition    拖拽的item的position
             * @param targetPosition 目的地的item的position
             * @return 开发者处理了操作应该返回true，开发者没有处理就返回false
             */
            boolean onMove(int srcPosition, int targetPosition);
        }

        public void setOnItemTouchCallbackListener(OnItemTouchCallbackListener onItemTouchCallbackListener) {
            this.onItemTouchCallbackListener = onItemTouchCallbackListener;
        }

        public void setDragEnable(boolean canDrag) {
            isCanDrag = canDrag;
        }

        public void setSwipeEnable(boolean canSwipe) {
            isCanSwipe = canSwipe;
        }

        /**
         * 当用户拖拽或者滑动Item的时候需要去告诉系统滑动或者拖拽的方向。
         * <p>
         * 参数使用介绍：
         * makeMovementFlags(int dragFlags, int swipeFlags);
         * dragFlags: 拖拽的方向，swipeFlags：侧滑的方向。
         * <p>
         * GridLayoutManager返回 ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT 的拖拽方向，
         * 其他布局管理器返回0。
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A grid allows drag in all four directions and no swipe.
            if (layoutManager instanceof GridLayoutManager) {
                //如果是GridLayoutManager
                //拖拽的方向
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                        | ItemTouchHelper.RIGHT;
                //侧滑删除可以使用swipeFlags
                final int swipeFlags = 0;
                //设置相应的拖拽或者侧滑的方向
                return makeMovementFlags(dragFlags, swipeFlags);
            } else if (layoutManager instanceof LinearLayoutManager) {
                // A horizontal list drags left and right and swipes up and down; a vertical list
                // is the other way round.
                final int linearLayoutManager = ((LinearLayoutManager) layoutManager).getOrientation();
                int dragFlags = 0;
                int swipeFlags = 0;
                if (linearLayoutManager == LinearLayoutManager.HORIZONTAL) {
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    //拖拽的方向
                    dragFlags = ItemTouchHelper.LEFT
                            | ItemTouchHelper.RIGHT;

                } else if (linearLayoutManager == LinearLayoutManager.VERTICAL) {
                    //拖拽的方向
                    dragFlags = ItemTouchHelper.UP
                            | ItemTouchHelper.DOWN;

                    //侧滑删除可以使用swipeFlags
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }

                return makeMovementFlags(dragFlags, swipeFlags);
            }
            // Any other layout manager, or none, gets no movement at all.
            return 0;
        }

        /**
         * isLongPressDragEnabled 是否允许长按拖拽
         */
        @Override
        public boolean isLongPressDragEnabled() {
            // Read by ItemTouchHelper to decide whether a long press may start a drag; the row
            // listeners toggle it through setDragEnable.
            return this.isCanDrag;
        }

        /**
         * isItemViewSwipeEnabled 是否允许 swipe 滑动
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return this.isCanSwipe;
        }

        /**
         * 当Item被拖动的时候，会回调onMove方法。第一个参数是拖动的holder，第二个参数是目的地的Holder。
         * 返回true表示处理了拖动，返回false表示未处理。
         *
         * @param recyclerView     recyclerView
         * @param srcViewHolder    拖拽的viewHolder
         * @param targetViewHolder 目的地的viewHolder
         * @return true表示消费了拖动 false表示未消费
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
            if (this.onItemTouchCallbackListener != null) {
                // Passes adapter positions, which the listener uses to index into mListData.
                return this.onItemTouchCallbackListener.onMove(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
            }
            return false;
        }


        /**
         * 当Item滑动的时候会回调onSwiped方法，这里有个参数direction，这个参数我们暂时没有用到
         *
         * @param viewHolder holder
         * @param direction  item滑动的方向
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (this.onItemTouchCallbackListener != null) {
                // The direction is not passed on; the listener receives only the adapter position.
                this.onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
            }
        }

    }

    /**
     * 默认的拖拽和侧滑的itemTouchHelper
     */
    public class DefaultItemTouchHelper extends YolandaItemTouchHelper {

        private DefaultItemTouchHelpCallback itemTouchHelpCallback;

        public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
            super(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
            // The cast holds because the super call above always passes a
            // DefaultItemTouchHelpCallback.
            itemTouchHelpCallback = (DefaultItemTouchHelpCallback) this.getCallback();
        }

        public void setDragEnable(boolean canDrag) {
            // Forwards to the callback, which ItemTouchHelper asks whether a long press may start
            // a drag.
            itemTouchHelpCallback.setDragEnable(canDrag);
        }

        public void setSwipeEnable(boolean canSwipe) {
            itemTouchHelpCallback.setSwipeEnable(canSwipe);
        }

    }

}
