/*
 * Starts the app's shared services once per process. init2 creates the single instance and runs
 * setUp, which wires these in order: environment config and routing, logging, the HTTP client with
 * its token refresher, login and lifecycle listeners, push, session and config, and finally
 * DataInitService. The static debug flag must be set before init2, because setDebug throws once
 * the instance exists. Login and lifecycle callbacks forward to AppEventBus. A reset restores the
 * login session, clears AppSession, re-adds the auth headers and relaunches the launcher activity.
 * initX5 is a separate later step that runs only once the required permissions are granted.
 */
package com.syteza.ngaridoctor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.ContextHelper;
import com.android.sys.utils.DictionaryUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.orhanobut.logger.Logger;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.eventbus.EventRegistry;
import com.orhanobut.logger.CsvFormatStrategy;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.push.PushRegistry;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.service.DataInitService;
import com.syteza.ngaridoctor.utils.AppEnvUtils;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.Permissions;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.welveno.http.HttpClient;
import com.welveno.http.Platform;
import com.welveno.http.interceptor.HttpLoggingInterceptor;

import java.io.File;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppBootstrap {

	private String accessToken;
	public static boolean getDebug() {
		return debug;
	}

	/**
	 * setUp reads debug only once, for the ARouter debug flags, the console log adapter and the
	 * HTTP debug mode, so a change after init2 could not take effect and is rejected.
	 */
	public static void setDebug(boolean debug) {
		if (instance != null) {
			throw new IllegalArgumentException("should invoke before   public static void init(Context context) ");
		}
		AppBootstrap.debug = debug;
	}

	private static boolean debug = false;

	@SuppressWarnings("All")
	public static void init2(final Context context) {

		if (instance != null) {
			return;
		}
		instance = new AppBootstrap(context);
		instance.setUp();

	}

	private AppBootstrap(Context context) {
		// Computed once and final, for example the public DCIM directory followed by "/" and the
		// app name.
		exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + AppUtils.getAppName(context);
		// Only the application context is kept, so the singleton never holds on to the caller's
		// Activity.
		appContext = context.getApplicationContext();
	}

	private DictionaryUtil dictionary;
	private ContextHelper sysHelper;
	private static AppBootstrap instance;

	private Context appContext;
	/**
	 * Static guard set at the end of setUp, so the wiring below is not repeated.
	 */
	private static boolean initialized;

	private void setUp() {
		// An unsupported environment returns before initialized is set, leaving every service
		// below uninitialised.
		if (!AppEnvUtils.isSupported(appContext)) {
			return;
		}
		if (initialized) {
			return;
		}
		EnvironmentConfig.init(getAppContext());
		ActivityNavigator.init(appContext);
		// The ARouter debug switches are applied before ARouter.init so that they affect the
		// initialisation.
		if (debug) {
			ARouter.openLog();
			ARouter.openDebug();
			ARouter.printStackTrace();
		}

		ARouter.init((Application) getAppContext());
		// The console adapter is added only in debug, while the disk CSV adapter below is added in
		// every build that reaches this point.
		if (debug) {

			final FormatStrategy printerFormat = PrettyFormatStrategy.newBuilder()
					.showThreadInfo(false)
					.methodCount(0)
					.methodOffset(5)
					.tag("ngari").build();


			Logger.addLogAdapter(new AndroidLogAdapter(printerFormat));
		}

		// 监听http
		final FormatStrategy logger = CsvFormatStrategy.newBuilder().tag("ngari").build();
		Logger.addLogAdapter(new DiskLogAdapter(logger));
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				// Off Android, messages go to standard output. On Android they go through the CSV
				// disk strategy at priority 4, which is Log.INFO.
				if (Platform.get() != Platform.Android) {
					System.out.println("http =====  :  " + message);
				} else {
					logger.log(4, "http", message);
				}
			}
		}).setLevel(HttpLoggingInterceptor.Level.BODY);
		// Debug mode is on when debug is true or the environment is neither Release nor Nnzhys.
		// For example, Release with debug false gives false, and any other environment gives true.
		HttpClient.Builder httpClientBuilder = HttpClient.newBuilder()
				.baseUrl(EnvironmentConfig.environment.getHostUrl())
				.cacheDir(new File(getAppContext().getCacheDir(), "ngrhttp")).debugMode(debug || (!(EnvironmentConfig.environment == DevelopmentEnvironment.Release || EnvironmentConfig.environment == DevelopmentEnvironment.Nnzhys)))
				.converterFactory(com.syteza.ngaridoctor.converter.JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
				.bodyConverter(JsonBodyConverter.create());

		// 初始化rxhttp
		HttpClient.init(
				httpClientBuilder
						.build().tokenRefresher(new TokenFetcher(this))
		);

		// LoginManager must be initialised before getInstance() is used to register the listener.
		LoginManager.init(getAppContext());
		LoginManager.getInstance().addListener(new LoginManager.LoginListener() {
			@Override
			public void onLogin(final UserInfoResponse userRsp) {
				AppEventBus.getInstance().onLogin();
			}

			@Override
			public void onLogout() {
				AppEventBus.getInstance().onLogout();
			}
		});

		sysHelper = new ContextHelper(getAppContext());

		// The bus is created here, before onInit is queued on the main thread rather than called
		// directly, so listeners receive it in a later main-thread turn.
		AppEventBus.init();
		AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
			@Override
			public void run() {
				AppEventBus.getInstance().onInit();
			}
		});

		EventRegistry.with(getAppContext()).addListener(new EventRegistry.EventCallbacks() {

			@Override
			public void onStart() {
				AppEventBus.getInstance().onStart();
			}

			@Override
			public void onStop() {
				AppEventBus.getInstance().onStop();
			}

			// The order matters: the session is restored first so that getAccessToken2 returns the
			// restored token when the headers are re-added, and the event is sent before the
			// launcher activity is restarted.
			@Override
			public void onReset() {
				LoginManager.getInstance().restoreSession();
				AppSession.getInstance().clear();
				HttpClient.getInstance().addHeader("X-Access-Token", LoginManager.getInstance().getAccessToken2());
				HttpClient.getInstance().addHeader("X-Client-Id", AppSession.clientId);
				AppEventBus.getInstance().onReset();
				launchMainActivity();
			}
		});

		PushRegistry.getInstance().init((Application) appContext);
		session = new AppSession(getAppContext());
		config = new Config(getAppContext());
		getAppContext().startService(new Intent(getAppContext(), DataInitService.class));
		// Set last, so a run that throws partway through does not mark setup as done.
		initialized = true;
	}

	/**
	 * Finds this package's launcher activities and starts the first one. NEW_TASK is needed when
	 * starting from an application context, and CLEAR_TASK replaces the existing back stack. A
	 * NameNotFoundException is only printed.
	 */
	private void launchMainActivity() {
		final String pkgName = getAppContext().getPackageName();
		PackageInfo pi;
		try {
			pi = getAppContext().getPackageManager().getPackageInfo(pkgName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = getAppContext().getPackageManager().queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String className = ri.activityInfo.packageName;
				String activity = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ComponentName cn = new ComponentName(className, activity);
				intent.setComponent(cn);
				getAppContext().startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
	}

	private Config config;

	private AppSession session;

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Depends on init2 having created the instance; before that, getInstance() returns null.
	 */
	public static Resources getResources2() {
		return getInstance().getAppContext().getResources();
	}
	public static AppBootstrap getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Static flag that makes initX5 run its setup once. It is set only after the whole setup has
	 * finished.
	 */
	static boolean tbsInitialized;
	/**
	 * QQX5初始化
	 * 在QQX5请求权限后初始化
	 */
	public void initX5() {
		if (tbsInitialized) {
			return;
		}
		// Returns without setting tbsInitialized, so a call made after the permissions are granted
		// will still do the setup.
		if (!com.yanzhenjie.permission.AndPermission.hasPermission(getAppContext(), Permissions.REQUIRED)) {
			return;
		}
		// The dictionary is created here, so it exists only after initX5 has passed the permission
		// check.
		dictionary = new DictionaryUtil(getAppContext());
		// x5内核初始化接口
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调
				Log.d("app", " onViewInitFinished is " + arg0);

			}

			@Override
			public void onCoreInitFinished() {
				// do nothing
			}
		};
		TbsDownloader.needDownload(getAppContext(), false);
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onDownloadFinish(int i) {
				Log.d("apptbs", "onDownloadFinish");
			}

			@Override
			public void onInstallFinish(int i) {

				Log.d("apptbs", "onInstallFinish");
			}

			@Override
			public void onDownloadProgress(int i) {
				Log.d("apptbs", "onDownloadProgress:" + i);
			}
		});
		QbSdk.initX5Environment(getAppContext(), cb);
		Analytics.init(getAppContext());
		// Analytics is also initialised only on this path, after the permission check.
		tbsInitialized = true;

	}

	public final String exportDir;

	public String getExportDir() {
		return exportDir;
	}


	/**
	 * Uses the folder "zlDoctor" when AppKey.isZlys() is true and "NgariDoctor" otherwise. It
	 * creates the folder if it is missing and returns the same path string, built again.
	 */
	public String getAppDataDir() {
		File dir = new File(exportDir + "/" + (AppKey.isZlys() ? "zlDoctor" : "NgariDoctor"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return exportDir + "/" + (AppKey.isZlys() ? "zlDoctor" : "NgariDoctor");
	}
}
