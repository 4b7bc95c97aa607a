/*
 * Shows hospitals for an area so a doctor can pick one, and reports the pick on the default
 * EventBus. The area starts as the session's current area and changes when a
 * SelectAreaAddressEvent arrives from the city-area picker. Each change reloads the list:
 * loadOrgans requests the organs and passes them to showOrgans, which builds the RecyclerView
 * adapter on the first call and only swaps its data after that. Tapping a hospital posts its Organ
 * and finishes; tapping an entry without a positive id opens HospitalNameActivity for free-text
 * entry. EventBus registration lasts from onCreate to onDestroy.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.FindByAddrAreaLikeInWithOtherUnLoginRequest;
import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginHospistalActivity extends SysFragmentActivity {
    private LinearLayout emptyView;
    BaseRecyclerViewAdapter<Organ> adapter;
    private RecyclerView recyclerView;
    private TextView selectAddressView;
    /**
     * Read from the session's login info; its status decides whether the service-phone hint is
     * shown.
     */
    private Doctor doctor;

    /**
     * The flag is stored under KEY_DATA_BOOLEN and read back into fromRegister in onCreate.
     */
    public static void start(Context c, boolean from) {
        Intent intent = new Intent(c, LoginHospistalActivity.class);
        intent.putExtra("KEY_DATA_BOOLEN", from);
        c.startActivity(intent);
    }

    /**
     * Area key of the list on screen; the search button uses it, and it follows each area change.
     */
    private String areaCode;
    private boolean fromRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        fromRegister = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        setContentViewWithHintActionBar(R.layout.activity_selecthospital);
        // The hint row with the service phone is visible for any status other than 1.
        if (doctor.getStatus() != 1) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        ((TextView) findView(R.id.tv_hospital_hint)).setText(Html.fromHtml("<font color='#FFFFFF'>" + getString(R.string.appoint_hospital_tel_hinit) + "</font>" +
                "<font color='#222222'>" + Config.servicePhone + "</font>"));
        // Only the hint and the search row go through onClick; the address view gets its own
        // listener in initAddressSelector.
        setClickableItems(new int[]{R.id.tv_hospital_hint, com.hyphenate.easeui.R.id.llsearch});
        recyclerView = (RecyclerView) findViewById(com.hyphenate.easeui.R.id.recyclerview);
        this.selectAddressView = (TextView) findViewById(R.id.select_address);
        emptyView = (LinearLayout) findViewById(com.tortalix.common.doctor.R.id.ll_empty);
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        loadOrgans(AppSession.getInstance().getCurrentArea().getKey());
        areaCode = AppSession.getInstance().getCurrentArea().getKey();
        initAddressSelector();
        EventBus.getDefault().register(this);
    }

    private void initAddressSelector() {
        this.mHintView.getActionBar().setTitle("选择医院");
        this.selectAddressView.setText(AppSession.getInstance().getCurrentArea().getText());
        this.selectAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/select/cityarea").navigation(LoginHospistalActivity.this.getActivity());
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread when the picker reports an area. It stores the new
     * key, reloads the list and updates the label. It also replaces the address listener so that
     * reopening the picker passes back the chosen princeIndex and cityIndex.
     */
    public void onEventMainThread(final SelectAreaAddressEvent event) {
        this.areaCode = event.dicItem.getKey();
        loadOrgans(event.dicItem.getKey());
        this.selectAddressView.setText(event.dicItem.getText());
        this.selectAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/select/cityarea").withInt("princeIndex", event.princeIndex).withInt("cityIndex", event.cityIndex).navigation(LoginHospistalActivity.this.getActivity());
            }
        });
    }

    /**
     * Shows the loading view, then requests organs for the key; a null or empty key falls back to
     * area "33". On success the list is drawn before the loading view is hidden. On failure the
     * loading view is only hidden, and the previous list stays in place.
     */
    private void loadOrgans(String key) {
        this.mHintView.showLoading();
        FindByAddrAreaLikeInWithOtherUnLoginRequest request = new FindByAddrAreaLikeInWithOtherUnLoginRequest();

        if (TextUtils.isEmpty(key)) {
            request.area = "33";
        } else {
            request.area = key;
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The response object goes straight to showOrgans, which takes a List<Organ>.
                QueryRelaOrganNewResponse res = (QueryRelaOrganNewResponse) response;
                showOrgans(res);
                LoginHospistalActivity.this.mHintView.hideLoading();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int status, String message) {
                LoginHospistalActivity.this.mHintView.hideLoading();
            }
        });
    }

    /**
     * A null list becomes an empty one. A non-empty list hides the hint view and drops every entry
     * whose organizeCode is "ehother". After each removal the index steps back, so the element
     * shifted into slot i is not skipped: [A, ehother, ehother, B] becomes [A, B]. The empty view
     * is set before this filtering, so a list that the filter empties keeps it hidden.
     */
    private void showOrgans(List<Organ> organs) {
        this.emptyView.setVisibility(View.GONE);
        if (organs == null) {
            organs = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(organs)) {
            this.mHintView.hide();
            for (int i = 0; i < organs.size(); i++) {
                if ("ehother".equals(organs.get(i).organizeCode)) {
                    organs.remove(i);
                    i--;
                }
            }
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // After the first call the adapter is reused: later loads only replace its data and
        // refresh, so the setup below runs once.
        if (this.adapter != null) {
            this.adapter.setDataList(organs);
            this.adapter.notifyDataSetChanged();
            return;
        }
        // Id lists returned from bindViews: viewIds for type 0 rows, and viewIds2 for type 1 rows,
        // which adds the photo.
        final ArrayList<Integer> viewIds = new ArrayList();
        viewIds.add(Integer.valueOf(com.tortalix.common.R.id.list_item));//其他


        final ArrayList<Integer> viewIds2 = new ArrayList();
        viewIds2.add(Integer.valueOf(R.id.iv_photo));
        viewIds2.add(Integer.valueOf(com.tortalix.common.R.id.list_item));

        // Given in the same order as the types from getViewType: 0 for entries without a positive
        // organ id, 1 for hospitals.
        final ArrayList<Integer> layoutIds = new ArrayList();
        layoutIds.add(Integer.valueOf(R.layout.item_hospital_other));
        layoutIds.add(Integer.valueOf(R.layout.item_select_hospital));
        this.adapter = new BaseRecyclerViewAdapter(organs, layoutIds) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Object mData) {
                return bindViews(holder, position, (Organ) mData);
            }

            @Override
            public int getMultiDataViewType(int position, Object mData) {
                return getViewType(position, (Organ) mData);
            }

            public ArrayList<Integer> bindViews(BaseRecyclerViewAdapter.VH holder, int position, final Organ data) {
                // Branches on the row's view type from getViewType. Type 0 shows only the name.
                // Type 1 also loads the photo from Config.pushHost plus the organ's photo path and
                // the size suffix, with the hospital placeholder while loading and on error, then
                // fills in address and grade.
                switch (LoginHospistalActivity.this.adapter.getItemViewType(position)) {
                    case 0:
                        ((TextView) holder.getView(R.id.tv_name)).setText(data.shortName);//其他
                        return viewIds;
                    case 1:
                        ((TextView) holder.getView(R.id.tv_name)).setText(data.shortName);
                        TextView tv_location = (TextView) holder.getView(R.id.tv_locatione);
                        TextView tv_level = (TextView) holder.getView(R.id.tv_level);
                        ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                        Glide.with(LoginHospistalActivity.this).load(Config.pushHost + data.getPhoto() + SysImageSizeConfig.OrganImage).placeholder(R.drawable.photo_hospital).error(R.drawable.photo_hospital).into(iv_photo);
                        tv_location.setText(data.address);
                        tv_level.setText(data.getGradeText());
                        return viewIds2;
                    default:
                        return null;
                }
            }

            public int getViewType(int position, Organ data) {
                // An organ id of zero or below gives type 0, so an entry with id 0 uses the simple
                // layout.
                if (data.getOrganId() <= 0) {//其他
                    return 0;
                }
                return 1;
            }
        };
        this.adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object mData) {
                handleClick(view, position, (Organ) mData);
            }

            public void handleClick(View view, int position, Organ item) {
                // Photo taps do nothing. A row tap with a positive organ id posts that Organ and
                // finishes; otherwise it opens HospitalNameActivity, which posts its own Organ and
                // closes this activity.
                switch (view.getId()) {
                    case R.id.iv_photo:
                        break;
                    case com.tortalix.common.R.id.list_item:
                        if (item.getOrganId() > 0) {
                            EventBus.getDefault().post(item);
                            finish();
                        } else {
                            Intent intent = new Intent(getActivity(),HospitalNameActivity.class);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Orientation 1 is vertical, and the list is not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.hyphenate.easeui.R.id.llsearch:
                // Uses the same fallback area as loadOrgans and writes "33" back into areaCode
                // before starting the search.
                if (TextUtils.isEmpty(this.areaCode)) {
                    this.areaCode = "33";
                }
                LoginSearchHospitalActivity.start(this, this.areaCode);
                break;
            case R.id.tv_hospital_hint:
                // Opens a non-cancelable dialog with the service phone: the positive button dials
                // it through AppUtils.callPhone, and the negative button only dismisses.
                final CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                alertDialogBuilder.setMessage(Config.servicePhone);
                alertDialogBuilder.setCancelable(false).setPositiveButton(com.hyphenate.easeui.R.string.call_phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.callPhone(getActivity(), Config.servicePhone);
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(com.tortalix.common.R.string.cancel, new DialogInterface.OnClickListener() {//关闭
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;

        }

    }
}
