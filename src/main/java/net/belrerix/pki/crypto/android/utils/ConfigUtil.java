/*
 * Sets up the native PKI environment and loads the list of supported devices from the app assets.
 * init runs three steps in a fixed order. First it loads the native libraries and points HOME at
 * the app's files directory. Next it sets BELRERIX_SOFTDEVICE_FILENAME to a key file under the
 * given path. Last it rebuilds configItemsList from every asset whose name starts with
 * "supportivedeviceconfigfile". isSupported matches a device name against that static list, so it
 * returns false for every name until init has run, and also when no asset parsed.
 */
package net.belrerix.pki.crypto.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;
import net.belrerix.pki.crypto.android.bean.BluetoothConfigParams;
import net.belrerix.pki.crypto.android.bean.SupportiveDeviceConfigItem;
import net.belrerix.pki.crypto.android.global.PKISetting;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigUtil {
    /**
     * Set by initSoftDevice to softDevicePath followed by "/netcasoftcertificate.key"; empty until
     * then.
     */
    public static String opensslFilename = "";
    private static List<SupportiveDeviceConfigItem> configItemsList = new ArrayList<>();

    public static boolean init(Context context, String softDevicePath)
    {
        // 初始化PKI环境
        initPKIConfig();
        // 初始化模拟设备
        initSoftDevice(softDevicePath);
        // 初始化读取配置
        initParseConfig(context);
        // Always true, because each step handles its own failures by printing or logging them.
        return true;
    }

    public static List<SupportiveDeviceConfigItem> getSupportiveDeviceConfigItem() {
        // Returns the static list itself, so any change a caller makes to it is also seen by
        // isSupported.
        return configItemsList;
    }

    public static boolean isSupported(String brand, String deviceName) {
        List<SupportiveDeviceConfigItem> deviceConfigItems= getSupportiveDeviceConfigItem();
        if(deviceConfigItems==null || deviceName==null)
            return false;
        for(SupportiveDeviceConfigItem item:deviceConfigItems){
            BluetoothConfigParams configParams=item.getBluetoothParams();
            if(configParams==null)
                continue;
            // Prefix match: a deviceName "ABC-01" is supported when some item's Bluetooth name is
            // "ABC". Items without Bluetooth params are skipped.
            if(deviceName.startsWith(configParams.getName()))
                return true;
        }
        return false;
    }

    private static void initParseConfig(Context context)
    {
        // A new list is made on each call, so calling init again replaces the earlier items
        // instead of adding to them.
        configItemsList=new ArrayList<>();
        AssetManager assetManager=context.getAssets();
        String[] assetList=null;
        try {
            assetList=assetManager.list("");
        } catch (Exception e) {
            e.getMessage();
        }
        // If listing the assets failed, the list stays empty.
        if(assetList==null)
            return;
        for(String fileName:assetList){
            if(!fileName.startsWith("supportivedeviceconfigfile"))
                continue;
            InputStream inputStream=null;
            try {
                inputStream=assetManager.open(fileName);
                byte[] data= ByteUtils.readAll(inputStream);
                String content= ByteUtils.toString(data,"utf-8");
                JSONObject jsonObject=new JSONObject(content);
                // Each file must hold an int "version". Only version 1 has its "content" array
                // read; other versions are skipped silently. A file that fails to read or parse is
                // skipped without affecting the others.
                int version=jsonObject.getInt("version");
                // 分版本处理
                if(1==version){
                    JSONArray jsonArray=jsonObject.getJSONArray("content");
                    List<SupportiveDeviceConfigItem> tmpItems=parseConfigDataVersion1(jsonArray);
                    configItemsList.addAll(tmpItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d("Config","Config Size "+configItemsList.size());
    }

    private static List<SupportiveDeviceConfigItem> parseConfigDataVersion1(JSONArray jsonArray)
    {
        List<SupportiveDeviceConfigItem> dataList=new ArrayList<>();
        try {
            // On a parse failure the empty list is returned, so the caller adds nothing.
            dataList=JSON.parseArray(jsonArray.toString(),SupportiveDeviceConfigItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    private static void initSoftDevice(String softDevicePath) {
        opensslFilename =softDevicePath+"/netcasoftcertificate.key";
        try {
            new File(opensslFilename);
            Util.setenv("BELRERIX_SOFTDEVICE_FILENAME",opensslFilename);
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    private static void initPKIConfig() {
        try
        {
            try {
                // Loaded in this order. An UnsatisfiedLinkError is logged, and the libraries after
                // the failing one stay unloaded, but HOME is still set below.
                System.loadLibrary("BelrerixJDeviceInnerError");
                System.loadLibrary("gmp");
                System.loadLibrary("belrerix_util");
                System.loadLibrary("belrerix_log");
                System.loadLibrary("belrerix_asn1");
                System.loadLibrary("belrerix_crypto");
                System.loadLibrary("netcaopensslprov");
                System.loadLibrary("netcasoftkeyprov");
            } catch (UnsatisfiedLinkError e){
                Log.e("Config","Failed to load native library",e);
            }

            // 修改软件证书基目录
            Util.setenv("HOME", PKISetting.getInstance().getApplicationContext().getFilesDir().toString());
        }
        catch (PkiException e)
        {
            e.printStackTrace();
        }
    }
}
