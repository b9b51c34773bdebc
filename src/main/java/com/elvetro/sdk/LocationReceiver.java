package com.elvetro.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.elvetro.sdk.util.DebugLog;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;

/**
 * Receives what LocationWatcher asked for: the tracking-info fetch, fixes from Play services (fused location results,
 * geofence events), the beacon signal and the request for the latest report. Each new fix is kept in the history and
 * every one of them but the fetch posts the watcher's report. Activity results are only logged.
 */
public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationWatcher watcher = LocationWatcher.getInstance();
        if (intent.getBooleanExtra("com.elvetro.EXTRA_TRACKING_LOCS", false)) {
            CSUserSession.getImpl().fetchTrackingInfo();
            return;
        }
        if (intent.getBooleanExtra("com.elvetro.EXTRA_GEO_FENCE", false)) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event.hasError() || event.getTriggeringLocation() == null) {
                return;
            }
            watcher.addLocationToHistory(event.getTriggeringLocation());
            watcher.updateUserGeofence();
        } else if (LocationResult.hasResult(intent)) {
            for (Location location : LocationResult.extractResult(intent).getLocations()) {
                watcher.addLocationToHistory(location);
            }
            watcher.updateUserGeofence();
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            DebugLog.log("LocationReceiver: activity " + ActivityRecognitionResult.extractResult(intent).getMostProbableActivity());
            return;
        } else if (!intent.getBooleanExtra("com.elvetro.EXTRA_BLE", false)
                && !intent.getBooleanExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT", false)) {
            return;
        }
        CSUserSession.getImpl().postReport(watcher.buildReport());
    }
}
