/*
 * Controls a seal screen where the user either draws a signature or picks an image file, then
 * uploads it, or views the seal already stored for the user. newInstance binds the views, creates
 * the SignaturePresenter and routes all five buttons to onClick. inputMode and selectedImagePath
 * carry the user's choice from the mode buttons and the file dialog to the OK and Clear handlers.
 * wakeUp uses mCloudKeyUID, so setCloudKeyAccount must be called first. It loads the user when no
 * operating certificate is set yet and draws the user's name into a bitmap. Server calls report
 * back through ThreadCallback: onFinished shows a wait dialog and onResult dismisses it.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.SignaturePresenter;
import net.belrerix.pki.cloudkey.ui.widget.CKV3HeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.DensityUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.FileUtil2;
import net.belrerix.pki.cloudkey.utility.TextBitmapUtil;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;
import net.belrerix.pki.encoding.Hex;

public final class CKV3SealMgrViewHolder extends CertUserHelper implements View.OnClickListener, FileSelectListener {
	private View rootView;
	AppCompatActivity activity;
	/**
	 * CertUserHelper requires this method; it has no body here.
	 */
	@Override
	public final void exist() {

	}

	SignaturePresenter cloudKeyService;
	public String mCloudKeyUID;
	public OperateListener mOperateListener;
	/**
	 * These are final fields with constant values, so they can serve as the case labels in
	 * onClick.
	 */
	final int handWriteMode = 1;
	final int selectImageMode = 2;
	/**
	 * Starts in hand-write mode. Only the two mode buttons change it.
	 */
	private int inputMode = handWriteMode;
	private ImageView selectImageButton;
	private ImageView handWriteButton;
	private Button okButton;
	private Button clearButton;
	private Button viewButton;
	private SelectFileDialog dialog;
	/**
	 * Stays empty until selected() stores a path, and Clear empties it again.
	 */
	private String selectedImagePath = "";
	private TextView inputModeText;
	private ImageView sealImage;
	private HandWriteDrawingView handWriteView;
	private ImageView certCnImage;
	private ImageView certCnTipsImage;
	private final String tag = "CKV3SealMgrViewHolder";

	/**
	 * Each branch compares the clicked view by identity, so a click runs the branch for that
	 * button only.
	 */
	@Override
	public final void onClick(View view) {
		if (view == selectImageButton) {
			inputMode = selectImageMode;
			inputModeText.setVisibility(View.GONE);
			sealImage.setVisibility(View.VISIBLE);
			handWriteView.setVisibility(View.GONE);

			// The dialog calls selected() back through mListener once a file is picked.
			dialog = new SelectFileDialog(activity, ".*(.jpg|.png|.gif|.jpeg|.bmp)$");
			dialog.mListener = this;
			dialog.show();
		}

		if (view == handWriteButton) {
			inputMode = handWriteMode;
			inputModeText.setVisibility(View.VISIBLE);
			sealImage.setVisibility(View.GONE);
			handWriteView.setVisibility(View.VISIBLE);
		}

		if (view == okButton) {
			try {
				switch (inputMode) {
					case selectImageMode:
						// Image mode uploads the file without a preview. It is rejected if larger
						// than 32 × 1024 = 32768 bytes, so a 40000-byte file produces a toast and
						// is not sent.
						byte[] bytes = FileUtil2.readFileBytes(selectedImagePath);
						if (bytes.length > 32 * 1024) {
							showToast("签章图片不可超过32k");
							return;
						}
						uploadSeal(bytes);
						break;
					case handWriteMode:
						// Upload is refused until a stroke with movement has been made since the
						// last startNew.
						if (!handWriteView.isHasPaint()) {
							showToast("请先进行手写签名");
							return;
						}

						// The PNG bytes face the same 32768-byte limit. They are declared final so
						// the confirm callback can capture them, and they are uploaded only when
						// the user confirms the preview.
						final byte[] bitmapData = handWriteView.getBitmapData();
						if (bitmapData.length > 32 * 1024) {
							showToast("签章图片不可超过32k");
							return;
						}

						ImagePreviewDialog previewDialog = new ImagePreviewDialog(activity);
						previewDialog.setPreviewBitmap(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));
						previewDialog.titleText.setText("是否提交该手写图片？");
						previewDialog.confirmListener = new OnConfirmListener() {
							@Override
							public final void onConfirm() {
								try {
									uploadSeal(bitmapData);
								} catch (Exception e) {
									e.printStackTrace();
									showToast("提交异常:" + e.getMessage());
								}
							}
						};
						previewDialog.show();

						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("操作异常，异常信息" + e.getMessage());
			}
		}

		// Clears only the input of the current mode, either the picked image or the drawing.
		if (view == clearButton) {
			switch (inputMode) {
				case selectImageMode:
					selectedImagePath = "";
					sealImage.setImageDrawable(null);
					break;
				case handWriteMode:
					handWriteView.startNew();
					break;
			}
		}

		if (view == viewButton) {
			Certificate operatingCert = getOperatingCert();

			final WaitDialog dialog = WaitDialog.newInstance(activity);
			// The preferred auth user and the operating certificate identify whose seal to fetch.
			cloudKeyService.getCertificateInfo(getPreferredAuthUserID(), operatingCert, activity, new ThreadCallback() {
				@Override
				public final void onFinished() {
					dialog.showWaitDialog("提示", "加载中");
				}

				@Override
				public final void onResult(boolean success, Object o) {
					// A null result means failure, and lastError supplies the message. An empty
					// string means the user has no seal. Any other string is taken as a Base64
					// image.
					final String clientSeal = (String)o;
					dialog.dismissWaitDialog();
					if (clientSeal != null) {
						if ("".equals(clientSeal)) {
							showToast("该用户不存在签章");
							return;
						}
						try {
							byte[] bytes = Base64.decode(clientSeal, Base64.NO_WRAP);

							ImagePreviewDialog previewDialog = new ImagePreviewDialog(activity);
							previewDialog.setPreviewBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
							previewDialog.show();
						}
						catch (Exception e) {
							// Decode or display failures are only printed, and the user sees
							// nothing.
							e.printStackTrace();
						}

						return;
					}

					ErrorMessage error = cloudKeyService.getLastError();
					showToast(ErrorMessage.getErrorMsg(error));
				}
			});
		}

	}

	private void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The image is sent as Base64 without line breaks, together with a hex-encoded hash of the
	 * same raw bytes. A non-null result string counts as a successful upload.
	 */
	private void uploadSeal(byte[] data) throws PkiException {
		String imageHash = Hex.encode(false, Hash.computeHash(8192, data));
		final WaitDialog dialog = WaitDialog.newInstance(activity);
		cloudKeyService.requestSignature(
				getPreferredAuthUserID(),
				Base64.encodeToString(data, Base64.NO_WRAP),
				imageHash,
				getOperatingCert(),
				activity,
				new ThreadCallback() {
					@Override
					public final void onFinished() {
						dialog.showWaitDialog("提示", "上传中");
					}

					@Override
					public final void onResult(boolean success, Object o) {
						String res = (String) o;
						dialog.dismissWaitDialog();
						if (res != null) {
							showToast("上传完成");
						}
						else {
							showToast("上传失败," + ErrorMessage.getErrorMsg(cloudKeyService.getLastError()));
						}

					}
				}
		);
	}


	/**
	 * bindView runs before any field is set. All views are looked up in rootView, so its layout
	 * must contain every id used here.
	 */
	public static CKV3SealMgrViewHolder newInstance(@NonNull AppCompatActivity activity, @NonNull View rootView) {
		CKV3SealMgrViewHolder helper = new CKV3SealMgrViewHolder();
		helper.bindView(rootView, activity);
		helper.activity = activity;
		helper.rootView = rootView;

		helper.cloudKeyService = new SignaturePresenter();
		helper.inputModeText = (TextView) rootView.findViewById(R.id.tv_seal_input_mode);
		helper.selectImageButton = (ImageView) rootView.findViewById(R.id.btn_select_image);
		helper.handWriteButton = (ImageView) rootView.findViewById(R.id.btn_hand_write);
		helper.sealImage = (ImageView) rootView.findViewById(R.id.ivSeal);
		helper.handWriteView = (HandWriteDrawingView) rootView.findViewById(R.id.handWriteView);
		helper.clearButton = (Button) rootView.findViewById(R.id.btn_clear);
		helper.okButton = (Button) rootView.findViewById(R.id.btn_ok);
		helper.viewButton = (Button) rootView.findViewById(R.id.btn_view);
		helper.certCnImage = (ImageView) rootView.findViewById(R.id.iv_cert_cn);
		helper.certCnTipsImage = (ImageView) rootView.findViewById(R.id.iv_cert_cn_tips);
		// Builds a 120×50 dp label with white 15 dp text as the tip image.
		Bitmap bmp = TextBitmapUtil.createTextBitmap(
				DensityUtil.dpToPx(helper.activity, 120),
				DensityUtil.dpToPx(helper.activity, 50),
				"证书用户",
				DensityUtil.dpToPx(helper.activity, 15),
				Color.WHITE
		);
		helper.certCnTipsImage.setImageBitmap(bmp);


		helper.selectImageButton.setOnClickListener(helper);
		helper.handWriteButton.setOnClickListener(helper);
		helper.okButton.setOnClickListener(helper);
		helper.clearButton.setOnClickListener(helper);
		helper.viewButton.setOnClickListener(helper);

		return helper;
	}

	/**
	 * The picked path is stored first, so it stays selected even if decoding fails. An undecodable
	 * file throws here, and the catch only prints it.
	 */
	@Override
	public final void selected(String selectedPath) {
		Log.e(tag, selectedPath);
		this.selectedImagePath = selectedPath;
		try {
			ImageView imageView = sealImage;
			Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);

			Matrix matrix = new Matrix();
			// Rotates the picture by 270 degrees before it is shown.
			matrix.setRotate(270);
			Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			// createBitmap can return the source itself, so the source is recycled only when a new
			// bitmap was made.
			if (newBmp != bitmap) {
				bitmap.recycle();
			}
			imageView.setImageBitmap(newBmp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setCloudKeyAccount(String cloudKeyUID) {
		this.mCloudKeyUID = cloudKeyUID;
	}

	/**
	 * The back button only notifies the listener; closing the screen is left to the listener.
	 */
	public final void setHeaderViewHolder(final CKV3HeaderViewHolder headerViewHolder) {
		headerViewHolder.setTitle("签章");
		headerViewHolder.setBackPressOnClick(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (mOperateListener != null)
					mOperateListener.onCancel();
			}
		});
	}

	public final void setOperateListener(OperateListener listener) {
		this.mOperateListener = listener;
	}

	/**
	 * The wait dialog is shown first and is dismissed on each path: at once when a certificate is
	 * present, otherwise in the refresh callback.
	 */
	public final void wakeUp() {
		Log.e("wakeUp", "wakeUp");

		WaitDialog dialog = WaitDialog.newInstance(activity);
		dialog.showWaitDialog("提示", "正在进行后台处理，请稍候...");

		if (getOperatingCert() == null)
			refreshUserDataByUID(mCloudKeyUID, new BelrerixCloudKeyCallBack() {
				@Override
				public final void complete(final int result, final String reason, final Object cloudKey) {
					// The base callback runs before any UI work here.
					super.complete(result, reason, (TypedValueStore) cloudKey);

					dialog.dismissWaitDialog();
					// Any result other than 1 shows an alert that cannot be cancelled, with the
					// reason and a close button that notifies onCancel.
					if (result != 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示").setCancelable(false).setMessage(reason)
								.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										if (mOperateListener != null)
											mOperateListener.onCancel();
										dialog.dismiss();
									}
								});
						builder.create().show();
						return;
					}

					
				    final Context context = activity;
				    int colorAttr = R.attr.primary;
				    int defColor = R.color.black;
				    int themeColor;

				    // Reads the theme's primary attribute and falls back to the black color
				    // resource when the theme does not set it.
				    int defColorValue = context.getResources().getColor(defColor);
				    TypedArray type = context.obtainStyledAttributes(new int[]{colorAttr});
				    themeColor = type.getColor(0, defColorValue);
				    type.recycle();

					String cn = getUserName();
					// Names longer than five characters keep four, so "ABCDEFG" becomes "ABCD..."
					// and a five-character name is unchanged.
					if (cn.length() > 5) {
						cn = cn.substring(0, 4) + "...";
					}
					// Same 120×50 dp size as the tip label, but drawn in the theme color.
					Bitmap bmp = TextBitmapUtil.createTextBitmap(
							DensityUtil.dpToPx(activity, 120),
							DensityUtil.dpToPx(activity, 50),
							cn,
							DensityUtil.dpToPx(activity, 15),
							themeColor
					);
					certCnImage.setImageBitmap(bmp);
				}
			});
		else
			dialog.dismissWaitDialog();
	}

	public interface OperateListener {
		void onCancel();
	}
}
