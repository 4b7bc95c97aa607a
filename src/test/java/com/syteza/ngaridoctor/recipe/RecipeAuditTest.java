package com.syteza.ngaridoctor.recipe;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The pharmacist opens the prescription audit page from the home function grid, signed in with
 * her own account.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeAuditTest {

    @Test
    public void pharmacistOpensTheAuditPage() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000003", "doctor103", null);
        host.settle(2000);
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);

        host.step("click 处方审核");

        assertEquals(host.screen(), MedicineActivity.class, host.current().getClass());
        Uri page = Uri.parse(host.current().getIntent().getStringExtra("url"));
        assertEquals("13800000003", page.getQueryParameter("un"));
        assertEquals(LoginManager.getInstance().getAccessToken2(), page.getQueryParameter("accessToken"));
    }
}
