/*
 * Stand-in for the KDC scanner vendor's SDK (pelvatia.kdc.sdk), which is not served: the packet
 * check that KDCMSRPacket calls.
 */
package pelvatia.kdc.sdk;

public final class KDCUtils {

    private KDCUtils() {
    }

    /** True when the check byte k is the sum of all bytes of the other parts, modulo 256. */
    public static boolean mod256(byte[] n, byte[] c, byte[] y, byte[] d, byte[] t, byte[] k) {
        int sum = 0;
        for (byte[] part : new byte[][] {n, c, y, d, t}) {
            for (byte x : part) {
                sum += x & 0xFF;
            }
        }
        return (sum & 0xFF) == (k[0] & 0xFF);
    }
}
