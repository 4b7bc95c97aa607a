package com.syteza.ngaridoctor.recipe;

import android.app.Application;

import com.android.sys.prefs.PrefsWriter;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.cloudkey.CloudKeyStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** The doctor's seal handed to the cloud key from the certificate screen (see RecipeCloudKeyTest). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeCloudKeySealTest {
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
    public void unlockingTheBoundKeyUploadsTheDoctorsSeal() throws Exception {
        RecipeCloudKeyTest.bindThisDevice();
        // the certificate view asks for the PIN once, to hand the hospital's seal to the cloud key
        RecipeCloudKeyTest.reopenCertificateScreen();
        RecipeCloudKeyTest.enterPin("123456");
        assertTrue(PrefsWriter.getBoolean("CERT", "UPLOAD_IMAGE13800000001", false));
        final byte[][] seal = new byte[1][];
        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    seal[0] = new BelrerixCloudKeyV1().BelrerixCloudKeyGetSeal("13800000001");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        background.start();
        background.join();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(seal[0], 4));
    }
}
