/*
 * Tests the login dialog that FrmMdcApp shows at start once the stored user parameters are reset:
 * a successful login against the stub server, a server info message, refused input, the session
 * timeout and password recovery. Each test starts from a fresh activity whose latest dialog is the
 * login dialog. submit fills both fields and presses the positive button, and waitFor keeps the
 * main looper running while the sync threads work.
 */
package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends StubServerTestBase {

    private FrmMdcApp frm;
    private MaterialDialog login;

    @Before
    public void openApp() {
        // With no stored user, the activity opens the login dialog, which the next lines capture.
        AppLogin.getInstance().resetUserParams();
        frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        login = (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void submit(String user, String pwd) {
        ((EditText) login.findViewById(R.id.txtUser)).setText(user);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
        login.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Runs the main looper while the sync threads work, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 passes of 50 ms, about 10 seconds; delayed UI tasks are run as well, since
        // results can be posted with a delay.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void loginOnTheServerSyncsAndListsTheQuestionnaires() throws Exception {
        submit("demo@example.com", "demo");

        waitFor(() -> !login.isShowing());
        // A successful login syncs and fills the list with the two questionnaires on the stub
        // server.
        waitFor(() -> ((ListView) frm.findViewById(R.id.lstQuestionnaires)).getCount() == 2);
        assertEquals("demo@example.com", AppLogin.getInstance().getLastLoggedUser());
        assertEquals("Demo", AppLogin.getInstance().getUserParams().getName());
        // The server sets the session timeout to 3600000 ms, one hour.
        assertEquals(3600000, AppParams.getInstance().getLongValue("loginsessiontimeoutms"));

        // The session is remembered: the app opens without the login until it times out.
        Robolectric.buildActivity(FrmMdcApp.class).setup();
        // Within the session, a new activity shows no new dialog, so the latest dialog is still
        // the old login.
        assertTrue(ShadowDialog.getLatestDialog() == login);
        // A last login 3700000 ms ago is past the 3600000 ms timeout, so the next activity shows
        // the login again.
        AppParams.getInstance().setValue("lastlogints", System.currentTimeMillis() - 3700000);
        Robolectric.buildActivity(FrmMdcApp.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() != login);
    }

    @Test
    public void serverInfoMessageIsShownAtLogin() throws Exception {
        submit("guest", "guest");

        waitFor(() -> !login.isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        // After this login the server's info text is shown in a dialog of its own.
        assertEquals("Logged in as guest", ((MaterialDialog) latest).getContentView().getText().toString());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        submit("demo@example.com", "");
        // An empty password is caught on the field, so no request is made and no toast appears.
        assertEquals(frm.getString(R.string.msgValueRequired), ((EditText) login.findViewById(R.id.txtPwd)).getError().toString());
        assertNull(ShadowToast.getLatestToast());

        submit("demo@example.com", "wrong");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(frm.getString(R.string.msgLoginError), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        // After a wrong password the dialog stays open and no user is stored.
        assertEquals("", AppLogin.getInstance().getUserParams().getUser());
    }

    @Test
    public void passwordRecoveryMailsANewPasswordAtMostThreeTimesADay() throws Exception {
        login.findViewById(R.id.lblPasswordRecoverCH).performClick();
        MaterialDialog recover = (MaterialDialog) ShadowDialog.getLatestDialog();
        recover.getInputEditText().setText("demo@example.com");
        recover.getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != recover);
        // The first request mails a new password and confirms it in a new dialog.
        assertEquals("A new password has been sent to demo@example.com",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(1, server.mails.size());

        login.findViewById(R.id.lblPasswordRecoverCH).performClick();
        login.findViewById(R.id.lblPasswordRecoverCH).performClick();
        Dialog third = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.lblPasswordRecoverCH).performClick();
        // Two more clicks open the second and third recovery dialogs; a fourth click opens none,
        // so the limit is three.
        assertTrue(ShadowDialog.getLatestDialog() == third);

        // The mailed password logs in, the old one no longer does
        submit("demo@example.com", "demo");
        // After recovery the old password is refused.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(frm.getString(R.string.msgLoginError), ShadowToast.getTextOfLatestToast());
        String mail = server.mails.get(0);
        // The new password is the mail's last word, after its last space; logging in with it
        // closes the dialog.
        submit("demo@example.com", mail.substring(mail.lastIndexOf(' ') + 1));
        waitFor(() -> !login.isShowing());
    }
}
