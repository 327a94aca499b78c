/*
 * Drives FrmSignup against the stub servers from StubServerTestBase: signing up, refusing bad or
 * duplicate input, editing the profile, activating by code, sending usage data, and getting a
 * photo back after the form is recreated. The @Before step points both server URLs at the stubs.
 * Server round trips run on their own threads and post results to the main looper, so waitFor
 * idles the looper between polls. fill and text write the form fields that the register button
 * then reads.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.activation.ActivationProcessListener;
import com.belsaro.mdc.android.activation.ActivationUserModel;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppActivation;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.StubServerTestBase;
import com.belsaro.mdc.android.sync.SyncProcessLoginListener;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FrmSignupTest extends StubServerTestBase {

    @Before
    public void pointAtTheStandIns() {
        // Activation requests go to the stub's /activation path, and signup requests to its sync
        // URL.
        AppParams.getInstance().setValue("activationurl", server.getBaseUrl() + "/activation");
        AppParams.getInstance().setValue("signupserverurl", server.getSyncUrl());
    }

    private static FrmSignup open(int mode) {
        // The mode extra selects insert or edit; the activity reads it when it is set up.
        Intent intent = new Intent().putExtra(FrmSignup.KEY_EXTRA_MODE_TYPE, mode);
        return Robolectric.buildActivity(FrmSignup.class, intent).setup().get();
    }

    private static EditText text(FrmSignup frm, int id, String value) {
        EditText t = (EditText) frm.findViewById(id);
        t.setText(value);
        return t;
    }

    private static void fill(FrmSignup frm, String email, String pwd, String confirm) {
        text(frm, R.id.txtNome, "Ann");
        text(frm, R.id.txtCognome, "Smith");
        text(frm, R.id.txtEmail, email);
        text(frm, R.id.txtPassword, pwd);
        text(frm, R.id.txtConfirmPassword, confirm);
    }

    /** Runs the main looper until the condition holds (server round trips run on their threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 800 passes with 25 ms sleeps, about 20 seconds; each pass runs the callbacks
        // that server threads posted to the main looper.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static boolean toast(FrmSignup frm, int id) {
        // String.equals on a null latest toast gives false, so "no toast yet" just keeps waiting.
        return frm.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newUserSignsUpIsActivatedAndCanLogIn() throws Exception {
        final FrmSignup frm = open(FrmSignup.MODE_TYPE_INSERT);
        fill(frm, "ann@example.com", "secret1", "secret1");
        frm.findViewById(R.id.btnRegister).performClick();
        // The form finishes only after signup and activation both succeed.
        waitFor(frm::isFinishing);

        assertEquals("Ann", server.users.get("ann@example.com").name);
        // The stub keys activations as email and app joined by "|", and status 1 marks the entry
        // as activated.
        assertEquals(1, server.activation.activations.get("ann@example.com|openkomm").activationstatus);
        assertEquals(AppLogin.ActivationType.SIGNUP, AppLogin.getInstance().getActivationType());
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicBoolean ok = new AtomicBoolean();
        // asyncLogin returns true when the login starts; the latch and AtomicBoolean carry the
        // listener's result from its thread back to the test.
        assertTrue(AppSync.getInstance().asyncLogin(frm, new SyncProcessLoginListener() {
            public void onSyncProcessEndLogin(boolean isResultOK, SyncUser syncUser, LoginExtraData extra) {
                ok.set(isResultOK && syncUser.getUserName().equals("ann@example.com"));
                ended.countDown();
            }
            public void onSyncProcessStartSync() { }
            public void onSyncProcessShowMessage(String message) { }
        }));
        await(ended);
        assertTrue(ok.get());
    }

    @Test
    public void anEmailThatExistsIsRefused() throws Exception {
        final FrmSignup frm = open(FrmSignup.MODE_TYPE_INSERT);
        fill(frm, "demo@example.com", "secret1", "secret1");
        frm.findViewById(R.id.btnRegister).performClick();
        // An email the server already knows leads to the already-signed-up toast, and the form
        // stays open.
        waitFor(() -> toast(frm, R.string.msgSignupAlreadySignupError));

        assertFalse(frm.isFinishing());
        // The existing user's password stays "demo", so the refused signup overwrote nothing.
        assertEquals("demo", server.users.get("demo@example.com").password);
    }

    @Test
    public void badFieldsAreRefusedBeforeAnyRequest() {
        FrmSignup frm = open(FrmSignup.MODE_TYPE_INSERT);
        // Each of these three inputs must set an error on its own field before anything is sent: a
        // short password, an email without a domain suffix, and a confirmation that does not
        // match.
        fill(frm, "ann@example.com", "abc", "abc");
        frm.findViewById(R.id.btnRegister).performClick();
        assertNotNull(((EditText) frm.findViewById(R.id.txtPassword)).getError());

        fill(frm, "ann@example", "secret1", "secret1");
        frm.findViewById(R.id.btnRegister).performClick();
        assertNotNull(((EditText) frm.findViewById(R.id.txtEmail)).getError());

        fill(frm, "ann@example.com", "secret1", "secret2");
        frm.findViewById(R.id.btnRegister).performClick();
        assertNotNull(((EditText) frm.findViewById(R.id.txtConfirmPassword)).getError());

        // The looper is idled so any posted request would run before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The activations map keeps its single entry and no user appears, which shows no request
        // reached the servers.
        assertEquals(1, server.activation.activations.size());
        assertEquals(null, server.users.get("ann@example.com"));
    }

    @Test
    public void editModeStoresTheProfileOnTheServer() throws Exception {
        // Setting the logged-in user first lets edit mode fill the form; the email field is then
        // disabled.
        AppLogin.getInstance().setUserParamsExt("Demo", "User", "demo@example.com", "");
        final FrmSignup frm = open(FrmSignup.MODE_TYPE_EDIT);
        assertFalse(frm.findViewById(R.id.txtEmail).isEnabled());
        text(frm, R.id.txtNome, "Demetra");
        frm.findViewById(R.id.btnRegister).performClick();
        waitFor(frm::isFinishing);

        assertEquals("Demetra", server.users.get("demo@example.com").name);
        assertTrue(toast(frm, R.string.msgSignupUpdatedUserProfile));
    }

    /** Opens the activation dialog of the form, enters the code and waits for the answer. */
    private static MaterialDialog activate(final FrmSignup frm, String code, final int message) throws Exception {
        // The link opens a dialog with a custom view that holds the code field and the message
        // line.
        frm.findViewById(R.id.txtClickHereForActivationCode).performClick();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.txtActivationCode)).setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        final TextView msg = (TextView) dialog.getCustomView().findViewById(R.id.txtActivationMessage);
        // A message of 0 means success is expected, so the wait is for the dialog to close;
        // otherwise the wait is for that exact message text.
        waitFor(() -> message == 0 ? !dialog.isShowing() : frm.getString(message).equals(msg.getText().toString()));
        return dialog;
    }

    @Test
    public void aKnownCodeActivatesOnceAndAnUnknownOneIsRefused() throws Exception {
        // The user parameters are cleared so that only a successful activation can fill them.
        AppLogin.getInstance().setUserParams("", "", "", "");
        FrmSignup frm = open(FrmSignup.MODE_TYPE_INSERT);

        activate(frm, "NO-SUCH-CODE", R.string.msgActivationCodeNotFound);
        activate(frm, "DEMO-ACT-0001", 0);
        AppLogin.UserParams user = AppLogin.getInstance().getUserParams();
        assertEquals(AppLogin.ActivationType.CODE, AppLogin.getInstance().getActivationType());
        // A known code fills user, password, area and server URL, joined here by "|" to check them
        // in one assertion.
        assertEquals("demo@example.com|demo|demo|" + server.getSyncUrl(), user.getUser() + "|" + user.getPassword() + "|" + user.getArea() + "|" + user.getServerUrl());

        // Using the code again keeps the dialog open with the already-activated message.
        assertTrue(activate(frm, "DEMO-ACT-0001", R.string.msgActivationAlreadyActivated).isShowing());
        // The server refuses to set it activated again, unless it can be reactivated
        assertTrue(setActivated("DEMO-ACT-0001").contains("\"retCode\":1001"));
        // Allowing reactivation on the stub entry changes the server's answer to retCode 101.
        server.activation.activations.get("DEMO-ACT-0001").canreactivate = 1;
        assertTrue(setActivated("DEMO-ACT-0001").contains("\"retCode\":101"));
    }

    /** Sends the activation server the set-activated request (1001) of the code. */
    private String setActivated(String code) throws Exception {
        // setDoOutput makes the connection send a POST carrying the raw request body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/activation").openConnection();
        c.setDoOutput(true);
        // The body's code 1001 selects the set-activated request, and activationCode names the
        // code to act on.
        c.getOutputStream().write(("{\"code\":1001,\"activationCode\":\"" + code + "\",\"data\":\"\"}").getBytes());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void usageDataReachesTheActivationServer() throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicBoolean sent = new AtomicBoolean();
        // Only onEnd and onSendUsageDataDone matter here: onEnd releases the latch, and the other
        // records that sending succeeded.
        AppActivation.getInstance().sendUsageData("DEMO-ACT-0001", "dev-1", "Android", "15", "Pixel", "com.belsaro.mdc.android.gui.openkomm", "1.0", "[]", new ActivationProcessListener() {
            public void onStart() { }
            public void onEnd(boolean success) { ended.countDown(); }
            public void onCreateConnection() { }
            public void onCreateConnectionDone() { }
            public void onCreateConnectionError() { }
            public boolean onActivationUser(ActivationUserModel activationUserModel) { return true; }
            public void onActivationDone(String syncUrl, String syncUser, String syncPwd, String area) { }
            public void onActivationError() { }
            public void onActivationAlreadyActivatedError() { }
            public void onActivationAlreadySignupError() { }
            public void onActivationNotAllowedError() { }
            public void onSignupDone(String syncUrl, String syncUser, String syncPwd, String area) { }
            public void onSendUsageDataDone() { sent.set(true); }
        });
        await(ended);

        assertTrue(sent.get());
        // The stub logs usage as the code, a colon, then the JSON data, which starts with the OS,
        // its version and the device name.
        assertTrue(server.activation.usage.get(0).startsWith("DEMO-ACT-0001: {\"so\":\"Android\",\"soVersion\":\"15\",\"deviceName\":\"Pixel\""));
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedReachesTheNewForm() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<FrmSignup> controller = Robolectric.buildActivity(FrmSignup.class).setup();
        // The form itself is passed as the photo listener, so the result must find the form after
        // recreation.
        controller.get().takePhoto(controller.get());
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera app, writing a small JPEG to the tmp file that the output URI
        // names.
        try (OutputStream out = new FileOutputStream(new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "tmp/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Recreating the activity between capture and result is the case under test: the pending
        // photo must survive the new instance.
        FrmSignup recreated = controller.recreate().get();
        // The result is sent to the new instance with the original request code.
        shadowOf(recreated).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        // The photo reached the recreated form when its cropper layout becomes visible.
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.llCropper).getVisibility());
    }
}
