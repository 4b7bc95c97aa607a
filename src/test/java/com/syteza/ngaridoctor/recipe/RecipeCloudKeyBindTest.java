package com.syteza.ngaridoctor.recipe;

import android.app.Application;
import android.view.View;

import com.syteza.ngaridoctor.recipe.belrerix.BelreRixActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Binding this device to the cloud key from the certificate screen (see RecipeCloudKeyTest). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeCloudKeyBindTest {
    private CloudKeyStandIn cloudKey;

    @Before
    public void setUp() throws Exception {
        RecipeCloudKeyTest.signIn();
        cloudKey = RecipeCloudKeyTest.startCloudKey();
    }

    @After
    public void tearDown() {
        cloudKey.stop();
    }

    @Test
    public void certificateScreenBindsThisDeviceWithThePin() throws Exception {
        BelreRixActivity screen = RecipeCloudKeyTest.bindThisDevice();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, RecipeCloudKeyTest.reopenCertificateScreen().findViewById(R.id.btn_cert_bind).getVisibility());
    }
}
