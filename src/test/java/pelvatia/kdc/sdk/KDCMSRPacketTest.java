/*
 * Robolectric tests of how KDCMSRPacket parses a scanner packet for a linear or a 2D device:
 * whether it is valid, and which barcode and symbology it gives. The packet helper builds the
 * bytes, with a one-byte count for linear devices and a two-byte count for 2D ones, and a check
 * byte that the tests can put off on purpose.
 */
package pelvatia.kdc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDCMSRPacketTest {

    private static final KDCDeviceInfo LINEAR = new KDCDeviceInfo(false);
    private static final KDCDeviceInfo MODEL_2D = new KDCDeviceInfo(true);

    /** STX, ETX, then n, count, symbology, data, t and the check byte (sum + checkDelta). */
    private static byte[] packet(boolean model2D, int symbology, String barcode, int checkDelta) {
        byte[] d = barcode.getBytes();
        // The count covers the data plus 5 bytes (7 for 2D); for example, 13 barcode bytes give 18
        // on a linear device.
        int count = d.length + (model2D ? 7 : 5);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(1); body.write(2); body.write(3);
        if (model2D) {
            // Only 2D packets carry the high byte of the count, written first;
            // ByteArrayOutputStream.write keeps only the low 8 bits of each value.
            body.write(count >> 8);
        }
        body.write(count);
        body.write(symbology);
        body.write(d, 0, d.length);
        body.write(0); body.write(0); body.write(0); body.write(200);
        int sum = 0;
        for (byte b : body.toByteArray()) {
            sum += b & 0xFF;
        }
        // The check byte is the low 8 bits of the sum of all bytes after the leading 2, 3, plus
        // checkDelta; a delta of 1 makes the checksum wrong.
        body.write(sum + checkDelta);
        byte[] p = body.toByteArray();
        byte[] raw = new byte[p.length + 2];
        raw[0] = 2;
        raw[1] = 3;
        System.arraycopy(p, 0, raw, 2, p.length);
        return raw;
    }

    @Test
    public void linearPacketGivesBarcodeAndSymbology() {
        KDCMSRPacket packet = new KDCMSRPacket(packet(false, 1, "4006381333931", 0), LINEAR);

        assertTrue(packet.IsValidPacket());
        assertEquals("4006381333931", packet.GetBarcode());
        assertEquals(KDCConstants.Symbology.CODE128, packet.GetBarcodeSymbology());
    }

    @Test
    public void model2DPacketGivesBarcodeAndSymbology() {
        // 29 prefix characters plus 300 digits give 329 bytes and a count of 336, above 255, so
        // the high count byte is 1 and the two-byte length is exercised.
        String url = "https://example.org/order?id=" + "9".repeat(300);
        KDCMSRPacket packet = new KDCMSRPacket(packet(true, 5, url, 0), MODEL_2D);

        assertTrue(packet.IsValidPacket());
        assertEquals(url, packet.GetBarcode());
        assertEquals(KDCConstants.Symbology.QRCODE, packet.GetBarcodeSymbology());
    }

    @Test
    public void badChecksumOrShortPacketIsInvalid() {
        // With a bad checksum, the packet is invalid but the barcode is still read.
        KDCMSRPacket bad = new KDCMSRPacket(packet(false, 1, "4006381333931", 1), LINEAR);
        assertFalse(bad.IsValidPacket());
        assertEquals("4006381333931", bad.GetBarcode());

        // The count byte claims 20 but the packet ends right after the symbology byte, so no
        // barcode is read and an empty string is returned.
        KDCMSRPacket cut = new KDCMSRPacket(new byte[] {2, 3, 1, 2, 3, 20, 1}, LINEAR);
        assertFalse(cut.IsValidPacket());
        assertEquals("", cut.GetBarcode());
    }
}
