/*
 * Handles the end of an image download to a local file. On success it asks the system media
 * scanner to index the saved path and shows a toast; on failure it shows a different toast.
 * insertImage is a separate route: it registers the file in MediaStore, broadcasts a scan request,
 * then connects mMediaConn, whose callbacks scan the same path, broadcast the resulting URI and
 * disconnect. The nested LocalMediaStore decodes an image file, inserts a MediaStore row pointing
 * at it, writes the bitmap into that row as JPEG and builds a 50x50 micro thumbnail from the
 * system mini thumbnail.
 */
package com.lidroid.xutils.bitmap.callback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppBootstrap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDownloadCallBack extends RequestCallBack<File> {

	/**
	 * Local file path of the downloaded image (DownLoadTool passes its save path here), used by
	 * every scan, broadcast and insert in this class.
	 */
	private String mUrlPath;
	private Context mContext;
	/**
	 * Used as the MediaStore title when insertImage registers the file.
	 */
	private String mSimpleName;
	/**
	 * Built in the constructor but connected only by insertImage; its client disconnects after one
	 * scan completes, so each connect() yields a single scan.
	 */
	MediaScannerConnection mMediaConn;

	public ImageDownloadCallBack(String pUrlPath, String pSimpleName) {
		mUrlPath = pUrlPath;
		// Uses the application context from the bootstrap rather than one from the caller, so the
		// callback holds no activity.
		mContext = AppBootstrap.getInstance().getAppContext();
		mSimpleName = pSimpleName;
		mMediaConn = new MediaScannerConnection(mContext,
				new MediaScannerConnection.MediaScannerConnectionClient() {

					@Override
					public void onMediaScannerConnected() {
						LogUtils.e("xxx scannerConnected, scan local path:"
								+ mUrlPath);
						// Scanning can only start here, after the asynchronous connect() from
						// insertImage has succeeded.
						mMediaConn.scanFile(mUrlPath, "image/*");
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						LogUtils.e("xxx scan complete");
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						mContext.sendBroadcast(intent);
						// Disconnecting after the first completed scan keeps the connection from
						// staying bound.
						mMediaConn.disconnect();
					}

				});

	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// The static scanFile opens its own short-lived connection, with no MIME type and no
		// listener, so mMediaConn plays no part on this path.
		MediaScannerConnection.scanFile(mContext, new String[] { mUrlPath },
				null, null);
		ToastUtil.show("已保存到系统相册");

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ToastUtil.show("保存图片失败");
	}

	/**
	 * Returns the content URI string from MediaStore, or null if the insert threw; the broadcast
	 * and the scanner connect run either way.
	 */
	public String insertImage() {
		String ret = null;
		try {
			ret = MediaStore.Images.Media.insertImage(mContext
					.getContentResolver(), mUrlPath, mSimpleName,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(mUrlPath)));
		mContext.sendBroadcast(intent);

		// connect() is asynchronous, so the returned value does not wait for the scan to finish.
		mMediaConn.connect();

		return ret;
	}

	/**
	 * Static helpers only; the private constructor prevents instances.
	 */
	public static class LocalMediaStore {
		private static String TAG = "ImageDownloadCallBack$LocalMediaStore";

		private LocalMediaStore() {

		}

		/**
		 * Opening the stream first makes a missing file throw FileNotFoundException before
		 * decoding. If decodeFile returns null because the file is not a readable image, the inner
		 * insertImage deletes its row and this method returns null.
		 */
		public static String insertImage(ContentResolver cr, String imagePath,
				String name, String description) throws FileNotFoundException {
			FileInputStream imageIS = null;
			imageIS = new FileInputStream(imagePath);
			try {
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				String stringUrl = insertImage(cr, imagePath, bm, name, description);
				// Recycling is safe here because compression into the content row has already
				// finished.
				if (bm != null) {
					bm.recycle();
				}
				return stringUrl;
			} finally {
				try {
					imageIS.close();
				} catch (IOException e) {
				}
			}
		}

		private static String insertImage(ContentResolver cr,
				String imagePath, Bitmap source, String title,
				String description) {

			ContentValues values = new ContentValues();
			// The row first points at the existing file path; the decoded bitmap is then written
			// through the stream opened on the row's URI.
			values.put("_data", imagePath);
			values.put("title", title);
			values.put("description", description);
			values.put("mime_type", "image/jpeg");

			Uri url = null;
			String stringUrl = null;

			try {
				url = cr
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);

				if (url == null) {
					return null;
				}

				// A null bitmap means nothing can be written, so the new row is deleted and null
				// is returned.
				if (source != null) {
					OutputStream imageOut = cr.openOutputStream(url);
					try {
						// JPEG at quality 50, whatever the source format was.
						source.compress(Bitmap.CompressFormat.JPEG, 50,
								imageOut);
					} finally {
						if(imageOut != null) {
							try {
								imageOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// parseId takes the numeric last segment of the inserted URI, which is the key
					// used to request the mini thumbnail.
					long id = ContentUris.parseId(url);
					// Wait until MINI_KIND thumbnail is generated.
					Bitmap miniThumb = MediaStore.Images.Thumbnails
							.getThumbnail(cr, id,
									MediaStore.Images.Thumbnails.MINI_KIND,
									null);
					// A micro thumbnail is built only when a mini thumbnail exists; either outcome
					// is only logged and does not change the returned URI.
					Bitmap microThumb = miniThumb == null ? null : StoreThumbnail(cr, miniThumb, id, 50F, 50F,
							MediaStore.Images.Thumbnails.MICRO_KIND);

					if (microThumb != null) {
						LogUtils.e(TAG + "success");
					} else {
						LogUtils.d(TAG + "error");
					}
				} else {
					Log.e(TAG, "Failed to create thumbnail, removing original");
					cr.delete(url, null, null);
					url = null;
				}
			} catch (Exception e) {
				// Any exception after the insert removes the row, so no half-written entry is left
				// behind and null is returned.
				Log.e(TAG, "Failed to insert image", e);
				if (url != null) {
					cr.delete(url, null, null);
					url = null;
				}
			}

			if (url != null) {
				stringUrl = url.toString();
			}

			return stringUrl;
		}

		/**
		 * Scales to width by height without keeping the aspect ratio: a 512x384 mini thumbnail at
		 * 50F, 50F gives scaleX 50/512 ≈ 0.098 and scaleY 50/384 ≈ 0.130, producing a 50x50
		 * bitmap. The bitmap is returned only if both the row insert and the JPEG write succeed;
		 * otherwise the result is null.
		 */
		private static Bitmap StoreThumbnail(ContentResolver cr, Bitmap source,
				long id, float width, float height, int kind) {
			Matrix matrix = new Matrix();

			float scaleX = width / source.getWidth();
			float scaleY = height / source.getHeight();

			matrix.setScale(scaleX, scaleY);

			Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);

			ContentValues values = new ContentValues(4);
			values.put(MediaStore.Images.Thumbnails.KIND, kind);
			values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
			values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
			values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

			Uri url = cr
					.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

			if (url != null) {
				try {
					OutputStream thumbOut = cr.openOutputStream(url);
					// A null stream falls through to return null without writing the thumbnail.
					if (thumbOut != null) {
						thumb.compress(Bitmap.CompressFormat.JPEG, 100,
								thumbOut);
						thumbOut.close();
						return thumb;
					}
				} catch (FileNotFoundException ex) {
					return null;
				} catch (IOException ex) {
					return null;
				}
			}

			return null;

		}

	}
}
