/*
 * Shows the logged-in doctor's practice locations in a list. Each onStart requests the doctor's
 * employments, parses the JSON body into EmploymentModel entries, numbers and filters each entry's
 * address list, and binds a new WorkPlaceAdapter. While alive the activity is registered with
 * EventBus: a posted MyWorkPlaceParam triggers a reload, and leaving through the back layout or
 * back key posts the integer 1001 first.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.WorkPlaceRequest;
import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.syteza.ngaridoctor.settings.data.WorkPlaceAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Employment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的执业点
 */
@Route(path = "/settings/myworkplace")
public class MyWorkPlaceActivity extends SysFragmentActivity {
    private ListView listView;
    private WorkPlaceAdapter workPlaceAdapter;
    private final String TAG = "MyWorkPlaceActivity";
    private TextView titleView;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;

    /**
     * Replaced by a fresh list on every response; the adapter built in loadWorkPlaces holds the
     * list current at that time.
     */
    private ArrayList<EmploymentModel> workPlaces = new ArrayList<>();

    private ActionCallbacks.FailCallback emptyFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorId, String msg) {
        }
    };

    /**
     * 解析执业信息并刷新列表
     */
    private ActionCallbacks.RequestSuccessListener employmentCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            workPlaces = new ArrayList<>();
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONArray array = new JSONObject(responseInfo.result).getJSONArray("body");
                    for (int i = 0; i < array.length(); i++) {
                        Employment employment = new Gson().fromJson(array.getJSONObject(i).toString(), Employment.class);
                        if (employment.getClinicPrice() == null || employment.getClinicPrice().doubleValue() == 0.0) {
                            employment.setIsgoclinicprice(true);
                        }
                    }
                    if (workPlaceAdapter != null) {
                        workPlaceAdapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_myworkplace);
        initViews();
        // Registration lets onEventMainThread receive MyWorkPlaceParam posts; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lvmyprofession);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_settings_myworkplace));

        backLayout = (LinearLayout) findViewById(R.id.llback);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        // The right-side control is hidden; onClick reacts only to the back layout.
        rightLayout.setVisibility(View.GONE);
        setClickableItems(new int[]{R.id.llback, R.id.llrigtht});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart refreshes the list each time the screen becomes visible again, for
        // example after returning from another screen.
        refresh();
    }

    @Override
    public Object getInstanceParam(Object Class) {
        return null;
    }

    @Override
    public void handle(View paramView, Object paramObject) {

    }

    /**
     * 刷新数据
     */
    private void refresh() {
        loadWorkPlaces();
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    /**
     * 获取执业点列表
     */
    private void loadWorkPlaces() {
        LoadingDialog.show(this);
        // AppSession.doctorId is a string parsed to int here; a non-numeric value throws
        // NumberFormatException before any request is made.
        WorkPlaceRequest request = new WorkPlaceRequest(this, Integer.parseInt(AppSession.doctorId));
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorId, String msg) {
                LoadingDialog.dismiss();
            }
        });

        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed on both success and failure, so it does not outlive the
                // response.
                LoadingDialog.dismiss();
                workPlaces = new ArrayList<>();
                // Success is detected by a substring search for "code":200 in the raw text.
                // Otherwise the existing adapter and its list stay on screen unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);

                        JSONArray array = jsonObject.getJSONArray("body");
                        for (int i = 0; i < array.length(); i++) {
                            EmploymentModel employment = JsonUtils.fromJson(array.getJSONObject(i).toString(), EmploymentModel.class);
                            List<EmploymentModel.AddressList> addressList = employment.getAddressList();
                            // Each address first records its index in the server list, so
                            // positions survive filtering: A("1F"), B(""), C("2F") get 0, 1, 2 and
                            // keep A=0, C=2 after B is removed.
                            for (int j = 0; j < addressList.size(); j++) {
                                EmploymentModel.AddressList address = addressList.get(j);
                                address.setPosition(j);
                                addressList.set(j, address);
                            }
                            for (int j = 0; j < addressList.size(); j++) {
                                // Addresses with a null or empty clinic room are removed, and j--
                                // re-checks the element that shifted into slot j. Kept addresses
                                // copy organ, department and employment ids from their parent so
                                // each can be handled on its own.
                                if (addressList.get(j).getClinicRoomAddr() != null && !"".equals(addressList.get(j).getClinicRoomAddr())) {
                                    EmploymentModel.AddressList address = addressList.get(j);
                                    address.setOrganId(employment.getOrganId());
                                    address.setDepartId(employment.getDepartId());
                                    address.setEmploymentId(employment.getEmploymentId());
                                    addressList.set(j, address);
                                } else {
                                    addressList.remove(j);
                                    j--;
                                }
                            }
                            employment.setAddressList(addressList);
                            workPlaces.add(employment);
                        }

                        // A new adapter is created on each successful load, replacing the old one
                        // on the list view.
                        workPlaceAdapter = new WorkPlaceAdapter(MyWorkPlaceActivity.this, MyWorkPlaceActivity.this, workPlaces);
                        listView.setAdapter(workPlaceAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        request.execute();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.llback) {
            exitWithResult();
        }
    }

    private void exitWithResult() {
        // The integer 1001 is posted before finishing so subscribers receive it while this screen
        // closes.
        EventBus.getDefault().post(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also posts the event, and is then still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * By EventBus convention this runs on the main thread whenever a MyWorkPlaceParam is posted,
     * and it reloads the list.
     */
    public void onEventMainThread(MyWorkPlaceParam param) {
        loadWorkPlaces();
    }

    /**
     * Marker event with no fields; only its type matters to onEventMainThread.
     */
    public static class MyWorkPlaceParam implements Serializable {
        private static final long serialVersionUID = -7277915699666256226L;
    }
}
