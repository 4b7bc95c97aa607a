package com.syteza.ngaridoctor.me;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * My profile: a new avatar doctor 101 takes shows on 我的 and on the profile opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAvatarTest {

    @Test
    public void newAvatarShowsOnTheProfileOpenedAgain() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 我的;click Wang...;click preference_photo;photo 拍照".split(";")) {
            host.step(step);
        }
        host.until(() -> StandinServer.find("doctors", "doctorId", 101).has("photo"));
        host.step("back");
        // 我的 reloads the doctor from the server: his avatar is the photo taken (a green disc on white)
        host.until(() -> green(host.current().findViewById(R.id.photo)));
        host.step("click Wang...");

        host.until(() -> host.current() instanceof DoctorDetailActivity && green(host.current().findViewById(R.id.photo)));
        assertTrue(host.screen(), host.current() instanceof DoctorDetailActivity && green(host.current().findViewById(R.id.photo)));
    }

    /** Whether the view, drawn, is green at its centre. */
    private static boolean green(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int centre = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        return Color.green(centre) > Color.red(centre) + 50 && Color.green(centre) > Color.blue(centre) + 50;
    }
}
