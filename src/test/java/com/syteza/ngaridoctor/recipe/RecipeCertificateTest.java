/*
 * Drives doctor 101 through the certificate screen: downloading the certificate, binding the
 * device after one wrong PIN, unlocking it again, and changing the PIN. Progress is checked
 * through visible text, the latest Toast and a flag in the CERT prefs. At the end,
 * DeviceCloudKeyService2 is called directly to sign a hash with the new PIN, showing that the
 * change took effect on the key itself.
 */
package com.syteza.ngaridoctor.recipe;

import android.util.Base64;

import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.host.Host;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101's certificate screen, opened from 我的 → her profile → 数字证书, against the cloud-key stand-in: the certificate downloaded,
 * this device bound with the PIN (a wrong one first shows the tries left), the hospital's seal handed to the key when it is next unlocked,
 * and the PIN changed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeCertificateTest {

    @Test
    public void certificateIsDownloadedBoundAndItsPinChanged() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 我的", "click rl_me", "click 数字证书", "click 下载证书",
                "click 绑定本设备", "type edit_pwd_input 111111", "click btn_ok"}) {
            host.step(step);
        }
        // With the wrong PIN 111111 the screen reports 4 tries left.
        assertTrue(host.screen(), host.screenWith("证书用户密码错误。还有4次重试机会").contains("证书用户密码错误。还有4次重试机会"));
        // The correct PIN is Host.CLOUD_KEY_PIN; btn_bind and btn_close finish the binding.
        for (String step : new String[]{"type edit_pwd_input " + Host.CLOUD_KEY_PIN, "click btn_ok", "click btn_bind", "click btn_close"}) {
            host.step(step);
        }
        host.until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // opened again: the key unlocked once takes the hospital's seal
        host.step("click 数字证书");
        host.step("type edit_pwd_input " + Host.CLOUD_KEY_PIN);
        host.step("click 密码验证");
        // The flag key is UPLOAD_IMAGE followed by the account's phone number, and it is set once
        // the unlocked key has taken the seal.
        host.until(() -> PrefsWriter.getBoolean("CERT", "UPLOAD_IMAGE13800000001", false));
        assertTrue(PrefsWriter.getBoolean("CERT", "UPLOAD_IMAGE13800000001", false));

        // The old PIN is Host.CLOUD_KEY_PIN, and the new one, 654321, is typed the same in both
        // fields.
        for (String step : new String[]{"click 修改证书密码", "type edit_old_pwd_input " + Host.CLOUD_KEY_PIN,
                "type edit_pwd_input_1 654321", "type edit_pwd_input_2 654321", "click btn_ok"}) {
            host.step(step);
        }
        host.until(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(host.screen(), "密码修改成功！", ShadowToast.getTextOfLatestToast());
        // A one-slot array lets the lambda hand back the signature.
        final byte[][] signed = new byte[1][];
        // Any exception in the thread ends only that thread, so signed[0] stays null and the
        // assertNotNull below fails.
        Thread unlock = new Thread(() -> {
            try {
                Certificate cert = DeviceCloudKeyService2.getInstance().listCertificates("13800000001").get(0);
                // The data signed is the SHA-256 of "Rx", sent Base64-encoded on one line.
                byte[] hash = MessageDigest.getInstance("SHA-256").digest("Rx".getBytes("UTF-8"));
                // The PIN is passed as the hash hex of 654321, the new PIN, so the call only
                // succeeds if the change took effect.
                signed[0] = DeviceCloudKeyService2.getInstance().signBytes(0x4000, 0, DeviceInfoUtil.computeHashHex("654321".getBytes("UTF-8")),
                        Base64.encodeToString(hash, Base64.NO_WRAP), cert, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        unlock.start();
        // join() makes the test wait for the signing before reading signed[0].
        unlock.join();
        assertNotNull("the new PIN unlocks the key", signed[0]);
    }
}
