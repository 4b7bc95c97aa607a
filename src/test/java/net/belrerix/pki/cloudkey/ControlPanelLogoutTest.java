package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSONObject;

import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.cloudkey.CloudKeyStandIn;

import static com.syteza.ngaridoctor.host.Host.idleUntil;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login sessions from the control panel's menu: the account's logins listed and one logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelLogoutTest {
    private final CloudKeyStandIn server;

    public ControlPanelLogoutTest() throws Exception {
        server = new CloudKeyStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int validSeconds(String token) throws Exception {
        JSONObject body = new JSONObject();
        body.put("userToken", token);
        return ControlPanel.post(server, "api/usertoken/status", body).getJSONObject("contents").getIntValue("validTime");
    }

    @Test
    public void listsTheLoginsAndLogsOneOut() throws Exception {
        CKControlPanelDialog panel = ControlPanel.open(server);
        String first = ControlPanel.loginElsewhere(server);
        String second = ControlPanel.loginElsewhere(server);

        panel.mRlMenu.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_logout_manage));
        // the logins are listed once they have loaded (the list gets its adapter then)
        idleUntil(() -> view(R.id.rv_login_user_list) != null && ((RecyclerView) view(R.id.rv_login_user_list)).getAdapter() != null);
        RecyclerView logins = (RecyclerView) view(R.id.rv_login_user_list);
        // this device's login (made when it was bound) and the two others
        assertEquals(3, logins.getAdapter().getItemCount());

        // the latest login is listed first
        view(R.id.btn_logout).performClick();
        // the logout's answer takes its row off the list
        idleUntil(() -> logins.getAdapter().getItemCount() != 3);
        assertEquals(2, logins.getAdapter().getItemCount());
        assertEquals(0, validSeconds(second));
        assertTrue(validSeconds(first) > 0);
    }
}
