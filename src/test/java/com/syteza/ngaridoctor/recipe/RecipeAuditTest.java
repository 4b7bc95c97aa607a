package com.syteza.ngaridoctor.recipe;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pharmacist opens the prescription audit page from the home function grid, signed in with
 * her own account, and it lists the recipe waiting for her; her 我的 shows her department.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeAuditTest {

    @Test
    public void pharmacistOpensTheAuditPage() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000003", "doctor103", null);
        host.until(() -> AppSession.doctor != null);
        host.settle(2000);
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 以后再说");

        host.step("click 处方审核");
        host.until(() -> host.current() instanceof MedicineActivity);

        assertEquals(host.screen(), MedicineActivity.class, host.current().getClass());
        Uri page = Uri.parse(host.current().getIntent().getStringExtra("url"));
        assertEquals("13800000003", page.getQueryParameter("un"));
        assertEquals(LoginManager.getInstance().getAccessToken2(), page.getQueryParameter("accessToken"));
        // the page is the hospital's audit page, listing the organ's recipe that waits for her
        assertTrue(page.toString(), page.toString().startsWith(System.getProperty(StandinServer.URL_PROPERTY)));
        try (InputStream in = new URL(page.toString()).openStream()) {
            String list = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(list, list.contains("Liu Qiang") && list.contains("苯磺酸氨氯地平片"));
        }
    }

    @Test
    public void pharmacistsMeShowsHerDepartment() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000003", "doctor103", null);
        host.until(() -> AppSession.doctor != null);
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.step("click 以后再说");

        host.step("click 我的");
        // the header cuts the department to six letters, the name and the hospital likewise
        host.until(() -> host.screen().contains("Pharma..."));
        assertTrue(host.screen(), host.screen().contains("Liu ...") && host.screen().contains("Riverside ..."));
    }
}
