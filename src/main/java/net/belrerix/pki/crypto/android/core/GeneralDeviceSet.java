/*
 * Builds the list of usable devices from the configured supportive-device items. getAllDevices
 * walks the caller's device-type map and, for each recognised type key, calls the matching
 * get…Devices method. That method picks the config items of that type, creates a
 * GeneralDeviceFactory for each by reflection, and appends that factory's devices to the shared
 * deviceList. Before a factory is built, an item's optional init method is invoked by reflection.
 * Failures are caught rather than thrown: each is printed and its message stored in errorMsg, so a
 * later failure overwrites an earlier one.
 */
package net.belrerix.pki.crypto.android.core;

import android.content.Context;
import android.nfc.Tag;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.belrerix.pki.Device;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.GeneralDeviceFactory;
import net.belrerix.pki.crypto.android.bean.BluetoothConfigParams;
import net.belrerix.pki.crypto.android.bean.JNIConfigParams;
import net.belrerix.pki.crypto.android.bean.OTGConfigParams;
import net.belrerix.pki.crypto.android.bean.SIMConfigParams;
import net.belrerix.pki.crypto.android.bean.SupportiveDeviceConfigItem;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建GeneralDeviceSet
 */
public class GeneralDeviceSet{
	public static String GeneralDeviceType_Bluetooth = "Bluetooth";
	public static String GeneralDeviceType_OTGDevice = "OTG";
	public static String GeneralDeviceType_JNIDevice = "JNI";
	public static String GeneralDeviceType_NFCDevice = "NFC";
	public static String GeneralDeviceType_TFDevice = "TF";
	public static String GeneralDeviceType_GeneralDevice = "General";
	public static String GeneralDeviceType_SIMDevice = "SIM";
	/**
	 * Keys are device-type names, compared ignoring case against the constants above. Values are a
	 * String for JNI, OTG and Bluetooth (JSON for the last two) and a Tag for NFC; for TF, SIM and
	 * General the value is not read.
	 */
	private HashMap<String, Object> deviceParams = new HashMap<String, Object>();
	private String errorMsg = null;
	/**
	 * Per-class values for items flagged to use extra params: General items look them up by class
	 * name, JNI items by class name plus "_" plus the JNI type.
	 */
	private HashMap<String, String> extraParams = new HashMap<>();
	/**
	 * Collects the results of every get…Devices call and is returned as-is, so the caller holds
	 * the same list that the next getAllDevices call clears.
	 */
	private List<GeneralDevice> deviceList;
	
	/**
	 * Entries are copied in, so later changes to the caller's map do not affect lookups.
	 */
	public GeneralDeviceSet(HashMap<String, Object> deviceParams) {
		super();
		this.deviceParams.putAll(deviceParams);
		deviceList = new ArrayList<GeneralDevice>();
	}
	public GeneralDeviceSet(HashMap<String, Object> deviceParams, HashMap<String, String> extraParams) {
		super();
		this.deviceParams.putAll(deviceParams);
		deviceList = new ArrayList<GeneralDevice>();
		// A null extraParams leaves the map empty, so items that require extra params yield no
		// factory.
		if (extraParams != null) {
			this.extraParams.putAll(extraParams);
		}
	}
	
	/**获取出错信息*/
	public String getErrorMsg()
	{
		// Holds the message of the most recent failure from any call, or null if none has occurred
		// since construction; getAllDevices never resets it.
		return errorMsg;
	}
	 /**
	  * 获取所有可用的GeneralDevice的实现类，若未找到可用的，Count为0，可通过getErrorMsg获取出错信息
	 * @return
	 */
	public List<GeneralDevice> getAllDevices()
	{
		// Cleared first so that repeated calls do not duplicate devices.
		deviceList.clear();
		List<SupportiveDeviceConfigItem> supportiveDevicesList = ConfigUtil.getSupportiveDeviceConfigItem();
		// With no config items no type can match, so the empty list is returned together with a
		// message.
		if (supportiveDevicesList.size() == 0)
		{
			errorMsg = "@没有找到有效的配置项";
			return deviceList;
		}
		// HashMap iteration order is unspecified, so devices of different types can come back in
		// any order, and unknown keys are ignored. Each value is cast to the type its handler
		// expects outside any try, so a value of the wrong type throws ClassCastException out of
		// this method.
		Iterator iter = deviceParams.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			if (GeneralDeviceType_JNIDevice.equalsIgnoreCase((String) key)) {
				getJNIDevices(supportiveDevicesList,(String) val);
			} else if (GeneralDeviceType_OTGDevice.equalsIgnoreCase((String) key)) {
				getOTGDevices(supportiveDevicesList,(String) val);
			} else if (GeneralDeviceType_TFDevice.equalsIgnoreCase((String) key)) {
				getTFDevices(supportiveDevicesList);
			} else if (GeneralDeviceType_Bluetooth.equalsIgnoreCase((String) key)) {
				getBluetoothDevices(supportiveDevicesList,(String) val);
			} else if (GeneralDeviceType_SIMDevice.equalsIgnoreCase((String) key)) {
				getSimDevices(supportiveDevicesList);
			}else if (GeneralDeviceType_GeneralDevice.equalsIgnoreCase((String) key)) {
				getGeneralDevices(supportiveDevicesList);
			}else if (GeneralDeviceType_NFCDevice.equalsIgnoreCase((String) key)) {
				getNFCDevices(supportiveDevicesList,(Tag) val);
			}
		}
		return deviceList;
	}
	/**
	 * 获取NFC设备
	 */
	private void getNFCDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList, Tag tag)
	{
		// Every NFC item gets its own factory built with the same Tag; a factory that fails while
		// listing records its message, and the loop goes on to the next item.
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			GeneralDeviceFactory generalDeviceFactory = createNFCDeviceFactory(item,tag);
			if (generalDeviceFactory != null) {
				try {
					List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices();
					deviceList.addAll(tempList);
				} catch (Exception e) {
					e.printStackTrace();
					this.errorMsg = e.getMessage();
				}
			}
		}
	}
	/**
	 * 创建NFC设备工厂
	 * @param item
	 * @return
	 */
	private GeneralDeviceFactory createNFCDeviceFactory(SupportiveDeviceConfigItem item, Tag tag) {
		try {
			// Items of other types return null, which the caller treats as "skip".
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_NFCDevice))
			{
				return null;
			}
			// The application context comes from the PKISetting singleton and is passed both to
			// the init method and to the factory constructor.
			Context ctx = PKISetting.getInstance().getApplicationContext();
			Class<?> nfcClass = Class.forName(item.getClassName());
			Constructor<?> constructor;
			// The constructor is resolved before the init method runs, so a class without a
			// (Context, Tag) constructor fails without init ever being called.
			constructor = nfcClass.getConstructor(new Class[]{Context.class,Tag.class});
			// The init method runs only when both its class name and method name are non-empty. It
			// is a static method (invoked with a null receiver) taking (Context, String), and its
			// return value is ignored here.
			if(item.getInitParam() != null &&
					!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
					!TextUtils.isEmpty(item.getInitParam().getMethodName()))
			{
				Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
				Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
				m.invoke(null,ctx,item.getInitParam().getParam());
			}
			// Any reflection failure, including a class that does not implement
			// GeneralDeviceFactory, is caught and yields null.
			return(GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,tag}));
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
		return null;
	}
	/**
	 * 获取SIM设备
	 * @param supportiveDevicesList
	 */
	private void getSimDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList)
	{
		// Every item is offered; createSIMDeviceFactory returns null for non-SIM items, and those
		// are skipped.
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			GeneralDeviceFactory generalDeviceFactory = createSIMDeviceFactory(item);
			if (generalDeviceFactory != null) {
				try {
					List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices();
					deviceList.addAll(tempList);
				} catch (Exception e) {
					e.printStackTrace();
					this.errorMsg = e.getMessage();
				}
			}
		}
	}
	/**
	 * 创建SIM设备工厂
	 * @param item
	 * @return
	 * @deprecated
	 */
	@Deprecated
	private GeneralDeviceFactory createSIMDeviceFactory(SupportiveDeviceConfigItem item)
	{
		// Needs both the SIM type and SIM params; the app id from those params becomes the
		// constructor's String argument.
		if(!item.getType().equalsIgnoreCase(GeneralDeviceType_SIMDevice))
		{
			return null;
		}
		SIMConfigParams simConfigParams = item.getSimParams();
		if(null == simConfigParams)
		{
			return null;
		}
		GeneralDeviceFactory generalDeviceFactory = null;
		try {
			Context ctx = PKISetting.getInstance().getApplicationContext();
			// Here init runs before the factory class is loaded, so its side effects happen even
			// when that class cannot be found.
			if(item.getInitParam() != null &&
					!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
					!TextUtils.isEmpty(item.getInitParam().getMethodName()))
			{
				Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
				Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
				m.invoke(null,ctx,item.getInitParam().getParam());
			}
			Class<?> ksClass = Class.forName(item.getClassName());
			Constructor<?> constructor;
			constructor = ksClass.getConstructor(new Class[] {Context.class,String.class});
			generalDeviceFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,simConfigParams.getAppid()}));
		}catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
		return generalDeviceFactory;
	}
	/**
	 * 获取通用设备
	 * @param supportiveDevicesList
	 */
	private void getGeneralDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList)
	{
		// Every item is offered; non-General items yield null and are skipped.
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			GeneralDeviceFactory generalDeviceFactory = createGeneralDeviceFactory(item);
			if (generalDeviceFactory != null) {
				try {
					List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices();
					deviceList.addAll(tempList);
				} catch (Exception e) {
					e.printStackTrace();
					this.errorMsg = e.getMessage();
				}
			}
		}
	}
	/**
	 * 创建通用设备工厂
	 * @param item
	 * @return
	 */
	private GeneralDeviceFactory createGeneralDeviceFactory(SupportiveDeviceConfigItem item)
	{
		GeneralDeviceFactory generalDeviceFactory = null;
		try {
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_GeneralDevice))
			{
				return null;
			}
			Context ctx = PKISetting.getInstance().getApplicationContext();
			Class<?> ksClass = Class.forName(item.getClassName());
			Constructor<?> constructor;
			constructor = ksClass.getConstructor(new Class[] {Context.class,String.class});
			if(item.getInitParam() != null &&
					!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
					!TextUtils.isEmpty(item.getInitParam().getMethodName()))
			{
				Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
				Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
				m.invoke(null,ctx,item.getInitParam().getParam());
			}
			//是否使用额外参数
			if (item.isUsingExtraParams() == true)
			{
				// When the item asks for extra params, the constructor's String comes from
				// extraParams under the exact class name. If that key is absent, the item is
				// skipped without setting errorMsg. Otherwise the item's configured general params
				// are passed.
				if (this.extraParams.containsKey(item.getClassName()))
				{
					generalDeviceFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,extraParams.get(item.getClassName())}));
				}else
				{
					return null;
				}
			}else {
				String generalParams = item.getGeneralParams();
				generalDeviceFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,generalParams}));
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
		return generalDeviceFactory;
	}
	/**
	 * 获取蓝牙设备
	 * @param supportiveDevicesList
	 * @param bluetoothParam
	 */
	private void getBluetoothDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList,String bluetoothParam)
	{
		//蓝牙UsbkeyType_BaseDevice,UsbkeyType_GM接口参数样例 {"mac": 手机上显示的MAC地址,"name":"蓝牙名称"}
		try {
			// A missing "mac" or "name" key makes getString throw; the outer catch stores that in
			// errorMsg. An empty value skips the lookup silently.
			JSONObject rootJson = new JSONObject(bluetoothParam);
			JSONObject jsonObject = rootJson;
			String mac = jsonObject.getString("mac");//获取MAC
			String bluetoothName = jsonObject.getString("name");//获取蓝牙名称
			if(TextUtils.isEmpty(mac) || TextUtils.isEmpty(bluetoothName))
			{
				return;
			}
			List<GeneralDeviceFactory> generalDeviceFactory = createBluetoothFactory(bluetoothName,mac,supportiveDevicesList);
			if(generalDeviceFactory != null && !generalDeviceFactory.isEmpty())
			{
				for(GeneralDeviceFactory tempDeviceFactory:generalDeviceFactory)
				{
					// A factory that fails while listing only prints the error: errorMsg keeps its
					// value, and the remaining factories are still tried.
					try {
						List<GeneralDevice> tempList = tempDeviceFactory.getAllDevices();
						deviceList.addAll(tempList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
	}
	/**
	 * 获取USB-OTG设备
	 * @param supportiveDevicesList json配置项目
	 * @param params 参数配置项目
	 */
	private void getOTGDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList, String params)
	{
		try {
			JSONObject rootJson = new JSONObject(params);
			JSONObject jsonObject = rootJson;
			// Expects integer "vid" and "pid" keys; a missing key throws JSONException, which is
			// recorded in errorMsg below.
			int vid = jsonObject.getInt("vid");//获取vid
			int pid = jsonObject.getInt("pid");//获取pid
			if(vid == 0 || pid == 0)
			{
				return;
			}
			// Unlike most types, at most one OTG factory is used: the first item whose configured
			// vid and pid both equal the given ones.
			GeneralDeviceFactory generalDeviceFactory = createOTGDeviceFactory(vid,pid,supportiveDevicesList);
			if(generalDeviceFactory == null)
			{
				return;
			}
			try {
				List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices(); 
				deviceList.addAll(tempList);
			} catch (Exception e) {
				e.printStackTrace();
				this.errorMsg = e.getMessage();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			this.errorMsg = e1.getMessage();
		}
	}
	/**
	 * 获取TF密码签名卡设备
	 * @param supportiveDevicesList
	 */
	private void getTFDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList)
	{
		// Every item is offered; createTFDeviceFactory returns null for non-TF items.
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			GeneralDeviceFactory generalDeviceFactory = createTFDeviceFactory(item);
			if (generalDeviceFactory != null) {
				try {
					List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices();
					deviceList.addAll(tempList);
				} catch (Exception e) {
					e.printStackTrace();
					this.errorMsg = e.getMessage();
				}
			}
		}
	}
	/**
	 * 使用反射生成蓝牙设备工厂
	 * @param bluetoothName bluetooth名称
	 * @param mac 蓝牙MAC地址
	 * @return
	 */
	private List<GeneralDeviceFactory> createBluetoothFactory(String bluetoothName,String mac,List<SupportiveDeviceConfigItem> supportiveDevicesList)
	{
		List<GeneralDeviceFactory> generalDeviceFactoryList = new ArrayList<GeneralDeviceFactory>();
		// Upper-cased once so that each configured name is compared case-insensitively as a
		// prefix. For example, the device "key-01a" becomes "KEY-01A", which starts with the
		// configured "Key" upper-cased to "KEY"; "MyKey" would not match.
		String upperBluetoothName = bluetoothName.toUpperCase();
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_Bluetooth))
			{
				continue;
			}
			// Bluetooth items without Bluetooth params cannot be matched by name and are skipped.
			BluetoothConfigParams bcp = item.getBluetoothParams();
			if(bcp == null) //需要配置蓝牙信息
			{
				continue;
			}
			
			// 按名称前缀匹配，忽略大小写
			if(!upperBluetoothName.startsWith(bcp.getName().toUpperCase()))
			{
				continue;
			}
			try {
				Context ctx = PKISetting.getInstance().getApplicationContext();
				if(item.getInitParam() != null &&
						!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
						!TextUtils.isEmpty(item.getInitParam().getMethodName()))
				{
					Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
					Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
					m.invoke(null, ctx,item.getInitParam().getParam());
				}
				
				Class<?> ksClass = Class.forName(item.getClassName());
				Constructor<?> constructor;
				// The constructor takes (Context, mac, name) in that order; the device's full name
				// is passed, not the configured prefix.
				constructor = ksClass.getConstructor(new Class[] {Context.class,String.class,String.class});
				GeneralDeviceFactory tempFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,mac,bluetoothName}));
				// Every matching item contributes its own factory, so several implementations can
				// each list devices for the same Bluetooth device.
				generalDeviceFactoryList.add(tempFactory);
			}catch (Exception e) {
				e.printStackTrace();
				this.errorMsg = e.getMessage();
			}
		}
		return generalDeviceFactoryList;
	}
	/**
	 * 使用反射生成TF密码签名卡设备工厂
	 * @param item 配置项目
	 * @return
	 */
	private GeneralDeviceFactory createTFDeviceFactory(SupportiveDeviceConfigItem item)
	{
		GeneralDeviceFactory generalDeviceFactory = null;
		try {
			// TF factories take only a Context; the constructor is resolved before init runs, so a
			// missing constructor skips init.
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_TFDevice))
			{
				return null;
			}
			Context ctx = PKISetting.getInstance().getApplicationContext();
			Class<?> ksClass = Class.forName(item.getClassName());
			Constructor<?> constructor;
			constructor = ksClass.getConstructor(new Class[] {Context.class});
			if(item.getInitParam() != null &&
					!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
					!TextUtils.isEmpty(item.getInitParam().getMethodName()))
			{
				Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
				Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
				m.invoke(null, ctx, item.getInitParam().getParam());
			}
			generalDeviceFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx}));
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
		return generalDeviceFactory;
	}
	
	/**
	 * 获取JNI设备列表
	 * @param supportiveDevicesList
	 * @param jniParam
	 */
	private void getJNIDevices(List<SupportiveDeviceConfigItem> supportiveDevicesList, String jniParam)
	{
		// Every item is offered; createJNIDeviceFactory returns null for non-JNI items and for
		// items it cannot build.
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			GeneralDeviceFactory generalDeviceFactory = createJNIDeviceFactory(item, jniParam);
			if (generalDeviceFactory != null) {
				try {
					List<GeneralDevice> tempList = generalDeviceFactory.getAllDevices();
					deviceList.addAll(tempList);
				} catch (Exception e) {
					e.printStackTrace();
					this.errorMsg = e.getMessage();
				}
			}
		}
	}
	/**
	 * 使用反射生成JNI设备工厂
	 * @param item 配置项目
	 * @param jniParam JNI参数
	 * @return
	 */
	protected GeneralDeviceFactory createJNIDeviceFactory(SupportiveDeviceConfigItem item, String jniParam)
	{
		try {
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_JNIDevice))
			{
				return null;
			}
			Context ctx = PKISetting.getInstance().getApplicationContext();
			Class<?> ksClass = Class.forName(item.getClassName());
			Constructor<?> constructor;
			// The constructor takes (Context, int type, library name, library signature, JSON
			// params), all drawn from the item's JNI params.
			constructor = ksClass.getConstructor(new Class[] {Context.class,int.class,String.class,String.class,String.class});
			String id = "";
			JNIConfigParams jniConfigParams = item.getJniParams();
			if(item.getInitParam() != null &&
					!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
					!TextUtils.isEmpty(item.getInitParam().getMethodName()))
			{
				// Here the init method's return value is kept as an id. With extra params, its
				// String argument is the extraParams value under className + "_" + JNI type; for
				// example, class a.b.Impl with type 2 uses key "a.b.Impl_2". Without that key the
				// item is skipped silently.
				Method m = null;
				if (item.isUsingExtraParams()) {
					if (!extraParams.containsKey(item.getClassName() + "_" + item.getJniParams().getType())) {
						return null;
					}
					//反射获id
					Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
					m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class, String.class});
					id = (String) m.invoke(null,ctx,extraParams.get(item.getClassName() + "_" + item.getJniParams().getType()));
				}else{
					//反射获id
					Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
					m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class, String.class});
					id = (String) m.invoke(null,ctx,item.getInitParam().getParam());
				}

			}
			// Items without JNI params are skipped. The id is registered with Device under the JNI
			// type only when it is non-empty, and this happens before the factory is constructed.
			if (jniConfigParams != null) {
				if (!TextUtils.isEmpty(id)) {
					Device.setInitString(jniConfigParams.getType(), id);
				}
			}else {
				return null;
			}

			return (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,jniConfigParams.getType(),jniConfigParams.getLibName(),jniConfigParams.getLibSignature(),jniConfigParams.getJsonParams()}));
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
		}
		return null;
	}
	/**
	 * 使用反射生成USB-OTG设备工厂
	 * @param vid 设备vid
	 * @param pid 设备pid
	 * @return
	 */
	protected GeneralDeviceFactory createOTGDeviceFactory(int vid, int pid, List<SupportiveDeviceConfigItem> supportiveDevicesList)
	{
		for (int i = 0; i < supportiveDevicesList.size(); ++i) {
			SupportiveDeviceConfigItem item = supportiveDevicesList.get(i);
			if(!item.getType().equalsIgnoreCase(GeneralDeviceType_OTGDevice))
			{
				continue;
			}
			OTGConfigParams opc = item.getOtgParams();
			if(opc == null)
			{
				continue;
			}
			
			int id = opc.getVid();
			int pd = opc.getPid();
			
			// Both ids must match; for example, a request for vid 1, pid 2 skips an item
			// configured with vid 1, pid 3.
			if(vid != id || pd != pid)
			{
				continue;
			}
			try {
				GeneralDeviceFactory generalDeviceFactory = null;
				Context ctx = PKISetting.getInstance().getApplicationContext();
				if(item.getInitParam() != null &&
						!TextUtils.isEmpty(item.getInitParam().getClassName()) &&
						!TextUtils.isEmpty(item.getInitParam().getMethodName()))
				{
					Class<?> paramClass = Class.forName(item.getInitParam().getClassName());
					Method m = paramClass.getMethod(item.getInitParam().getMethodName(), new Class[] {Context.class,String.class});
					m.invoke(null,ctx,item.getInitParam().getParam());
				}
				
				Class<?> ksClass = Class.forName(item.getClassName());
				Constructor<?> constructor;
				constructor = ksClass.getConstructor(new Class[] {Context.class,int.class,int.class});
				// vid and pid are autoboxed to Integer here, and the reflective call unboxes them
				// for the int parameters.
				generalDeviceFactory = (GeneralDeviceFactory) (constructor.newInstance(new Object[]{ctx,vid,pid}));
				
				if(generalDeviceFactory != null)
				{
					return generalDeviceFactory;
				}
			}catch (Exception e) {
				e.printStackTrace();
				this.errorMsg = e.getMessage();
				// A failure on the first matching item ends the search, so later items with the
				// same ids are not tried.
				return null;
			}
		}
		return null;
	}
}
