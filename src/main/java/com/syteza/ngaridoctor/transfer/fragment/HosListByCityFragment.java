/*
 * Loads the hospitals for an area from the backend and lists them, keeping the whole fragment
 * hidden while the list is empty. The first load uses the session's current area. Later loads come
 * from SelectAreaAddressEvent, delivered on the main thread through the default EventBus while the
 * fragment is attached, and that event also updates the city label. A per-request sequence number
 * lets only the newest response change the list, so a late reply for an earlier area is dropped.
 * Tapping a hospital's photo opens its home page, and tapping the row opens doctor selection for
 * that hospital.
 */
package com.syteza.ngaridoctor.transfer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.select.SelectDoctorForTransHosActivity;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class HosListByCityFragment extends SysFragment {

    private RecyclerView recyclerView;

    private BaseRecyclerViewAdapter<Organ> adapter;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * This is the adapter's backing list, so it is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<Organ> organs = new ArrayList<>();
    /**
     * Counts the requests sent; each response compares its captured number against this to tell
     * whether it is still the newest.
     */
    private int loadSeq;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration runs from attach to detach, and EventBus delivers onEventMainThread
        // handlers on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    private TextView cityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh, load-more and hint views are all off, so the list changes only through
        // loadOrgans.
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setHintEnabled(false);
        // The RecyclerView comes from the refresh handler rather than from the layout by id.
        recyclerView = refreshHandler.getRecyclerView();
        cityText = (TextView) findViewById(R.id.tv_city);
        // The area text is cut with a limit of 4, the same limit onEventMainThread uses, so both
        // label updates match.
        cityText.setText(AppUtils.truncate(AppSession.getInstance().getCurrentArea().getText(), 4));
        mRootView.setVisibility(View.GONE);
        setupAdapter();
        setupRecyclerView();
        setClickableItems(new int[]{R.id.tv_city, R.id.iv_location});
        // Loads once per view creation, not on every start as a refresh would.
        loadOrgans(AppSession.getInstance().getCurrentArea().getKey());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_city || v.getId() == R.id.iv_location) {
            // Both the city label and the location icon open the same area-selection route.
            ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
        }
    }

    private void updateEmptyState() {
        // An empty result hides the fragment and skips notifying the adapter; a non-empty one
        // shows it and redraws the rows.
        if (!CollectionUtils.isNotEmpty(organs)) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    private void loadOrgans(String addrArae) {
        // For example, area A sends request 1 and area B then sends request 2. If A's reply
        // arrives last, 1 != 2 and it is ignored.
        final int seq = ++loadSeq;
        HttpClient.getInstance().create(DoctorRpcApi.class).findUnitOrgansWithMode(AppSession.doctor.organ, addrArae,
                0, 0)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Organ>>() {
                    @Override
                    public void onNext(ArrayList<Organ> organList) {
                        if (seq != loadSeq) {
                            return;
                        }
                        organs.clear();
                        organs.addAll(organList);

                        updateEmptyState();
                    }

                    // A failure shows its message and clears the list, so rows for the previous
                    // area are not shown.
                    @Override
                    public void onError(Throwable e) {
                        if (seq != loadSeq) {
                            return;
                        }
                        // The super call runs only for the newest request, so an error from a
                        // stale request shows nothing.
                        super.onError(e);
                        organs.clear();
                        updateEmptyState();
                    }
                });

    }


    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to its rows inside the refresh layout.
        manager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setupAdapter() {
        // The photo id and the row id are the two views the click listener below tells apart.
        final ArrayList<Integer> viewTypes = new ArrayList<>();
        viewTypes.add(R.id.iv_photo);
        viewTypes.add(R.id.list_item);
        adapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_appoint_item_select_hospital) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Organ organ) {
                TextView textView = (TextView) holder.getView(R.id.tv_locatione);
                TextView tvGrade = (TextView) holder.getView(R.id.tv_level);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                ImageView iconView = (ImageView) holder.getView(R.id.iv_photo);

                // The image URL is the push host, the organ's photo path and the organ image size
                // suffix. The hospital placeholder shows while the image loads and also when it
                // fails.
                Glide.with(HosListByCityFragment.this.getActivity()).load(Config.pushHost + organ.getPhoto() + SysImageSizeConfig.OrganImage)
                        .placeholder(R.drawable.ngr_appoint_photo_hospital)
                        .error(R.drawable.ngr_appoint_photo_hospital).into(iconView);
                tvName.setText(organ.shortName);
                textView.setText(organ.address);
                tvGrade.setText(organ.getGradeText());

                return viewTypes;
            }

        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {

            @Override
            public void onItemClick(View v, int pos, Organ organ) {
                int vId = v.getId();
                if (vId == R.id.iv_photo) {
                    ARouter.getInstance().build("/select/hospitalhome")
                            .withInt("organId", Integer.valueOf(organ.getOrganId()))
                            .navigation(getActivity());
                } else if (vId == R.id.list_item) {

                    // A row tap hands the whole Organ to the doctor selection screen.
                    SelectDoctorForTransHosActivity.start(getActivity(), organ);
                }
            }
        });

    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_hos_list;
    }

    /**
     * A new request raises loadSeq, so any reply still pending for the previous area is dropped
     * once it arrives.
     */
    public void onEventMainThread(SelectAreaAddressEvent event) {
        loadOrgans(event.dicItem.getKey());
        cityText.setText(AppUtils.truncate(event.dicItem.getText(), 4));
    }
}
