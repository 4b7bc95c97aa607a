/*
 * Collects a handwritten signature drawn on a local HTML page inside a WebView and uploads it as
 * the logged-in doctor's personal seal. The activity drives the page by loading javascript: URLs
 * (clear, changeBold, getSign). The page answers through the "myJs" bridge, whose data is moved to
 * the UI thread and sent in a create-or-update request. The hint overlay and the submit and clear
 * buttons share state: the first touch on the canvas hides the hint and enables the buttons, and
 * clearing disables them and shows the hint again. A popup offers three pen widths, tracked in
 * penSize as 0, 1 or 2.
 */
package com.syteza.ngaridoctor.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.CreateOrUpdatePersonalSealRequest;
import com.syteza.ngaridoctor.http.response.CreateOrUpdatePersonalSealResponse;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

public class MySignDrawActivity extends SysFragmentActivity {
    /**
     * 清除按钮
     */
    private Button clearButton;
    /**
     * 提交按钮
     */
    private Button submitButton;
    /**
     * 粗细按钮
     */
    private ImageView penSizeButton;
    /**
     * 粗细选择弹出框
     */
    private PopupWindow penSizePopup;
    /**
     * 粗
     */
    private LinearLayout penSizeBig;
    /**
     * 中
     */
    private LinearLayout penSizeNormal;
    /**
     * 细
     */
    private LinearLayout penSizeSmall;
    /**
     * 笔尖粗细档
     */
    private int penSize = 1;
    /**
     * 签名显示控件
     */
    private WebView signWebView;
    /**
     * 手写签名的提示
     */
    private TextView signHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_mine_sign_draw, R.id.topbar_fragment, -1);
        // initViews must run first because initWebView and initPenSizePopup use the fields it
        // assigns, including signHint and both buttons through setSignButtonsEnabled.
        initViews();
        initWebView();
        initPenSizePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object getInstanceParam(Object Class) {
        // The argument is an instance, so its runtime class is compared. The top bar fragment gets
        // a layout and back icon; any other requester gets null.
        if (Class.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            return param;
        }

        return null;
    }

    @Override
    public void handle(View paramView, Object paramObject) {
        if (paramView != null) {
            int resId = paramView.getId();
            // Both the left icon and the left text of the top bar close the screen without setting
            // a result.
            if (resId == R.id.left) {
                finish();
            } else if (resId == R.id.lefttext) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        if (resId == R.id.btn_submit_sign) {
            submitSign();// 提交签名
        } else if (resId == R.id.btn_clear_sign) {// 清除
            // The page clears its own canvas, and the buttons are disabled because nothing is left
            // to submit. The hint is shown again so the next canvas touch re-enables them.
            signWebView.loadUrl("javascript:clear()");
            setSignButtonsEnabled(false);
            signHint.setVisibility(View.VISIBLE);
        } else if (resId == R.id.tv_sign_hint) {
            // Tapping the hint only hides it; the buttons are enabled by the canvas touch
            // listener, not here.
            signHint.setVisibility(View.GONE);
        } else if (resId == R.id.iv_select_pensize) {// 更改笔尖粗细档
            if (!penSizePopup.isShowing()) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup is placed above the button: its y is the button's top minus the popup
                // height minus the space_50 offset, e.g. top 1600, height 200 and an offset of 50
                // px give 1350.
                penSizePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - penSizePopup.getHeight() - getResources().getDimensionPixelOffset(R.dimen.space_50));
            } else {
                penSizePopup.dismiss();
            }
        } else if (resId == R.id.iv_pensizebig) {
            // Level values 0, 1 and 2 must match the branches in setPenSize.
            penSize = 0;
            setPenSize(penSize);
        } else if (resId == R.id.iv_pensizenormal) {
            penSize = 1;
            setPenSize(penSize);
        } else if (resId == R.id.iv_pensizesmall) {
            penSize = 2;
            setPenSize(penSize);
        }
    }

    /**
     * 初始化界面布局
     */
    private void initViews() {
        penSizeButton = (ImageView) findViewById(R.id.iv_select_pensize);
        signHint = (TextView) findViewById(R.id.tv_sign_hint);
        signWebView = (WebView) findViewById(R.id.wbv_draw);
        clearButton = (Button) findViewById(R.id.btn_clear_sign);
        submitButton = (Button) findViewById(R.id.btn_submit_sign);
        // Pen size options are registered separately in initPenSizePopup because they live in the
        // popup's own layout, not in this activity's view tree.
        setClickableItems(new int[]{R.id.btn_submit_sign, R.id.btn_clear_sign, R.id.tv_sign_hint, R.id.iv_select_pensize});
    }

    /**
     * 初始化签名控件
     */
    private void initWebView() {
        signWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A plain WebViewClient keeps any navigation of the drawing page inside this WebView
        // instead of passing it to another app.
        signWebView.setWebViewClient(new WebViewClient());
        // The page reaches SignJsBridge under the name myJs; its getSign callback is the only path
        // to saveSign.
        signWebView.addJavascriptInterface(new SignJsBridge(), "myJs");
        signWebView.loadUrl("file:///android_asset/sign/draw.html");
        signWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch while the hint is showing changes state. Returning false
                // leaves the event to the WebView, so the stroke is still drawn.
                if (MySignDrawActivity.this.signHint.getVisibility() != View.GONE) {
                    MySignDrawActivity.this.signHint.setVisibility(View.GONE);
                    setSignButtonsEnabled(true);
                }
                return false;
            }
        });
        signHint.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that land on the hint overlay are forwarded to the WebView so drawing
                // can start on top of it; the canvas listener then hides the hint.
                MySignDrawActivity.this.signWebView.dispatchTouchEvent(event);
                return false;
            }
        });
        // The buttons start disabled until the canvas is touched.
        setSignButtonsEnabled(false);
    }

    /**
     * 初始化选择笔尖粗细的popupWindow
     */
    private void initPenSizePopup() {
        penSizePopup = new PopupWindow(this);
        // 加载popupLayout
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_settings_layout_pensize_select, null);
        // 获取高度
        view.measure(0, 0);
        penSizePopup.setHeight(view.getMeasuredHeight());
        penSizeBig = (LinearLayout) view.findViewById(R.id.iv_pensizebig);
        penSizeNormal = (LinearLayout) view.findViewById(R.id.iv_pensizenormal);
        penSizeSmall = (LinearLayout) view.findViewById(R.id.iv_pensizesmall);
        penSizePopup.setContentView(view);
        penSizePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setClickableItems(new View[]{penSizeBig, penSizeNormal, penSizeSmall});
    }

    /**
     * 设置笔尖粗细
     *
     * @param penSize 档次
     */
    private void setPenSize(int penSize) {
        // Level to page arguments: 0 gives (5,8), 1 gives (2,5), 2 gives (1,2), and any other
        // value gives (0,0); both numbers are passed to the page's changeBold.
        int sign;
        int bold;
        if (penSize == 0) {// 粗
            sign = 5;
            bold = 8;
        } else if (penSize == 1) {// 中
            sign = 2;
            bold = 5;
        } else if (penSize == 2) {// 细
            sign = 1;
            bold = 2;
        } else {
            sign = 0;
            bold = 0;
        }
        // The popup closes first. Then the chosen option's first child gets the filled circle and
        // the other two get the outlined one.
        penSizePopup.dismiss();
        // 设置选中选项对应控件样式
        penSizeBig.getChildAt(0).setBackground(
                penSize == 0 ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(
                        R.drawable.ngr_settings_shape_circle_gray_stroke));
        penSizeNormal.getChildAt(0).setBackground(
                1 == penSize ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(
                        R.drawable.ngr_settings_shape_circle_gray_stroke));
        penSizeSmall.getChildAt(0).setBackground(
                2 == penSize ? getResources().getDrawable(R.drawable.ngr_settings_shape_circle_gray_full) : getResources().getDrawable(
                        R.drawable.ngr_settings_shape_circle_gray_stroke));
        // 设置笔尖粗细
        signWebView.loadUrl("javascript:changeBold(" + sign + "," + bold + ")");
        LogUtils.e("xxxxx" + sign + " " + bold);
    }

    /**
     * 设置签名页面上的按钮的可点击状态
     *
     * @param enabled 是否可点击
     */
    private void setSignButtonsEnabled(boolean enabled) {
        // Enabled state pairs blue backgrounds with clickable buttons, and disabled state pairs
        // gray ones, so looks and behaviour always change together.
        if (enabled) {
            submitButton.setEnabled(true);
            clearButton.setEnabled(true);
            submitButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_bg_blue_submit_sign));
            clearButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_border_bule));
        } else {
            submitButton.setEnabled(false);
            clearButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_bg_gray_submit_sign));
            clearButton.setBackground(getResources().getDrawable(R.drawable.ngr_settings_corner_border_gray));
        }
    }

    /**
     * 提交签名
     */
    private void submitSign() {
        // The signature is not read here: the page function runs in the WebView, and its data
        // reaches saveSign only through SignJsBridge.getSign.
        signWebView.loadUrl("javascript:getSign()");
    }

    /**
     * 保存签名
     */
    private void saveSign(final String data) {
        // A literal "false" from the page means there is nothing to save: no request is sent and
        // no message is shown.
        if (!"false".equals(data)) {
            LoadingDialog.show(this);
            CreateOrUpdatePersonalSealRequest request = new CreateOrUpdatePersonalSealRequest();
            // The doctor id comes from the cached login session, and signImage is the page's
            // string sent unchanged.
            request.docId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
            request.signImage = data;
            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable obj) {
                    LoadingDialog.dismiss();
                    CreateOrUpdatePersonalSealResponse response = (CreateOrUpdatePersonalSealResponse) obj;
                    // On success the returned fileId is stored as the session doctor's signImage.
                    // "isOk" and the signature data are added to the activity's own launch intent,
                    // which is returned as RESULT_OK. On a false flag or a failed request, only a
                    // toast appears and the screen stays open so the user can retry.
                    if (response.resultFlag) {
                        ToastUtil.show("保存成功", Toast.LENGTH_SHORT);
                        AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().setSignImage(response.fileId);
                        getIntent().putExtra("isOk", true);
                        getIntent().putExtra("data", data);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    LoadingDialog.dismiss();
                    ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so getSign posts to
     * the UI thread because saveSign shows a dialog and finishes the activity.
     */
    class SignJsBridge {
        @JavascriptInterface
        public void getSign(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveSign(data);
                }
            });
        }
    }
}
