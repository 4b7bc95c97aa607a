package net.belrerix.pki.cloudkey;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.ui.authmgr.adapter.AuthUserAdapter;
import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloudkey.CloudKeyStandIn;

import static net.belrerix.pki.cloudkey.ControlPanel.settle;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertEquals;

/** Authorised users from the control panel: a user applied for on this key, then accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPanelAuthUserTest {
    private final CloudKeyStandIn server;

    public ControlPanelAuthUserTest() throws Exception {
        server = new CloudKeyStandIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        settle(3000);
    }

    @Test
    public void appliedUserIsListedAndAccepted() throws Exception {
        CKControlPanelDialog panel = ControlPanel.open(server);
        panel.mBtnAuthMgr.performClick();
        settle(3000);
        ControlPanel.enterPin("123456");

        // apply, on this key (its owner's work number, as the dialog offers it), for a colleague
        view(R.id.layout_right).performClick();
        settle(1000);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(R.id.edt_apply_user_name)).setText("Li Na");
        ((EditText) view(R.id.edt_apply_user_id)).setText("13900000002");
        ((EditText) view(R.id.edt_apply_user_phone)).setText("13900000002");
        view(R.id.btn_apply).performClick();
        settle(3000);
        press(DialogInterface.BUTTON_NEGATIVE);

        RecyclerView list = (RecyclerView) view(R.id.rv_auth_user_list);
        AuthUserAdapter users = (AuthUserAdapter) list.getAdapter();
        // the "not authorised" group and the application in it
        assertEquals(2, users.getItemCount());
        CKServiceAuthUserStatus applied = users.mAuthUserList.get(1);
        assertEquals("Li Na", applied.getName());
        assertEquals(10, applied.getAllowCallCount().intValue());
        assertEquals(0, applied.getAuthStatus().intValue());

        view(R.id.tgb_check).performClick();
        view(R.id.view_btn_accept).performClick();
        settle(3000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, users.mAuthUserList.get(1).getAuthStatus().intValue());
    }
}
