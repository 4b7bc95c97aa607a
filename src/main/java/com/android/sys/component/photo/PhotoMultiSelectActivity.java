/*
 * Gets pictures either from the camera or from the album screens, chosen by the type extra: 1
 * opens the camera, 2 hands off to ImgFolderListActivity, and any other value does nothing. The
 * static start methods build the intent that resloveIntent reads back. For the camera it writes
 * into a timestamped file in the export directory, and on the capture result posts a PhotoEvent
 * holding that single path with className and currIndex. The photo file path is kept in the saved
 * state, so after recreation a returning result still finds the file and the camera is not
 * launched again.
 */
package com.android.sys.component.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.PermissionHelper;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoMultiSelectActivity extends SysFragmentActivity implements View.OnClickListener {

	/**
	 * The selection goes under the "size" key, which resloveIntent reads back as selectedList.
	 */
	public static void startWithSelection(Context context, int type,String inputClassName, int maxCount ,ArrayList<String> selectedList, int currIndex) {
		Intent intent = new Intent(context,PhotoMultiSelectActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("className", inputClassName);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("size", selectedList);
		intent.putExtra("currIndex", currIndex);
		context.startActivity(intent);
	}
	
	public static void start(Context context,int type, String inputClassName, int maxCount){
		Intent intent = new Intent(context,PhotoMultiSelectActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("className", inputClassName);
		intent.putExtra("maxCount", maxCount);
		context.startActivity(intent);
	}
	
	public static void startWithFlag(Context context,int type, String inputClassName, int maxCount,int startFlag){
		Intent intent = new Intent(context,PhotoMultiSelectActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("className", inputClassName);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("startFlag", startFlag);
		context.startActivity(intent);
	}
	
	private int startFlag;//打开图片多选的方式
	private int maxCount;//最大可以选择多少
	private int type;//打开相机还是从相册中选择
	private String className;//返回给哪个类对象
	private ArrayList<String> selectedList;
	private int currIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.activity_photo);
		// A saved path exists only if the camera was launched before the activity was recreated;
		// in that case the file is reused and dispatchSource is skipped, so the camera is not
		// opened a second time.
		String savedPhotoPath = savedInstanceState != null ? savedInstanceState.getString("photoFilePath") : null;
		cameraStarted = savedPhotoPath != null;
		// New files go straight into the export directory, not into the photo subdirectory created
		// below.
		photoFile = cameraStarted ? new File(savedPhotoPath) : new File(AppBootstrap.getInstance().getExportDir(),createPhotoFileName());
		File photoDir = new File(AppBootstrap.getInstance().getExportDir()+"/photo");
		if(!photoDir.exists()){
			try{
				photoDir.mkdirs();
			}catch (Exception e){
			}
		}
		
		if (!cameraStarted) {
			dispatchSource();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is saved only after launch, and onCreate relies on that to tell a return from a
		// first start.
		if (cameraStarted) {
			outState.putString("photoFilePath", photoFile.getAbsolutePath());
		}
	}


	
	@Override
	public void resloveIntent(Intent intent) {
	
		type = intent.getIntExtra("type",-1);
		className =intent.getStringExtra("className");
		maxCount = intent.getIntExtra("maxCount",-1);
		selectedList = (ArrayList<String>)intent.getSerializableExtra("size");
		currIndex = intent.getIntExtra("currIndex", 0);
		startFlag = intent.getIntExtra("startFlag", 0);
		
	}

	/**
	 * 判断使用什么方式来获取图片资源
	 */
	private void dispatchSource() {
		if (type == 1) {// 拍照
			openCamera();
		} else if (type == 2) {// 从相册中选择
			openAlbum();
		}
	}

	/**
	 * 相机
	 */
	private void openCamera() {

		// Without camera permission it asks for it and returns; the callback calls openCamera
		// again once permission is granted, or shows a toast if it is refused.
		if(!com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), new String[]{Manifest.permission.CAMERA})){
			PermissionHelper.request(Manifest.permission.CAMERA).with(getActivity()).callback(new PermissionHelper.Callback() {
				@Override
				public void call(Boolean isGranted) {
					if(isGranted) {
						openCamera();
					}else {
						ToastUtil.show("拍照权限未获取，拍照功能无法使用");
					}
				}
			}).start();
			return;
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Above Lollipop the output is a FileProvider content URI whose authority is the package
		// name plus ".fileprovider", which must match a provider declared in the manifest; older
		// releases get a plain file URI.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", photoFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		} else {
			Uri theImageUri = Uri.fromFile(photoFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,theImageUri);
		}
		// Request code 1 is the one onActivityResult handles.
		startActivityForResult(openCameraIntent,1);
		cameraStarted = true;
	}

	private File photoFile;
	private boolean cameraStarted;

	private void openAlbum() {
		// Asks the media scanner to rescan external storage so recent images can appear in the
		// album lists; API 19 and above use the scan-file action, and older releases the
		// media-mounted broadcast.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
			sendBroadcast(intent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
		}
        Intent luanch = new Intent();
        luanch.setClass(this, ImgFolderListActivity.class);
        // Passes the same extras on, with the class name now under "inputClassName", and finishes
        // so this screen is not left behind the album.
        luanch.putExtra("inputClassName", className);
        luanch.putExtra("maxCount", maxCount);
        luanch.putExtra("size", selectedList);
        luanch.putExtra("currIndex", currIndex);
        luanch.putExtra("startFlag", startFlag);
        this.startActivity(luanch);
        this.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Whether a photo was taken is decided by the file: a length of 0, which File.length
			// also returns for a missing file, closes the screen without posting.
			if (photoFile.length()==0 ) {
				finish();
				return;
			}
			try {
				// Also copies the image into the system image store under the given title; if the
				// file is not found, the error is only logged.
				MediaStore.Images.Media.insertImage(getContentResolver(), photoFile.getAbsolutePath(), "示例相册", null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 最后通知图库更新
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFile.getPath())));
			ArrayList<String> selectedPaths = new ArrayList<String>();
			selectedPaths.add(photoFile.getAbsolutePath());
			PhotoEvent evt = new PhotoEvent(className,selectedPaths,currIndex);
			EventBus.getDefault().post(evt);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is a literal, followed by the date and the time to the second, and ".jpg"
		// is appended below.
		SimpleDateFormat df = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String photoName = df.format(date);
		return photoName + ".jpg";
	}

	@Override
	public Object getInstanceParam(Object p) {
		return null;
	}

	@Override
	public void handle(View v, Object p) {
	}

}
