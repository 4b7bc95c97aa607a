/*
 * Wraps a full-screen camera dialog that captures one face photo and returns it through a
 * FaceDetectCallback. newInstance inflates the layout, wires the buttons, links cancel and dismiss
 * to SampleFaceCamera.terminate, and sizes the guide frame. show asks for camera permission before
 * opening the camera and showing the dialog. As the CameraPreviewListener, it ignores frames until
 * SampleFaceCamera attaches a stable face rectangle, then decodes that frame and marks the face.
 * It then either returns a crop of the central area at once or, when needFaceSelect is set, shows
 * the full image for the user to accept or retake.
 */
package net.belrerix.pki.cloudkey.ui.facelogin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.CanvasUtil;
import net.belrerix.pki.cloudkey.utility.YuvBitmapUtil;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public final class TakeFacePicDialog implements CameraPreviewListener {

    public CameraDialog mDialog;

    SurfaceView previewView;

    SurfaceView rectView;

    ImageView fullImage;

    View buttonGroup;

    Button okButton;

    Button cancelButton;

    Activity activity;

    private TextView messageView;

    int previewWidth;

    int previewHeight;

    /**
     * Requested guide-frame size in pixels. newInstance clamps each value to the screen, and
     * onPreviewData also uses them to size the crop.
     */
    private float minWidth=700;

    private float minHeight=800;

    View modView;

    /**
     * The full marked-up frame kept for review when needFaceSelect is set. It is recycled when a
     * retake produces a new one.
     */
    Bitmap capturedBitmap;

    SampleFaceCamera faceCamera;

    private TakeFacePicDialog() {
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==okButton)
            {
                // OK passes the full frame, not the crop, and dismisses the dialog even when
                // nothing was captured.
                if(capturedBitmap!=null&&mFaceDetectCallBack!=null)
                mFaceDetectCallBack.onFaceDetected(capturedBitmap);
                dismiss();
            }
            if(v==cancelButton)
            {
                // Retake hides the review views, restarts the stability timer, which also resets
                // faceStable, and reinstalls the frame callback that terminate cleared.
                fullImage.setImageBitmap(null);
                buttonGroup.setVisibility(View.GONE);
                modView.setVisibility(View.GONE);
                faceCamera.startTime();
                faceCamera.setCameraPreviewListener(TakeFacePicDialog.this);
            }
        }
    };

    /**
     * Builds and wires everything up front, so the dialog is ready once show obtains permission.
     */
    public static TakeFacePicDialog newInstance(Activity activity) {
        final TakeFacePicDialog dialog = new TakeFacePicDialog();
        dialog.activity = activity;
        dialog.faceCamera = SampleFaceCamera.newInstance();
        ModelManager.getInstance();
        int themeId = AppPrefs.getThemeId(dialog.activity);
        dialog.mDialog = dialog.new CameraDialog(dialog.activity, themeId);
        dialog.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.mDialog.setContentView(R.layout.cloudkey_layout_face_camera);
        dialog.okButton=dialog.mDialog.findViewById(R.id.cloudkey_btn_ok);
        dialog.cancelButton=dialog.mDialog.findViewById(R.id.cloudkey_btn_cancel);
        dialog.modView=dialog.mDialog.findViewById(R.id.cloudkey_view_mod);
        dialog.buttonGroup=dialog.mDialog.findViewById(R.id.cloudkey_btn_group);
        dialog.messageView=dialog.mDialog.findViewById(R.id.cloudkey_txt_message);
        dialog.previewView=dialog.mDialog.findViewById(R.id.surfce_preview);
        dialog.rectView=dialog.mDialog.findViewById(R.id.surfce_rect);
        dialog.fullImage=dialog.mDialog.findViewById(R.id.iv_full);
        dialog.okButton.setOnClickListener(dialog.clickListener);
        dialog.cancelButton.setOnClickListener(dialog.clickListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)dialog.activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float screenWidth=displayMetrics.widthPixels;
        float screenHeight=displayMetrics.heightPixels;

        // Clamps the frame to the screen: a 600x1024 screen gives 600x800.
        if(screenWidth<dialog.minWidth)
            dialog.minWidth=screenWidth;
        if(screenHeight<dialog.minHeight)
            dialog.minHeight=screenHeight;

        dialog.faceCamera.messageView=dialog.messageView;
        dialog.faceCamera.viewWidth=dialog.minWidth;
        dialog.faceCamera.viewHeight=dialog.minHeight;
        // Registered before the camera starts, so that start can report the chosen preview size
        // through onPreviewSize.
        dialog.faceCamera.setCameraPreviewListener(dialog);
        dialog.faceCamera.init(dialog.cameraId);
        // Both a cancel and a dismiss stop the timer and frame delivery.
        dialog.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                Log.e("abc","dialog on cancel");
                dialog.faceCamera.terminate();
            }
        });

        dialog.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                Log.e("abc","dialog on dissmiss");
                dialog.faceCamera.terminate();
            }
        });
        return dialog;
    }

    /**
     * Closes the whole capture rather than keeping a half-open camera. It dismisses on losing
     * focus, when state is saved (returning null, so nothing is restored), and when it is attached
     * to a window after having been detached.
     */
    public final class CameraDialog extends Dialog{

        public CameraDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onStart() {
            super.onStart();
            Log.e("abc","Camera dialog onStart");
        }

        private boolean detached=false;

        @Override
        public void onAttachedToWindow() {
            Log.e("abc","Camera dialog onAttachedToWindow");
            if(detached)
            {
                TakeFacePicDialog.this.dismiss();
            }
            super.onAttachedToWindow();
        }

        @Override
        public Bundle onSaveInstanceState() {
            Log.e("abc","Camera dialog onSaveInstanceState");
            TakeFacePicDialog.this.dismiss();
            return null;
        }

        @Override
        public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            Log.e("abc","Camera dialog onRestoreInstanceState");
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Log.e("abc","Camera dialog onDetachedFromWindow");
            detached=true;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            Log.e("abc","Camera dialog onWindowFocusChanged");
            if(!hasFocus)
            {
                TakeFacePicDialog.this.dismiss();
            }
        }
    }

    public void show() {
        // The dialog appears only after permission is granted.
        requestPermission();
    }


    public void requestPermission()
    {
        PermissonUtil.checkPermission(activity, new PermissionListener() {
            @Override
            public void havePermission() {
                // Opening first registers the surface callback, so the camera starts when the
                // shown dialog creates its preview surface.
                faceCamera.openCamera(activity,previewView,rectView);
                mDialog.show();
            }

            @Override
            public void requestPermissionFail() {
                // Each failed request triggers another request.
                requestPermission();
            }

        }, Manifest.permission.CAMERA);
    }


    /**
     * Replaces the dismiss listener set in newInstance; dismiss() still calls terminate itself.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void dismiss() {
        faceCamera.terminate();
        mDialog.dismiss();
    }

    public boolean needFaceSelect=false;

    @Override
    public void onPreviewSize(int width,int height)
    {
        previewHeight=height;
        previewWidth=width;
    }

    private int cameraId=Camera.CameraInfo.CAMERA_FACING_FRONT;

    private int rotation=90;

    @Override
    public void onPreviewData(byte[] data,RectF faceRect) {
        // Only the single frame that carries a stable face rectangle is processed.
        if(faceRect==null)
            return;
        // The frame is decoded with a 90-degree rotation, so the bitmap's axes are swapped
        // relative to the preview size.
        Bitmap bitmap=YuvBitmapUtil.decodeYuvToBitmap(data, new Rect(0,0,previewWidth, previewHeight), previewWidth, previewHeight, rotation);
        if(bitmap==null)
            return;
        Canvas canvas=new Canvas(bitmap);
        RectF f=new RectF(faceRect);
        // Flips both axes, rotates 90 degrees and scales the 2000-unit face space to the swapped
        // preview size, enlarged by 1.1. For a 1280x720 preview the scales are 0.396 and 0.704,
        // and the driver origin lands at (360,640).
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        matrix.postScale(-1, 1);
        matrix.postRotate(rotation);
        matrix.postScale(previewHeight / 2000f, previewWidth / 2000f);
        matrix.postScale(1.1f,1.1f);
        matrix.postTranslate(previewHeight / 2f, previewWidth / 2f);
        matrix.mapRect(f);
        RectF processedFaceRect = new RectF(f);
        // An area of at most minWidth x minHeight centered in the bitmap: 720x1280 with 700x800 gives
        // (10,240,710,1040).
        float frameWidth=Math.min(minWidth,bitmap.getWidth());
        float frameHeight=Math.min(minHeight,bitmap.getHeight());
        RectF frameRect=new RectF((bitmap.getWidth()-frameWidth)/2f,(bitmap.getHeight()-frameHeight)/2f,(bitmap.getWidth()-frameWidth)/2f+frameWidth,(bitmap.getHeight()-frameHeight)/2f+frameHeight);
        // A face outside the frame is only logged; the capture still goes ahead.
        if(!frameRect.contains(processedFaceRect))
        {
            Log.e("abc","Inferior quality image");
        }
        CanvasUtil.drawCornerFrame(canvas,processedFaceRect,Color.parseColor("#00ff00"));
        // Crops the central frame area; the corner frame drawn on the full bitmap shows in the
        // crop wherever it overlaps that area.
        Bitmap bitmap1=Bitmap.createBitmap(bitmap,(int)frameRect.left,(int)frameRect.top,(int)frameRect.width(),(int)frameRect.height());
        // Stops further frames, so a second capture cannot overwrite this one.
        faceCamera.terminate();
        // In review mode the full bitmap is shown and kept for the OK button. Otherwise the crop
        // is returned at once, and the dialog closes only when a callback is set.
        if(needFaceSelect)
        {
            fullImage.setImageBitmap(bitmap);
            buttonGroup.setVisibility(View.VISIBLE);
            modView.setVisibility(View.VISIBLE);
            if(capturedBitmap!=null)
            {
                if(!capturedBitmap.isRecycled())
                {
                    capturedBitmap.recycle();
                }
            }
            capturedBitmap=bitmap;
        }
        else
        {
            if(mFaceDetectCallBack!=null)
            {
                mFaceDetectCallBack.onFaceDetected(bitmap1);
                dismiss();
            }
        }
    }

    public FaceDetectCallback mFaceDetectCallBack;

    public void setFaceDetectCallBack(FaceDetectCallback faceDetectCallback) {
        this.mFaceDetectCallBack = faceDetectCallback;
    }

    public void setNeedFaceSelect(boolean needFaceSelect){
        this.needFaceSelect=needFaceSelect;
    }
}
