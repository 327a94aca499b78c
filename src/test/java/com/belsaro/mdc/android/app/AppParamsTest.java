/*
 * Checks the settings cache: typed reads and writes, defaults for absent or unparsable values,
 * encryption of the server password in the config table, defaults filled only where blank, and
 * reload rereading the database. Every test shares the one AppParams instance. Writes go through
 * it to the config table, while a write made straight to the table is seen only after reload.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppParamsTest {

    private final AppParams params = AppParams.getInstance();

    @Test
    public void typedValuesAreReadBack() {
        params.setValue("syncinterval", 120);
        params.setValue("lastsyncdatedone", 1234567890123L);
        params.setValue("guiminincheslandsummary", 6.5);
        params.setValue("enablebeacons", true);
        params.setValue("locmode", "fine");

        assertEquals(120, params.getIntValue("syncinterval"));
        assertEquals(1234567890123L, params.getLongValue("lastsyncdatedone"));
        assertEquals(6.5, params.getDoubleValue("guiminincheslandsummary"), 0);
        assertTrue(params.getBooleanValue("enablebeacons"));
        assertEquals("fine", params.getStringValue("locmode"));
        // An int 0 stored in a boolean setting reads back as false.
        params.setValue("enablebeacons", 0);
        assertFalse(params.getBooleanValue("enablebeacons"));
        // locmode holds "fine", which is not an int, so the given default 7 comes back. loctype
        // has no value in this test, so "none" is returned.
        assertEquals(7, params.getIntValue("locmode", 7));
        assertEquals("none", params.getStringValue("loctype", "none"));
    }

    @Test
    public void serverPasswordIsStoredEncrypted() throws Exception {
        params.setValue("serverpwd", "s3cret");

        // Reads the raw row through the DAO, bypassing AppParams, to see what is actually stored.
        String stored = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord("serverpwd").getValue();
        assertNotEquals("s3cret", stored);
        assertFalse(stored.isEmpty());
        assertEquals("s3cret", params.getStringValue("serverpwd"));
        // After reload the value comes from the stored encrypted row and still decrypts to the
        // plain text.
        params.reload();
        assertEquals("s3cret", params.getStringValue("serverpwd"));
    }

    @Test
    public void defaultsFillOnlyBlankSettings() {
        params.setValue("synctype", 2);
        // synctype keeps the 2 written first, while blank settings such as remotelogin and the
        // label text get their defaults.
        params.setDefaultValuesIfAreBlanck();

        assertEquals(2, params.getIntValue("synctype"));
        assertEquals(1, params.getIntValue("remotelogin"));
        assertEquals("Data sent", params.getStringValue("guicustomsyncreportlbldatasent"));
    }

    @Test
    public void reloadReadsWhatTheDatabaseHolds() throws Exception {
        // Written straight through the DAO, so the cached value stays 0 until reload.
        AppDb.getInstance().getDAOFactory().getDAOConfig().updateRecord(new Config("syncinterval", "900"), false);
        assertEquals(0, params.getIntValue("syncinterval"));

        params.reload();

        assertEquals(900, params.getIntValue("syncinterval"));
    }
}
