/*
 * Singleton wrapper around one HttpUtils that downloads images into one of two export folders,
 * chosen by AppKey.isZlys(). Each file is named after simpleName plus ".jpg", and completion is
 * handed to an ImageDownloadCallBack built for that path. The shorter downloadFile overload passes
 * true for both autoResume and autoRename.
 */
package com.lidroid.xutils.bitmap.download;

import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.ImageDownloadCallBack;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownLoadTool {

	private static DownLoadTool INSTANCE;
	private HttpUtils mHttpUtils;
	/**
	 * Both folder paths are computed once at class initialisation from the bootstrap's export
	 * directory.
	 */
	private static String sIMGURLPATH = AppBootstrap.getInstance().getExportDir() + "/示例应用";
	private static String sIMGURLPATHZL = AppBootstrap.getInstance().getExportDir() + "/演示应用";


	private DownLoadTool() {
		mHttpUtils = new HttpUtils();
	}

	/**
	 * Creates the instance on the first call; later calls return the same object, so every
	 * download shares one HttpUtils.
	 */
	public static DownLoadTool getInstance() {
		if (INSTANCE == null) {
			synchronized (DownLoadTool.class) {
				if (INSTANCE == null) {
					INSTANCE = new DownLoadTool();
				}
			}
		}
		return INSTANCE;
	}
	
	public void downLoadImg(String mUrl,String simpleName){
		File file;
		String savePath;
		if(AppKey.isZlys()){
			file = new File(sIMGURLPATHZL);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The extension is always appended: simpleName "a" becomes "<folder>/a.jpg", and
			// "a.png" becomes "<folder>/a.png.jpg".
			savePath = sIMGURLPATHZL + "/" + simpleName + ".jpg";
		}else{
			file = new File(sIMGURLPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			savePath = sIMGURLPATH + "/" + simpleName + ".jpg";
		}

		File filecheck = new File(savePath);
		// The callback receives the same savePath so that its media scan targets the downloaded
		// file.
		ImageDownloadCallBack callBack = new ImageDownloadCallBack(savePath, simpleName);
		downloadFile(mUrl, savePath, callBack);
	}
	
	public void downloadFile(String downUrl, String targetFilePath,
			RequestCallBack<File> callBack) {
		downloadFile(downUrl, targetFilePath, true, true, callBack);
	}

	public void downloadFile(String downUrl, String targetFilePath,
			boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		mHttpUtils.download(downUrl, targetFilePath, autoResume, autoRename,
				callBack);
	}

}
