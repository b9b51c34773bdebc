/*
 * Carries one location report as final fields set once by the constructor;
 * CSUserSessionImpl.postReport hands it to TrackingApi.post, which turns it into the JSON body
 * with Gson, so each field name becomes a JSON key.
 */
package com.elvetro.sdk;

import java.util.List;

/** The body of a location report, as LocationWatcher.buildReport() fills it (unknown values null, left out of the JSON). */
class ADData {
    final String appPackageName;
    final String trackingIdentifier;
    final Object deviceModel;
    /**
     * The session's usage token, the same value TrackingApi sends in the X-Usage-Token header.
     */
    final String subscription;
    final List<Destination> destinations;
    final Object osVersion;
    final Object sdkVersion;
    final Object batteryLevel;
    final Object speed;
    final Object activity;
    /**
     * Each entry copies latitude, longitude, accuracy and time from one Android fix.
     */
    final List<LocationReport.Location> locations;
    final Object geofenceEvent;
    /**
     * Each entry holds an event name and a three-slot id for UUID, major and minor.
     */
    final List<LocationReport.BeaconIds> beacons;
    final Object wifi;

    ADData(String appPackageName, String trackingIdentifier, Object deviceModel, String subscription,
           List<Destination> destinations, Object osVersion, Object sdkVersion, Object batteryLevel, Object speed,
           Object activity, List<LocationReport.Location> locations, Object geofenceEvent,
           List<LocationReport.BeaconIds> beacons, Object wifi) {
        this.appPackageName = appPackageName;
        this.trackingIdentifier = trackingIdentifier;
        this.deviceModel = deviceModel;
        this.subscription = subscription;
        this.destinations = destinations;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.batteryLevel = batteryLevel;
        this.speed = speed;
        this.activity = activity;
        this.locations = locations;
        this.geofenceEvent = geofenceEvent;
        this.beacons = beacons;
        this.wifi = wifi;
    }
}
