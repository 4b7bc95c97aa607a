/*
 * Lets the user view, change and reset the cloud key service host and port stored in
 * BelrerixCloudKeyConfiguration's customer config. newInstance builds the themed dialog, looks up
 * its views and routes all four buttons to the single mClick listener. show() then displays it
 * along with the current domain. OK validates the fields through getHost and getPort, saves them
 * and displays the domain that getCKDomain derives. Reset loads the default host and port from a
 * bundled JSON asset through readSupportConfig and saves those instead. Cancel and close dismiss
 * without saving.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置服务器地址的弹出对话框
 */
public final class CloudKeyDomainSettingDialog {
    public AppCompatActivity mActivity;
    public Dialog mDialog;

    public Button mBtnOk;
    public Button mBtnClose;
    public EditText mEditHost;
    public EditText mEditPort;
    public View mViewHoldHost;
    public View mViewHoldPort;
    public View mViewBtnCancel;
    public TextView mTxtContent;

    public Button mBtnReset;

    public static CloudKeyDomainSettingDialog newInstance(AppCompatActivity activity) {
        CloudKeyDomainSettingDialog dlg = new CloudKeyDomainSettingDialog();
        dlg.mActivity = activity;
        // The return value is discarded.
        ModelManager.getInstance();
        dlg.mDialog = new Dialog(dlg.mActivity, AppPrefs.getThemeId(dlg.mActivity));
        Window dialogWindow = dlg.mDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#99000000")));
        dlg.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.mDialog.setContentView(R.layout.dialog_domain_setting);
        // Touching outside closes the dialog without saving, just like cancel or close.
        dlg.mDialog.setCanceledOnTouchOutside(true);

        dlg.mBtnOk = (Button) dlg.mDialog.findViewById(R.id.btn_ok);
        dlg.mBtnClose = (Button) dlg.mDialog.findViewById(R.id.btn_close);
        dlg.mBtnReset = (Button) dlg.mDialog.findViewById(R.id.btn_reset);
        dlg.mViewBtnCancel = dlg.mDialog.findViewById(R.id.btn_cancel);
        dlg.mEditHost = (EditText) dlg.mDialog.findViewById(R.id.edit_host);
        dlg.mEditPort = (EditText) dlg.mDialog.findViewById(R.id.edit_port);
        dlg.mViewHoldHost = (View) dlg.mDialog.findViewById(R.id.layout_holder_host);
        dlg.mViewHoldPort = (View) dlg.mDialog.findViewById(R.id.layout_holder_port);
        dlg.mTxtContent = (TextView) dlg.mDialog.findViewById(R.id.txt_content);

        dlg.mBtnClose.setOnClickListener(dlg.mClick);
        dlg.mBtnOk.setOnClickListener(dlg.mClick);
        dlg.mViewBtnCancel.setOnClickListener(dlg.mClick);
        dlg.mBtnReset.setOnClickListener(dlg.mClick);

        return dlg;
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnOk)
            {
                // Only the first failing field is reported: an empty host wins over a bad port,
                // and each Snackbar is anchored to that field's holder view.
                boolean isValidInput = true;
                if(TextUtils.isEmpty(getHost())) {
                    Snackbar.make(mViewHoldHost, "请输入Host信息", Snackbar.LENGTH_LONG).show();
                    isValidInput = false;
                }
                else if(null == getPort()) {
                    Snackbar.make(mViewHoldPort, "请输入Port信息", Snackbar.LENGTH_LONG).show();
                    isValidInput = false;
                }

                if(isValidInput) {
                    // 保存用户输入的服务地址
                    String host = getHost();
                    // Port is set before host. The shown text comes back from getCKDomain rather
                    // than from the fields, so it reflects whatever the config builds from them.
                    Integer port = getPort();
                    BelrerixCloudKeyConfiguration.getCustomerConfig().setCKPort(port);
                    BelrerixCloudKeyConfiguration.getCustomerConfig().setCKHost(host);
                    String sUrl = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
                    // getCKDomain may return null, which shows the "not set" message; otherwise
                    // the domain gets a label prefix.
                    if(null == sUrl) {
                        sUrl = "信息未设置";
                    }
                    else {
                        sUrl = "云密钥服务地址：" + sUrl;
                    }
                    showContent(sUrl);
                }
            }

            if(v == mBtnReset)
            {
                // 重置服务地址到默认配置信息
                final TypedValueStore tvs = readSupportConfig();
                // The success toast appears before the values are applied and whether or not the
                // asset could be read.
                Toast.makeText(mActivity, "重置成功", Toast.LENGTH_LONG).show();

                Integer port = null;
                // A null store (missing asset, read error or bad JSON) clears the host and leaves
                // port null. A store whose JSON lacked host or port holds null at both indices,
                // which ends in the same cleared state.
                if(null == tvs)
                    BelrerixCloudKeyConfiguration.getCustomerConfig().setCKHost(null);
                else {
                    // Index 0 holds the host and index 1 the port, matching the order
                    // readSupportConfig puts them in.
                    String host = tvs.get(0, String.class);
                    port = tvs.get(1, Integer.class);
                    BelrerixCloudKeyConfiguration.getCustomerConfig().setCKHost(host);
                }
                BelrerixCloudKeyConfiguration.getCustomerConfig().setCKPort(port);


                String sUrl = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
                if(null == sUrl) {
                    sUrl = "信息未设置";
                }
                else {
                    sUrl = "云密钥服务地址：" + sUrl;
                }
                showContent(sUrl);
            }

            // Cancel and close skip validation and write nothing.
            if(v == mViewBtnCancel || v == mBtnClose) {
                // 这个按钮就不再处理是否有效性了
                mDialog.dismiss();
            }
        }
    };

    final String getHost() {
        String str = mEditHost.getText().toString();
        return str;
    }

    /**
     * Any parse failure, including empty text, yields null, which the OK branch treats as a
     * missing port; for example "8443" gives 8443 and "abc" gives null.
     */
    final Integer getPort() {
        String str = mEditPort.getText().toString();
        Integer v = null;
        try {
            v = Integer.parseInt(str);
        } catch (Exception ex) {

        }
        return v;
    }

    /**
     * The dialog is shown first. The content text is replaced only when a domain is already
     * configured; otherwise the layout's own text stays.
     */
    public final void show(){
        mDialog.show();
        String sUrl = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
        if(!TextUtils.isEmpty(sUrl)) {
            sUrl = "当前服务地址:\n" + sUrl;
            showContent(sUrl);
        }
    }

    public final void showContent(String content) {
        mTxtContent.setText(content);
        mTxtContent.setTextColor(mActivity.getResources().getColor(R.color.dark_gay));
    }

    public final void dismiss() {
        mDialog.dismiss();
    }


    /**
     * Reads the whole asset into memory in 1024-byte chunks and parses it as a JSON object of the
     * form {"content":[{"generalParams":...}]}. Only the first array entry is used. generalParams
     * is read as a string and parsed again as its own object. Host and port are both taken only
     * when both are present and non-null; otherwise both stay null. Returns null on an IO or JSON
     * error, but a store with two nulls when the structure is simply missing.
     */
    final TypedValueStore readSupportConfig() {
        TypedValueStore result = null;
        try {
            AssetManager manager = mActivity.getAssets();
            InputStream is = manager.open("supportivedeviceconfigfile_netcacloudkey");
            if(null == is) {
                return null;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int ln;
            while ((ln = is.read(buffer)) > 0) {
                stream.write(buffer, 0, ln);
            }
            is.close();
            stream.flush();

            JSONObject retObject = new JSONObject(stream.toString());
            JSONObject generalParams = null;
            String host = null;
            Integer port = null;
            if(retObject.has("content") && !retObject.isNull("content")) {
                 JSONArray array = retObject.getJSONArray("content");
                if(!array.isNull(0)) {
                    JSONObject object = array.getJSONObject(0);
                    if(object.has("generalParams") && !object.isNull("generalParams")) {
                        String sObj = object.getString("generalParams");
                        generalParams = new JSONObject(sObj);
                    }

                    if(null != generalParams && generalParams.has("host") && !generalParams.isNull("host")
                            && generalParams.has("port") && !generalParams.isNull("port")) {
                        host = generalParams.getString("host");
                        port = generalParams.getInt("port");
                    }
                }
            }

            result = new TypedValueStore();
            result.put(0, host);
            result.put(1, port);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
