/*
 * Shows the details of the hospital whose id arrives as the organId extra and lets the user call
 * its phone number. initViews binds the widgets once in onCreate, and loadOrgan fetches the
 * hospital again on each resume. A response with code 200 is parsed into organ and drawn by
 * showOrgan, which hides each optional section when its text is empty. showCallDialog reads the
 * same organ field, so nothing is dialled before a load succeeds.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Organ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院详情
 */
@Route(path = "/select/hospitalhome")
public class HospitalHomeActivity extends SysFragmentActivity {
    private TextView titleTextView;
    private TextView abbreviationTextView;// 地址省略号
    /**
     * 0 means no id was passed, and loadOrgan then does nothing, which leaves the page with its
     * layout defaults.
     */
    private int organId;
    private Organ organ = null;

    private ImageView slideImage;// 幻灯片
    private ImageView callImage;// 拨打电话图标

    private TextView organNameTextView;// 医院名称
    private TextView organLevelTextView;// 医院等级
    private TextView addressTextView;// 地址
    private TextView busLineTextView;// 交通
    private TextView specialTextView;// 医院重点科室
    private TextView memoTextView;// 医院介绍

    private LinearLayout busLineLayout;// 交通
    private LinearLayout specialLayout;// 医院重点科室
    private LinearLayout memoLayout;// 医院介绍
    private LinearLayout backLayout;// 返回

    /**
     * 拨打的电话
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_select_activity_hospital_home);
        // Read before initViews and the first onResume, both of which depend on it being set.
        organId = getIntent().getIntExtra("organId", 0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hospital is reloaded every time the page returns to the foreground, not just once.
        loadOrgan();
    }

    /**
     * 查询医院详情
     */
    private void loadOrgan() {
        if (organId == 0) {
            return;
        }
        // A failed request is ignored, so the page keeps whatever it showed before.
        OrganInfoRequest action = new OrganInfoRequest(this, organId);
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                JSONObject json;
                // Success is detected by finding the substring "code":200 in the raw JSON text
                // before parsing; any other response leaves organ unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        json = new JSONObject(responseInfo.result);
                        JSONObject data = json.getJSONObject("body");
                        // The hospital object is read from the "body" field; a JSONException is
                        // only printed, leaving organ and the page as they were.
                        organ = (Organ) JsonUtils.fromJson(data.toString(),
                                Organ.class);
                        showOrgan();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        action.execute();

    }

    /**
     * 显示医院
     */
    private void showOrgan() {
        if (organ == null) {
            return;
        }
        organ.getPhoto();
        // The slide image always shows the default picture.
        slideImage.setBackgroundResource(R.drawable.ngr_select_hospitaldefault);
        organNameTextView.setText(organ.name);
        organLevelTextView.setText(organ.getGradeText());
        if (StringUtils.isEmpty(organ.getAddress())) {
            addressTextView.setText(R.string.ngr_select_youdinotaddhospitalinfo);
        } else {
            addressTextView.setText(organ.getAddress());

            // The ellipsis marker, hidden in initViews, is shown when the address wraps past two
            // lines; it is never hidden again.
            if (addressTextView.getLineCount() > 2) {
                abbreviationTextView.setVisibility(View.VISIBLE);
            }
        }
        // Each optional section (transport, key departments, introduction) is shown with its text
        // or hidden together with its layout when the text is empty.
        if (StringUtils.isEmpty(organ.busLine)) {
            busLineLayout.setVisibility(View.GONE);
            busLineTextView.setVisibility(View.GONE);
        } else {
            busLineLayout.setVisibility(View.VISIBLE);
            busLineTextView.setVisibility(View.VISIBLE);
            busLineTextView.setText(organ.busLine);
        }
        if (StringUtils.isEmpty(organ.special)) {
            specialLayout.setVisibility(View.GONE);
            specialTextView.setVisibility(View.GONE);
        } else {
            specialLayout.setVisibility(View.VISIBLE);
            specialTextView.setVisibility(View.VISIBLE);
            specialTextView.setText(organ.special);
        }

        if (StringUtils.isEmpty(organ.memo)) {
            memoLayout.setVisibility(View.GONE);
            memoTextView.setVisibility(View.GONE);
        } else {
            memoLayout.setVisibility(View.VISIBLE);
            memoTextView.setVisibility(View.VISIBLE);
            memoTextView.setText(organ.memo);
        }
        // No phone number gives the disabled icon and a disabled view; a number restores the
        // normal icon and the click listener.
        if (StringUtils.isEmpty(organ.getPhoneNumber())) {
            callImage
                    .setBackgroundResource(R.drawable.ngr_select_dianhuabukedianji);
            callImage.setEnabled(false);
        } else {
            callImage.setBackgroundResource(R.drawable.ngr_select_phonenew);
            callImage.setEnabled(true);
            callImage.setOnClickListener(mNoDoubleClickListener);
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        abbreviationTextView = (TextView) findViewById(R.id.lblshengluehao);
        abbreviationTextView.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);

        titleTextView = (TextView) findViewById(R.id.lblcenter);
        titleTextView.setText(R.string.ngr_select_hospitalhometitle);

        slideImage = (ImageView) findViewById(R.id.image_slide_page);
        callImage = (ImageView) findViewById(R.id.imgcallicon);
        // The listener is attached before any data arrives, which is why showCallDialog checks
        // organ for null.
        callImage.setOnClickListener(mNoDoubleClickListener);

        organNameTextView = (TextView) findViewById(R.id.lblorganname);
        organLevelTextView = (TextView) findViewById(R.id.lblorganlevel);
        addressTextView = (TextView) findViewById(R.id.lbladdress);
        busLineTextView = (TextView) findViewById(R.id.lbljiaotong);
        specialTextView = (TextView) findViewById(R.id.lblfeaturezhuanke);
        memoTextView = (TextView) findViewById(R.id.lblhospitalintroduce);

        busLineLayout = (LinearLayout) findViewById(R.id.lljiaotong);
        specialLayout = (LinearLayout) findViewById(R.id.llfeaturezhuanke);
        memoLayout = (LinearLayout) findViewById(R.id.llhospitalintroduce);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int btnId = v.getId();
        // onClick handles both ids given the shared listener: back finishes the page, and the
        // phone icon opens the call dialog.
        if (btnId == R.id.llback) {
            goBack();
        } else if (btnId == R.id.imgcallicon) {
            showCallDialog();
        }
    }

    /**
     * 展示拨打电话界面
     */
    private void showCallDialog() {
        // 医院信息尚未加载
        if (organ == null) {
            return;
        }
        // The field keeps a cleaned copy for the tel: URI; for example "0571 8888-1234" becomes
        // "057188881234".
        this.phoneNumber = organ.getPhoneNumber();
        // 去除字符串里的空格与连接线
        this.phoneNumber = this.phoneNumber.replaceAll(" ", "");
        this.phoneNumber = this.phoneNumber.replaceAll("-", "");

        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                this);
        // The dialog shows the number as stored, with spaces and hyphens kept, while dialling uses
        // the cleaned field.
        builder.setMessage(organ.getPhoneNumber());
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.ngr_select_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials directly instead of opening the dialer.
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + HospitalHomeActivity.this.phoneNumber));
                // Starts the call only when some activity can handle the intent, which avoids an
                // ActivityNotFoundException; the dialog closes either way.
                if (it.resolveActivity(getPackageManager()) != null) {
                    startActivity(it);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 返回
     */
    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page, and the event is still passed on to super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

}
