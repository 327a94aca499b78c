package com.belsaro.appupdater.enums;

/**
 * Failure reasons the updater reports when it cannot determine or fetch an update.
 */
public enum AppUpdaterError {
    UPDATE_VARIES_BY_DEVICE,   // Versione varia a seconda del device, impossibile leggere la porzione dell'xml che fa riferimento al device
    GITHUB_USER_REPO_INVALID,  // User e Repo per github nulli o mancanti
    NETWORK_NOT_AVAILABLE,     // Non c'è la rete
    XML_URL_MALFORMED          // URL XML del versions.xml malformato
}
