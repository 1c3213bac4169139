package com.adjust.sdk;

/** Stand-in for the anti-bot build of the Adjust SDK (see README): where observations go. */
public interface OnObservationPackageListener {
    /** One context's observations, as UTF-8 JSON. */
    void onObservationPackage(byte[] observationPackage);

    /** The custom events reported since the last report, as UTF-8 JSON. */
    void onReports(byte[] reports);
}
