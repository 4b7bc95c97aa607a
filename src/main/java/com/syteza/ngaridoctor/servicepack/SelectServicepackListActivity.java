/*
 * Lets the logged-in doctor pick one or more on-sale service packs and hands them back through the
 * event bus. onCreate stops early if checkLogin fails; otherwise it creates the lists, finds the
 * views, starts the load and registers the send button and the empty view for clicks. The list is
 * fetched once, and only a non-empty result fills servicepacks and builds the adapter, so listView
 * gets no adapter when there is nothing to show. Tapping a row flips that pack's isCheck flag and
 * rebuilds selectedServicepacks from every checked pack. Send posts that list on the default
 * EventBus and closes the screen, or shows a prompt if nothing is chosen.
 */
package com.syteza.ngaridoctor.servicepack;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.gridview.NestGrideView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.MoneyUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;

import java.util.ArrayList;

/**
 * Route path through which other screens open this one via ARouter.
 */
@Route(path = "/servicepack/selectlist")
public class SelectServicepackListActivity extends SysFragmentActivity {

    /**
     * Every loaded pack; each item's isCheck flag is its selection state.
     */
    private ArrayList<Servicepack> servicepacks;
    private TextView sendButton;
    private ListView listView;
    private BaseListAdapter<Servicepack> adapter;
    /**
     * Rebuilt from the isCheck flags on every tap, in list order; this is the object posted when
     * sending.
     */
    private ArrayList<Servicepack> selectedServicepacks;

    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_select);
        // When checkLogin returns false, onCreate stops here, so no views are found and no request
        // is made.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        mHintView.getActionBar().setTitle("服务包");
        servicepacks = new ArrayList<>();
        selectedServicepacks = new ArrayList<>();

        findViews();
        loadServicepacks();
        // Both ids are routed to onClick, but only the send button has handling there beyond
        // super.onClick.
        setClickableItems(new int[]{AppResources.IdRes2.tv_send_servicepack, AppResources.IdRes2.v_empty});
    }

    private void findViews() {
        emptyView = findViewById(AppResources.IdRes2.v_empty);
        sendButton = findViewById(AppResources.IdRes2.tv_send_servicepack);
        listView = findViewById(AppResources.IdRes2.lv_servicepack_list);
    }

    /**
     * Built only after a non-empty load. Each row's checkbox is set from the model, so recycled
     * rows show the right selection.
     */
    private void initList() {
        adapter = new BaseListAdapter<Servicepack>(servicepacks, AppResources.LayoutRes.ngr_appoint_item_servicepack_select) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int itemViewType) {
                Servicepack servicepack = dataList.get(position);
                TextView tvPrice = convertView.findViewById(AppResources.IdRes2.tv_servicepack_price);
                TextView tvServicepackName = convertView.findViewById(AppResources.IdRes2.tv_servicepack_name);
                TextView tvPurshNum = convertView.findViewById(AppResources.IdRes2.tv_purshperson_num);
                TextView tvSoldStatus = convertView.findViewById(AppResources.IdRes2.tv_sold_status);
                NestGrideView gridView = convertView.findViewById(AppResources.IdRes2.gv);
                TextView tvCreateTime = convertView.findViewById(AppResources.IdRes2.tv_createtime);
                TextView tvIsTeam = convertView.findViewById(AppResources.IdRes2.tv_isteam);
                CheckBox checkBox = convertView.findViewById(AppResources.IdRes2.checkbox);
                checkBox.setChecked(servicepack.isCheck);

                tvPrice.setText("￥" + MoneyUtils.format(servicepack.discountPrice.doubleValue()));
                tvServicepackName.setText(servicepack.servicepackName);
                tvPurshNum.setText(servicepack.purchaseNum + "人已购买");
                tvSoldStatus.setText(servicepack.servicepackStatusText);
                tvCreateTime.setText(DateUtils.format(servicepack.createTime, "yyyy-MM-dd"));
                if (servicepack.teams) {
                    tvIsTeam.setVisibility(View.VISIBLE);
                } else {
                    tvIsTeam.setVisibility(View.GONE);
                }
                gridView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return servicepack.serviceContentDoctorDTOs.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_appoint_item_servicepack_list_item, null);

                        TextView tvALiasName = view.findViewById(AppResources.IdRes2.tv_servicepack_name);
                        ServiceContentPatient serviceContentPatient = servicepack.serviceContentDoctorDTOs.get(position);
                        String times;
                        // -1 is shown as unlimited ("不限次"); any other number is shown as a count
                        // such as "2次".
                        if (serviceContentPatient.serviceNumber == -1) {
                            times = "不限次";
                        } else {
                            times = serviceContentPatient.serviceNumber + "次";
                        }
                        tvALiasName.setText(Html.fromHtml(ServicepackHelper.truncateAlias(serviceContentPatient.alias) + "* <font color=\"#476df7\">" + times + "</font>"));
                        return view;
                    }
                });
                return null;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toggle the tapped item and rebuild the selection from all checked items
                selectedServicepacks.clear();
                // The tapped item is flipped inside the loop before it is tested, so its new state
                // counts. For example, with packs 0 and 2 already checked, tapping 1 yields a
                // selection of 0, 1 and 2 in that order.
                for (int i = 0; i < servicepacks.size(); i++) {
                    if (i == position) {

                        servicepacks.get(position).isCheck = !servicepacks.get(position).isCheck;
                    }
                    if (servicepacks.get(i).isCheck) {
                        selectedServicepacks.add(servicepacks.get(i));
                    }
                }
                // Redraws the rows so each checkbox matches its updated isCheck flag.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadServicepacks() {
        LoadingDialog.show(getActivity());
        DoctorRpcApi doctorRpcApi = HttpClient.getInstance().create(DoctorRpcApi.class);
        // Loaded once for the current doctor; the subscription is bound to the activity lifecycle
        // until DESTROY.
        doctorRpcApi.findInSalePackList(AppSession.doctor.doctorId, 0, 0).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object value) {
                handleLoaded((ArrayList<Servicepack>) value);
            }

            private void handleLoaded(ArrayList<Servicepack> servicepackSurvey) {
                // The loading dialog is dismissed on success and on error.
                LoadingDialog.dismiss();
                if (!CollectionUtils.isNotEmpty(servicepackSurvey)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Data is added before initList, so the adapter is created on a list that
                    // already holds the packs.
                    servicepacks.addAll(servicepackSurvey);
                    initList();
                }
            }


            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                // On error only a toast with the message is shown; the list stays empty and the
                // empty view's visibility is not changed.
                ToastHolder.ToastUtil.show(e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == AppResources.IdRes2.tv_send_servicepack) {
            // With nothing selected, a confirm prompt with a no-op listener appears and the screen
            // stays open.
            if (!CollectionUtils.isNotEmpty(selectedServicepacks)) {
                CustomDialog.showConfirm(getActivity(), "请选择服务包", new ConfirmListener() {
                    @Override
                    public void confirminterface() {

                    }
                });
                return;
            } else {
                // Posts the selection list itself as the event, so subscribers receive an
                // ArrayList of Servicepack, then shows a toast and closes the screen.
                EventBus.getDefault().post(selectedServicepacks);
                ToastHolder.ToastUtil.show("发送成功");
                finish();
            }
        }

    }
}
