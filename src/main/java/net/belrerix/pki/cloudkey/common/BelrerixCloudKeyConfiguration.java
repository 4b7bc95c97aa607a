/*
 * Keeps one shared settings object for the cloud key client: it holds the current Context and a
 * weak reference to the current Activity, and saves the cloud key (CK) and electronic seal (ES)
 * host and port through AppPrefs using that Context. getCKDomain and getESDomain rebuild a base
 * address from the saved host and port. getOtherConfig checks that an address is configured before
 * it hands out the update query helper. A Context must be set first, through setContext or
 * setActivity: getCKHost and getCKPort return null until one is set, and the other AppPrefs calls
 * receive whatever getContext holds.
 */
package net.belrerix.pki.cloudkey.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

public final class BelrerixCloudKeyConfiguration {

    /**
     * Created on the first call to getCustomerConfig. Every static helper in this class reaches
     * the settings through this object.
     */
    private static BelrerixCloudKeyConfiguration instance;

    //默认端口
    private static final Integer defaultPort = 8080;

    /**
     * Set by setContext or setActivity. All AppPrefs reads and writes here use this Context.
     */
    private Context context;

    /**
     * Held weakly so the Activity can still be collected. After that, getActivity returns null.
     */
    private WeakReference<Activity> activity;


    private BelrerixCloudKeyConfiguration() {
    }

    /* 获取单例 */
    public static BelrerixCloudKeyConfiguration getCustomerConfig() {
        if (instance == null) {
            instance = new BelrerixCloudKeyConfiguration();
        }

        return instance;
    }

    /**
     * Stores the given Context first, so the domain check reads prefs through it. Throws if the CK
     * host is missing or the port is null or 0 or less.
     */
    public static CloudKeyOtherConfig getOtherConfig(@NonNull Context activity) throws PkiException {
        getCustomerConfig().setContext(activity);

        if (getCustomerConfig().getCKDomain() == null || getCustomerConfig().getContext() == null) {
            throw new PkiException("服务地址未配置");
        }
        return new CloudKeyOtherConfig();
    }

    public static class CloudKeyOtherConfig {

        /**
         * Passes the arguments to DeviceCloudKeyService2.generateToken and returns its string
         * unchanged.
         */
        public String querySoftwareUpdate(String terminalType, String versionName, String packageName, Handler handler) throws PkiException {
            String updateUrl = DeviceCloudKeyService2.getInstance().generateToken(terminalType, versionName, packageName, handler);
            CKLog.e("abc", "querySoftwareUpdate" + updateUrl);
            return updateUrl;
        }
    }

    /**
     * 允许用户选择用户
     *
     * @param allow true : 用户可选择; false ： 禁止用户选择的分支
     */
    public final void setSelectUserAllow(boolean allow) {
        Log.e("abc", "Set Select User Allow : " + allow);
        AppPrefs.setNeedShowUserSelect(context, allow);
    }

    public final boolean isAllowSelectUser() {
        return AppPrefs.isNeedShowUserSelect(context);
    }


    /**
     * set activity
     *
     * @param activity activity
     */
    public final void setActivity(Activity activity) {
        // Also replaces the Context with this Activity, overwriting any value set earlier by
        // setContext.
        this.activity = new WeakReference<>(activity);
        this.context = activity;
    }

    public final Activity getActivity() {
        return this.activity == null ? null : this.activity.get();
    }

    /**
     * @param adr 不能包含端口号, 未带 http:// 或 https:// 时自动补全 https://
     */
    public final void setCKHost(String adr) {
        if (!TextUtils.isEmpty(adr) && !adr.startsWith("http://") && !adr.startsWith("https://")) {
            adr = "https://".concat(adr);
        }
        AppPrefs.setCustomerCkHost(adr, getContext());
    }

    public final String getCKHost() {
        return context == null ? null : AppPrefs.getCustomerCkHost(context);
    }

    /**
     * @param port ckpt服务端口
     */
    public final void setCKPort(Integer port) {
        AppPrefs.setCustomerCkPort(port, getContext());
    }

    public final Integer getCKPort() {
        return context == null ? null : AppPrefs.getCustomerCkPort(context);
    }

    public final String getCKDomain() {
        String host = getCKHost();
        Integer port = getCKPort();
        if (host == null) {
            return null;
        }
        if (port == null || port <= 0) {
            return null;
        }
        StringBuilder domain = new StringBuilder();
        domain.append(host);
        if (port != 443 && port != 80) {
            domain.append(":");
            domain.append(port);
        }
        return domain.toString();
    }

    public final void setESHost(String adr) {
        // Uses the same scheme rule as setCKHost.
        String saveHost = (!TextUtils.isEmpty(adr) && !adr.startsWith("http://") && !adr.startsWith("https://")) ? "https://".concat(adr) : adr;
        AppPrefs.setCustomerEsHost(saveHost, getContext());
    }

    /**
     * Unlike getCKHost, there is no null-Context check here: the Context goes straight to
     * AppPrefs.
     */
    public final String getESHost() {
        return AppPrefs.getCustomerEsHost(getContext());
    }

    /**
     * @param port 电子签章服务端口
     */
    public final void setESPort(int port) {
        AppPrefs.setCustomerEsPort(port, getContext());
    }

    public final Integer getESPort() {
        return AppPrefs.getCustomerEsPort(getContext());
    }

    /**
     * Uses the same rules as getCKDomain, applied to the ES host and port.
     */
    public final String getESDomain() {
        String host = getESHost();
        Integer port = getESPort();
        if (host == null) {
            return null;
        }
        if (port == null || port <= 0) {
            return null;
        }
        StringBuilder domain = new StringBuilder();
        domain.append(host);
        if (port != 443 && port != 80) {
            domain.append(":");
            domain.append(port);
        }
        return domain.toString();
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final String getPushMsgDeviceUuid() {
        return AppPrefs.getPushMsgDeviceUuid(getContext());
    }

    public static final String BELRERIX_CK_SERVICE_SUITABLE_VERSION_1_6 = "V1.6.0";

    public static final String BELRERIX_CK_SERVICE_SUITABLE_VERSION_1_5 = "V1.5.0";

    public static final String BELRERIX_CK_SERVICE_SUITABLE_VERSION_1_4 = "V1.4.0";

    /**
     * 电子签章网页首页资源路径
     */
    public static final String BELRERIX_ES_RESOURCE_HOME_PAGE = "/eleSign/build/index.html";
}
