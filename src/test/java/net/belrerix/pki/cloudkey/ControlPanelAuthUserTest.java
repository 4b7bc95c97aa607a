package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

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

import static com.syteza.ngaridoctor.host.Host.idleUntil;
import static net.belrerix.pki.cloudkey.ControlPanel.view;
import static org.junit.Assert.assertEquals;

/** Authorised users from the control panel: a user applied for on this key, accepted, then chosen in 切换用户. */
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

    /** Presses the button of the alert dialog once one shows. */
    private static void press(int button) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** The authorised users' list, once it shows a user with this name (at most 15 s), else as it is. */
    private static AuthUserAdapter listWith(String name) throws InterruptedException {
        idleUntil(() -> {
            RecyclerView list = (RecyclerView) view(R.id.rv_auth_user_list);
            if (list == null) {
                return false;
            }
            for (CKServiceAuthUserStatus user : ((AuthUserAdapter) list.getAdapter()).mAuthUserList) {
                if (user != null && name.equals(user.getName())) {
                    return true;
                }
            }
            return false;
        });
        return (AuthUserAdapter) ((RecyclerView) view(R.id.rv_auth_user_list)).getAdapter();
    }

    @Test
    public void appliedUserIsAcceptedAndChosenInSwitchUser() throws Exception {
        CKControlPanelDialog panel = ControlPanel.open(server);
        panel.mBtnAuthMgr.performClick();
        ControlPanel.enterPin("123456");
        // the authorised users' list has loaded: empty (the list hidden), as no one has applied yet
        idleUntil(() -> view(R.id.layout_right) != null && view(R.id.rl_empty_record) != null && view(R.id.rv_auth_user_list) == null);

        // apply, on this key (its owner's work number, as the dialog offers it), for a colleague
        view(R.id.layout_right).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // the key's settings have loaded into the form (its default count of calls)
        idleUntil(() -> view(R.id.edt_auth_user_count) != null && ((EditText) view(R.id.edt_auth_user_count)).length() > 0);
        ((EditText) view(R.id.edt_apply_user_name)).setText("Li Na");
        ((EditText) view(R.id.edt_apply_user_id)).setText("13900000002");
        ((EditText) view(R.id.edt_apply_user_phone)).setText("13900000002");
        view(R.id.btn_apply).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);

        AuthUserAdapter users = listWith("Li Na");
        // the "not authorised" group and the application in it
        assertEquals(2, users.getItemCount());
        CKServiceAuthUserStatus applied = users.mAuthUserList.get(1);
        assertEquals("Li Na", applied.getName());
        assertEquals(10, applied.getAllowCallCount().intValue());
        assertEquals(0, applied.getAuthStatus().intValue());

        view(R.id.tgb_check).performClick();
        view(R.id.view_btn_accept).performClick();
        // the answer's toast, and the list loaded again with the user's new status
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())
                && users.mAuthUserList.size() > 1 && users.mAuthUserList.get(1).getAuthStatus() == 1);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, users.mAuthUserList.get(1).getAuthStatus().intValue());

        // back on the panel, 切换用户 lists the key's owner and the accepted user; Li Na chosen is the panel's user
        view(R.id.layout_back).performClick();
        idleUntil(() -> view(R.id.rv_auth_user_list) == null);
        view(R.id.view_btn_user_choose).performClick();
        idleUntil(() -> view(R.id.list_auth_user) != null && ((RecyclerView) view(R.id.list_auth_user)).getChildCount() == 2);
        RecyclerView choices = (RecyclerView) view(R.id.list_auth_user);
        assertEquals("Wang Lin", ((TextView) choices.getChildAt(0).findViewById(R.id.txt_account)).getText().toString());
        assertEquals("Li Na", ((TextView) choices.getChildAt(1).findViewById(R.id.txt_account)).getText().toString());
        choices.getChildAt(1).performClick();
        idleUntil(() -> view(R.id.list_auth_user) == null && view(R.id.txt_ck_uid) == null);
        assertEquals("Li Na", ((TextView) view(R.id.txt_account)).getText().toString());
        assertEquals(null, view(R.id.txt_ck_uid));
    }
}
