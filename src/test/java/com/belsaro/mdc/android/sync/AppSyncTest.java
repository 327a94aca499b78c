/*
 * Robolectric tests of AppSync's data sync against MdcStubServer: answers are uploaded and removed
 * locally, and the server's tables, settings and files are loaded. Other tests cover a failed sync
 * followed by a good one, a failure reported from the menu with its progress overlay, a full sync
 * that drops records missing on the server, the questionnaire list counter, and remote log
 * delivery. The sync helper registers the test on the default EventBus, starts asyncSyncData with
 * a listener that keeps the result flag, and blocks on a latch that onSyncEvent releases when
 * event code 2 arrives. So each call returns only after the sync has ended, with the listener's
 * verdict.
 */
package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.App;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialogActivity;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import mdcstub.MdcStubServer;

@RunWith(RobolectricTestRunner.class)
public class AppSyncTest extends StubServerTestBase {

    /**
     * A new latch is made for each sync call, so an end event from an earlier sync cannot release
     * a later wait.
     */
    private CountDownLatch ended;

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        // Events with any other code are ignored; only code 2 releases the latch.
        if (event.getEventCode() == 2) ended.countDown();
    }

    /** Runs a data sync and waits for its end (SyncEvent 2 comes last). */
    private boolean sync(FrmMdcApp frm) throws Exception {
        // The latch is set and the test registered before the sync starts, so an end event sent
        // right away still finds a latch to count down.
        ended = new CountDownLatch(1);
        final AtomicBoolean ok = new AtomicBoolean();
        EventBus.getDefault().register(this);
        // asyncSyncData must return true, meaning the sync was accepted; the listener keeps only
        // isResultOK and ignores the other values.
        assertTrue(AppSync.getInstance().asyncSyncData(frm, new SyncProcessSyncDataListener() {
            public void onSyncProcessEndSyncData(boolean isResultOK, boolean p, boolean a, int g, int r, boolean q) {
                ok.set(isResultOK);
            }
            public void onSyncProcessStartSync() { }
            public void onSyncProcessShowMessage(String message) { }
        }));
        // Fails with "timed out" if no end event arrives within 20 s.
        await(ended);
        EventBus.getDefault().unregister(this);
        return ok.get();
    }

    @Test
    public void dataSyncUploadsAnswersAndLoadsTheServerTables() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        SQLiteDatabase db = AppDb.getInstance().getSqliteDb();
        // The answer value holds a real newline, to check how the upload encodes it.
        db.execSQL("INSERT INTO answersgroups (idq, idgr, dttime) VALUES (1, 7, '2026-12-01 10:00:00')");
        db.execSQL("INSERT INTO answers (idq, idgr, idd, val, dttime) VALUES (1, 7, 1, 'ACME\nltd', '2026-12-01 10:00:00')");

        assertTrue(sync(frm));

        String upload = server.uploads.get("demo@example.com").get(0);
        assertTrue(upload.contains("T=answers\n"));
        // Fields are joined by "|?|" in column order idq, idgr, idd, val, so the row (1, 7, 1,
        // "ACME" newline "ltd") appears as 1|?|7|?|1|?|ACME\nltd|?|, with the newline written as
        // backslash and n.
        assertTrue(upload.contains("V=1|?|7|?|1|?|ACME\\nltd|?|"));
        // After a good upload, both the answers and the answer groups tables are empty.
        assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecordCount());
        assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount());
        // The seed data gives two enabled questionnaires and a sync interval of 900, and the sync
        // writes log entries under AppSyncLog's parameter category.
        assertEquals(2, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire(true).size());
        assertEquals(900, AppParams.getInstance().getIntValue("syncinterval"));
        assertFalse(AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(AppSyncLog.PARAM_CATEGORY).isEmpty());
        // A library file is downloaded into the private download folder, together with a companion
        // file named with ".ts" appended.
        File lib = new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME + "/appsdata/global.html");
        assertTrue(lib.exists());
        assertTrue(new File(lib.getPath() + ".ts").exists());
        assertFalse(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(1).getFormattedLastSyncTime().isEmpty());
    }

    @Test
    public void syncAgainstAServerThatIsDownFailsAndALaterSyncRuns() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        // With the server stopped, the sync must report failure and leave lastsyncdone false.
        server.stop();

        assertFalse(sync(frm));
        assertFalse(AppParams.getInstance().getBooleanValue("lastsyncdone"));

        // startServer starts a new server on a new free port and resets the server settings; the
        // field now holds this server, so the @After method stops it.
        startServer();
        AppParams.getInstance().setValue("serverurl", server.getSyncUrl());
        assertTrue(sync(frm));
        assertTrue(AppParams.getInstance().getBooleanValue("lastsyncdone"));
    }

    @Test
    public void aFailedSyncFromTheMenuIsShownAndItsOverlayClosesAlsoWhenOpenedAfterTheEnd() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        // The socket is bound on loopback but never accepted or answered, so the request waits
        // until the 1000 ms read timeout and the sync fails; try-with-resources closes it
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:" + silent.getLocalPort() + "/mdcsync");
            AppParams.getInstance().setValue("serverreadtimeoutms", 1000);
            // startSync starts the progress overlay through an intent; building it from that same
            // intent gives the overlay the sync is running, which must not finish while the sync
            // is still going.
            frm.startSync();
            Intent overlay = shadowOf(frm).getNextStartedActivity();
            ProgressDialogActivity during = Robolectric.buildActivity(ProgressDialogActivity.class, overlay).setup().get();
            assertFalse(during.isFinishing());

            // Waits up to 20 s for the overlay to finish itself, then idles the main looper so the
            // posted result dialog is shown; its text is passed as the assertion message.
            for (int i = 0; i < 400 && !during.isFinishing(); i++) Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String shown = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
            assertTrue(shown, shown.startsWith(frm.getString(R.string.msgSyncEndNoOk)));
            // A second overlay opened from the same intent after the sync has ended must finish at
            // once instead of staying open.
            assertTrue(Robolectric.buildActivity(ProgressDialogActivity.class, overlay).setup().get().isFinishing());
        }
    }

    @Test
    public void aFullSyncEmptiesTheTablesItGetsAndTheListShowsTheRecordCounter() throws Exception {
        // The seed folder is copied into the app's files folder so this test can edit tables.txt
        // without changing the shared seed; Files.walk lists each folder before its contents, so
        // folders are created before the files copied into them.
        File seed = new File(App.getInstance().getFilesDir(), "seed");
        Path from = new File("stubs/mdcstub/seed").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, seed.toPath().resolve(from.relativize(f).toString()));
        }
        // The server is restarted on the copy, and the field is replaced so that @After stops this
        // server.
        server.stop();
        server = MdcStubServer.start(0, seed);
        AppParams.getInstance().setValue("serverurl", server.getSyncUrl());
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        assertTrue(sync(frm));

        Path tables = new File(seed, "tables.txt").toPath();
        // Removing questionnaire 2's row from tables.txt and syncing again leaves one enabled
        // questionnaire, so a full sync empties each table it receives before loading it, while
        // the sync interval and server URL stay unchanged.
        Files.write(tables, new String(Files.readAllBytes(tables)).replace("V=2|?|Store check|?|en|?|1\n", "").getBytes());
        assertTrue(sync(frm));
        assertEquals(1, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire(true).size());
        assertEquals(900, AppParams.getInstance().getIntValue("syncinterval"));
        assertEquals(server.getSyncUrl(), AppParams.getInstance().getStringValue("serverurl"));

        SQLiteDatabase db = AppDb.getInstance().getSqliteDb();
        // Question 9 of questionnaire 1 points at table shops, which is marked as a counter and
        // holds two elements, so the list title gets the count appended: "Customer visit (2)".
        db.execSQL("INSERT INTO questions (idq, idd, quest, tipo, qorder, condizionep1) VALUES (1, 9, 'Shop', 10006, 9, 'shops')");
        db.execSQL("INSERT INTO tabgendef (tabname, usedascounter) VALUES ('shops', 1)");
        db.execSQL("INSERT INTO tabgen (tabname, elementid) VALUES ('shops', 'a'), ('shops', 'b')");
        frm.showQuestionnaires();
        ListView list = frm.findViewById(R.id.lstQuestionnaires);
        assertEquals("Customer visit (2)", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void remoteLogLinesReachTheServer() throws Exception {
        // Remote logging is on only while the line is written; flushRemote then sends the queued
        // line, and the test waits up to 100 × 50 ms = 5 s for the server to record it.
        Log.setRemoteLogEnabled(true);
        Log.println("remote line");
        Log.setRemoteLogEnabled(false);

        Log.flushRemote();

        for (int i = 0; i < 100 && server.remoteLog.isEmpty(); i++) Thread.sleep(50);
        assertTrue(server.remoteLog.get(0).contains("remote line"));
    }
}
