package com.elvetro.sdk;

import java.util.List;

/** Runs on the main thread after each tracking-info fetch: the session keeps the sites fetched; none left stops watching. */
class TrackingInfoRunnable implements Runnable {
    private final LocationWatcher watcher;
    private final List<TrackingLocation> trackingLocations;

    TrackingInfoRunnable(LocationWatcher watcher, List<TrackingLocation> trackingLocations) {
        this.watcher = watcher;
        this.trackingLocations = trackingLocations;
    }

    @Override
    public void run() {
        CSUserSession.getImpl().onTrackingLocations(trackingLocations);
        if (trackingLocations.isEmpty()) {
            watcher.stopWatching();
        }
    }
}
