/*
 * Stand-in for the KDC scanner vendor's SDK (pelvatia.kdc.sdk), which is not served: the
 * constants that KDCMSRPacket and KDCMSRTrackData use.
 */
package pelvatia.kdc.sdk;

public final class KDCConstants {

    private KDCConstants() {
    }

    /**
     * Barcode types. A packet's symbology byte is the type's number on the model's list: linear
     * models number 1D types only (-1: not on the list), 2D models number all of them.
     */
    public enum Symbology {
        CODE39(0, 0), CODE128(1, 1), EAN13(2, 2), UPCA(3, 3), PDF417(-1, 4), QRCODE(-1, 5), DATAMATRIX(-1, 6);

        private final int bitL;
        private final int bitC;

        Symbology(int bitL, int bitC) {
            this.bitL = bitL;
            this.bitC = bitC;
        }

        /** The type with this number on a 2D model's list; null when none. */
        public static Symbology GetSymbologyBitC(byte b) {
            for (Symbology s : values()) {
                if (s.bitC == b) {
                    return s;
                }
            }
            return null;
        }

        /** The type with this number on a linear model's list; null when none. */
        public static Symbology GetSymbologyBitL(byte b) {
            for (Symbology s : values()) {
                if (s.bitL >= 0 && s.bitL == b) {
                    return s;
                }
            }
            return null;
        }
    }

    /** Magnetic stripe tracks; the ordinal is the track's bit. */
    public enum MSRTrack {
        TRACK1, TRACK2, TRACK3
    }

    /** What the KDC puts between tracks in MagStripeData. */
    public enum MSRTrackSeparator {
        NONE
    }
}
