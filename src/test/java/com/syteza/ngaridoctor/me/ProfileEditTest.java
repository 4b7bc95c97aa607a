package com.syteza.ngaridoctor.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.settings.MySignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My profile: doctor 101 writes what he is good at on its edit page (a long text), saves it, and
 * the profile shows it; the server keeps it. A signature he draws and saves shows as set on the
 * profile opened again from 我的, and its page opened again shows the picture he drew.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void domainIsSavedAndShown() throws Exception {
        Host host = Host.loggedIn();
        DoctorDetailActivity.start(host.current(), null, null);
        host.settle(1500);
        host.step("click 擅长");
        host.step("type multiline 高血压、冠心病的诊治");
        host.step("click 保存");

        host.until(() -> host.current() instanceof DoctorDetailActivity && host.screen().contains("高血压、冠心病的诊治")
                && "高血压、冠心病的诊治".equals(kept("domain")));
        assertTrue(host.screen(), host.current() instanceof DoctorDetailActivity && host.screen().contains("高血压、冠心病的诊治"));
        assertEquals("高血压、冠心病的诊治", StandinServer.find("doctors", "doctorId", 101).get("domain").getAsString());
    }

    @Test
    public void savedSignatureShowsOnTheProfile() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 我的", "click Wang...", "click 我的签名", "type content doctor101", "click 确定",
                "click btn_add_reset_sign", "draw", "click 提交"}) {
            host.step(step);
        }
        // the drawing page closes once the server kept the signature, and the signature page shows it
        host.until(() -> host.current() instanceof com.syteza.ngaridoctor.settings.MySignActivity && host.screen().contains("重写签名"));
        for (String step : new String[]{"click 取消", "back", "click Wang..."}) {
            host.step(step);
        }

        host.until(() -> host.current() instanceof DoctorDetailActivity && host.screen().contains("我的签名\n  已设置"));
        assertTrue(host.screen(), host.current() instanceof DoctorDetailActivity && host.screen().contains("我的签名\n  已设置"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedSignatureShowsTheDrawnPicture() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 我的", "click Wang...", "click 我的签名", "type content doctor101", "click 确定",
                "click btn_add_reset_sign", "draw", "click 提交"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof MySignActivity && host.screen().contains("重写签名"));
        for (String step : new String[]{"click 取消", "click 我的签名", "type content doctor101", "click 确定"}) {
            host.step(step);
        }

        // the picture comes from the server: the drawn stroke runs from (20,40) to (120,80) on white
        host.until(() -> host.current() instanceof MySignActivity && signPicture(host) != null);
        Bitmap picture = signPicture(host);
        assertTrue(String.valueOf(picture), picture != null && picture.getWidth() == 240);
        assertEquals(Color.BLACK, picture.getPixel(70, 60));
        assertEquals(Color.WHITE, picture.getPixel(200, 20));
    }

    /** The picture the signature page shows, or null. */
    private static Bitmap signPicture(Host host) {
        Drawable shown = ((ImageView) host.current().findViewById(com.syteza.ngaridoctor.settings.R.id.iv_sign_view)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** A field of doctor 101 as the server keeps it, or null. */
    private static String kept(String field) {
        com.google.gson.JsonElement value = StandinServer.find("doctors", "doctorId", 101).get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
