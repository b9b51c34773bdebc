package com.elvetro.sdk;

import java.util.List;

/** The server's tracking info for the tracking id: one location per active trip's site. */
class TrackingInfo {
    List<TrackingLocation> trackingLocs;
    List<TrackingLocation> flexibleDestinations;
}
