/*
 * Shows the bookable dates and appointment sources of one doctor so that a transfer or an
 * appointment can be started from them. A horizontal date strip fills from loadSourceDates, and a
 * pinned-section list fills from loadResources, grouped under header rows. onActivityCreated reads
 * the intent and fires several requests in parallel. Their results land in shared fields:
 * canShowTransferAddItem, isTransferCenterAccount and transferStatus. Those fields then decide the
 * empty-state texts, the visibility of the bottom add-transfer bar and which list taps are
 * allowed. EventBus delivers ClearTopEvent, which navigates away, and TouchEvent, which slides the
 * add-transfer bar in and out.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.action.ConsultSetByIdRequest;
import com.syteza.ngaridoctor.appoint.AppointSourceDialog;
import com.syteza.ngaridoctor.event.TouchEvent;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.AppointSourceDateResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.data.AppointSourceAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转诊选择日期的界面
 */
@Route(path = "/source/transfersource")
public class TransferChooseDateFragment extends SysFragment {

    /**
     * Formats each date chip label in the strip, while dateFormat builds the yyyy-MM-dd string
     * that is sent back as selectedDate.
     */
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private StickyNavLayout stickyNavLayout;
    private TransferPatient transferPatient;
    /**
     * Sent to the server as a number through value(). It defaults to Transfer and changes only
     * when requestType is 4.
     */
    private SourceType sourceType = SourceType.Transfer;
    private RecyclerView dateRecyclerView;
    private BaseRecyclerViewAdapter<AppointSourceDateResponse> dateAdapter;
    private ArrayList<String> stringList = new ArrayList<>();
    private Doctor doctor = null;
    private Patient patient = null;
    private List<Otherdoc> otherDocs = null;
    /**
     * The date adapter is built on this exact list, so loads must refill it in place rather than
     * replace it.
     */
    private ArrayList<AppointSourceDateResponse> dateResponses = new ArrayList<>();
    BaseListAdapter<AppointSourceDate> pinnedAdapter;
    private String clearTopClassName;
    /**
     * Stays null until getTransferTypeByDoctorId answers. The list tap check treats null as a
     * non-center account.
     */
    private Boolean isTransferCenterAccount;
    private String diagnosis;
    private String classCode;
    private RelativeLayout addTransferContainer;
    /**
     * Organ-level switch that stays false until getConfiguration returns. While false, the
     * add-transfer bar and the add-clinic button in the empty view stay hidden.
     */
    private boolean canShowTransferAddItem;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_havesign;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.ngr_appoint_zhuanzhen_yuyuezhuanzhendate);
    }

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach(Context), so events stop arriving once the
        // fragment leaves its activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for the onEventMainThread handlers below: ClearTopEvent and TouchEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh handler must exist before pinnedListView and initRefresh use it. The init
        // calls at the end need the date strip, sticky layout and add-transfer views found here.
        ptrFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        pinnedListView = refreshHandler.getPinnedSectionListView();
        initRefresh();
        addSignText = (TextView) findView(R.id.tv_addSign);
        //底部文案
        hintText = (TextView) findView(R.id.tv_hint);

        setClickableItems(new View[]{addSignText});

        addTransferLayout = findViewById(R.id.maddtranferLayout);
        // Starts hidden; updateAddViewVisibility shows it only after resources load and every flag
        // allows it.
        addTransferLayout.setVisibility(View.GONE);
        dateRecyclerView = (RecyclerView) findViewById(R.id.rv_top_date);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.snl);
        addTransferContainer = (RelativeLayout) findViewById(R.id.rl_add_transfer_container);

        initStickyNav();
        initDateList();
        initListTouch();
    }

    /**
     * Loads the doctor's working dates for the current sourceType and refills the strip. On error
     * only the loader is closed, and the strip keeps its old entries.
     */
    private void loadSourceDates() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(DoctorRpcApi.class)
                .findEffectiveWorkDates(doctor.doctorId, sourceType.value())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<AppointSourceDateResponse>>() {
                    @Override
                    public void onNext(ArrayList<AppointSourceDateResponse> array) {
                        handleDates(array);
                    }

                    void handleDates(ArrayList<AppointSourceDateResponse> array) {
                        LoadingDialog.dismiss();
                        // The list is cleared and refilled because the adapter holds a reference
                        // to it. Each new entry keeps whatever isCheck value the response gave it.
                        dateResponses.clear();
                        dateResponses.addAll(array);
                        dateAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Sets up two ways to choose. The fixed "all dates" item clears the selection and reloads
     * dates and resources. Tapping a date chip queries only that date.
     */
    private void initDateList() {
        View allDateView = findViewById(R.id.item_all_date);
        allDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any selection change slides the add-transfer bar back into view first.
                animateAddView(AnimateDirect.UP);
                setSelectedIndex(-1);
                loadSourceDates();
                loadResources();
            }
        });
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Binds each chip from the response's week text and date. The checked chip gets the
        // highlight colour and a visible underline; every other chip gets the primary text colour
        // with the underline hidden.
        dateAdapter = new BaseRecyclerViewAdapter<AppointSourceDateResponse>(dateResponses, R.layout.ngr_appoint_item_horizental_date) {

            public ArrayList<Integer> bindResponseView(VH holder, int position, AppointSourceDateResponse response) {
                TextView weekView = (TextView) holder.getView(R.id.tv_week);
                TextView dateView = (TextView) holder.getView(R.id.tv_date);
                // Dimension resources come back in pixels and setTextSize expects sp, hence the
                // px2sp conversion.
                dateView.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.textsize_24)));
                weekView.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.textsize_28)));
                weekView.setText(response.week);
                dateView.setText(monthDayFormat.format(response.date));
                holder.getView(R.id.v_lineview).setVisibility(View.VISIBLE);
                if (dateResponses.get(position).isCheck) {
                    holder.getView(R.id.v_lineview).setVisibility(View.VISIBLE);
                    weekView.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                    dateView.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                } else {
                    holder.getView(R.id.v_lineview).setVisibility(View.GONE);
                    weekView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                    dateView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                }
                return null;
            }

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, AppointSourceDateResponse data) {
                return bindResponseView(vh, position, data);
            }
        };
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSourceDateResponse>() {

            @Override
            public void onItemClick(View view, int position, AppointSourceDateResponse response) {
                animateAddView(AnimateDirect.UP);
                // selectedDate must be set before setSelectedIndex, because only the -1 path of
                // that method touches it. loadResources then reads the new value.
                selectedDate = dateFormat.format(response.date);
                setSelectedIndex(position);
                loadResources();
            }
        });
        dateRecyclerView.setAdapter(dateAdapter);
    }

    /**
     * Fetches the doctor's sources for selectedDate, where an empty string is used for "all
     * dates". It flattens the groups into sourceDates and then picks either the list or an empty
     * view. Both success and error end the pull-to-refresh state and close the loader.
     */
    private void loadResources() {
        HttpClient.getInstance()
                .create(DoctorRpcApi.class)
                .searchDoctorDateSourcesByDate(doctor.doctorId, sourceType.value(), selectedDate)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<AppointGroupResourcelist>() {
                    @Override
                    public void onNext(AppointGroupResourcelist array) {
                        handleResourceList(array);
                    }

                    void handleResourceList(AppointGroupResourcelist array) {
                        refreshHandler.refreshComplete();
                        LoadingDialog.dismiss();
                        stickyNavLayout.setVisibility(View.VISIBLE);
                        // The first load creates the list. Later loads clear and refill the same
                        // object, which is the one the pinned adapter holds after its first setup.
                        if (sourceDates == null) {
                            sourceDates = new ArrayList<>();
                        }
                        sourceDates.clear();
                        // Each group becomes one header row followed by its date sources. Example:
                        // two groups with 3 and 1 sources give 6 rows: header, 3 sources, header,
                        // 1 source. The header's profession code field carries the organ name.
                        for (GroupAppointResource grounResource : array) {
                            AppointSourceDate header = new AppointSourceDate();
                            header.setProfessionCode(grounResource.getOrganName());
                            header.setProfessionName(grounResource.getProfessionName());
                            header.isHeader = true;
                            sourceDates.add(header);
                            sourceDates.addAll(grounResource.getDateSource());
                        }
                        // Runs before the empty check so the list also redraws when it becomes
                        // empty.
                        setupPinnedAdapter(sourceDates);
                        //没数据的情况下的显示
                        if (!CollectionUtils.isNotEmpty(sourceDates)) {
                            // The empty view needs an activity to inflate from; without one, the
                            // method returns early and skips updateAddViewVisibility.
                            Activity activity = getActivity();
                            if (activity == null) {
                                LogUtils.w("null++++");
                                return;
                            }
                            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_layout_empty_tranfersource, null);
                            TextView tv_hint_top = (TextView) emptyView.findViewById(R.id.tv_nohouce_tip);
                            TextView tv_hint_bottom = (TextView) emptyView.findViewById(R.id.tv_nohouce_tip_2);
                            TextView addClinicView = (TextView) emptyView.findViewById(R.id.tv_add_clinic);

                            // A transferStatus of 1 means the doctor's transfer setting is on. The
                            // branch below explains why there are no sources and may offer the
                            // add-clinic action.
                            if (transferStatus == 1) {
                                // If a single date turned out empty, the code falls back to all
                                // dates and reloads. The retry runs with selectedIndex -1, so it
                                // cannot repeat a second time.
                                if (selectedIndex != -1) {
                                    setSelectedIndex(-1);
                                    loadSourceDates();
                                    loadResources();
                                    return;
                                }
                                //说明医生没有排班
                                if (requestType == 1) {
                                    //是转诊
                                    tv_hint_top.setVisibility(View.VISIBLE);
                                    addClinicView.setVisibility(View.VISIBLE);
                                    addClinicView.setOnClickListener(mNoDoubleClickListener);
                                    tv_hint_bottom.setVisibility(View.VISIBLE);
                                    addTransferLayout.setVisibility(View.GONE);
                                    tv_hint_top.setText("该医生暂无号源");
                                    tv_hint_bottom.setText("可以向医生申请加号门诊试试~");
                                } else if (requestType == 4) {
                                    tv_hint_top.setVisibility(View.VISIBLE);
                                    addClinicView.setVisibility(View.VISIBLE);
                                    addClinicView.setOnClickListener(mNoDoubleClickListener);
                                    addClinicView.setText("申请转诊");
                                    tv_hint_bottom.setVisibility(View.GONE);
                                    addTransferLayout.setVisibility(View.GONE);
                                    tv_hint_top.setText("该医生的号源已经约满了");
                                }

                                // Overrides the per-type choice above: without the organ switch,
                                // the add-clinic button and the bottom hint are hidden for both
                                // request types.
                                if (canShowTransferAddItem) {
                                    addClinicView.setVisibility(View.VISIBLE);
                                } else {
                                    addClinicView.setVisibility(View.GONE);
                                    tv_hint_bottom.setVisibility(View.GONE);
                                }

                            } else {
                                // With transfer not enabled, only a message fits requestType:
                                // appointment (4), transfer (1) or any other value. No action
                                // button is shown.
                                String tipString = "";
                                if (requestType == 4) {
                                    tipString = "该医生没有可约号源";
                                } else if (requestType == 1) {
                                    tipString = "该医生暂没开通转诊\n换个医生试一试";
                                } else {
                                    tipString = "该医生暂无号源";
                                }
                                addClinicView.setVisibility(View.GONE);
                                tv_hint_top.setVisibility(View.VISIBLE);
                                tv_hint_top.setText(tipString);

                            }

                            // Replaces the default empty hint of the root hint view with the
                            // inflated layout.
                            mRootHintView.setCustomEmptyView(emptyView);
                        }

                        // Runs after every successful load that reaches this point, so the bar
                        // reflects the newest sourceDates and flags.
                        updateAddViewVisibility();
                    }

                    @Override
                    public void onError(Throwable t) {
                        refreshHandler.refreshComplete();
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Position of the checked chip in dateResponses, or -1 when "all dates" is active.
     */
    int selectedIndex = -1;
    /**
     * -1 until loadTransferStatus answers, 0 if its body cannot be parsed. Only 1 enables the
     * add-transfer bar and the empty-date fallback.
     */
    private int transferStatus = -1;

    /**
     * Marks at most one chip as checked and restyles the views found by these ids through
     * findViewById. Example: with five dates, setSelectedIndex(2) clears all five flags and sets
     * index 2. setSelectedIndex(-1) clears all flags and empties selectedDate.
     */
    private void setSelectedIndex(int i) {
        selectedIndex = i;
        boolean isCheck = true;
        if (i == -1) {
            selectedDate = "";
            isCheck = false;
        }
        // Every flag is cleared first, so a previous selection never stays highlighted next to the
        // new one.
        for (int j = 0; j < dateResponses.size(); j++) {
            dateResponses.get(j).isCheck = false;
        }
        if (isCheck) {
            dateResponses.get(i).isCheck = isCheck;
        }

        dateAdapter.notifyDataSetChanged();
        // The views found here take the opposite style to the chip list: plain when a date is
        // picked and highlighted for -1.
        if (isCheck) {
            ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            ((TextView) findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            findViewById(R.id.v_lineview).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
            ((TextView) findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
            findViewById(R.id.v_lineview).setVisibility(View.VISIBLE);
        }
    }

    private void initStickyNav() {
        stickyNavLayout.setMaxTopTranslationYRate(0);
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float scrollFraction, int mScrollDy, int scrollY) {

            }

            @Override
            public void onStateChanged(int state) {
                // Both states disable refresh, so pull-to-refresh stays off whatever the sticky
                // layout reports.
                if (state == 1) {
                    refreshHandler.setRefreshEnabled(false);
                } else {
                    refreshHandler.setRefreshEnabled(false);
                }
            }
        });
    }

    /**
     * Fills the header card from doctor and makes the card clickable, which opens the doctor's
     * detail page through onClick. It does nothing when no doctor was resolved.
     */
    private void showDoctorInfo() {
        if (doctor == null) {
            return;
        }
        TextView attendingView = (TextView) mRootView.findViewById(R.id.tv_attending_disease);
        TextView deptView = (TextView) mRootView.findViewById(R.id.tv_department_hospital);
        TextView bagerView = (TextView) mRootView.findViewById(R.id.view_bager);
        TextView nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        ImageView photoView = (ImageView) mRootView.findViewById(R.id.iv_photo);
        // A missing title becomes an empty string, and a missing domain is shown as "暂无", so
        // neither prints as null.
        String proTitleText = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
        nameView.setText(doctor.name + "  " + proTitleText);
        bagerView.setVisibility(View.GONE);
        attendingView.setText("擅长:" + ((StringUtils.isEmpty(doctor.domain)) ? "暂无" : doctor.domain));
        deptView.setText(doctor.organProfessionText + "  " + doctor.organText);
        DoctorUiHelper.loadDoctorAvatar(doctor, photoView);
        setClickableItems(new int[]{R.id.ll_doctor_info_wrap});
    }

    private void initListTouch() {
        pinnedListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads every input from the host activity's intent and then starts the requests in the order
     * below. The requests run in parallel, so their flags can arrive in any order. It uses
     * addTransferLayout and mActionBarView, so the views must already be set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        doctor = resolveDoctor();
        patient = (Patient) intent.getSerializableExtra("patient");
        clearTopClassName = intent.getStringExtra("clearTopClassName");
        transferPatient = (TransferPatient) intent.getSerializableExtra("transferandpatient");
        otherDocs =  (List<Otherdoc>) intent.getSerializableExtra("docList");
        classCode = intent.getStringExtra("classCode");
        diagnosis = intent.getStringExtra("zhenduan");
        // Defaults to 1 when the extra is missing. Values other than 1 and 4 leave sourceType as
        // Transfer and use the generic texts.
        requestType = intent.getIntExtra("KEY_DATA_INTEGER", 1);
        if (requestType == 1) {
            sourceType = SourceType.Transfer;
        } else if (requestType == 4) {
            sourceType = SourceType.Appoint;
        }
        if (doctor.isClinic) {
            addTransferLayout.setVisibility(View.GONE);
        }
        // No request waits for another, except that loadResources is started from
        // loadTransferStatus once its result is known.
        loadTransferAddItemFlag();
        updateTitle();
        loadTransferCenterFlag();
        showDoctorInfo();
        loadTransferStatus();
        loadSourceDates();
    }

    /**
     * Reads the organ's canShowTransferAddItem configuration. On error it shows the error message
     * and leaves the flag false.
     */
    private void loadTransferAddItemFlag() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(DoctorRpcApi.class)
                .getConfiguration(doctor.organ, "canShowTransferAddItem")
                .compose(RxTransformers.bindLifecycle(
                        bindUntilEvent(FragmentEvent.DESTROY))
                )
                .subscribe(new ResponseObserver<Boolean>() {
                       @Override
                       public void onNext(Boolean canShow) {
                           handleAddItemFlag(canShow);

                       }

                       void handleAddItemFlag(Boolean canShow) {
                           LoadingDialog.dismiss();
                           // Only the field is set here; the bar is re-evaluated at the next
                           // resource load, not at this moment.
                           canShowTransferAddItem = canShow;
                       }

                       @Override
                       public void onError(Throwable t) {
                           LoadingDialog.dismiss();
                           ToastHolder.ToastUtil.show(t.getMessage());
                       }
                   }
                );
    }

    /**
     * The title falls back to the visit-date wording for any value other than 1.
     */
    private void updateTitle() {
        if (requestType == 4) {
            mActionBarView.setTitle("选择就诊日期");
        } else if (requestType == 1) {
            mActionBarView.setTitle("选择转诊日期");
        } else {
            mActionBarView.setTitle("选择就诊日期");
        }
    }

    /**
     * Prefers the "doctor" extra and falls back to KEY_DATA_SERIALIZABLE. It returns null only if
     * both are missing.
     */
    private Doctor resolveDoctor() {
        Intent intent = getActivity().getIntent();
        Doctor doctorIntent = (Doctor) intent.getSerializableExtra("doctor");
        Doctor doctorIntent2 = (Doctor) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        if (doctorIntent != null) {
            return doctorIntent;
        } else if (doctorIntent2 != null) {
            return doctorIntent2;
        }
        return null;
    }

    /**
     * Maps the screen mode to the numeric source type that the date and source queries expect:
     * Transfer sends 3 and Appoint sends 2.
     */
    public enum SourceType {
        Transfer(3), Appoint(2);
        int sourctType;

        SourceType(int sourctType) {
            this.sourctType = sourctType;
        }

        public int value() {
            return sourctType;
        }
    }

    /**
     * Empty means all dates. Otherwise it holds a yyyy-MM-dd value from dateFormat.
     */
    private String selectedDate = "";

    RefreshHandler refreshHandler;
    PtrClassicFrameLayout ptrFrameLayout;
    private PinnedSectionListView pinnedListView;
    /**
     * Flat list of header rows and source rows that the pinned adapter shows and the item click
     * handler indexes into.
     */
    private ArrayList<AppointSourceDate> sourceDates;

    /**
     * Turns off refresh, load-more and auto load-more. The listener would reload resources if
     * refresh were enabled again.
     */
    private void initRefresh() {
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setAutoLoadMore(false);
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadResources();
            }
        });
    }

    private TextView addSignText;
    private TextView hintText;
    private View addTransferLayout;

    enum AnimateDirect {
        UP, DOWN;
    }

    /**
     * Both the add-sign text and the add-clinic button open the application with type 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_addSign) {
            openTransferApplication(1);
        } else if (id == R.id.tv_add_clinic) {
            openTransferApplication(1);
        } else if (id == R.id.ll_doctor_info_wrap) {
            DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
        }
    }

    /**
     * Request mode from the intent: 1 for transfer and 4 for appointment. It drives the titles,
     * the empty texts, the bar and the tap checks.
     */
    private int requestType = 1;

    /**
     * Starts the transfer application screen with the doctor, the patient data and the transfer
     * type. clinictype is always 1, and isTransBack is copied through from this screen's own
     * intent.
     */
    private void openTransferApplication(int type) {
        Intent intent = new Intent(getActivity(), TransferApplicationActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("clinictype", 1);
        intent.putExtra("transferType", type);
        intent.putExtra("patient", patient);
        intent.putExtra("transferandpatient", transferPatient);
        intent.putExtra("isTransBack", getActivity().getIntent().getBooleanExtra("isTransBack", false));
        // The doc list is only added when one was passed in.
        if (otherDocs != null) {
            intent.putExtra("docList", (Serializable) otherDocs);
        }
        //如果有诊断信息的话 传递过去
        if (!StringUtils.isEmpty(diagnosis) && !diagnosis.equals("未确诊")) {
            // The diagnosis and class code are forwarded together, and only when a diagnosis
            // exists and is not "未确诊".
            intent.putExtra("zhenduan", diagnosis);
            intent.putExtra("classCode", classCode);
        }
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Asks whether the doctor's account is a transfer-center account. A failed request counts as
     * not a center account.
     */
    private void loadTransferCenterFlag() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance()
                .create(DoctorRpcApi.class)
                .getTransferTypeByDoctorId(doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                       @Override
                       public void onNext(@NonNull Boolean b) {
                           handleCenterFlag(b);
                       }

                       void handleCenterFlag(@NonNull Boolean b) {
                           LoadingDialog.dismiss();
                           isTransferCenterAccount = b;
                       }

                       @Override
                       public void onError(@NonNull Throwable e) {
                           LoadingDialog.dismiss();
                           isTransferCenterAccount = false;
                       }
                   }
                );
    }

    /**
     * Each check after the first can only hide the bar. It is visible only when sources exist,
     * requestType is not 4, transferStatus is 1, the organ switch is on and the doctor is not a
     * clinic.
     */
    private void updateAddViewVisibility() {

        if (CollectionUtils.isNotEmpty(sourceDates) && requestType != 4) {
            addTransferLayout.setVisibility(transferStatus == 1 ? View.VISIBLE : View.GONE);
        } else {
            addTransferLayout.setVisibility(View.GONE);
        }

        if (!canShowTransferAddItem || doctor.isClinic) {
            addTransferLayout.setVisibility(View.GONE);
        }

        if (requestType == 4) {
            addTransferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the doctor's consult settings through the older request API to read transferStatus.
     * Resources are loaded only on a response whose raw text contains code 200.
     */
    private void loadTransferStatus() {
        LoadingDialog.show(getActivity());
        ConsultSetByIdRequest consultSetByIdRequest = new ConsultSetByIdRequest(getActivity(), doctor.getDoctorId());
        consultSetByIdRequest.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }

        });
        consultSetByIdRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                LoadingDialog.dismiss();
                // This is a plain text search on the raw response, made before any JSON parsing.
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(stringResponseInfo.result).getJSONObject("body");
                        transferStatus = jsonObject.getInt("transferStatus");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body without a readable transferStatus counts as 0, so transfer-only
                        // features stay off while resources still load.
                        transferStatus = 0;
                    }
                    loadResources();
                }
            }
        });
        consultSetByIdRequest.send();
    }

    /**
     * Returns to the activity named in the intent with CLEAR_TOP and SINGLE_TOP, so the screens
     * above it are closed. It passes on userId and a clear-top flag. Nothing happens when no class
     * name was given.
     */
    private void jumpToClearTopActivity() {
        if (!StringUtils.isEmpty(clearTopClassName)) {
            Intent intent = new Intent();
            intent.setClassName(getContext(), clearTopClassName);
            intent.putExtra("ngr_flag_clear_top", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("userId", getActivity().getIntent().getSerializableExtra("userId"));
            startActivity(intent);
        }
    }

    /**
     * The first call copies sources into a new sourceDates list and builds the adapter and click
     * handling on it. Later calls only notify, because handleResourceList refills that same list.
     */
    private void setupPinnedAdapter(List<AppointSourceDate> sources) {
        if (pinnedAdapter != null) {
            pinnedAdapter.notifyDataSetChanged();
        } else {
            sourceDates = new ArrayList<>();
            sourceDates.addAll(sources);
            ArrayList<Integer> types = new ArrayList<>();
            types.add(R.layout.ngr_appoint_item_group_header_resource);
            types.add(R.layout.ngr_appoint_item_appoint_resource);
            pinnedAdapter = new AppointSourceAdapter(sourceDates, R.layout.ngr_appoint_item_group_header_resource, R.layout.ngr_appoint_item_appoint_resource);
            pinnedListView.setAdapter(pinnedAdapter);
            pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The position indexes sourceDates directly, so the adapter and this list must
                    // stay the same object.
                    final AppointSourceDate item = sourceDates.get(position);
                    if (item.getDoctorID() <= 0) {
                        return;
                    }
                    // A cloud-clinic source of the signed-in doctor's own schedule is refused with
                    // a toast. AppSession.doctorId is parsed as an integer for the comparison.
                    if (item.getCloudClinic() == 1 && (Integer.parseInt(AppSession.doctorId)) == doctor.getDoctorId()) {
                        ToastHolder.ToastUtil.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_remotedoctornotself), Toast.LENGTH_SHORT);
                        return;
                    }
                    // A source count of 0 means the slot is fully booked.
                    if (item.getSourceNum() == 0) {//排班约完的不能在预约了
                        ToastHolder.ToastUtil.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_paibanyuewan));
                        return;
                    }
                    // Transfer-center accounts may not book a regular transfer when requestType is
                    // 1. A dialog tells them to apply for an added transfer instead.
                    if (isTransferCenterAccount != null && isTransferCenterAccount && requestType == 1) {
                        new CustomDialog.AlertDialogBuilder(getContext())
                                .setMessage("该账号是转诊中心账号，\n不可以申请有号转诊，\n如有需要请申请加号转诊")
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                        return;
                    }
                    // Only rows of view type 1 load their concrete slots and open
                    // AppointSourceDialog for this item and doctor.
                    if (pinnedAdapter.getItemViewType(position) == 1) {
                        LoadingDialog.show(getActivity());
                        HttpClient.getInstance()
                                .create(DoctorRpcApi.class)
                                .queryDoctorSource(item.getDoctorID() + "", 2, item.getWorkDate(), item.getWorkType(),
                                        item.getOragnID(), item.getProfessionCode(), item.getPrice())
                                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                                .subscribe(new ResponseObserver<ArrayList<AppointSource>>() {

                                    @Override
                                    public void onNext(ArrayList<AppointSource> appointSources) {
                                        handleSources(appointSources);
                                    }

                                    void handleSources(ArrayList<AppointSource> appointSources) {
                                        LoadingDialog.dismiss();
                                        AppointSourceDialog dialog = new AppointSourceDialog(getActivity(), appointSources, item, doctor);
                                        dialog.show();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        LoadingDialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Empty marker posted on EventBus to make this screen jump back to clearTopClassName.
     */
    public static class ClearTopEvent {

    }

    public void onEventMainThread(ClearTopEvent event) {
        jumpToClearTopActivity();
    }


    /**
     * 0 until the first move event. It is then the status bar height plus the action bar height,
     * measured once.
     */
    int scrollThreshold;

    private void updateScrollThreshold() {
        scrollThreshold = DensityUtils.getStatusBarHeight(getActivity()) + mActionBarView.getMeasuredHeight();
    }

    int lastTouchY;
    ViewPropertyAnimator upAnimator;
    ViewPropertyAnimator downAnimator;


    /**
     * Tracks vertical finger movement from TouchEvent to hide or show the add-transfer bar.
     * ACTION_DOWN records the start; each ACTION_MOVE compares against the last position and
     * animates only when the direction flips.
     */
    public void onEventMainThread(TouchEvent event) {
        MotionEvent motionEvent = event.event;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) motionEvent.getY();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (scrollThreshold == 0) {
                updateScrollThreshold();
            }
            // A touch that starts inside the top bar area is ignored until the next ACTION_DOWN,
            // because lastTouchY is not updated here.
            if (lastTouchY <= scrollThreshold) {
                return;
            }
            int y = (int) motionEvent.getY();
            // Example: with a threshold of 120, a down at y=400 followed by a move to 380 gives
            // deltaY -20. The direction becomes DOWN and the bar slides out if the last direction
            // was UP.
            int deltaY = y - lastTouchY;
            lastTouchY = y;
            if (deltaY < 0) {
                scrollDirection = AnimateDirect.DOWN;
                if (scrollDirection != lastDirection) {
                    animateAddView(AnimateDirect.DOWN);
                }
                lastDirection = scrollDirection;
            } else if (deltaY > 0) {
                scrollDirection = AnimateDirect.UP;
                if (scrollDirection != lastDirection) {
                    animateAddView(AnimateDirect.UP);
                }
                lastDirection = scrollDirection;
            }
        }

    }


    /**
     * Starts as UP to match the bar's initial untranslated position, so the first upward move does
     * not re-animate.
     */
    AnimateDirect lastDirection = AnimateDirect.UP;
    AnimateDirect scrollDirection;

    /**
     * DOWN moves the bar off the bottom by its own measured height, and UP returns it to 0. Each
     * direction cancels the other's running animator first so the two don't fight.
     */
    private void animateAddView(AnimateDirect direct) {
        if (direct == AnimateDirect.DOWN) {
            if (upAnimator != null) {
                upAnimator.cancel();
            }
            downAnimator = addTransferLayout.animate().translationY(addTransferLayout.getMeasuredHeight());
            downAnimator.start();
        } else if (direct == AnimateDirect.UP) {
            if (downAnimator != null) {
                downAnimator.cancel();
            }
            upAnimator = addTransferLayout.animate().translationY(0);
            upAnimator.start();
        }
    }
}
