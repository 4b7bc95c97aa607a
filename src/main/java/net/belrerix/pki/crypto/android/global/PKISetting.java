/*
 * Process-wide singleton that prepares the SDK's files and device listeners and holds the
 * application context and current Activity. init must run first. It picks a config directory,
 * copies bundled assets into an internal certs directory and loads the config. It then registers
 * USB, Bluetooth LE and NFC receivers against the application context. end undoes those
 * registrations and frees devices, so it belongs after init. updateActivity and getActivity only
 * store and return the Activity that other code uses for dialogs and navigation.
 */
package net.belrerix.pki.crypto.android.global;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceManager;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.nfc.NFCDeviceManager;
import net.belrerix.pki.crypto.android.otg.OTGManager;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;
import net.belrerix.pki.crypto.android.utils.FileUtils;
import net.belrerix.pki.crypto.android.utils.SDCardUtils;

/**
 * description: 设置全局变量相关的
 */
public class PKISetting {

    /**
     * Null until init receives a non-null context; getApplicationContext returns it as stored.
     */
    private Context appContext = null;
    //当前运行的activity对象
    private Activity activity = null;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PKISetting ourInstance = new PKISetting();

    public static PKISetting getInstance() {
        return ourInstance;
    }

    private PKISetting() {

    }

    public Context getApplicationContext() {
        return appContext;
    }

    public int init(Context context) {
        //先设置默认存储目录
        if (context == null) {
            Log.e("Error", "Context is null");
            // Returns 0 without touching any state, so nothing is registered and
            // getApplicationContext stays null.
            return 0;
        }
        appContext = context.getApplicationContext();
        File belrerixDirectory = appContext.getFilesDir();
        // The config directory is external storage plus "belrerix" when an SD card exists, otherwise
        // the app's internal files directory.
        if (SDCardUtils.existSDCard()) {
            File sExternalDirectory = Environment.getExternalStorageDirectory();
            belrerixDirectory = new File(sExternalDirectory, "belrerix");
        } else {
            Log.e("Error", "External Storage Not Exist");
        }
        File sInternalDirectory = appContext.getFilesDir();
        // Created before ConfigUtil.init is given this directory's path.
        belrerixDirectory.mkdirs();
        File f = new File(sInternalDirectory + "/.BELRERIX/certs");
        if (f.exists() && f.isDirectory()) {
        } else {
            f.mkdirs();
        }
        String trustPath = f.toString() + "/trust";
        String ftkeyPath = context.getFilesDir() + "/ftkey_api.jar";
        // Copy failures, such as an unreadable asset, are printed and skipped, so init still goes
        // on to load the config and register receivers.
        try {
            AssetManager am = context.getResources().getAssets();
            if (FileUtils.hasAssetFile(context, "", "trust")) {
                FileUtils.copy(am.open("trust"), trustPath);
            }
            if (FileUtils.hasAssetFile(context, "", "ftkey_api.jar")) {
                FileUtils.copy(am.open("ftkey_api.jar"), ftkeyPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载config配置文件
        if (!ConfigUtil.init(appContext, belrerixDirectory.toString())) {
            // A config load failure is only logged; init still returns 1.
            Log.d("BelrerixApplication", "Failed to load config file");
        }
        //初始化和拔插U口设备检测
        OTGManager.getInstance().init();
        // Registration uses the application context stored above, not the Activity.
        OTGManager.getInstance().registerUsb(getApplicationContext());
        //初始化低功耗蓝牙的回调类
        BluetoothDeviceManager.getInstance().initBLEReceiver(getApplicationContext());
        //初始化 NFC Foreground 的回调类
        NFCDeviceManager.getInstance().registerReceiver(getApplicationContext());
        return 1;
    }

    public  void  addParam(String name,String param){
    }

    /**
     * 更新当前的active,主要用来显示对话框和跳转activity使用
     */
    public void updateActivity(Activity activity) {
        this.activity = activity;
    }


    public Activity getActivity() {
        return this.activity;
    }
    /**
     * 资源释放
     */
    public int end() {
        OTGManager.getInstance().unregisterUsb();
        BluetoothDeviceManager.getInstance().unregisterBluetoothReceiver();
        NFCDeviceManager.getInstance().unregisterReceiver();
        // Devices are freed only after all three listeners are unregistered; the return value is
        // always 0.
        DeviceManager.getInstance().FreeDevices();
        return 0;
    }
}
