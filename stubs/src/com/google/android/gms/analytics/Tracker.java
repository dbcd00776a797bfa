// Stand-in for Google Analytics' Tracker: keeps its tracking id and settings; sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    final String mTrackingId;
    boolean mExceptionReporting, mAdvertisingIdCollection, mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Only stores the flag, unlike the library, which installs an exception reporter.
     */
    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }
}
