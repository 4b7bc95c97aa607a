/*
 * Hosts a web page in a SysWebViewFragment, using the url, title and close-button flag that
 * resloveIntent reads from the intent extras. The page calls back through a JavaScript object
 * named "Android". It can open a share popup, start photo selection, close the screen, or post a
 * message whose reply may open the "/emr/main" route with a Patient. A picked photo returns as a
 * PhotoEvent on EventBus and is uploaded. The returned fileId is handed to the page's
 * webViewForGetPic function. tel: links open a dialog for the configured service phone, downloads
 * go to an external app, and SSL errors cancel the load.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FileUploadTask;
import com.syteza.ngaridoctor.action.PostMessageAction;
import com.syteza.ngaridoctor.publicmodule.qrcode.SharePopupWindow;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态页面展示
 */
public class WebViewActivity extends SysFragmentActivity {

	/**
	 * Page loaded at start, and also the link sent when sharing.
	 */
	private String url;

	/**
	 * When empty, the page's own title fills the title bar. When it matches things_submit, the
	 * label, the ll_look entry and the left-button behaviour change.
	 */
	private String title;

	private SysWebViewFragment webViewFragment;
	private TextView titleView;
	private TextView closeButton;
	private ShareHelper shareHelper;
	private Doctor loginDoctor;
	/**
	 * Built anew on each shareYearBill call and dismissed by clickListener before sharing.
	 */
	private SharePopupWindow qrcodePopup;
	/**
	 * Share thumbnail; loadAvatar resets it to null and fills it either at once from a drawable or
	 * later when Glide delivers the bitmap.
	 */
	private Bitmap avatarBitmap;
	private String avatarUrl;
	/**
	 * Defaults to true when the intent carries no "showCloseBtn" extra, as with start and
	 * startWithFlags.
	 */
	private boolean showCloseBtn;
	private LinearLayout lookLayout;
	private Doctor doctorInfo;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_public_webview, -1, -1);

		closeButton = (TextView) findViewById(R.id.close_page);
		titleView = (TextView) findViewById(R.id.title);
		lookLayout = (LinearLayout) findViewById(R.id.ll_look);

		// Only an exact match swaps the label to badthings_submit. The ll_look check below uses
		// contains, so a longer title holding that text keeps its own label but still shows the
		// entry.
		if(!StringUtils.isEmpty(title) && title.equals(getResources().getString(R.string.things_submit))){
			titleView.setText(getResources().getString(R.string.badthings_submit));
		}else{
			titleView.setText(title);
		}
		webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);
		// Page scripts reach JsBridge's annotated methods through the global name "Android".
		webViewFragment.getWebView().addJavascriptInterface(new JsBridge(), "Android");
		shareHelper = new ShareHelper(this.getActivity());
		shareHelper.shareAsWebPage = true;
		shareHelper.registerOnInit = true;
		shareHelper.init();
		// Read once here; loadAvatar later takes the photo path and gender from this doctor.
		loginDoctor = AppSession.doctor;
		webViewFragment.setCallback(new SysWebViewFragment.Callback() {
			@Override
			public void onReceivedTitle(String newTitle) {
				// An explicit title from the intent always wins over titles the page reports.
				if (StringUtils.isEmpty(title)) {
					WebViewActivity.this.titleView.setText(newTitle);
				}
			}

			@Override
			public void onNavigationChanged() {
				// Close shows only when the intent allows it and the fragment has history to go
				// back to; for example, on the first page it stays hidden.
				if (showCloseBtn && webViewFragment.canGoBack()) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
			}
		});
		webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				LogUtils.e("---onPageFinished: " + url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A tel: URL reaching page start is stopped and replaced by the call dialog, which
				// always offers Config.servicePhone rather than the number in the link.
				if (url.startsWith("tel:")){
					view.stopLoading();
					showCallDialog();
				}else{
					super.onPageStarted(view, url, favicon);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the tel: URL itself.
				if (url.startsWith("tel:")){
					showCallDialog();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e("---onReceivedSslError ", error.toString());
				// cancel() aborts the load on every SSL error, so pages with certificate problems
				// never display.
				handler.cancel();
			}

			// Forwards the request-based overload to the string one so both paths share the tel:
			// handling.
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}
		});
		// Loaded after the client and callback are set so the first page already goes through
		// them.
		webViewFragment.loadUrl(url);
		setClickableItems(new int[]{R.id.close_page, R.id.left, R.id.ll_look});

		//设置DownloadListener,监听到下载请求，进行外部浏览器下载操作
		webViewFragment.getWebView().setDownloadListener(new ExternalDownloadListener());
		if(!StringUtils.isEmpty(title) && title.contains(getResources().getString(R.string.things_submit))){
			lookLayout.setVisibility(View.VISIBLE);
		}else{
			lookLayout.setVisibility(View.GONE);
		}
		// Needed for onEventMainThread(PhotoEvent); onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}


	@Override
	public void resloveIntent(Intent intent) {
		this.url = intent.getStringExtra("url");
		this.title = intent.getStringExtra("title");
		this.showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history instead of leaving the activity directly.
		webViewFragment.goBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			// For a things_submit title, leaving needs confirmation through showLeaveConfirm;
			// otherwise it steps back one page.
			if(!StringUtils.isEmpty(title) && title.contains(getResources().getString(R.string.things_submit))){
				showLeaveConfirm();
			}else{
				webViewFragment.goBack();
			}
		} else if (id == R.id.close_page) {
			// Steps back and then finishes, so the activity closes whatever history remains.
			webViewFragment.goBack();
			this.finish();
		} else if (id == R.id.ll_look){
			// The popup's constructor shows itself, so no reference is kept.
			new ClosePopupWindow(this);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Sends no "showCloseBtn" extra, so resloveIntent falls back to true.
	 */
	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);

		context.startActivity(intent);
	}

	public static void startWithFlags(Context context, String url, String title, int flags) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// setFlags replaces all existing flags on the intent with the given value.
		intent.setFlags(flags);

		context.startActivity(intent);
	}


	private InternalClickListener clickListener = new InternalClickListener() {

		@Override
		public void onClickInternal(View v) {
			// The popup closes before either share starts. Both buttons call shareToWeixin with
			// the same arguments except the final boolean: false for weixin, true for pengyouquan.
			qrcodePopup.dismiss();
			int id = v.getId();
			if (id == R.id.weixin) {
				shareHelper.shareToWeixin(url, title, avatarBitmap, "", false);
			} else if (id == R.id.pengyouquan) {
				shareHelper.shareToWeixin(url, title, avatarBitmap, "", true);
			}
		}
	};

	/**
	 * Annotated methods run on a WebView background thread, so those touching views post their
	 * work with runOnUiThread.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void shareYearBill() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The avatar load starts just before the popup shows. With a remote photo,
					// avatarBitmap stays null until Glide returns.
					loadAvatar();
					qrcodePopup = new SharePopupWindow(WebViewActivity.this.getActivity(), clickListener);
					qrcodePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					qrcodePopup.showAtLocation(WebViewActivity.this.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					qrcodePopup.setSmsVisible(false);
				}
			});
		}

		@JavascriptInterface
		public void webViewForTakePic(String iamgeSize) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showPhotoSelectDialog();
				}
			});
		}

		@JavascriptInterface
		public void backToPre() {
			WebViewActivity.this.finish();
		}
		@JavascriptInterface
		public void postMessage(String msg){
			// The reply's "code" decides the outcome. 200 turns "body" into a Patient and opens
			// "/emr/main" with it. 609 toasts "msg". Any other code, a JSON error, or a failure
			// produces no visible result.
			PostMessageAction action=new PostMessageAction(WebViewActivity.this,msg);
			action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
				@Override
				public void processSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject json=new JSONObject(responseInfo.result);
						int code=json.getInt("code");
						if (code==200){
							Patient body = JsonUtils.fromJson(json.getJSONObject("body").toString(), Patient.class);
							ARouter.getInstance().build("/emr/main")
									.withSerializable("patient", body)
									.navigation(getActivity());
						}
						if (code==609){
							ToastUtil.show(json.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			action.setFailCallback(new ActionCallbacks.FailCallback() {
				@Override
				public void processFail(int code, String msg) {

				}
			});
			action.execute();

		}
	}




	private void loadAvatar() {
		this.avatarBitmap = null;
		// Built before the null check below, but only used in the Glide branch.
		this.avatarUrl = Config.pushHost + loginDoctor.getPhoto() + SysImageSizeConfig.DoctorAvatar;
		// No photo falls back to a bundled drawable. Gender "1" gets doctor_male, and any other
		// value, including null, gets doctor_female.
		if (loginDoctor.getPhoto() == null || StringUtils.isEmpty(loginDoctor.getPhoto() + "")) {
			if ("1".equals(loginDoctor.getGender())) {//男医生默认图标
				this.avatarBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.doctor_male);
			} else {//女医生默认图标
				this.avatarBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.doctor_female);
			}

		} else {
			// Asynchronous load; avatarBitmap is replaced only when onResourceReady delivers a
			// Bitmap.
			Glide
					.with(this.getActivity())
					.load(this.avatarUrl)
					.asBitmap()
					.error(this.getActivity().getResources().getDrawable(R.drawable.doctor_male))
					.placeholder(this.getActivity().getResources().getDrawable(R.drawable.doctor_male))
					.into(new SimpleTarget() {
						@Override
						public void onResourceReady(Object resource, GlideAnimation animation) {
							setBitmap((Bitmap) resource, animation);
						}

						public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
							avatarBitmap = bitmap;
						}
					});
		}

	}

	private void showPhotoSelectDialog() {
		final String[] source = getResources().getStringArray(R.array.source);
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
		builder.setTitle(R.string.photo_select_title);
		builder.setItems(source, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 starts PhotoActivity with mode 1 and item 1 with mode 2. Passing this
				// class name lets onEventMainThread recognise the PhotoEvent that comes back.
				switch (which) {
					case 0:

						PhotoActivity.start(WebViewActivity.this.getActivity(), 1, WebViewActivity.class.getName());
						break;
					case 1:
						PhotoActivity.start(WebViewActivity.this.getActivity(), 2, WebViewActivity.class.getName());
						break;
					default:
						break;
				}

			}
		});
		builder.show();
	}

	public void onEventMainThread(PhotoEvent event) {
		// PhotoEvents are broadcast on the bus, so events tagged with another class name are
		// ignored.
		if (!event.getClassName().equals(WebViewActivity.class.getName())) {
			return;
		}
		String path = event.getMsg();
		doctorInfo = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
		// The upload runs without its own dialog; each callback reports the outcome.
		FileUploadTask action = new FileUploadTask(this, path, doctorInfo.getDoctorId(), 31, "webUpPhoto");
		action.setSuccessListener(uploadSuccessCallback);
		action.setFailCallback(uploadFailCallback);
		action.setShowDialog(false);
		action.upload();
	}



	/**
	 * 上传图片失败回调
	 */
	ActionCallbacks.FailCallback uploadFailCallback = new ActionCallbacks.FailCallback() {
		@Override
		public void processFail(int code, String msg) {
			LoadingDialog.dismiss();
			ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
		}
	};

	/**
	 * 上传图片成功回调
	 */
	ActionCallbacks.RequestSuccessListener uploadSuccessCallback = new ActionCallbacks.RequestSuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {

			try {

				// Success is detected by the raw substring "success":true before parsing. Any
				// other reply shows the retry toast without parsing.
				if (responseInfo.result.indexOf("\"success\":true")!=-1) {
					JSONObject json = new JSONObject(responseInfo.result);
					JSONObject record = json.getJSONObject("record");
					//返回的fileid
					final String fileId = record.getString("fileId");
					// An empty fileId does nothing. Otherwise the id is placed inside single
					// quotes in a javascript: URL that calls webViewForGetPic on the page.
					if (!StringUtils.isEmpty(fileId)) {
						LogUtils.i("fileId+++++" + fileId);
						WebViewActivity.this.webViewFragment.loadUrl("javascript:webViewForGetPic('" + fileId + "')");
					}
				} else {
					LoadingDialog.dismiss();
					ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				LoadingDialog.dismiss();
				ToastUtil.show("图片上传失败请重试", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Staying only closes the dialog. Leaving steps back one page in the web view rather than
	 * finishing the activity.
	 */
	private void showLeaveConfirm() {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
		builder.setMessage(getResources().getString(R.string.you_sure_leave));
		builder.setNegativeButton(R.string.continue_write, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.sure_leave, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				webViewFragment.goBack();
			}
		}).create().show();
	}

	/**
	 * A full-screen focusable popup over the web view; a tap anywhere on its content dismisses it.
	 */
	public class ClosePopupWindow extends PopupWindow {
		private View contentView;
		private ImageView closeIcon;

		public ClosePopupWindow(Activity context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.view_something_popwindow, null);
			closeIcon = (ImageView) contentView.findViewById(R.id.iv_close);
			contentView.setOnClickListener(new InternalClickListener() {
				@Override
				public void onClickInternal(View v) {
					ClosePopupWindow.this.dismiss();
				}
			});
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setAnimationStyle(R.style.popupAnimationFromBottom);
			// Shows itself from the constructor, centred on the web view, so creating it is
			// enough.
			showAtLocation(webViewFragment.getWebView(), Gravity.CENTER, 0, 0);

		}
	}

	/**
	 * Cannot be dismissed by tapping outside; only the call or cancel button closes it.
	 */
	private void showCallDialog(){
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
		builder.setMessage(Config.servicePhone);
		builder.setCancelable(false).setPositiveButton(R.string.call_phone, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtils.callPhone(getActivity(), Config.servicePhone);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public Object getInstanceParam(Object param) {
		return null;
	}

	@Override
	public void handle(View view, Object param) {
	}

	//外部浏览器下载监听器
	private class ExternalDownloadListener implements DownloadListener {
		/**
		 * The download URL goes to an ACTION_VIEW intent so another app handles it. If no app can,
		 * the error is only logged and nothing is shown to the user.
		 */
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("---onDownloadStart ", e.toString());
			}
		}
	}
}
