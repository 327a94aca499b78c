/*
 * Robolectric tests of KDCMSRTrackData's track flags: with null input, all tracks start off, and
 * Enable and Disable set or clear track bits in the last byte of the array only.
 */
package pelvatia.kdc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDCMSRTrackDataTest {

    @Test
    public void tracksAreEnabledAndDisabled() {
        KDCMSRTrackData data = new KDCMSRTrackData(null);
        assertFalse(data.IsTrack1() || data.IsTrack2() || data.IsTrack3());

        data.Enable(KDCConstants.MSRTrack.TRACK1);
        data.Enable(KDCConstants.MSRTrack.TRACK3);
        // Track 1 and track 3 together give 5 in the single byte.
        assertEquals(5, data.GetTracks()[0]);
        data.Disable(KDCConstants.MSRTrack.TRACK1);
        assertFalse(data.IsTrack1());
        assertFalse(data.IsTrack2());
        assertTrue(data.IsTrack3());
    }

    @Test
    public void onlyTheLastByteHoldsTheTracks() {
        // Only the last byte, 2, is read, so only track 2 is on; enabling track 1 turns it into 3
        // and leaves the first byte at 7.
        KDCMSRTrackData data = new KDCMSRTrackData(new byte[] {7, 2});

        assertFalse(data.IsTrack1());
        assertTrue(data.IsTrack2());
        data.Enable(KDCConstants.MSRTrack.TRACK1, true);
        assertEquals(7, data.GetTracks()[0]);
        assertEquals(3, data.GetTracks()[1]);
    }
}
