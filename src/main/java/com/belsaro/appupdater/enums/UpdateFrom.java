/*
 * Names five possible sources that update information can come from.
 */
package com.belsaro.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY,
    GITHUB,
    AMAZON,
    FDROID,
    XML
}
