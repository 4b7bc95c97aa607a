/*
 * Shows a scannable payment code for a clinic order and polls the server until the order is paid,
 * then posts a status event and closes. Intent extras are read first because view setup, the code
 * request and polling all depend on payFrom, payWay, price and the ids. The code text comes from
 * one of two request paths chosen by payFrom and is encoded into a 250 dp bitmap; the refresh item
 * repeats that request. A Handler drives the rest: message 0 posts the start event, message 1 runs
 * one poll that reschedules itself every 2 seconds until paid, and message 2 posts the finished
 * event and ends the activity.
 */
package com.syteza.ngaridoctor.publicmodule.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.request.GetPayFlagByIdRequest;
import com.syteza.ngaridoctor.http.request.GetUrlByTelClinicIdRequest;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.qrcode.QrCodeEncoder;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseCallback;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.dic.PayFlag;
import eh.entity.dic.PayWay;

import io.reactivex.annotations.NonNull;

@Route(path = "/lib/payQrcode")
public class PayActivityByQrCode extends SysFragmentActivity {

    /**
     * Order id sent with the code request; on the payFrom 1 path it is also parsed as the integer
     * id to poll.
     */
    private String telClinicId;
    /**
     * Id polled on the legacy path; -1 when the extra is missing.
     */
    private int appointId;
    /**
     * Kept as the intent string; it is displayed as is and parsed with Double.parseDouble for both
     * code requests, so it must be numeric text.
     */
    private String price;
    private String payWay;
    private TextView priceView;
    private ImageView qrCodeView;
    private TextView priceHintView, refreshView;
    private LinearLayout alipayHintLayout, wechatHintLayout;
    private int payFrom;  // 为 1 时走 Rx 接口获取二维码和轮询支付状态
    /**
     * Set in onDestroy so legacy-path poll callbacks arriving later schedule nothing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_pay);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.pay_title));
        readIntentExtras();
        bindViews();
        requestQrCode();
        // Message 0 is queued ahead of 1, so the start event is posted before the first poll;
        // polling starts even when requestQrCode returned early.
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new PayStatusEvent(0));
                    break;
                case 1:
                    if (payFrom == 1){
                        pollPayFlagRx();
                    }else {
                        pollPayFlag();
                    }
                    break;
                case 2:
                    EventBus.getDefault().post(new PayStatusEvent(2));
                    // Drops any queued start or poll message so no poll runs between finish and
                    // onDestroy.
                    removeMessages(0);
                    removeMessages(1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Clears every pending message, including a poll scheduled 2000 ms ahead.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取支付二维码
     */
    private void requestQrCode() {
        // Without an order id no request is made and the code view keeps its current image.
        if (StringUtils.isEmpty(telClinicId)) {
            return;
        }
        //展示加载loading
        qrCodeView.setImageResource(R.drawable.loading_wave_1);
        ClientInfo clientInfo = new ClientInfo();
        String devId = null;
        // For the three listed app keys the device id is the client entrance when non-empty, else
        // null; any other app sends the third-party app key stored in preferences, or null if none
        // is stored.
        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_SHCHILD) {
            devId = StringUtils.isEmpty(clientInfo.entrance) ? null : clientInfo.entrance;
        } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR) {
            devId = StringUtils.isEmpty(clientInfo.entrance) ? null : clientInfo.entrance;
        } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_WUHAN) {
            devId = StringUtils.isEmpty(clientInfo.entrance) ? null : clientInfo.entrance;
        } else {
            devId = PrefsWriter.getString("ngr_thirdpart_auth", "thirdpart_appkey", null);
        }
        if (payFrom == 1){
            HttpClient
                    .getInstance()
                    .create(ConsultRpcApi.class)
                    .getUrlByMeetclinicId(telClinicId, payWay, Double.parseDouble(price), devId)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))//生命周期管理
                    .subscribe(new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String str) {
                            if (StringUtils.isEmpty(str)) {
                                ToastUtil.show(R.string.qrcode_fail_hint, Config.mediumDelay);
                                return;
                            }
                            try {
                                // dp2px converts 250 dp to pixels for the screen density; if
                                // encoding throws, the trace is printed and the loading image
                                // stays.
                                Bitmap qrCodeBit = QrCodeEncoder.encode(str, DensityUtils.dp2px(250));
                                qrCodeView.setImageBitmap(qrCodeBit);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // 处理自定义的异常
                            if (e instanceof ExceptionHandle.ResponeThrowable) {
                                ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable)e;
                                ToastUtil.show(StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage());
                            }
                        }
                    });
        }else {
            GetUrlByTelClinicIdRequest request = new GetUrlByTelClinicIdRequest();
            request.payway = payWay;
            request.price = Double.parseDouble(price);
            request.telclinicId = telClinicId;
            request.deviceId = devId;
            RequestHelper.request(request, new RequestHelper.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    if (StringUtils.isEmpty(result)) {
                        ToastUtil.show(R.string.qrcode_fail_hint, Config.mediumDelay);
                        return;
                    }
                    try {
                        Bitmap qrCodeBit = QrCodeEncoder.encode(result, DensityUtils.dp2px(250));
                        qrCodeView.setImageBitmap(qrCodeBit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String msg) {
                    // Shows the server's failure text; the loading image stays until the user
                    // refreshes.
                    ToastUtil.show(msg);
                }
            });
        }

    }

    /**
     * 展示价格
     */
    private void showPrice() {
        priceView.setVisibility(View.VISIBLE);
        // Example: a price of "12.50" displays as " ¥ 12.50".
        priceView.setText(" ¥ " + price);
    }

    /**
     * 绑定所有view
     */
    private void bindViews() {
        priceView = (TextView) findViewById(R.id.tv_price);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);

        priceHintView = (TextView) findViewById(R.id.tv_price_hint);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
        alipayHintLayout = findView(R.id.ll_alipay_hint);
        wechatHintLayout = findView(R.id.ll_wechat_hint);

        // The payFrom 1 screen shows the "需支付 " label in the primary text color before the price;
        // the other path hides the label. Both show the price.
        if (payFrom == 1){
            priceHintView.setText("需支付 ");
            priceHintView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            showPrice();
        }else {
            priceHintView.setVisibility(View.GONE);
            showPrice();
        }
        // Shows the scan hint matching payWay; any other value leaves both hint layouts at their
        // layout defaults.
        if (PayWay.ALIPAY_SCAN.value().equals(payWay)) {
            alipayHintLayout.setVisibility(View.VISIBLE);
            wechatHintLayout.setVisibility(View.GONE);
        } else if (PayWay.WECHAT_SCAN.value().equals(payWay)) {
            alipayHintLayout.setVisibility(View.GONE);
            wechatHintLayout.setVisibility(View.VISIBLE);
        }

        // Registers the refresh text so its taps reach onClick below.
        setClickableItems(new int[]{R.id.tv_refresh});
    }

    private void readIntentExtras() {
        telClinicId = getIntent().getStringExtra("telClinicId");
        // Missing extras default to -1 for appointId and 0 for payFrom, so the legacy request path
        // is the default.
        appointId = getIntent().getIntExtra("appointId",-1);
        price = getIntent().getStringExtra("price");
        payWay = getIntent().getStringExtra("payway");
        payFrom = getIntent().getIntExtra("payFrom",0);
    }

    private void pollPayFlag() {
        GetPayFlagByIdRequest request = new GetPayFlagByIdRequest();
        request.appointId = appointId;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // A response arriving after onDestroy would otherwise queue a new poll on the
                // cleared handler.
                if (destroyed) {
                    return;
                }
                // The result is parsed as an integer and compared with PayFlag.PAYED's ordinal; a
                // match shows the success toast and sends message 2, anything else polls again
                // 2000 ms later.
                if (result != null && Integer.parseInt(result) == PayFlag.PAYED.ordinal()){
                    ToastUtil.show(R.string.cloudclinic_pay_success, Config.mediumDelay);
                    handler.sendEmptyMessage(2);
                }else
                    handler.sendEmptyMessageDelayed(1,2000);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int reqId, String msg) {
                if (destroyed) {
                    return;
                }
                // A failed request retries after the same 2000 ms, so polling continues through
                // network errors until paid or destroyed.
                handler.sendEmptyMessageDelayed(1,2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_refresh){
            // Refresh only fetches and redraws the code; the polling loop keeps running on its own
            // schedule.
            requestQrCode();
        }
    }

    private void pollPayFlagRx() {
        // On this path the order id doubles as the integer register id; Integer.valueOf throws if
        // it is not numeric text.
        final int register_id = Integer.valueOf(telClinicId);
        HttpClient
                .getInstance()
                .create(ConsultRpcApi.class)
                .getPayFlag(register_id)//轮询支付状态
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))//生命周期管理
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The emitted value is cast to Integer before the paid check.
                        handlePayFlag((Integer) o);
                    }

                    public void handlePayFlag(@NonNull Integer payFlag) {
                        // Same rule as the legacy poll but without a toast: paid sends message 2,
                        // otherwise another poll runs 2000 ms later.
                        if (payFlag != null && payFlag == PayFlag.PAYED.ordinal()) {
                            handler.sendEmptyMessage(2);
                        }else
                            handler.sendEmptyMessageDelayed(1,2000);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors reschedule the poll as well, matching the legacy path's failure
                        // handling.
                        handler.sendEmptyMessageDelayed(1,2000);
                    }
                });
    }
}
