package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSync;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.eventbus.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AppSyncTest extends StubServerTestBase {

    private CountDownLatch ended;

    @Subscribe
    public void onSyncEvent(SyncEvent event) {
        if (event.getEventCode() == 2) ended.countDown();
    }

    /** Runs a data sync and waits for its end (SyncEvent 2 comes last). */
    private boolean sync(FrmMdcApp frm) throws Exception {
        ended = new CountDownLatch(1);
        final AtomicBoolean ok = new AtomicBoolean();
        EventBus.getDefault().register(this);
        assertTrue(AppSync.getInstance().asyncSyncData(frm, new SyncProcessSyncDataListener() {
            public void onSyncProcessEndSyncData(boolean isResultOK, boolean p, boolean a, int g, int r, boolean q) {
                ok.set(isResultOK);
            }
            public void onSyncProcessStartSync() { }
            public void onSyncProcessShowMessage(String message) { }
        }));
        await(ended);
        EventBus.getDefault().unregister(this);
        return ok.get();
    }

    @Test
    public void dataSyncUploadsAnswersAndLoadsTheServerTables() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        SQLiteDatabase db = AppDb.getInstance().getSqliteDb();
        db.execSQL("INSERT INTO answersgroups (idq, idgr, dttime) VALUES (1, 7, '2026-12-01 10:00:00')");
        db.execSQL("INSERT INTO answers (idq, idgr, idd, val, dttime) VALUES (1, 7, 1, 'ACME\nltd', '2026-12-01 10:00:00')");

        assertTrue(sync(frm));

        String upload = server.uploads.get("demo@example.com").get(0);
        assertTrue(upload.contains("T=answers\n"));
        assertTrue(upload.contains("V=1|?|7|?|1|?|ACME\\nltd|?|"));
        assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecordCount());
        assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount());
        assertEquals(2, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire(true).size());
        assertEquals(900, AppParams.getInstance().getIntValue("syncinterval"));
        assertFalse(AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(AppSyncLog.PARAM_CATEGORY).isEmpty());
        File lib = new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME + "/appsdata/global.html");
        assertTrue(lib.exists());
        assertTrue(new File(lib.getPath() + ".ts").exists());
        assertFalse(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(1).getFormattedLastSyncTime().isEmpty());
    }

    @Test
    public void syncAgainstAServerThatIsDownFailsAndALaterSyncRuns() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();
        server.stop();

        assertFalse(sync(frm));
        assertFalse(AppParams.getInstance().getBooleanValue("lastsyncdone"));

        startServer();
        AppParams.getInstance().setValue("serverurl", server.getSyncUrl());
        assertTrue(sync(frm));
        assertTrue(AppParams.getInstance().getBooleanValue("lastsyncdone"));
    }


    @Test
    public void remoteLogLinesReachTheServer() throws Exception {
        Log.setRemoteLogEnabled(true);
        Log.println("remote line");
        Log.setRemoteLogEnabled(false);

        Log.flushRemote();

        for (int i = 0; i < 100 && server.remoteLog.isEmpty(); i++) Thread.sleep(50);
        assertTrue(server.remoteLog.get(0).contains("remote line"));
    }
}
