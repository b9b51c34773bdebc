package com.elvetro.sdk;

/** The parts of a location report (ADData): the user's fixes and the beacons ranged. */
class LocationReport {
    /** One fix of the device. */
    static class Location {
        final double latitude;
        final double longitude;
        final float accuracy;
        final long time;

        Location(android.location.Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
            time = location.getTime();
        }
    }

    /** One ranged beacon: id holds its UUID, major and minor. */
    static class BeaconIds {
        final String event;
        final Object[] id = new Object[3];

        BeaconIds(String event) {
            this.event = event;
        }
    }
}
