/*
 * Stand-in for the KDC scanner vendor's SDK (pelvatia.kdc.sdk), which is not served: the device
 * information, with only the model kind that KDCMSRPacket asks for.
 */
package pelvatia.kdc.sdk;

public class KDCDeviceInfo {

    private final boolean model2D;

    public KDCDeviceInfo(boolean model2D) {
        this.model2D = model2D;
    }

    /** True for a 2D (imager) model, false for a linear one. */
    public boolean IsModel2D() {
        return model2D;
    }
}
