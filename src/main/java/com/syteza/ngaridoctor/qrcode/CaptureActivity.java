package com.syteza.ngaridoctor.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.tortalix.business.scancode.ScanCodeModule;

/**
 * Scans a QR code with the camera. A web address opens in the web page screen; any other code is
 * taken as a PC login code and goes to the login confirmation; opened by the ward round's scan module
 * it hands the text back to its caller (a patient's wristband). Without a camera (e.g. on the host)
 * a code handed over in the "code" extra is taken as read.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private boolean decoded;
    private SurfaceHolder surfaceHolder;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        if (code != null) {
            decoded = true;
            onDecoded(code);
            return;
        }
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        surfaceHolder = preview.getHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /** Each preview frame (NV21) is searched for a QR code until one is read. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            decoded = true;
            onDecoded(text);
        } catch (NotFoundException e) {
            // no code in this frame
        }
    }

    private void onDecoded(String text) {
        if (getIntent().getBooleanExtra(ScanCodeModule.RETURN_RESULT, false)) {
            setResult(RESULT_OK, new Intent().putExtra("scanResult", text));
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            WebViewActivity.start(this, text, "");
        } else {
            ARouter.getInstance().build("/logon/scan_confirm").withString("qrlogin", text).navigation(this);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null && surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            surfaceCreated(surfaceHolder);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
