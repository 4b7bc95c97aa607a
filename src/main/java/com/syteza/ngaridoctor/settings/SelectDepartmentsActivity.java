/*
 * Loads the appointment departments of one organ and lets the user pick one. onCreate sends
 * FindAppointDepartsRequest with the "organId" extra, which is 0 when absent, and receives the
 * reply as raw text. The app's JSON mapper turns that text into an AppointDepartList. Each
 * department goes into departs and its name into names at the same index. The ListView shows
 * names, and a tap uses its position to post the matching AppointDepart and close the screen.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.utils.JsonParse;

import de.greenrobot.event.EventBus;

import eh.entity.bus.AppointDepart;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks an appointment department of the organ given as the int extra "organId"; the chosen
 * AppointDepart is posted on EventBus.
 */
@Route(path = "/settings/selectdepartments")
public class SelectDepartmentsActivity extends SysFragmentActivity {

    /**
     * Parallel to names: entry i here is the department whose name is entry i there, which
     * onItemClick relies on.
     */
    private final ArrayList<AppointDepart> departs = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * A named list subclass, so one class object can serve both as the response class and as the
     * target type given to readValue.
     */
    public static class AppointDepartList extends ArrayList<AppointDepart> implements Serializable {
    }

    /** basic.appointDepartService.findAllByOrganId: the organ's appointment departments. */
    public static class FindAppointDepartsRequest implements BaseRequest {
        public int organId;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            return "basic.appointDepartService";
        }

        @Override
        public String getMethod() {
            return "findAllByOrganId";
        }

        @Override
        public Class<? extends Serializable> getResponseClass() {
            return AppointDepartList.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_select_departments);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_select_department));
        ListView listView = (ListView) findViewById(R.id.lv_departments);
        adapter = new ArrayAdapter<>(this, R.layout.ngr_settings_item_revenue, R.id.tv_row, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        FindAppointDepartsRequest request = new FindAppointDepartsRequest();
        request.organId = getIntent().getIntExtra("organId", 0);
        // Read with the app's mapper: AppointDepart has private fields with getters only.
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Both lists are cleared together to keep their indices aligned.
                departs.clear();
                names.clear();
                try {
                    if (result != null) {
                        // readValue parses the whole reply before the loop starts, so on
                        // IOException nothing is added and the list shows empty after the toast.
                        for (AppointDepart depart : JsonParse.getInstance().jsonMapper().readValue(result, AppointDepartList.class)) {
                            departs.add(depart);
                            names.add(depart.getAppointDepartName());
                        }
                    }
                } catch (IOException e) {
                    ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                }
                // Called on both the parsed path and the failed path, so the ListView always
                // matches the cleared or refilled names.
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventBus.getDefault().post(departs.get(position));
        finish();
    }
}
