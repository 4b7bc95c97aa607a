/*
 * Lets the doctor pick one practice place for prescribing. onCreate reads the current employment
 * from the intent, loadEmployments fetches the doctor's places, and showList binds them to an
 * EmploymentAdapter. The place whose department matches the current employment starts checked.
 * Tapping a place that allows prescribing makes it the only checked row, posts its model on the
 * default EventBus and closes the activity; other taps show a toast.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.listener.ItemClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.EmploymentListRequest;
import com.syteza.ngaridoctor.recipe.data.EmploymentAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Employment;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeEmploymentActivity extends SysFragmentActivity {

    private LinearLayout backLayout;
    private ListView listView;
    private TextView titleText;
    /**
     * May be null, in which case no row starts checked.
     */
    private Employment employment;

    private EmploymentAdapter adapter;
    /**
     * Stays null until the first response arrives, so any tap before then falls into the toast
     * branch.
     */
    private List<RecipeEmploymentModel> models = null;

    public static void start(Context context, Employment employment) {
        Intent intent = new Intent(context, RecipeEmploymentActivity.class);
        intent.putExtra("employment", employment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_recipe_employment);
        employment = (Employment) getIntent().getSerializableExtra("employment");
        initViews();
        loadEmployments();
    }

    private void initViews() {
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        titleText = (TextView) this.findViewById(R.id.lblcenter);
        titleText.setText(R.string.ngr_recipe_myemploymentplace);
        listView = (ListView) findViewById(R.id.lvemployment);
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // A row with able false, or a tap before the list has loaded, only shows the
                // toast. The loop clears every check first, so exactly one row is checked when the
                // model is posted.
                if (models != null && models.size() > 0 && models.get(position).able) {
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).check = false;
                    }
                    models.get(position).check = true;
                    adapter.notifyDataSetChanged();
                    // Subscribers receive the whole model, including its able and
                    // chineseMedicineAble flags.
                    EventBus.getDefault().post(models.get(position));
                    finish();
                } else {
                    ToastHolder.ToastUtil.show("抱歉，医院暂不支持开处方业务。", Toast.LENGTH_SHORT);
                }
            }
        });

        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadEmployments() {
        // doctorId is held as a string and must parse as an int.
        EmploymentListRequest request = new EmploymentListRequest(this, Integer.parseInt(AppSession.doctorId));
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String failMsg) {
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    // A fresh list replaces the old one on every response, before the code check.
                    // A non-200 reply therefore leaves models empty and the list unbound.
                    models = new ArrayList<RecipeEmploymentModel>();
                    // Success is detected by finding the literal "code":200 text in the raw JSON,
                    // not by parsing a code field.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            JSONArray array = obj.getJSONArray("body");
                            for (int i = 0; i < array.length(); i++) {
                                // Jackson maps each body element into the model. An element it
                                // cannot read throws IOException, which the outer catch handles;
                                // that ends the loop and showList is never reached.
                                RecipeEmploymentModel model = mapper.readValue(array.get(i).toString(), RecipeEmploymentModel.class);
                                // Matching is by department equality. For example, a current
                                // employment in department X checks every returned place in
                                // department X.
                                if (employment != null && employment.getDepartment().equals(model.emp.getDepartment())) {
                                    model.check = true;//默认选中当前已开方科室的执业点
                                }

                                if (model != null) {
                                    models.add(model);
                                }
                            }
                            showList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        });
        request.execute();
    }

    private void showList() {
        // A new adapter is built on each successful load, holding the same models list that the
        // click handler edits.
        adapter = new EmploymentAdapter(models, this);
        listView.setAdapter(adapter);
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the key event is still passed on to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llback) {
            goBack();
        }
    }

    public static class RecipeEmploymentModel implements Serializable {
        public Employment emp;
        /**
         * Defaults to false, so a place is selectable only when the response sets this flag.
         */
        public boolean able = false;//默认不支持开处方
        public boolean chineseMedicineAble;
        /**
         * Selection state: set by the department match on load, and moved to the tapped row on
         * click.
         */
        public boolean check = false;
    }

}
