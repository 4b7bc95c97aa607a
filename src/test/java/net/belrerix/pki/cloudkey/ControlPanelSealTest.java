package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static net.belrerix.pki.cloudkey.ControlPanel.await;
import static com.syteza.ngaridoctor.host.Host.idleUntil;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertEquals;

/** Seals from the control panel: a handwritten seal drawn and uploaded, then downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelSealTest {
    private final CloudKeyStandIn server;

    public ControlPanelSealTest() throws Exception {
        server = new CloudKeyStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawnSealIsUploadedAndDownloaded() throws Exception {
        CKControlPanelDialog panel = ControlPanel.open(server);
        panel.mBtnSealSetting.performClick();
        ControlPanel.enterPin("123456");

        // the seal page has loaded the key's account (it draws the certificate's name)
        idleUntil(() -> view(R.id.handWriteView) != null && view(R.id.iv_cert_cn) != null
                && ((ImageView) view(R.id.iv_cert_cn)).getDrawable() != null);
        View pad = view(R.id.handWriteView);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        view(R.id.btn_ok).performClick();
        // the preview asks to confirm the handwritten seal
        await(R.id.iv_image_preview);
        view(R.id.btn_ok).performClick();
        idleUntil(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());

        view(R.id.btn_view).performClick();
        // the seal downloaded from the server is the 525x280 picture of the drawing
        idleUntil(() -> view(R.id.iv_image_preview) != null && ((ImageView) view(R.id.iv_image_preview)).getDrawable() != null);
        ImageView preview = (ImageView) view(R.id.iv_image_preview);
        assertEquals(525, preview.getDrawable().getIntrinsicWidth());
        assertEquals(280, preview.getDrawable().getIntrinsicHeight());
    }
}
