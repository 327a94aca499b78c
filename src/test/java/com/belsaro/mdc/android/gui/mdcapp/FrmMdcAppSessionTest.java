/*
 * Robolectric tests of how the FrmMdcApp launcher handles the login session, run against the
 * MdcStubServer that StubServerTestBase starts and configures. JUnit runs the base class @Before
 * before rememberTheSession, so the server settings are in place when login() runs, and each
 * launcher then opens with a remembered session unless a test turns Remember me off before
 * building it. The tests drive the activity through Robolectric's lifecycle controller and read
 * its state from ShadowDialog, the options menu, started intents, scheduled alarms and AppParams
 * flags. Tests that wait for background work poll with Thread.sleep and pump the main looper so
 * that results posted back to the UI thread get applied.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.gui.FrmSignup;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.sync.StubServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrmMdcAppSessionTest extends StubServerTestBase {

    @Before
    public void rememberTheSession() {
        // Remember me is set before login(), so a launcher built afterwards finds a live session
        // and shows no login dialog, which the first test asserts; tests that need the dialog
        // clear this flag before setup().
        AppLogin.getInstance().setRememberMe(true);
        AppLogin.getInstance().login();
    }

    @After
    public void stopTheTracker() {
        // Location tests start the tracker and set loctype to 2; both are undone here so a running
        // tracker or that mode is not left behind for the next test.
        AppLocation.getInstance().stopLocationTracker();
        AppParams.getInstance().setValue("loctype", 0);
    }

    /**
     * A new RoboMenu is built on every call and passed through both create and prepare, so item
     * visibility reflects the activity's state at that moment; callers call it again after each
     * change instead of keeping one menu.
     */
    private static RoboMenu menu(FrmMdcApp frm) {
        RoboMenu menu = new RoboMenu(frm);
        frm.onCreateOptionsMenu(menu);
        frm.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Only the most recent dialog is checked, and the login dialog is recognised by its txtUser
     * field; with no dialog shown, getLatestDialog gives null and instanceof yields false.
     */
    private static boolean loginShown() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().findViewById(R.id.txtUser) != null;
    }

    /** Logs in through the login dialog that shows, with Remember me as given, and waits until it closes. */
    private static void logIn(String user, String pwd, boolean rememberMe) throws Exception {
        // The latest dialog must be the login dialog, or the cast and the field lookups fail.
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.txtUser)).setText(user);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(rememberMe);
        login.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits at most 200 rounds of 50 ms (about 10 s), running both immediate and delayed
        // main-thread tasks each round, because the login finishes elsewhere and closes the dialog
        // through posted work.
        for (int i = 0; i < 200 && login.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(50);
        }
        assertFalse(login.isShowing());
    }

    @Test
    public void theMenuOpensTheProfileWhileLoggedInAndHidesLogoutWhenTheSettingSays() {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        assertFalse(loginShown());
        // While logged in, the Profile item starts FrmSignup in edit mode; 0 is the fallback when
        // the extra is absent, so a missing extra fails the check.
        frm.onOptionsItemSelected(menu(frm).findItem(R.id.actionProfile));
        Intent profile = shadowOf(frm).getNextStartedActivity();
        assertEquals(FrmSignup.class.getName(), profile.getComponent().getClassName());
        assertEquals(FrmSignup.MODE_TYPE_EDIT, profile.getIntExtra(FrmSignup.KEY_EXTRA_MODE_TYPE, 0));

        // Logging out brings the login dialog back, hides Profile and keeps Logout visible until
        // the force-hide parameter is set, which a freshly prepared menu then honours.
        frm.onOptionsItemSelected(menu(frm).findItem(R.id.actionLogout));
        assertTrue(loginShown());
        assertFalse(menu(frm).findItem(R.id.actionProfile).isVisible());
        assertTrue(menu(frm).findItem(R.id.actionLogout).isVisible());
        AppParams.getInstance().setValue(AppParams.ParamsKeys.PARAM_KEY_GUI_CUSTOM_FORCE_HIDE_LOGOUT_MENU, true);
        assertFalse(menu(frm).findItem(R.id.actionLogout).isVisible());
    }

    @Test
    public void aSyncThatAPushAskedForRunsWhenTheLauncherResumes() throws Exception {
        ActivityController<FrmMdcApp> launcher = Robolectric.buildActivity(FrmMdcApp.class).setup();
        // The flag is set after setup(), so only the pause/resume cycle can act on it; resume
        // clears it and starts a sync.
        AppParams.getInstance().setValue(AppParams.ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME, true);
        launcher.pause().resume();

        assertFalse(AppParams.getInstance().getBooleanValue(AppParams.ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME));
        // Waits up to 400 × 50 ms = 20 s while a sync runs, then expects exactly one upload
        // recorded by the server for the configured user.
        for (int i = 0; i < 400 && AppSync.getInstance().isSyncNow(); i++) Thread.sleep(50);
        assertEquals(1, server.uploads.get("demo@example.com").size());
    }

    @Test
    public void closingTheLauncherStopsTheAutoSyncAndARecreatedOneKeepsTheUserWhoIsLoggedIn() throws Exception {
        // Sync type 1 with a 900 interval makes setup() schedule an alarm; destroying the launcher
        // must remove every scheduled alarm, not just the next one.
        AppParams.getInstance().setValue("synctype", 1);
        AppParams.getInstance().setValue("syncinterval", 900);
        ActivityController<FrmMdcApp> launcher = Robolectric.buildActivity(FrmMdcApp.class).setup();
        AlarmManager alarms = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        launcher.pause().stop().destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // A login without Remember me holds while the device turns; with nobody logged in, the login shows again
        AppLogin.getInstance().setRememberMe(false);
        launcher = Robolectric.buildActivity(FrmMdcApp.class).setup();
        assertTrue(loginShown());
        // ShadowDialog.reset() forgets the dialogs shown so far, so loginShown afterwards sees
        // only dialogs opened by the recreated activity.
        logIn("demo@example.com", "demo", false);
        ShadowDialog.reset();
        launcher.recreate();
        assertFalse(loginShown());
        // The session flag stays set after recreation even though Remember me was off for this
        // login.
        assertTrue(AppParams.getInstance().getBooleanValue(AppParams.ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED));

        // After Logout, a recreated launcher finds nobody logged in and shows the login dialog
        // again.
        launcher.get().onOptionsItemSelected(menu(launcher.get()).findItem(R.id.actionLogout));
        ShadowDialog.reset();
        launcher.recreate();
        assertTrue(loginShown());
    }

    @Test
    public void aLoginWhoseSyncBringsTheConfigTableShowsTheLocationOffPromptOnce() throws Exception {
        // Permission is granted but location is turned off, and loctype 2 is set, so the login's
        // sync has a reason to warn about disabled location.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        AppParams.getInstance().setValue("loctype", 2);
        AppLogin.getInstance().setRememberMe(false);
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        logIn("guest", "guest", true);

        int prompts = 0;
        // Every dialog shown since the test began is scanned, not only the latest; dialogs without
        // text content return a null content view and are skipped, and exactly one prompt must
        // have appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = ((MaterialDialog) dialog).getContentView();
            if (content != null && content.getText().toString().equals(frm.getString(R.string.msgLocationDisabled))) prompts++;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void aRememberedSessionStartsTheTrackerAndASyncShowsTheLocationOffPrompt() throws Exception {
        // Location and GPS are on when the activity starts, so the remembered session starts the
        // tracker during setup().
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager slm = shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE));
        slm.setLocationEnabled(true);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppParams.getInstance().setValue("loctype", 2);
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        assertTrue(AppLocation.getInstance().isLocationTrackerRunning());

        // Location is switched off only after the tracker runs; a sync started with no listener
        // must then end by showing the prompt, once the sync is over and idling the main looper
        // has run the posted dialog.
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        slm.setLocationEnabled(false);
        assertTrue(AppSync.getInstance().asyncSyncData(frm, null));
        for (int i = 0; i < 400 && AppSync.getInstance().isSyncNow(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(frm.getString(R.string.msgLocationDisabled), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
