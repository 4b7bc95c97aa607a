/*
 * Both tests drive the seal page's handwriting pad with synthetic touch events and check what the
 * OK button does with the stroke. The first test runs the whole path against a CloudKeyStandIn
 * server: it opens the control panel, goes to seal settings behind a PIN, and waits until the page
 * shows the certificate's name. It then draws a stroke, confirms it in the preview and waits for
 * the upload toast, and finally views the seal, checking the downloaded picture's size. The second
 * test builds the seal page alone in a bare activity and checks that a tap after the stroke keeps
 * the stroke submittable.
 */
package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;
import net.belrerix.pki.cloudkey.ui.sealmgr.CKV3SealMgrViewHolder;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static net.belrerix.pki.cloudkey.ControlPanel.await;
import static com.syteza.ngaridoctor.host.Host.idleUntil;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Seals from the control panel: a handwritten seal drawn and uploaded, then downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelSealTest {
    /**
     * A fresh CloudKeyStandIn is made for each test, since JUnit builds a new instance of the
     * class per test method; tearDown stops it after each test, whether the test passes or fails.
     */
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
        // The PIN is entered straight after the click, and the seal page's content is awaited only
        // after that.
        panel.mBtnSealSetting.performClick();
        ControlPanel.enterPin("123456");

        // the seal page has loaded the key's account (it draws the certificate's name)
        idleUntil(() -> view(R.id.handWriteView) != null && view(R.id.iv_cert_cn) != null
                && ((ImageView) view(R.id.iv_cert_cn)).getDrawable() != null);
        View pad = view(R.id.handWriteView);
        // All three events share one down time t because they form one gesture; their event times
        // step 0, 50 and 100 ms, so the move from (10,10) to (60,40) reads as a single drag.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        view(R.id.btn_ok).performClick();
        // the preview asks to confirm the handwritten seal
        await(R.id.iv_image_preview);
        // This second OK click confirms the preview, while the first one submitted the drawing
        // from the seal page.
        view(R.id.btn_ok).performClick();
        // The assertion after the wait repeats its condition, so a mismatch makes JUnit report the
        // actual toast text.
        idleUntil(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());

        view(R.id.btn_view).performClick();
        // the seal downloaded from the server is the 525x280 picture of the drawing
        idleUntil(() -> view(R.id.iv_image_preview) != null && ((ImageView) view(R.id.iv_image_preview)).getDrawable() != null);
        ImageView preview = (ImageView) view(R.id.iv_image_preview);
        assertEquals(525, preview.getDrawable().getIntrinsicWidth());
        assertEquals(280, preview.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aTapAfterTheStrokeLeavesTheDrawingToSubmit() throws Exception {
        // This test doesn't open the control panel: the seal page is inflated into a bare
        // activity, so only the pad's touch handling and the OK button are exercised.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The layout is inflated through a ContextThemeWrapper carrying the app's theme id, so it
        // gets that theme rather than the bare activity's default one.
        View page = LayoutInflater.from(new ContextThemeWrapper(activity, AppPrefs.getThemeId(activity))).inflate(R.layout.seal_mgr, null);
        activity.setContentView(page);
        // The holder returned by newInstance isn't kept, so the pad and the buttons are reached
        // through page.findViewById.
        CKV3SealMgrViewHolder.newInstance(activity, page);
        View pad = page.findViewById(R.id.handWriteView);
        // Touches are sent only after layout, because the pad's width stays zero until it has been
        // measured and laid out.
        idleUntil(() -> pad.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        // a tap on the drawn seal, without moving
        pad.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 30, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_UP, 30, 30, 0));
        page.findViewById(R.id.btn_ok).performClick();
        // the stroke is still there to submit: the preview asks to confirm it
        assertNotNull(await(R.id.iv_image_preview));
    }
}
