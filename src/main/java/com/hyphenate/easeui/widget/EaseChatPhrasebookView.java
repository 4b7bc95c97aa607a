/*
 * Panel of stock phrases: a horizontal row of phrase groups above a vertical list of the phrases
 * in the selected group. Each time the view becomes visible it fetches groups and phrases on a
 * background thread, marks the first group selected and fills both lists on the UI thread. Tapping
 * a group selects it and fetches only that group's phrases; tapping a phrase posts a
 * PhrasebookBean on the default EventBus for whoever inserts it into the chat. The two list fields
 * are the same instances the adapters hold, so every refresh clears and refills them in place and
 * then notifies the adapter.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.model.GroupByDoctorId;
import com.hyphenate.easeui.ui.EditPhraseActivity;
import com.hyphenate.easeui.ui.PhrasebookNewActivity;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EaseChatPhrasebookView extends LinearLayout {

    private TextView tvEdit;
    private TextView tvAdd;
    private RecyclerView recyclerView;
    /**
     * Backing list of the phrase adapter; it must be mutated, never reassigned, or the adapter
     * would keep showing the old list.
     */
    private List<GroupByDoctorId.ListBean> mPhraseList = new ArrayList<>();
    /**
     * Backing list of the group adapter; after a fetch or a tap the code sets isCheck on just one
     * entry.
     */
    private List<GroupByDoctorId.GroupBean> mGroupList = new ArrayList<>();
    private BaseRecyclerViewAdapter<GroupByDoctorId.ListBean> mPhraseAdapter;
    private RecyclerView groupList;
    private BaseRecyclerViewAdapter<GroupByDoctorId.GroupBean> mGroupAdapter;
    private LinearLayout emptyView;

    public EaseChatPhrasebookView(Context context) {
        super(context);
        initView(context, null);
    }

    public EaseChatPhrasebookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EaseChatPhrasebookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attr) {
        LayoutInflater.from(context).inflate(R.layout.ease_view_changyongyu, this);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        groupList = (RecyclerView) findViewById(R.id.groupList);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);

        tvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current foreground activity, resolved when the tap happens.
                context.startActivity(new Intent(ActivityNavigator.getCurrentActivity(), PhrasebookNewActivity.class));
            }
        });

        tvAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityNavigator.getCurrentActivity(), EditPhraseActivity.class);
                // Passes the id of the first checked group; if no groups have loaded yet the
                // intent carries no groupId extra.
                for (GroupByDoctorId.GroupBean groupBean : mGroupList) {
                    if (groupBean.isCheck) {
                        intent.putExtra("groupId", groupBean.groupId);
                        break;
                    }
                }
                context.startActivity(intent);
            }
        });

        // Phrases scroll vertically with a custom divider, groups scroll horizontally with the
        // default item animator.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        groupList.setItemAnimator(new DefaultItemAnimator());
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * This and the next three overrides only log and then defer to the superclass.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("------", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("------", "onDetachedFromWindow");

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.e("------", "onWindowVisibilityChanged");

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.e("------", "onLayout");
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e("-----", "onVisibilityChanged");
        // Fires on every show, so each reopening reloads groups and phrases and replaces the
        // previous contents instead of appending.
        if (visibility == View.VISIBLE) {
            Log.e("------", "onVISIBLE");
            // The request starts on a new thread; every view update below is posted back through
            // runOnUiThread because views may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getGroup();
                }
            }).start();
        }
    }

    private void getGroup() {
        // One response carries both the groups and a phrase list; errors are ignored, so the panel
        // keeps whatever it showed before.
        HttpClient.getInstance().create(EaseUIService.class).findGroupByDoctorId("")
                .subscribe(new ResponseObserver<GroupByDoctorId>() {
                    @Override
                    public void onNext(final GroupByDoctorId groupByDoctorId) {
                        // Group state is changed on the UI thread because the group adapter reads
                        // mGroupList while drawing.
                        ActivityNavigator.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGroupList.clear();
                                mGroupList.addAll(groupByDoctorId.group);
                                // The first group becomes the selected one, if there is any group.
                                if (!mGroupList.isEmpty()) {
                                    mGroupList.get(0).isCheck = true;
                                }
                                initGroupList();
                            }
                        });
                        // Phrases go through showContent, which posts its own UI runnable after
                        // the group one.
                        showContent(groupByDoctorId.list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void showContent(final List<GroupByDoctorId.ListBean> listBean) {
        ActivityNavigator.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list shows the empty view and hides the phrase list; the old
                // items stay in mPhraseList but are not visible.
                if (CollectionUtils.isNotEmpty(listBean)) {
                    emptyView.setVisibility(GONE);
                    recyclerView.setVisibility(VISIBLE);
                    mPhraseList.clear();
                    mPhraseList.addAll(listBean);
                    initPhraseList();
                } else {
                    emptyView.setVisibility(VISIBLE);
                    recyclerView.setVisibility(GONE);
                }
            }
        });
    }

    private void initPhraseList() {
        // The adapter is created lazily on the first non-empty result; later calls only notify it,
        // since it already holds mPhraseList.
        if (mPhraseAdapter == null) {
            mPhraseAdapter = new BaseRecyclerViewAdapter<GroupByDoctorId.ListBean>
                    (mPhraseList, R.layout.ease_item_phrase_textview) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, GroupByDoctorId.ListBean data) {
                    TextView textView = (TextView) holder.getView(R.id.content);
                    textView.setText(data.words);
                    return null;
                }
            };
            mPhraseAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GroupByDoctorId.ListBean>() {
                @Override
                public void onItemClick(View v, int position, GroupByDoctorId.ListBean item) {
                    PhrasebookBean bean = new PhrasebookBean(item.words);
                    // Only the phrase text is posted; subscribers of PhrasebookBean decide how to
                    // insert it.
                    EventBus.getDefault().post(bean);
                }
            });
            recyclerView.setAdapter(mPhraseAdapter);

        } else {
            mPhraseAdapter.notifyDataSetChanged();
        }

    }

    private void initGroupList() {
        if (mGroupAdapter == null) {
            mGroupAdapter = new BaseRecyclerViewAdapter<GroupByDoctorId.GroupBean>
                    (mGroupList, R.layout.ease_item_group_textview) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, GroupByDoctorId.GroupBean data) {
                    TextView textView = (TextView) holder.getView(R.id.content);
                    textView.setText(data.name);
                    // The checked group gets a different background and text color from the rest,
                    // which marks the current selection.
                    if (data.isCheck) {
                        textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        textView.setTextColor(Color.parseColor("#323232"));
                    } else {
                        textView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                        textView.setTextColor(Color.parseColor("#818181"));
                    }
                    return null;
                }
            };
            mGroupAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GroupByDoctorId.GroupBean>() {
                @Override
                public void onItemClick(View v, int position, final GroupByDoctorId.GroupBean item) {
                    // Clears every flag, then checks the tapped position, e.g. groups A (checked),
                    // B, C with a tap at position 2 become A, B, C (checked); initGroupList then
                    // only notifies the adapter.
                    for (GroupByDoctorId.GroupBean group : mGroupList) {
                        group.isCheck = false;
                    }
                    mGroupList.get(position).isCheck = true;
                    initGroupList();
                    // Fetched on a new thread like the initial load; the tapped item supplies the
                    // groupId.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getComLanGroup(item);
                        }
                    }).start();
                }
            });
            groupList.setAdapter(mGroupAdapter);

        } else {
            mGroupAdapter.notifyDataSetChanged();
        }

    }

    private void getComLanGroup(GroupByDoctorId.GroupBean item) {
        HttpClient.getInstance().create(EaseUIService.class).getComLanGroupByGroupId(item.groupId)
                .subscribe(new ResponseObserver<List<GroupByDoctorId.ListBean>>() {
                    @Override
                    public void onNext(List<GroupByDoctorId.ListBean> listBeen) {
                        showContent(listBeen);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the empty view instead of keeping the previous
                        // group's phrases.
                        showContent(null);
                    }
                });
    }

    /**
     * EventBus payload carrying the text of a tapped phrase.
     */
    public static class PhrasebookBean {
        public String phrase;

        public PhrasebookBean(String phrase) {
            this.phrase = phrase;
        }
    }

}
