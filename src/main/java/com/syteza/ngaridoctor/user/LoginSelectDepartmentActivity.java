/*
 * Lets the user choose a department of the institution given by the organId extra, in two levels.
 * Top-level departments load into a pinned-section list, and the first one is selected at once.
 * Its sub-departments then load into a RecyclerView. Each tap on the pinned list makes that entry
 * the selection and asks again for its sub-departments, dropping responses that arrive for an
 * earlier selection. Tapping a sub-department, or the appended selected parent, posts that
 * Profession on the EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.sys.component.ToastHolder;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedSectionAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.http.request.GetOrganProfessionTeamRequest;
import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 机构科室选择
 */

public class LoginSelectDepartmentActivity extends SysFragmentActivity
{
    /**
     * Recreated for every sub-department response, and it holds that response's list.
     */
    BaseRecyclerViewAdapter<Profession> adapter;
    private List<Profession> professions;
    private RecyclerView recyclerView;
    private int organId;
    private PinnedSectionListView pinnedList;
    private PinnedSectionAdapter<Profession> pinnedAdapter;
    /**
     * Index in the pinned list drawn with the pinned layout; it starts at 0, matching the
     * automatic selection of the first entry.
     */
    private int selectedPosition;

    public static void start(Context activity, int organId) {
        Intent intent = new Intent(activity, LoginSelectDepartmentActivity.class);
        intent.putExtra("organId", organId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_hopital_specialist);
        // Defaults to 0 when the caller gives no id.
        this.organId = getIntent().getIntExtra("organId", 0);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.mRecyclerview);
        pinnedList = (PinnedSectionListView) this.findViewById(R.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        this.mHintView.showLoading();
        setupTitle();
        loadProfessions();
    }

    /**
     * Requests by organ id only; the reply is the top-level department list.
     */
    private void loadProfessions() {
        final GetOrganProfessionTeamRequest request = new GetOrganProfessionTeamRequest();
        request.organId = this.organId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                mHintView.hideLoading();
                VilidProfessionListResponse vilidProfessionListResponse = (VilidProfessionListResponse) response;
                // The response type is itself the list of professions, so it is used directly.
                professions = vilidProfessionListResponse;
                // An empty list only shows a toast; the pinned list is still set up, but it shows
                // nothing and selects nothing.
                if(!CollectionUtils.isNotEmpty(professions)){
                    ToastHolder.ToastUtil.show("该机构暂未配置科室");
                }

                setupPinnedList(professions);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int error, String message) {
                mHintView.hideLoading();
            }
        });
    }
    /**
     * Asks for the children of the department with this id (key set, flag 0) within the same
     * organ.
     */
    private void loadProfessionsByKey(final int id) {
        final GetOrganProfessionTeamRequest request = new GetOrganProfessionTeamRequest();
        request.key = id;
        request.flag = 0;
        request.organId = this.organId;
        mHintView.showLoading();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // Discards a reply when the user has since picked another department, so a slow
                // earlier request can't replace the current list.
                if (selectedProfession == null || selectedProfession.id != id) {
                    return;
                }
                mHintView.hideLoading();
                VilidProfessionListResponse vilidProfessionListResponse = (VilidProfessionListResponse) response;
                List<Profession> professionList = vilidProfessionListResponse;
                showProfessions(professionList);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int error, String message) {
                mHintView.hideLoading();
                RequestHelper.handleFailure(LoginSelectDepartmentActivity.this, error, message);
            }
        });
    }



    private void setupTitle() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.select_department));
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    private void showProfessions(List<Profession> professionList) {
        // The chosen parent is appended to the end of its children, so the user can pick it as
        // well as any sub-department.
        professionList.add(selectedProfession);
        this.adapter = new BaseRecyclerViewAdapter<Profession>(professionList, R.layout.item_selectdepartment_profession) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, Profession item) {
                return bindProfession(holder, position, item);
            }

            public ArrayList<Integer> bindProfession(VH holder, int position, final Profession profession) {
                TextView nameView = (TextView) holder.getView(R.id.lblprofession);
                nameView.setText(profession.name);
                return null;
            }
        };
        this.adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object obj) {
                handleItemClick(itemView, position, (Profession) obj);
            }

            public void handleItemClick(View itemView, int position, Profession profession) {
                // The chosen department goes back to the caller through the EventBus.
                EventBus.getDefault().post(profession);
                finish();
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * The pinned-list entry whose children are shown; loadProfessionsByKey compares replies
     * against its id.
     */
    private Profession selectedProfession;

    private void setupPinnedList(final List<Profession> professions) {
        // The first layout serves view type 0 (the pinned, selected row); the second serves every
        // other row.
        pinnedAdapter = new PinnedSectionAdapter<Profession>(this.professions, R.layout.item_profession_1, R.layout.item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
                ((TextView) ViewHolder.get(convertView, R.id.lblprofession)).setText(professions.get(position).name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the selected row gets the pinned type, so the current choice stays visible
                // at the top while scrolling.
                if (position == selectedPosition) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                return viewType == 0;
            }

        };
        pinnedList.setAdapter(pinnedAdapter);
        pinnedList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the list to move the pinned style to the tapped row, then loads that
                // row's children.
                selectedPosition = position;
                pinnedAdapter.notifyDataSetChanged();
                selectedProfession = professions.get(position);
                loadProfessionsByKey(professions.get(position).id);
            }
        });
        // Selects the first department automatically, so the sub-department list fills without a
        // tap.
        if (CollectionUtils.isNotEmpty(professions)) {
            selectedProfession = professions.get(0);
            loadProfessionsByKey(professions.get(0).id);
        }
    }
}
