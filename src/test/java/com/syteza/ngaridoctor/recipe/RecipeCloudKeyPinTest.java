package com.syteza.ngaridoctor.recipe;

import android.app.Application;
import android.util.Base64;
import android.widget.EditText;

import com.syteza.ngaridoctor.recipe.belrerix.BelreRixActivity;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static com.syteza.ngaridoctor.recipe.RecipeCloudKeyTest.dialogView;
import static com.syteza.ngaridoctor.recipe.RecipeCloudKeyTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Changing the cloud key's PIN from the certificate screen (see RecipeCloudKeyTest). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeCloudKeyPinTest {

    @Test
    public void certificateScreenChangesTheCloudKeyPin() throws Exception {
        RecipeCloudKeyTest.signIn();
        CloudKeyStandIn cloudKey = RecipeCloudKeyTest.startCloudKey();
        RecipeCloudKeyTest.bindThisDevice();
        BelreRixActivity screen = RecipeCloudKeyTest.reopenCertificateScreen();
        RecipeCloudKeyTest.enterPin("123456");

        screen.findViewById(R.id.tv_cert_change_pass).performClick();
        settle(3000);
        ((EditText) dialogView(net.belrerix.pki.cloudkey.R.id.edit_old_pwd_input)).setText("123456");
        ((EditText) dialogView(net.belrerix.pki.cloudkey.R.id.edit_pwd_input_1)).setText("654321");
        ((EditText) dialogView(net.belrerix.pki.cloudkey.R.id.edit_pwd_input_2)).setText("654321");
        dialogView(net.belrerix.pki.cloudkey.R.id.btn_ok).performClick();
        settle(3000);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        // the new PIN unlocks the key for signing
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest("Rx".getBytes("UTF-8"));
        assertNotNull(DeviceCloudKeyService2.getInstance().signBytes(0x4000, 0, DeviceInfoUtil.computeHashHex("654321".getBytes("UTF-8")),
                Base64.encodeToString(hash, Base64.NO_WRAP), new Certificate(screen.getCertData()), null));
        cloudKey.stop();
    }
}
