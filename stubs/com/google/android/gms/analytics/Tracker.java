/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): one property's tracking id.
 */
package com.google.android.gms.analytics;

public class Tracker {
    public final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // The flag is only stored here. The library adds the advertising id to the hits it sends.
        advertisingIdCollection = enabled;
    }
}
