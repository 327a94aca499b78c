/*
 * Stand-in for the KDC scanner vendor's SDK (pelvatia.kdc.sdk), which is not served: the byte
 * conversions that KDCMSRPacket and KDCMSRTrackData call.
 */
package pelvatia.kdc.sdk;

public final class KDCConverter {

    private KDCConverter() {
    }

    /** The bytes as an unsigned number, most significant first. */
    public static int ToInt(byte[] b) {
        int v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    /** A byte with only bit n set. */
    public static byte MakeByteFromBitNumber(int n) {
        return (byte) (1 << n);
    }
}
