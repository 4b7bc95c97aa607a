/*
 * Static helpers that choose a push provider and register or unregister with it. registerPush
 * picks Xinge for the Zlys app key; otherwise MiPush on Xiaomi devices, nothing on Huawei, and for
 * other devices JPush when Config.ngariHost is set, else Xinge. unregisterPush cancels every
 * notification, then chooses by manufacturer and host only. Contexts come from the current
 * activity through ActivityNavigator or from AppBootstrap.
 */
package com.syteza.ngaridoctor.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.push.PushRegistry;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushRegistrar {
	public static void registerPush(){

		// The app-key check comes first, so a Zlys build uses Xinge even on Xiaomi or Huawei
		// devices.
		if (AppKey.isZlys()){
			registerXinge();
		}else if ("Xiaomi".equals(AppUtils.getManufacturer())){
			registerMiPush();
		}else if ("HUAWEI".equals(AppUtils.getManufacturer())){
		}else{
			// A non-empty host selects JPush; an empty one falls back to Xinge.
			if(!StringUtils.isEmpty(Config.ngariHost)){
				registerJPush();
			}else{
				registerXinge();
			}
		}

	}
	public static void registerXinge() {
		Context context=getAppContext();

		// Debug logging is on in every environment except Release and Nnzhys.
		if (EnvironmentConfig.environment != DevelopmentEnvironment.Release && EnvironmentConfig.environment != DevelopmentEnvironment.Nnzhys){
			XGPushConfig.enableDebug(context, true);
		}
		XGPushConfig.enableOtherPush(getAppContext(), true);
		// The account is the doctor's loginId from the stored login info, so this has to run after
		// login info is set in AppSession.
		XGPushManager.registerPush(context,  AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().loginId, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				LogUtils.e(data.toString());
				LogUtils.d("SUCCESS to register xinge");
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogUtils.e("FAIL to register xinge");
			}
		});
	}

	public static void registerJPush() {
		//初始化日志设备
		JPushInterface.setDebugMode(true);
		//初始化设备信息
		if (JPushInterface.isPushStopped(getAppContext())) {
			Log.e("PushMessageReceiver", "极光" + " is stop");
			Log.e("PushMessageReceiver", "极光" + " 恢复操作");
			JPushInterface.resumePush(getAppContext());
		} else {
			Log.e("PushMessageReceiver", "极光" + " is not stop");
			Log.e("PushMessageReceiver", "极光" + "注册操作");
			JPushInterface.init(getAppContext());
		}


	}

	public static void registerMiPush() {
		Context context=getAppContext();
		ClientInfo clientInfo=new ClientInfo();
		// 仅在主进程注册push服务
		if ( isMainProcess()) {
			MiPushClient.registerPush(context, clientInfo.miPushAppId, clientInfo.miPushAppKey);
		}

		// 打开Log
		if (EnvironmentConfig.environment != DevelopmentEnvironment.Release && EnvironmentConfig.environment != DevelopmentEnvironment.Nnzhys){

			Logger.setLogger(context, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
				@Override
				public void log(String content, Throwable t) {
					LogUtils.i("Mipush content = " + content + ",t = " + t);
				}

				@Override
				public void log(String content) {
					LogUtils.i("Mipush content = " + content);
				}
			} );
		}
	}

	/**
	 * Returns true only if a running process has both this process's pid and the package name; if
	 * no entry matches, the result is false.
	 */
	public static boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getAppContext().getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	public static Context getAppContext() {
		// The application context is reached through whatever activity ActivityNavigator reports
		// as current.
		return ActivityNavigator.getCurrentActivity().getApplicationContext();
	}
	public static void unregisterPush() {
		NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Shown notifications are cleared first, whichever provider is then unregistered.
		notificationManager.cancelAll();

		if ("Xiaomi".equals(AppUtils.getManufacturer())){
			MiPushClient.unregisterPush(AppBootstrap.getInstance().getAppContext());
		}else if ("HUAWEI".equals(AppUtils.getManufacturer())){
			PushRegistry.getInstance().unregister();
		}
		else{
			if(!StringUtils.isEmpty(Config.ngariHost)){
				// The alias is removed before push is stopped.
				JPushInterface.deleteAlias(ActivityNavigator.getCurrentActivity(), 0);
				JPushInterface.stopPush(getAppContext());
			}else{
				XGPushManager.delAccount(AppBootstrap.getInstance().getAppContext(), "*", new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						LogUtils.d("SUCCESS to unregisterPush xinge");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						LogUtils.e("FAIL to unregisterPush xinge");
					}

				});
			}
		}


	}
}
