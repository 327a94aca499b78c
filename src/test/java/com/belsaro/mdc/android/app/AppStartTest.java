package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appAndLauncherOpenWithDatabaseAndDefaults() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();

        assertTrue(App.getInstance().getDatabasePath(AppDb.DB_NAME).exists());
        assertEquals("60000", AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord("serverconnectiontimeoutms").getValue());
        assertEquals(3, AppParams.getInstance().getIntValue("logintype"));
        assertEquals("OpenKomm", frm.getToolbar().getTitle().toString());
    }
}
