package com.elvetro.sdk;

import android.location.Location;

import java.util.List;

/** A site to watch: its csin (site identifier), place, inner (arrival) radius in metres and iBeacon identifiers. */
class TrackingLocation {
    String csin;
    double latitude;
    double longitude;
    double innerRadius;
    List<String> beaconIds;

    Location getLocation() {
        Location location = new Location("elvetro");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
