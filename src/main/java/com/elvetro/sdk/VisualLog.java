package com.elvetro.sdk;

import android.location.Location;

import java.util.Locale;

/** A debug entry for drawing on a map: a circle of radius metres around location, as JSON. */
class VisualLog {
    static String build(Location location, String type, float radius, String csin) {
        return String.format(Locale.US, "{\"type\":\"%s\",\"csin\":\"%s\",\"lat\":%f,\"lng\":%f,\"radius\":%.1f}",
                type, csin, location.getLatitude(), location.getLongitude(), radius);
    }
}
