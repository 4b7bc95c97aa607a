/*
 * Lets the user pick one of three clinic fee levels for a transfer and reports the choice on the
 * default EventBus. The employment id and the current level come from the intent. Each onStart
 * fetches the Employment through GetEmploymentAction, and showPrices fills the three price rows
 * and ticks the row that matches sourceLevel. Tapping a row ticks it, posts a JSON string holding
 * "sourcelevel" 1, 2 or 3 and the matching price, then closes the screen. The rows ignore taps
 * until the Employment has loaded.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.action.GetEmploymentAction;
import com.syteza.ngaridoctor.appoint.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Employment;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferClinicPriceActivity extends SysFragmentActivity {

    private ImageView checkIcon1;
    private ImageView checkIcon2;
    private ImageView checkIcon3;
    private RelativeLayout row1;
    private RelativeLayout row2;
    private RelativeLayout row3;
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView priceText1;
    private TextView priceText2;
    private TextView priceText3;
    private Employment employment;
    /**
     * Both default to 0 when the intent lacks them; sourceLevel 1, 2 and 3 correspond to rows 1, 2
     * and 3.
     */
    private int employmentId;
    private int sourceLevel;
    private double clinicPrice;
    private double profClinicPrice;
    private double specClinicPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_clinictype);
        Intent i = getIntent();
        employmentId = i.getIntExtra("employmentId", 0);
        sourceLevel = i.getIntExtra("sourceLevel", 0);

        initViews();
    }

    private void showPrices() {
        try {
            clinicPrice = employment.getClinicPrice();
            profClinicPrice = employment.getProfClinicPrice();
            specClinicPrice = employment.getSpecClinicPrice();

            // Only levels 1 to 3 change the ticks; any other level leaves the icons as the layout
            // set them.
            if (sourceLevel == 1) {
                checkIcon1.setVisibility(View.VISIBLE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.GONE);
            }
            if (sourceLevel == 2) {
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.VISIBLE);
                checkIcon3.setVisibility(View.GONE);
            }
            if (sourceLevel == 3) {
                checkIcon1.setVisibility(View.GONE);
                checkIcon2.setVisibility(View.GONE);
                checkIcon3.setVisibility(View.VISIBLE);
            }
            // Each price is cast to int before the currency text is appended, so the fraction is
            // dropped: 25.8 shows as 25 followed by the yuan string.
            priceText1.setText((int) clinicPrice
                    + getResources().getString(R.string.ngr_appoint_yuan));
            priceText2.setText((int) profClinicPrice
                    + getResources().getString(R.string.ngr_appoint_yuan));
            priceText3.setText((int) specClinicPrice
                    + getResources().getString(R.string.ngr_appoint_yuan));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The right-hand header area is hidden on this screen.
        findViewById(R.id.llrigtht).setVisibility(View.GONE);

        this.priceText1 = ((TextView) findViewById(R.id.lblprice1));
        priceText2 = ((TextView) findViewById(R.id.lblprice2));
        priceText3 = ((TextView) findViewById(R.id.lblprice3));
        checkIcon1 = (ImageView) findViewById(R.id.imggouxuan1);
        checkIcon2 = (ImageView) findViewById(R.id.imggouxuan2);
        checkIcon3 = (ImageView) findViewById(R.id.imggouxuan3);
        row1 = (RelativeLayout) findViewById(R.id.rl1);
        row2 = (RelativeLayout) findViewById(R.id.rl2);
        row3 = (RelativeLayout) findViewById(R.id.rl3);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        // Each row and its tick icon are registered together, and onClick handles both ids of a
        // pair the same way.
        setClickableItems(new int[]{R.id.rl1, R.id.rl2, R.id.rl3,
                R.id.imggouxuan1, R.id.imggouxuan2, R.id.imggouxuan3,
                R.id.llback});

        titleText = ((TextView) findViewById(R.id.lblcenter));
        titleText
                .setText(R.string.ngr_appoint_zhuanzhen_clinicfee);

        priceText1.setTextColor(getResources().getColor(R.color.textColorOrange));
        priceText2.setTextColor(getResources().getColor(R.color.textColorOrange));
        priceText3.setTextColor(getResources().getColor(R.color.textColorOrange));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart fetches the prices again every time the activity becomes visible, not
        // only when it is created.
        loadData();
    }

    private void loadData() {
        requestEmployment();// 获取价格数据
    }


    private void requestEmployment() {
        GetEmploymentAction action = new GetEmploymentAction(this,
                employmentId);
        // After a failure employment stays null, so the rows keep ignoring taps.
        action.setFailCallback(new FailCallback() {

            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        action.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The reply is accepted only when its raw text contains "code":200; its "body"
                // field is then parsed with Gson. A parse error is logged and leaves employment
                // unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jObject = new JSONObject(responseInfo.result);

                        Gson gson = new Gson();
                        employment = gson.fromJson(jObject.getString("body"),
                                Employment.class);
                        showPrices();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        action.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A row and its tick icon act alike, and all three levels do nothing while employment is
        // null.
        if (id == R.id.rl1 || id == R.id.imggouxuan1) {
            if (employment == null)
                return;
            selectGeneral();
        } else if (id == R.id.rl2 || id == R.id.imggouxuan2) {
            if (employment == null)
                return;
            selectProfessional();
        } else if (id == R.id.rl3 || id == R.id.imggouxuan3) {
            if (employment == null)
                return;
            selectSpecialist();
        } else if (id == R.id.llback) {
            finishActivity();
        }
    }

    /**
     * 选择普通就诊
     */
    private void selectGeneral() {
        try {
            checkIcon1.setVisibility(View.VISIBLE);
            checkIcon2.setVisibility(View.GONE);
            checkIcon3.setVisibility(View.GONE);
            // The choice is posted as a String event, so subscribers for String receive it. The
            // price is the full double from Employment, unlike the truncated value shown on
            // screen.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourcelevel", 1);
            jsonObject.put("price", employment.getClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 选择专家就诊
     */
    private void selectProfessional() {
        try {
            checkIcon1.setVisibility(View.GONE);
            checkIcon2.setVisibility(View.VISIBLE);
            checkIcon3.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourcelevel", 2);
            // Level 2 carries profClinicPrice.
            jsonObject.put("price", employment.getProfClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void selectSpecialist() {
        try {
            checkIcon1.setVisibility(View.GONE);
            checkIcon2.setVisibility(View.GONE);
            checkIcon3.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourcelevel", 3);
            // Level 3 carries specClinicPrice, after the same tick update as the other rows.
            jsonObject.put("price", employment.getSpecClinicPrice());
            EventBus.getDefault().post(jsonObject.toString());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }

    @Override
    public void handle(View view, Object o) {
    }

}
