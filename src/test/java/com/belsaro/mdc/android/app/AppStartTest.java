/*
 * Smoke test of a first launch. Building the main form through its lifecycle creates the database
 * file, stores default settings and sets the toolbar title. The test also checks that the manifest
 * declares the web-view activity and the vibrate permission.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belsaro.mdc.android.gui.FrmWebView;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appAndLauncherOpenWithDatabaseAndDefaults() throws Exception {
        FrmMdcApp frm = Robolectric.buildActivity(FrmMdcApp.class).setup().get();

        assertTrue(App.getInstance().getDatabasePath(AppDb.DB_NAME).exists());
        // The default is read raw from the config table, so it is compared as a string.
        assertEquals("60000", AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord("serverconnectiontimeoutms").getValue());
        assertEquals(3, AppParams.getInstance().getIntValue("logintype"));
        assertEquals("OpenKomm", frm.getToolbar().getTitle().toString());
        assertNotNull(frm.getPackageManager().resolveActivity(new Intent(frm, FrmWebView.class), 0));
        // Without the GET_PERMISSIONS flag, Android leaves requestedPermissions unset.
        String[] permissions = frm.getPackageManager().getPackageInfo(frm.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.VIBRATE));
    }
}
