/*
 * Forwards the byte arrays delivered by the SDK's two callbacks to UnbotifyManager's static
 * sendPackage and sendReports, one call per callback, passing each array along without reading it.
 */
package com.sellerex.titan;

import com.adjust.sdk.OnObservationPackageListener;

/** Hands the anti-bot SDK's observation packages and reports to the engine. */
public class ObservationPackageListener implements OnObservationPackageListener {
    public final UnbotifyManager manager;

    public ObservationPackageListener(UnbotifyManager manager) {
        this.manager = manager;
    }

    @Override
    public void onObservationPackage(byte[] observationPackage) {
        UnbotifyManager.sendPackage(observationPackage);
    }

    @Override
    public void onReports(byte[] reports) {
        UnbotifyManager.sendReports(reports);
    }
}
