/*
 * Shows a doctor-picker screen as one RecyclerView with two sections: frequently used doctors
 * fetched for the session doctor and organ, followed by organs filtered by the current area key.
 * onCreate wires the adapter and calls loadDoctors, and both its success and failure callbacks go
 * on to loadOrgans, so organ rows are always added after the doctor rows. Each response is turned
 * into ListItem rows by buildSection, which appends them to the shared items list that ListAdapter
 * reads directly. Only the first three doctors are listed until the show-more row is toggled,
 * which splices the rest in or out. An area change event reloads just the organ section.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class SelectDocAndHosListActivity extends SysFragmentActivity {


    /**
     * Flat row model behind the adapter, in this order: doctor title, doctors, optional show-more
     * row, then organ title and organ rows. refreshExtraItems depends on this order when it
     * inserts at index 4.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Last doctor list returned by the server; buildSection(-1) splits it, and the adapter checks
     * whether it is empty to size the empty row.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    private ArrayList<Organ> organs = new ArrayList<>();
    private ArrayList<Doctor> overflowDoctors = new ArrayList<>();//医生超出3个部分
    private ArrayList<Doctor> topDoctors = new ArrayList<>();//医生前3

    private PtrClassicFrameLayout frameLayout;
    private RecyclerView recyclerView;

    private RefreshHandler refreshHandler;
    private ListAdapter adapter = new ListAdapter();
    /**
     * Area key sent to the organ query and the text shown on the city label; both start from the
     * session's current area and are replaced by SelectAreaAddressEvent.
     */
    private String currentKey;
    private String currentText;
    private boolean expanded = false;//是否展开

    /**
     * Cached rows for overflowDoctors, built on the first expand and reused, so collapsing can
     * remove exactly these instances from items.
     */
    private ArrayList<ListItem> extraDoctorItems = new ArrayList<>();
    /**
     * Organ rows currently in items, kept apart so a reload can take the old rows out before
     * appending new ones; its emptiness also tells buildSection whether the organ title has been
     * added yet.
     */
    private ArrayList<ListItem> organItems = new ArrayList<>();

    /**
     * Takes no extras; every input comes from AppSession.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectDocAndHosListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_select_commonuse_doc_and_hos);
        mHintView.getActionBar().setTitle("选择医生");

        frameLayout = (PtrClassicFrameLayout) this.findViewById(AppResources.IdRes2.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.RecylerView);

        // Pull-to-refresh and load-more are both off, so the frame only hosts the RecyclerView;
        // data loads here and again on area changes.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnable(false);

        recyclerView = refreshHandler.getRecyclerView();
        // Vertical list; change animations are disabled right after, so rows redraw without the
        // change cross-fade when notifyDataSetChanged runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        currentKey = AppSession.getInstance().getCurrentArea().getKey();
        currentText = AppSession.getInstance().getCurrentArea().getText();
        // Branches on the ID of the clicked view, which ItemClickHandler passes through. A row and
        // its photo have different IDs, so the same item can lead either to a selection or to a
        // detail screen.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                ListItem listItem = (ListItem) item;
                if (view.getId() == AppResources.IdRes2.list_item_doc) {
                    Doctor doctor = listItem.doctor;
                    // A doctor whose transferCenter equals 2 gets a toast and no selection is
                    // posted. The null check comes first because comparing a null boxed value with
                    // 2 would throw while unboxing; a null transferCenter counts as selectable.
                    if (doctor.transferCenter != null && doctor.transferCenter == 2) {
                        ToastUtil.show("机构不支持点名转诊");
                        return;
                    }
                    // The chosen doctor goes to whatever DoctorSelectListener AppEventBus returns;
                    // this screen does not finish itself here.
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);

                } else if (view.getId() == AppResources.IdRes2.iv_photo_doc) {
                    Doctor doctor = listItem.doctor;
                    // Opens the doctor detail screen by doctorId.
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);

                } else if (view.getId() == AppResources.IdRes2.list_item_organ) {
                    Organ organ = listItem.organ;
                    SelectDoctorForTransHosActivity.start(getActivity(), organ);
                } else if (view.getId() == AppResources.IdRes2.iv_photo_organ) {
                    Organ organ = listItem.organ;
                    // Routes to the hospital home page, passing the organ's id as the organId
                    // extra.
                    ARouter.getInstance().build("/select/hospitalhome")//机构编号
                            .withSerializable("organId", organ.getOrganId())
                            .navigation(getActivity());
                } else if (view.getId() == AppResources.IdRes2.tv_city) {
                    //进入城市区域选择
                    ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
                } else if (view.getId() == AppResources.IdRes2.rl_load_more_or_less) {
                    // The flag is flipped before refreshExtraItems runs, so that method sees the
                    // new state. The toggle row's label and arrow are set only here, because
                    // onBindViewHolder does not set them.
                    expanded = !expanded;
                    TextView tvToggle = (TextView) view.findViewById(AppResources.IdRes2.tv_togglen);
                    ImageView icon = (ImageView) view.findViewById(AppResources.IdRes2.iv_load_more_less);
                    if (expanded) {
                        //展开
                        refreshExtraItems();
                        tvToggle.setText("收起");
                        icon.setImageResource(AppResources.DrawableRes2.ngr_appoint_icon_load_less_arrow);
                    } else {
                        refreshExtraItems();
                        tvToggle.setText("查看更多");
                        icon.setImageResource(AppResources.DrawableRes2.ngr_appoint_icon_loadmore_arrow);
                    }

                }
            }

        });
        recyclerView.setAdapter(adapter);
        // Registration comes after the first load starts and is undone in onDestroy, so the
        // destroyed activity gets no more area events.
        loadDoctors();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 展开或收起举措
     */
    private void refreshExtraItems() {
        // Expanding inserts the overflow rows at index 4, just after the doctor title and the
        // three top doctors, which pushes the show-more row to the end of the doctor section.
        // Example with 5 doctors: [title, d0, d1, d2, more, ...] becomes [title, d0, d1, d2, d3,
        // d4, more, ...].
        if (this.expanded) {
            // The rows are built from overflowDoctors only when the cache is empty;
            // handleDoctorResult clears the cache when new doctors arrive.
            if (!CollectionUtils.isNotEmpty(this.extraDoctorItems)) {
                for (Doctor doctor : overflowDoctors) {
                    this.extraDoctorItems.add(new ListItem(false, doctor, false));
                }
            }
            items.addAll(4, this.extraDoctorItems);
        } else {
            // removeAll matches by equals, which ListItem does not override, so only the cached
            // instances are removed.
            items.removeAll(extraDoctorItems);
        }
        adapter.notifyDataSetChanged();

        // Both calls return the list to its top after its size changes.
        recyclerView.scrollToPosition(0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * @param type type==-1 医生，type==-2 机构
     */
    private void buildSection(int type) {
        // Runs on a freshly cleared items list. An empty doctor list adds nothing, not even the
        // title row.
        if (type == -1) {
            if (!CollectionUtils.isNotEmpty(doctors)) {
                return;
            }

            // With more than three doctors, the first three go to topDoctors, the rest go to
            // overflowDoctors, and a show-more row closes the section. With three or fewer, all
            // are listed and no toggle row is added.
            if (this.doctors.size() > 3) {
                for (int i = 0; i < this.doctors.size(); i++) {
                    if (i < 3) {
                        this.topDoctors.add(doctors.get(i));
                    } else {
                        this.overflowDoctors.add(doctors.get(i));
                    }
                }
                // The (Doctor) cast picks the doctor constructor, which sets doctorTitle; a bare
                // null would be ambiguous between the two constructors.
                items.add(new ListItem(true, (Doctor) null, false));
                for (Doctor doctor : this.topDoctors) {
                    items.add(new ListItem(false, doctor, false));
                }
                items.add(new ListItem(false, (Doctor) null, true));
            } else {
                items.add(new ListItem(true, (Doctor) null, false));
                for (Doctor doctor : this.doctors) {
                    items.add(new ListItem(false, doctor, false));
                }
            }
        }
        if (type == -2) {
            // organItems is empty only before the first organ build, since each build leaves at
            // least one row in it. So the organ title is appended once, and later area reloads
            // keep it.
            if (this.organItems.size() == 0) {
                items.add(new ListItem(true, (Organ) null, false));
            }
            // Old organ rows are taken out before rebuilding, so an area change replaces the organ
            // rows instead of adding to them.
            if (items.containsAll(this.organItems)) {
                items.removeAll(this.organItems);
            }
            this.organItems.clear();

            // When there are no organs, including after a failed request, a single empty-view row
            // stands in for the list.
            if (!CollectionUtils.isNotEmpty(this.organs)) {
                this.organItems.add(new ListItem(false, (Organ) null, true));
            } else {
                //添加机构
                for (Organ organ : organs) {
                    this.organItems.add(new ListItem(false, organ, false));
                }
            }
            items.addAll(this.organItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载医生数据
     */
    private void loadDoctors() {
        // Uses the logged-in doctor's id and organ from AppSession.doctor. The loading dialog is
        // dismissed in both callbacks, and the stream is bound until the activity's DESTROY event.
        int doctorId = AppSession.doctor.doctorId;
        int organId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(DoctorRpcApi.class).findOperationDoctors(doctorId, organId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object o) {
                        handleDoctorResult((ArrayList<Doctor>) o);
                    }

                    public void handleDoctorResult(ArrayList<Doctor> newDoctors) {
                        LoadingDialog.dismiss();
                        // items is cleared before buildSection(-1), so the doctor rows come first.
                        // The split lists and the expand cache are reset too, so they match the
                        // new doctors.
                        items.clear();
                        doctors.clear();
                        extraDoctorItems.clear();
                        overflowDoctors.clear();
                        topDoctors.clear();
                        doctors.addAll(newDoctors);
                        buildSection(-1);
                        //加载机构数据
                        String key = currentKey;
                        // Organs load only after the doctors are handled, which keeps the doctor
                        // section ahead of the organ section in items.
                        loadOrgans(key);

                    }


                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("医生列表加载失败");
                        // A failed doctor request still loads organs; the list then has no doctor
                        // section.
                        loadOrgans(currentKey);
                    }
                });
    }

    /**
     * 加载机构数据
     */
    private void loadOrgans(String code) {
        // Called after the doctor request finishes and again on each area change; code is the area
        // key.
        LoadingDialog.show(getActivity());
        int organId = AppSession.doctor.organ;
        HttpClient.getInstance().create(DoctorRpcApi.class).findUnitOrgansWithMode(organId, code, 0, 0)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(Object o) {
                        handleOrganResult((ArrayList<Organ>) o);
                    }

                    public void handleOrganResult(ArrayList<Organ> newOrgans) {
                        LoadingDialog.dismiss();
                        organs.clear();
                        organs.addAll(newOrgans);
                        buildSection(-2);
                    }


                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("机构列表加载失败");
                        // On failure the organ list is emptied, so buildSection(-2) shows the
                        // empty row instead of old organs.
                        organs.clear();
                        buildSection(-2);
                    }
                });
    }

    /**
     * greenrobot EventBus delivers this on the main thread because of the onEventMainThread name.
     * It updates the area for the next organ query and for the city label, which rebinds when the
     * organ section rebuilds, and reloads only organs, leaving doctor rows and expand state as
     * they are.
     */
    public void onEventMainThread(SelectAreaAddressEvent event) {
        this.currentText = event.dicItem.getText();
        this.currentKey = event.dicItem.key;
        loadOrgans(this.currentKey);
    }

    /**
     * One list row; the flags that are set decide its view type in getItemViewType. The doctor
     * constructor fills doctorTitle and showMore, the organ constructor fills organTitle and
     * emptyView, and the other fields keep their defaults.
     */
    class ListItem {
        public Doctor doctor;
        public Organ organ;
        public boolean showMore;//是否显示加载更多
        public boolean doctorTitle;
        public boolean organTitle;
        public boolean emptyView;//空白视图

        public ListItem(boolean title, Doctor doctor, boolean showMore) {
            this.doctorTitle = title;
            this.doctor = doctor;
            this.showMore = showMore;
        }

        public ListItem(boolean title, Organ organ, boolean emptyView) {
            this.organTitle = title;
            this.organ = organ;
            this.emptyView = emptyView;
        }
    }

    /**
     * Reads the activity's items list directly, so every change to items must be followed by a
     * notify call, as refreshExtraItems and buildSection do.
     */
    class ListAdapter extends RecyclerView.Adapter {
        private OnItemClickListener listener;
        private ArrayList<Integer> clickableIds = new ArrayList<Integer>() {
            {
                this.add(AppResources.IdRes2.list_item_doc);
                this.add(AppResources.IdRes2.iv_photo_doc);
                this.add(AppResources.IdRes2.list_item_organ);
                this.add(AppResources.IdRes2.iv_photo_organ);
                this.add(AppResources.IdRes2.rl_load_more_or_less);
                this.add(AppResources.IdRes2.tv_city);
            }
        };

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // View type numbers match getItemViewType: 0 doctor title, 1 doctor, 2 show-more, 3
            // organ title, 4 organ, 5 empty view.
            if (viewType == 0) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_doc_title, parent, false);
                return new DoctorTitleViewHolder(view);
            }
            if (viewType == 1) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_doc, parent, false);
                return new DoctorViewHolder(view);
            }
            if (viewType == 2) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_doc_showmore, parent, false);
                return new ShowMoreViewHolder(view);
            }
            if (viewType == 3) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_hos_title, parent, false);
                return new HospitalTitleViewHolder(view);
            }
            if (viewType == 4) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_hos, parent, false);
                return new HospitalViewHolder(view);
            }
            if (viewType == 5) {
                View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_item_commonuse_emptyview, parent, false);
                return new EmptyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder created here extends BaseRecyclerViewAdapter.VH. A new click handler
            // captures this position and row at bind time, and each list change calls
            // notifyDataSetChanged, which rebinds them.
            BaseRecyclerViewAdapter.VH vh = (BaseRecyclerViewAdapter.VH) holder;
            ItemClickHandler clickHandler = new ItemClickHandler(position, items.get(position));
            if (vh instanceof DoctorViewHolder) {
                ListItem listItem = items.get(position);
                Doctor doctor = listItem.doctor;
                TextView tvdoc = (TextView) vh.findView(AppResources.IdRes2.tv_attending_disease);
                TextView tvDepartment = (TextView) vh.findView(AppResources.IdRes2.tv_department_hospital);
                TextView tvBadge = (TextView) vh.findView(AppResources.IdRes2.view_bager);
                TextView tvName = (TextView) vh.findView(AppResources.IdRes2.tv_name);
                ImageView ivPhoto = (ImageView) vh.findView(AppResources.IdRes2.iv_photo_doc);
                // A missing professional title becomes an empty string, so the text "null" is
                // never added after the name.
                String level = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvName.setText(doctor.name + "  " + level);
                tvBadge.setVisibility(View.GONE);

                tvdoc.setText("擅长:" + doctor.domain);
                tvDepartment.setText(doctor.departmentText + "  " + doctor.organText);
                DoctorUiHelper.loadDoctorAvatar(doctor, ivPhoto);
                tvBadge.setVisibility(View.GONE);
                ivPhoto.setOnClickListener(clickHandler);
                vh.itemView.setOnClickListener(clickHandler);
            }
            // The toggle row only gets a click handler here; its label and arrow change in the
            // click listener set up in onCreate.
            if (vh instanceof ShowMoreViewHolder) {
                TextView tvToggle = (TextView) vh.findView(AppResources.IdRes2.tv_togglen);
                ImageView ivTog = (ImageView) vh.findView(AppResources.IdRes2.iv_load_more_less);
                vh.itemView.setOnClickListener(clickHandler);
            }
            if (vh instanceof HospitalTitleViewHolder) {
                TextView tvAcc = (TextView) vh.findView(AppResources.IdRes2.tv_city);
                // The area text is cut with AppUtils.truncate using a limit of 4.
                tvAcc.setText(AppUtils.truncate(currentText, 4));
                vh.findView(AppResources.IdRes2.tv_city).setOnClickListener(clickHandler);
            }
            if (vh instanceof HospitalViewHolder) {
                ListItem listItem = items.get(position);
                Organ organ = listItem.organ;
                TextView adress = (TextView) vh.findView(AppResources.IdRes2.tv_locatione);
                TextView level = (TextView) vh.findView(AppResources.IdRes2.tv_level);
                TextView name = (TextView) vh.findView(AppResources.IdRes2.tv_name);
                ImageView imageView = (ImageView) vh.findView(AppResources.IdRes2.iv_photo_organ);

                // The photo URL is Config.pushHost, then the organ's photo, then the organ image
                // size suffix. The hospital placeholder shows while loading and on error.
                Glide.with(getActivity())
                        .load(Config.pushHost + organ.getPhoto() + SysImageSizeConfig.OrganImage)
                        .placeholder(AppResources.DrawableRes2.ngr_appoint_photo_hospital)
                        .error(AppResources.DrawableRes2.ngr_appoint_photo_hospital)
                        .into(imageView);
                name.setText(organ.shortName);
                adress.setText(organ.address);
                level.setText(organ.getGradeText());
                imageView.setOnClickListener(clickHandler);
                vh.itemView.setOnClickListener(clickHandler);

            }
            if (vh instanceof EmptyViewHolder) {
                ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
                // With no doctors, the empty row fills the space below the header: screen height
                // minus two dimension offsets, the status bar and 20 px. For example, 1920 − 300 −
                // 150 − 60 − 20 = 1390. Otherwise it uses the fixed space_600 height.
                if (!CollectionUtils.isNotEmpty(doctors)) {
                    lp.height = DensityUtils.getScreenHeight(getActivity())//手机屏幕高度
                            - getResources().getDimensionPixelOffset(AppResources.DimenRes.space_106)
                            - getResources().getDimensionPixelOffset(AppResources.DimenRes.top_bar_height)//页头高度
                            - DensityUtils.getStatusBarHeight(getActivity())//系统栏高度
                            - 20;
                } else {
                    lp.height = getResources().getDimensionPixelOffset(AppResources.DimenRes.space_600);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Flags are tested in a fixed order, so a title flag wins over attached data; a row
            // with no flag set falls back to type 0, the doctor title layout.
            ListItem listItem = items.get(position);
            if (listItem.doctorTitle) {
                return 0;
            } else if (listItem.doctor != null) {
                return 1;
            } else if (listItem.showMore) {
                return 2;
            } else if (listItem.organTitle) {
                return 3;
            } else if (listItem.organ != null) {
                return 4;
            } else if (listItem.emptyView) {
                return 5;
            }
            return 0;
        }

        class DoctorTitleViewHolder extends BaseRecyclerViewAdapter.VH {

            public DoctorTitleViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class DoctorViewHolder extends BaseRecyclerViewAdapter.VH {

            public DoctorViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class ShowMoreViewHolder extends BaseRecyclerViewAdapter.VH {

            public ShowMoreViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class HospitalTitleViewHolder extends BaseRecyclerViewAdapter.VH {

            public HospitalTitleViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class HospitalViewHolder extends BaseRecyclerViewAdapter.VH {

            public HospitalViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class EmptyViewHolder extends BaseRecyclerViewAdapter.VH {

            public EmptyViewHolder(@NonNull View itemView) {
                super(itemView);
            }

        }

        /**
         * Attached per row in onBindViewHolder. It forwards the clicked view, its position and the
         * row to the listener given to setListener, and does nothing when no listener is set.
         */
        private class ItemClickHandler extends InternalClickListener {

            Object item;
            int position;

            public ItemClickHandler(int position, Object item) {
                this.item = item;
                this.position = position;
            }

            @Override
            public void onClickInternal(View v) {
                if (listener != null) {
                    ListAdapter.this.listener.onItemClick(v, position, item);
                }
            }
        }
    }

    /**
     * Receives the clicked view so the caller can branch on its ID; item is that row's ListItem.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos, Object item);
    }
}
