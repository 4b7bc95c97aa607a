/*
 * Runs a camera preview on one SurfaceView and draws face-guidance graphics on a second,
 * translucent SurfaceView, passing NV21 frames to a CameraPreviewListener. When the preview
 * surface is created, start runs: it opens the camera, picks a preview size, sets the display
 * orientation and installs a callback for each frame. A Timer that ticks once a second decides
 * when the face is ready. After a few seconds with the magnetic sensor reporting smooth, it marks
 * the face stable and cancels itself; it also starts the camera's face detection once previewing.
 * The face listener maps detected faces to screen coordinates and draws them. When the face is
 * stable and inside the guide frame, it passes the raw face rectangle to the next preview frame.
 */
package net.belrerix.pki.cloudkey.ui.facelogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.belrerix.pki.cloudkey.utility.CanvasUtil;
import net.belrerix.pki.cloudkey.utility.MagSensorUtil;

/**
 * Instances come only from newInstance. openCamera must run before the preview surface exists,
 * because surfaceCreated supplies the holder that start needs.
 */
public class SampleFaceCamera implements SurfaceHolder.Callback
{
    private Activity activity;

    private SurfaceView previewView;

    private SurfaceView overlayView;

    private SurfaceHolder holder;

    private Camera camera;

    private boolean previewing=false;

    /**
     * Set once startFaceDetection has been called and cleared when detection stops or the surface
     * is destroyed. Reads and writes from the timer thread and from surfaceDestroyed are guarded
     * by the instance lock.
     */
    private boolean faceDetecting=false;

    private CameraPreviewListener previewListener;

    private Timer timer;

    private MagSensorUtil magSensor;

    /**
     * Becomes true only in the timer branch that also cancels the timer, so while it is true no
     * timer is running.
     */
    private boolean faceStable=false;

    /**
     * Assigned directly by TakeFacePicDialog; while it is null, showMessage does nothing.
     */
    TextView messageView;

    public static final int COLOR_WAIT=Color.parseColor("#ffffd300");

    public static final int COLOR_OK=Color.parseColor("#ff00ff00");

    /**
     * Static, so every instance shares it: the timer writes it, and the face listener uses it as
     * the colour of the frame drawn around the face.
     */
    public static int mDrawRectColor =COLOR_WAIT;

    /**
     * Raw face rectangle from the camera driver, set only after a stable face lands inside the
     * guide frame. The next preview frame consumes it and clears it, so exactly one frame carries
     * it.
     */
    private RectF faceRect;

    /**
     * Size of the centred guide frame in screen pixels. The dialog sets these before start, and
     * the face listener overwrites them with two thirds of the screen width and half of the screen
     * height.
     */
    float viewWidth=800;

    float viewHeight=800;

    /**
     * Ensures the first-frame overlay is drawn only once; after that, only the face listener
     * redraws the overlay.
     */
    boolean overlayDrawn =false;

    private SampleFaceCamera()
    {

    }

    public static SampleFaceCamera newInstance()
    {
        return new SampleFaceCamera();
    }

    private int cameraId=Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Updated in start from the camera's mounting angle and the screen rotation; the face listener
     * rotates mapped rectangles by it.
     */
    private int displayOrientation=90;

    public void init(int cameraId)
    {
        this.cameraId=cameraId;
    }

    public static int previewSizeX;

    public static int previewSizeY;

    /**
     * Picks the size whose height/width ratio is closest to the screen's short/long ratio. For a
     * 1080x1920 screen the target is 0.5625: 1280x720 scores 0 and beats 640x480, which scores
     * 0.1875. Ties keep the earlier entry because the comparison is strict.
     */
    private static Camera.Size chooseOptimalPreviewSize(List<Camera.Size> choices, DisplayMetrics displayMetrics) {
        Camera.Size bestPreview = choices.get(0);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float targetRatio =((float)widthPixels)/heightPixels;
        // Folds a landscape screen ratio to below 1 so that it matches the height/width ratio of
        // the sizes.
        if (targetRatio > 1) {
            targetRatio = 1 / targetRatio;
        }
        for (Camera.Size s : choices) {
            float ratio = ((float) s.height) / ((float) s.width);
            float deviation = (Math.abs(ratio - targetRatio));
            float bestDeviation = (Math.abs(((float) bestPreview.height) / ((float) bestPreview.width) - targetRatio));
            if (deviation < bestDeviation) {
                bestPreview = s;
            }
        }
        return bestPreview;
    }

    /**
     * Stores the views, subscribes to the preview surface's lifecycle so that surfaceCreated
     * starts the camera, and stacks the overlay above the preview with a translucent format so the
     * preview shows through.
     */
    public void openCamera(Activity activity,SurfaceView previewView,SurfaceView overlayView)
    {
        this.activity=activity;

        this.previewView=previewView;

        this.overlayView=overlayView;

        this.previewView.getHolder().addCallback(this);
        this.overlayView.setZOrderMediaOverlay(true);
        this.overlayView.getHolder().setFormat(PixelFormat.TRANSLUCENT);


    }

    /**
     * While previewing, installs a replacement frame callback that only forwards frames and does
     * not draw the overlay. TakeFacePicDialog uses this to resume delivery after terminate has
     * cleared the callback.
     */
    public void setCameraPreviewListener(final CameraPreviewListener listener)
    {
        this.previewListener=listener;
        if(previewing)
        {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if(listener!=null)
                    {
                        listener.onPreviewData(data.clone(),faceRect);
                        // Clearing the rectangle after delivery keeps later frames from carrying
                        // the same face again.
                        faceRect=null;
                    }
                }
            });
        }
    }

    /**
     * Runs from surfaceCreated and does nothing if the preview is already running.
     */
    public void start()
    {
        if(previewing)
            return;
        // The timer starts before the camera is open. Ticks that arrive while previewing is still
        // false skip face detection, and a later tick starts it.
        startTime();
        camera=Camera.open(cameraId);
        magSensor=MagSensorUtil.getInstance(this.activity);
        // register the magnetic sensor and check its stability every second
        magSensor.register();

        try
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
            Camera.Size previewSize=chooseOptimalPreviewSize(supportedPreviewSizes,displayMetrics);
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            previewSizeX=previewSize.width;
            previewSizeY=previewSize.height;
            // Reports the size only if a listener is already registered; TakeFacePicDialog
            // registers one in newInstance for this reason.
            if(previewListener!=null)
            {
                previewListener.onPreviewSize(previewSize.width,previewSize.height);
            }
                int rotation = 0;
                switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 270;
                        break;
                }

                int degrees;
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);

                // A front camera's image is mirrored, so its angle is summed and then negated. For
                // example, orientation 270 with rotation 0 gives 270 and then 90. A back camera
                // with orientation 90 and rotation 0 gives 90.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    degrees = (info.orientation + rotation) % 360;
                    degrees = (360 - degrees) % 360;
                } else {
                    degrees = (info.orientation - rotation + 360) % 360;
                }
                this.displayOrientation = degrees;
                camera.setDisplayOrientation(degrees);
                camera.setPreviewDisplay(holder);
                // Forwards a copy of each frame, because the camera reuses its buffer. On the
                // first frame it also darkens the screen around the guide frame.
                camera.setPreviewCallback(new Camera.PreviewCallback()
                {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera)
                    {
                        if(previewListener!=null)
                        {
                            previewListener.onPreviewData(data.clone(),faceRect);
                            faceRect=null;
                        }
                        if(overlayView!=null&&!overlayDrawn)
                        {
                            Canvas canvas=overlayView.getHolder().lockCanvas();
                            if(canvas==null)
                                return;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                            wm.getDefaultDisplay().getMetrics(displayMetrics);
                            float screenWidth=displayMetrics.widthPixels;
                            float screenHeight=displayMetrics.heightPixels;
                            float w=screenWidth- viewWidth;
                            // Centres the guide frame. On a 1080x1920 screen with a 700x800 frame,
                            // the offsets are 190 and 560, giving the rectangle
                            // (190,560,890,1360).
                            float h=screenHeight-viewHeight;
                            w/=2;
                            h/=2;
                            RectF r=new RectF(w,h,w+viewWidth,h+viewHeight);
                            // Passes the frame and a black with alpha 170 to CanvasUtil.clearArea.
                            CanvasUtil.clearArea(canvas,r, Color.argb(170,0,0,0));
                            overlayView.getHolder().unlockCanvasAndPost(canvas);
                            overlayDrawn =true;

                        }
                    }
                });
                camera.startPreview();
                // The listener is attached here, but detection only begins when a timer tick calls
                // startFaceDetection.
                camera.setFaceDetectionListener(faceListener);
                previewing=true;
        }
        catch (Exception e)
        {
            // On any setup failure, previewing stays false, so the timer never starts detection,
            // and the sensor is unregistered.
            e.printStackTrace();
            previewing=false;
            magSensor.unregister();
        }
    }

    private long elapsedMillis=0L;

    /**
     * Does nothing while a timer is already running. After terminate or a stable result sets the
     * timer to null, a new call restarts the countdown and resets faceStable.
     */
    public void startTime()
    {
        if(timer!=null)
            return;
        faceStable=false;
        elapsedMillis=0;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // elapsedMillis is 0 on the first tick and rises by 1000 after each tick. The
                // condition above 3000 is therefore first true on the fifth tick, about four
                // seconds in, and also requires the sensor to be smooth.
                if (magSensor!=null&&magSensor.isSmooth&&elapsedMillis>3000&&!faceStable) {
                    mDrawRectColor =COLOR_OK;
                    faceStable=true;
                    timer.cancel();
                    elapsedMillis=0;
                    timer=null;
                } else {
                    // Any tick that fails the test resets stability and the waiting colour, so the
                    // countdown only needs elapsed time plus a smooth sensor at that moment.
                    faceStable=false;
                    mDrawRectColor =COLOR_WAIT;
                }
                // Shares the lock with surfaceDestroyed, so face detection is not started on a
                // camera that is being released.
                synchronized (SampleFaceCamera.this) {
                    if (!faceDetecting) {
                        if (previewing) {
                            if (camera != null) {
                                camera.startFaceDetection();
                            }
                            faceDetecting = true;
                        }
                    }
                }

                elapsedMillis+=1000;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Uses only the first reported face. The face rectangle comes in the camera's fixed coordinate
     * space, which spans 2000 units on each axis with the origin at the centre.
     */
    private Camera.FaceDetectionListener faceListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            if (faces.length > 0) {
                Rect rect = faces[0].rect;
                RectF faceRect = null;
                RectF selectedRect=null;
                RectF frameRect=null;
                if (overlayView!=null) {
                    Canvas canvas = overlayView.getHolder().lockCanvas();
                    if (canvas != null)  {
                        // Wipes the previous drawing before the face frame and the guide frame are
                        // drawn again.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Paint paint = new Paint();
                        paint.setColor(Color.RED);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(5f);
                        paint.setTextSize(80f);
                        if (rect != null) {
                            faceRect = new RectF(rect);
                            // Mirrors horizontally to match the front-camera preview, rotates by
                            // the display orientation, then scales 2000 units to the screen size.
                            // On a 1080x1920 screen the scale is 0.54 by 0.96 and the origin moves
                            // to (540,990).
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1, 1);
                            matrix.postRotate(displayOrientation);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            wm.getDefaultDisplay().getMetrics(displayMetrics);
                            float screenWidth = displayMetrics.widthPixels;
                            float screenHeight = displayMetrics.heightPixels;
                            // Resizes the guide frame, which is shared with the first-frame
                            // overlay, to screen proportions: 720x960 on a 1080x1920 screen.
                            viewWidth=screenWidth*2f/3f;
                            viewHeight=screenHeight/2;
                            matrix.postScale(screenWidth / 2000, screenHeight / 2000);
                            matrix.postTranslate(screenWidth / 2, viewHeight+30);
                            matrix.mapRect(faceRect);
                            float selectedWidth=screenWidth*0.3f;
                            float selectedHeight=screenHeight*0.3f;
                            selectedWidth/=2;
                            selectedHeight/=2;
                            selectedRect=new RectF(screenWidth-selectedWidth,screenHeight-selectedHeight,selectedWidth,selectedHeight);
                            CanvasUtil.drawCornerFrame(canvas, faceRect, mDrawRectColor);
                            float w=screenWidth- viewWidth;
                            float h=screenHeight-viewHeight;
                            w/=2;
                            h/=2;
                            // Uses the same centring as the first-frame overlay. For a 1080x1920
                            // screen it gives (180,480,900,1440).
                            frameRect=new RectF(w,h,w+viewWidth,h+viewHeight);
                            CanvasUtil.clearArea(canvas,frameRect,Color.argb(170,0,0,0));
                        }
                        overlayView.getHolder().unlockCanvasAndPost(canvas);
                    }
                }
                // Nothing is checked when there is no overlay, no canvas or no face rectangle.
                if(frameRect==null||faceRect==null)
                    return;
                // The mapped face must lie fully inside the guide frame. Otherwise the listener
                // shows a prompt, and shows a second prompt when the face's width or height is
                // within 10 pixels of the frame's.
                if(!frameRect.contains(faceRect))
                {
                    showMessage("\u8bf7\u79fb\u5165\u5230\u62cd\u7167\u8303\u56f4\u5185");
                    if(Math.abs(faceRect.width()-frameRect.width())<10||Math.abs(faceRect.height()-frameRect.height())<10)
                    {
                        showMessage("\u592a\u8fd1\u4e86");
                    }
                    // Nulling the local rectangle makes the check below return, so an off-frame
                    // face is never passed on.
                    faceRect=null;
                }
                else
                {
                    showMessage("OK\uff0c\u8bf7\u7a0d\u7b49");
                }
                if(faceRect==null)
                    return;
                // Before the timer declares the face stable, only the prompt changes. Once the
                // face is stable, the raw driver rectangle, not the mapped one, goes to the next
                // frame; the local variable hides the field, hence the qualified name.
                if(faceStable)
                {
                    SampleFaceCamera.this.faceRect=new RectF(faces[0].rect);
                    if (SampleFaceCamera.this.camera != null) {
                        SampleFaceCamera.this.camera.stopFaceDetection();
                    }
                    // The timer has already been cancelled when faceStable is true, so detection
                    // stays off until startTime runs again.
                    faceDetecting = false;
                }
            }
        }
    };

    /**
     * Skips null or empty text and does nothing when no message view has been assigned.
     */
    private void showMessage(String message)
    {
        if(messageView!=null&&!TextUtils.isEmpty(message))
            messageView.setText(message);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder=holder;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("abc","surfaceChanged w ="+width + ",h = "+ height);
    }

    /**
     * Releases the camera under the lock shared with the timer task and clears faceDetecting, so a
     * restarted timer can begin detection again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("abc","CloseCamera");
        synchronized (this) {
            previewing=false;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera=null;
            faceDetecting=false;
        }
        magSensor.unregister();
    }

    /**
     * Stops frame delivery and the stability timer but leaves the preview running. Both can be
     * resumed with startTime and setCameraPreviewListener.
     */
    public void terminate()//终止重置
    {
        Log.e("abc","Terminate");
        if(camera!=null)
        {
            camera.setPreviewCallback(null);
        }
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
    }
}
