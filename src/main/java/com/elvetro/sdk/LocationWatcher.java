/*
 * Keeps one process-wide watcher that connects to Google Play location services. Once tracking
 * locations arrive, it requests fused location and activity updates, registers geofences around
 * each tracking location plus an exit fence around the user, and monitors beacon regions.
 * Location, geofence, activity and beacon results reach LocationReceiver as broadcasts through the
 * PendingIntents and bleIntent built in the constructor. onTrackingInfoFetched drives the
 * lifecycle: a non-empty list leads to connectLocationServices, whose onConnected callback sets
 * connected and runs the update methods, while an empty list tears everything down. The connected
 * flag gates every update method, and RegionNotifier and BeaconRangeHandler fill detectedBeacons
 * as regions are entered and ranged.
 */
package com.elvetro.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.elvetro.sdk.util.DebugLog;
import com.elvetro.sdk.util.LocationSettings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Registers itself as both the connection callback and the failure listener of the GoogleApiClient
 * it builds, so connection changes arrive in onConnected, onConnectionFailed and
 * onConnectionSuspended.
 */
class LocationWatcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    static final String TAG = "LocationWatcher";

    /**
     * 1000 * 60 * 10 = 600000 ms, so by default a regular location update comes every 10 minutes
     * until setLocationRequestParams changes it.
     */
    private static final long INTERVAL = 1000 * 60 * 10;
    /**
     * 1000 * 5 = 5000 ms, the default fastest rate at which location updates are accepted.
     */
    private static final long FASTEST_INTERVAL = 1000 * 5;

    /**
     * Each geofenced location gets one fence per entry, which makes five concentric circles from
     * 200 m to 3200 m, each twice the last. The index into this array becomes the ":i" suffix of
     * the fence's request id.
     */
    public static final float[] GEOFENCE_RADII = new float[]{200.0f, 400.0f, 800.0f, 1600.0f, 3200.0f};
    /**
     * updateGeofences reads this array at the same index as GEOFENCE_RADII, so both must keep the
     * same length. Each value serves as both the loitering delay and the notification
     * responsiveness.
     */
    public static final int[] GEOFENCE_DELAYS_MS = new int[]{2000, 2000, 2000, 2000, 2000};
    /**
     * Every updateBeacons call monitors these as console regions that match on the first
     * identifier only, whatever the tracking info holds.
     */
    public static final String[] CONSOLE_BEACON_UUIDS = new String[]{
            "CAC1B6D1-1C34-4C93-BD2D-60F977648E0A",
            "B921D9C5-1768-4124-9541-D116081198F2",
            "552EE7B1-537D-4BF4-9AF5-1D59D1B75E29",
            "ADB309EE-9139-46E2-BA8F-79B7F464D0D9"
    };

    // should look like LocationRequest.PRIORITY_XXX
    private int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * The request parameters are kept while disconnected, so updateLocationRequest can apply them
     * once onConnected runs.
     */
    private long interval = INTERVAL;
    private long fastestInterval = FASTEST_INTERVAL;
    /**
     * Radius of the user's exit geofence; it stays 200 m until setGeofenceRadius changes it.
     */
    private float geofenceRadius = 200.0f;

    /**
     * Built once in connectLocationServices and kept after a disconnect, so later connects reuse
     * the same client.
     */
    private GoogleApiClient apiClient;

    /**
     * Created lazily by getInstance; the only constructor is private.
     */
    private static LocationWatcher instance;

    private final PendingIntent locationPendingIntent;
    private final PendingIntent geofencePendingIntent;
    private final PendingIntent activityPendingIntent;
    /**
     * This is a plain Intent, not a PendingIntent: BroadcastRunnable sends it to LocationReceiver
     * directly after a beacon region is entered.
     */
    final Intent bleIntent;

    /**
     * Set only in onConnected, and cleared on disconnect, failure or suspension; the update
     * methods check it before they touch apiClient.
     */
    private boolean connected;
    /**
     * Holds the latest non-null info from onTrackingInfoFetched until stopWatching clears it.
     * Geofences, beacon regions and report destinations are built from it.
     */
    private TrackingInfo trackingInfo;

    int requestCount = 0;

    /**
     * Field initializers run during construction and call getSharedPreferences on this context, so
     * CSUserSessionImpl must already hold a context when getInstance is first called.
     */
    Context context = CSUserSessionImpl.getContext();

    private final SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    private List<Location> pendingLocations = new ArrayList<>();
    /**
     * Holds at most one entry; addLocationToHistory drops the older one.
     */
    private List<LocationReport.Location> locationHistory = new LinkedList<>();

    /**
     * Keys are the beacon regions currently entered: RegionNotifier puts them on entry and removes
     * them on exit. Values are the beacons BeaconRangeHandler has ranged in each region, so an
     * entered region with nothing ranged yet maps to an empty set.
     */
    Map<Region, Set<Beacon>> detectedBeacons = new HashMap<>();
    /**
     * The monitoring session from the latest updateBeacons call; it is disabled before each
     * replacement and on stop.
     */
    private RegionBootstrap regionBootstrap;

    public static LocationWatcher getInstance()
    {
        // The unsynchronized test skips locking once the instance exists. The second test inside
        // the lock stops two racing first callers from each building an instance.
        if(instance == null)
        {
            synchronized(LocationWatcher.class)
            {
                if(instance == null)
                {
                    instance = new LocationWatcher();
                }
            }
        }
        return instance;
    }

    private LocationWatcher()
    {
        // All four intents target LocationReceiver. The location and activity intents are
        // otherwise identical, so the distinct request codes 111, 113 and 115 are what keep the
        // three PendingIntents from matching each other.
        Intent locationIntent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        locationPendingIntent = PendingIntent.getBroadcast(
                CSUserSessionImpl.getContext(),
                111,
                locationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent geofenceIntent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        // Only geofence broadcasts carry this extra; the location and activity intents do not.
        geofenceIntent.putExtra("com.elvetro.EXTRA_GEO_FENCE", true);
        geofencePendingIntent = PendingIntent.getBroadcast(
                CSUserSessionImpl.getContext(),
                113,
                geofenceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent activityIntent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        activityPendingIntent = PendingIntent.getBroadcast(
                CSUserSessionImpl.getContext(),
                115,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        bleIntent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        bleIntent.putExtra("com.elvetro.EXTRA_BLE", true);

        // updateBeacons checks the same API level, so on older devices no parser is registered and
        // no beacons are monitored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Adds a layout with three identifiers: a 16-byte first one, which getBeaconIds reads
            // as a UUID string, and two 2-byte ones read as ints.
            BeaconManager.getInstanceForApplication(CSUserSessionImpl.getContext())
                    .getBeaconParsers()
                    .add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        }
    }

    /**
     * Removes geofences, location and activity updates and beacon monitoring, then disconnects the
     * client. It does nothing unless the client exists and connected is true, and it keeps
     * apiClient for reuse.
     */
    private void disconnectLocationServices()
    {
        DebugLog.log(String.format("%s: Disconnect Location Services", TAG));
        if(apiClient != null && connected)
        {
            LocationServices.GeofencingApi.removeGeofences(apiClient, geofencePendingIntent);
            DebugLog.log(String.format("%s: Geofences removed", TAG));

            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationPendingIntent);
            DebugLog.log(String.format("%s: Location updates removed", TAG));
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, activityPendingIntent);
            DebugLog.log(String.format("%s: Activity updates removed", TAG));

            if(regionBootstrap != null)
            {
                regionBootstrap.disable();
                DebugLog.log(String.format("%s: BleRegionBootstrap disabled", TAG));
            }
            // Cleared before the disconnect, so update methods called afterwards return early
            // instead of using the disconnected client.
            connected = false;

            apiClient.disconnect();
            DebugLog.log(String.format("%s: ApiClient Disconnected", TAG));
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; every other status returns false.
     */
    private boolean checkPlayServices()
    {
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(CSUserSessionImpl.getContext()) ==
                ConnectionResult.SUCCESS)
        {
            DebugLog.log(String.format("%s: Services Connected", TAG));
            return true;
        }
        else
        {
            DebugLog.log(String.format("%s: Services not Connected", TAG));
            return false;
        }
    }

    /**
     * Never returns null. With no tracking info the list is empty; otherwise it holds one
     * Destination per tracking location, in list order.
     */
    private List<Destination> getDestinations()
    {
        List<Destination> destinations = new ArrayList<>();

        if(trackingInfo == null)
        {
            DebugLog.log(String.format("%s: mTrackingInfo is null", TAG));
        }
        else
        {
            // one destination per tracking location
            for(TrackingLocation trackingLoc : trackingInfo.trackingLocs)
            {
                destinations.add(new Destination(trackingLoc.csin, null));
            }
        }

        return destinations;
    }

    /**
     * Returns null when no region is entered, but an empty list when regions are entered and
     * nothing has been ranged yet. Each ranged beacon is reported with the "enter" tag.
     */
    private List<LocationReport.BeaconIds> getBeaconIds()
    {

        if(detectedBeacons.size() > 0)
        {
            List<LocationReport.BeaconIds> ids = new ArrayList<>();
            for(Set<Beacon> set : detectedBeacons.values())
            {
                for( Beacon b : set)
                {
                    LocationReport.BeaconIds id = new LocationReport.BeaconIds("enter");
                    id.id[0] = b.getId1().toUuidString();
                    id.id[1] = b.getId2().toInt();
                    id.id[2] = b.getId3().toInt();
                    ids.add(id);
                }
            }

            return ids;
        }
        else
        {
            return null;
        }
    }

    // /////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////
    //
    // Public interface
    //
    // /////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////

    public void setGeofenceRadius(float radius)
    {
        // The radius is stored first, so if the client is not connected it still takes effect when
        // onConnected calls updateUserGeofence.
        geofenceRadius = radius;
        updateUserGeofence();
    }

    /**
     * If the client is not connected, updateLocationRequest starts a connection instead, and
     * onConnected applies the stored values.
     */
    public void setLocationRequestParams(int priority, long interval, long fastestInterval)
    {
        DebugLog.log(String.format("%s: Updating priority: %d, interval: %d, fastestInterval: %d",
                TAG,
                priority,
                interval,
                fastestInterval));

        this.priority = priority;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        updateLocationRequest();
    }

    // Add user's location to location history data structure
    public void addLocationToHistory(Location location)
    {
        LocationReport.Location acLoc = new LocationReport.Location(location);
        locationHistory.add(acLoc);
        // Keeps only the newest entry: adding a second location makes the size 2, so index 0 (the
        // older one) is removed, leaving size 1.
        if(locationHistory.size() > 1)
        {
            locationHistory.remove(0);
        }

        // updateUserGeofence centres the user geofence on this stored location.
        CSUserSession.getImpl().setLocation(location);
    }

    /**
     * Null info is ignored, and the previous tracking info stays in place.
     */
    public void onTrackingInfoFetched(TrackingInfo info)
    {
        DebugLog.log(String.format("%s: OnTrackingInfoFetched", TAG));

        if(info == null)
        {
            return;
        }

        // Stored before connecting, because onConnected reads it to build geofences and beacon
        // regions.
        trackingInfo = info;

        List<TrackingLocation> trackingLocations = trackingInfo.trackingLocs;

        // If the client is already connected, connectLocationServices reruns onConnected, so newly
        // fetched locations get geofences and beacon regions straight away.
        if(trackingLocations.size() > 0)
        {
            // start
            connectLocationServices();
        }
        else
        {
            // stop
            disconnectLocationServices();
        }

        // Posting to the main looper makes TrackingInfoRunnable run on the main thread whatever
        // thread called this; it is posted for empty lists too.
        new Handler(CSUserSessionImpl.getContext().getMainLooper()).post(new TrackingInfoRunnable(this, trackingLocations));
    }

    public void fetchTrackingInfo()
    {
        DebugLog.log(String.format("%s: Fetching Tracking Info", TAG));

        // Returns right after sending the broadcast; nothing is fetched on the calling thread.
        Intent intent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        intent.putExtra("com.elvetro.EXTRA_TRACKING_LOCS", true);
        CSUserSessionImpl.getContext().sendBroadcast(intent);
    }

    public void sendLatestLocationReport()
    {
        DebugLog.log(String.format("%s: Sending Latest Location Report", TAG));

        Intent intent = new Intent(CSUserSessionImpl.getContext(), LocationReceiver.class);
        // As with fetchTrackingInfo, this only sends a broadcast carrying a flag extra to
        // LocationReceiver.
        intent.putExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT", true);
        CSUserSessionImpl.getContext().sendBroadcast(intent);
    }

    /**
     * Once a client exists there are three outcomes. An idle client starts connecting and
     * onConnected follows later. A connected client reruns onConnected at once. A client that is
     * still connecting is left alone, since its callback is still to come.
     */
    public void connectLocationServices()
    {
        // Returns before any client is built, so no server failure event is logged in this case.
        if(!LocationSettings.isLocationEnabled())
        {
            Log.e(TAG, "Location services is disabled. Cannot connect to location services.");
            DebugLog.log(String.format("%s: Location services is disabled. Cannot connect to location services...returning", TAG));
            return;
        }

        // GooglePlayServices
        if(checkPlayServices())
        {
            // The client is built once and reused; it stays null while Play services are
            // unavailable.
            if(apiClient == null)
            {
                DebugLog.log(String.format("%s: GooglePlayService is connected and ApiClient is null..building it.", TAG));

                apiClient = new GoogleApiClient.Builder(CSUserSessionImpl.getContext())
                        .addApi(LocationServices.API)
                        .addApi(ActivityRecognition.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        }

        // Reached when Play services are unavailable and no client was built on an earlier call.
        if(apiClient == null)
        {
            // no API client could be built
            CSUserSession.getImpl().logServerEvent("location_connection_failure", null, null, null);
        }
        else if(!apiClient.isConnected() && !apiClient.isConnecting())
        {
            DebugLog.log(String.format("%s ApiClient is not connected and not connecting also..connect it", TAG));

            apiClient.connect();
        }
        else if(apiClient.isConnected())
        {
            DebugLog.log(String.format("%s: ApiClient is connected", TAG));

            // Passes a null bundle; onConnected does not read it.
            onConnected(null);
        }
    }

    /**
     * Compared with disconnectLocationServices alone, this also drops the tracking info, sends
     * TripsListEmpty, and disables beacon monitoring even when the client was not connected.
     */
    public void stopWatching()
    {
        DebugLog.log(String.format("%s: Stop Watching", TAG));
        trackingInfo = null;
        CSUserSession.getImpl().onEvent(CSSessionStateEvent.TripsListEmpty);

        disconnectLocationServices();

        if(regionBootstrap != null)
        {
            regionBootstrap.disable();
            DebugLog.log(String.format("%s: BleRegionBootstrap disabled", TAG));
        }
    }

    // Handle a priority change
    // including this in onConnected so update happens after initial connect
    public void updateLocationRequest()
    {
        DebugLog.log(String.format("%s: updateLocationRequest()", TAG));

        // Connecting instead of returning means onConnected calls this method again with connected
        // set, so the stored parameters are still applied.
        if(!connected)
        {
            DebugLog.log(String.format("%s: ** Location not connected...connecting location", TAG));
            connectLocationServices();
            return;
        }

        // Build the request
        LocationRequest request = new LocationRequest();
        request.setPriority(priority);
        request.setInterval(interval);
        request.setFastestInterval(fastestInterval);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                request,
                locationPendingIntent);

        // Requests activity recognition results every 60000 ms (one minute), independently of the
        // location interval.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                apiClient,
                60000L,
                activityPendingIntent);
    }

    /**
     * Removes every geofence on the shared PendingIntent, including the user exit geofence.
     * onConnected therefore calls updateUserGeofence after this method.
     */
    public void updateGeofences()
    {
        DebugLog.log(String.format("%s: updateGeofences()", TAG));

        if(!connected)
        {
            DebugLog.log(String.format("%s: ** Location not connected...returning", TAG));
            return;
        }

        // Fences are removed before the tracking info is checked, so when the info is null no
        // tracking fences remain.
        LocationServices.GeofencingApi.removeGeofences(apiClient, geofencePendingIntent);

        if(trackingInfo == null || trackingInfo.trackingLocs == null)
        {
            DebugLog.log(String.format("%s:     mTrackingInfo == null or mTrackingInfo.trackingLocs == null...returning", TAG));
            return;
        }

        List<Geofence> geofences = new ArrayList<>();

        for(TrackingLocation loc : trackingInfo.trackingLocs)
        {
            // A zero inner radius excludes the location from geofencing; updateBeacons skips such
            // locations the same way.
            if(loc.innerRadius == 0.0)
            {
                continue;
            }

            // For a location with csin "S1" this builds request ids "S1:0" to "S1:4" with radii of
            // 200, 400, 800, 1600 and 3200 m.
            for(int i = 0; i < GEOFENCE_RADII.length; ++i)
            {
                float rad = GEOFENCE_RADII[i];
                int delay = GEOFENCE_DELAYS_MS[i];

                Geofence fence = new Geofence.Builder()
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                        .setCircularRegion(
                                loc.getLocation().getLatitude(),
                                loc.getLocation().getLongitude(),
                                rad)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setRequestId(String.format(Locale.getDefault(), "%s:%d", loc.csin, i))
                        .setLoiteringDelay(delay)
                        .setNotificationResponsiveness(delay)
                        .build();
                geofences.add(fence);

                DebugLog.log(String.format(Locale.getDefault(), "%s: Adding GeoFence %s:%d for %.2f, %.2f at %f",
                        TAG,
                        loc.csin,
                        i,
                        loc.getLocation().getLatitude(),
                        loc.getLocation().getLongitude(),
                        GEOFENCE_RADII[i]));

                // Writes a __VISUAL marker line to the debug log for each fence radius.
                DebugLog.log(String.format("\n__VISUAL:%s", VisualLog.build(loc.getLocation(),
                        LogEventType.VLTypeAddTrackingForStore.type,
                        rad,
                        loc.csin)));
            }
        }
        // Flexible destinations get the same five fences per location, also skipped when
        // innerRadius is zero. Unlike trackingLocs, this list is checked for null.
        if(trackingInfo.flexibleDestinations != null)
        {
            for(TrackingLocation loc : trackingInfo.flexibleDestinations)
            {
                if(loc.innerRadius == 0.0)
                {
                    continue;
                }

                for(int i = 0; i < GEOFENCE_RADII.length; ++i)
                {
                    float rad = GEOFENCE_RADII[i];
                    int delay = GEOFENCE_DELAYS_MS[i];

                    Geofence fence = new Geofence.Builder()
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                            .setCircularRegion(
                                    loc.getLocation().getLatitude(),
                                    loc.getLocation().getLongitude(),
                                    rad)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setRequestId(String.format(Locale.getDefault(), "%s:%d", loc.csin, i))
                            .setLoiteringDelay(delay)
                            .setNotificationResponsiveness(delay)
                            .build();
                    geofences.add(fence);

                    DebugLog.log(String.format(Locale.getDefault(), "%s: Adding GeoFence %s:%d for %.2f, %.2f at %f",
                            TAG,
                            loc.csin,
                            i,
                            loc.getLocation().getLatitude(),
                            loc.getLocation().getLongitude(),
                            GEOFENCE_RADII[i]));

                    DebugLog.log(String.format("\n__VISUAL:%s", VisualLog.build(loc.getLocation(),
                            LogEventType.VLTypeAddTrackingForStore.type,
                            rad,
                            loc.csin)));
                }
            }
        }
        // When every location was skipped, nothing is added, and the removal above has still taken
        // effect.
        if(geofences.size() > 0)
        {
            LocationServices.GeofencingApi.addGeofences(apiClient, geofences, geofencePendingIntent);
        }
    }

    /**
     * Replaces the user's exit-only geofence, keyed by the tracking identifier and centred on the
     * session's last location. If no location is known, the old fence is still removed and no new
     * one is added. Without a tracking identifier there is no fence to remove or add.
     */
    public void updateUserGeofence()
    {
        DebugLog.log(String.format("%s: updateUserGeofence()", TAG));

        if(!connected)
        {
            DebugLog.log(String.format("%s: ** Location not connected...returning", TAG));
            return;
        }

        // The tracking identifier doubles as the fence's request id, so removing by it clears the
        // previous user fence before the new one is added.
        String trackingId = CSUserSession.getImpl().getTrackingIdentifier();
        List<String> removeKeys = new ArrayList<>();
        if(trackingId != null)
        {
            removeKeys.add(trackingId);
        }
        if(!removeKeys.isEmpty())
        {
            LocationServices.GeofencingApi.removeGeofences(apiClient, removeKeys);
        }

        List<Geofence> geofences = new ArrayList<>();

        Location location = CSUserSessionImpl.getImpl().getLocation();

        if(location != null && trackingId != null)
        {
            // An exit-only fence: a single alert fires when the user leaves a circle of
            // geofenceRadius around the stored location.
            Geofence fence = new Geofence.Builder()
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setCircularRegion(
                            location.getLatitude(),
                            location.getLongitude(),
                            geofenceRadius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setRequestId(trackingId)
                    .setLoiteringDelay(2000)
                    .setNotificationResponsiveness(2000)
                    .build();
            geofences.add(fence);
        }

        if(geofences.size() > 0)
        {
            LocationServices.GeofencingApi.addGeofences(apiClient, geofences, geofencePendingIntent);
        }

    }

    /*
        Update beacon monitoring.
     */
    public void updateBeacons()
    {
        DebugLog.log(String.format("%s: Update beacons", TAG));

        // Matches the constructor's check; below this level no beacon parser was registered.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            DebugLog.log(String.format("%s: Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2...returning", TAG));
            return;
        }

        // Disabled before the Bluetooth check, so if Bluetooth is unavailable, earlier monitoring
        // stays off.
        if(regionBootstrap != null)
        {
            DebugLog.log(String.format("%s: BleRegionBootstrap disabled", TAG));
            regionBootstrap.disable();
        }

        if(!isBluetoothAvailable())
        {
            DebugLog.log(String.format("%s: Bluetooth not available...returning", TAG));
            return;
        }

        List<Region> beacons = new ArrayList<>();

        if(trackingInfo != null && trackingInfo.trackingLocs.size() > 0)
        {
            for(TrackingLocation loc : trackingInfo.trackingLocs)
            {
                // Skips locations with a zero inner radius or no beacon ids. A location whose ids
                // all fail to parse still gets a region, with an empty identifier list.
                if(loc.innerRadius == 0.0 || loc.beaconIds == null)
                {
                    continue;
                }

                List<Identifier> identifiers = new ArrayList<>();
                for(Object idObject : loc.beaconIds)
                {
                    try
                    {
                        // Each id is parsed from its String.valueOf form; a bad id is logged and
                        // dropped without losing the others.
                        Identifier id = Identifier.parse(String.valueOf(idObject));
                        identifiers.add(id);
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "bad identifier", e);
                        DebugLog.log(String.format("%s: Bad identifier", TAG));
                    }
                }
                // The "com.elvetro:" and "com.elvetro.console:" prefixes keep tracking and
                // console region ids apart.
                Region r = new Region("com.elvetro:" + loc.csin, identifiers);
                beacons.add(r);
            }
        }

        for(String uuidString : CONSOLE_BEACON_UUIDS)
        {
            // Only the first identifier is set; the second and third are null.
            Region r = new Region("com.elvetro.console:" + uuidString, Identifier.parse(uuidString), null, null);
            beacons.add(r);
        }

        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(CSUserSessionImpl.getContext());
        BeaconRangeHandler handler = new BeaconRangeHandler(this);
        // A single range notifier serves every region and adds results to detectedBeacons under
        // whichever region was ranged.
        beaconManager.setRangeNotifier(handler);

        BootstrapNotifier regionNotifier = new RegionNotifier(this, beaconManager);
        // RegionNotifier receives enter and exit events for the listed regions, and starts or
        // stops ranging in response.
        regionBootstrap = new RegionBootstrap(regionNotifier, beacons);
    }

    /**
     * Returns false when the check throws, so an error looks the same as Bluetooth being off.
     */
    public boolean isBluetoothAvailable()
    {
        DebugLog.log(String.format("%s: isBluetoothAvailable", TAG));

        boolean available = false;
        BeaconManager manager = BeaconManager.getInstanceForApplication(CSUserSessionImpl.getContext());

        try
        {
            available = manager.checkAvailability();
        }
        catch(Exception e)
        {
            DebugLog.log(String.format("%s: Error occurred while checking bluetooth availability due to %s", TAG, e.toString()));
        }

        return available;
    }

    public boolean hasTrackingLocations()
    {
        // True only when the info exists and its tracking list is non-null and non-empty.
        return trackingInfo != null && trackingInfo.trackingLocs != null && trackingInfo.trackingLocs.size() > 0;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////
    //
    // Build report
    //
    // ///////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////

    public ADData buildReport()
    {
        // Null means there is nothing to report: no stored location and no entered beacon region.
        // A report with beacon regions only still goes out, with an empty location list.
        if(locationHistory == null || (locationHistory.size() == 0 && detectedBeacons.size() == 0))
        {
            DebugLog.log(String.format("%s: mLocationHistory=null or (mLocationHistory.size() == 0 and mDetectedBeacons.size() == 0)...returning null", TAG));

            return null;
        }

        return new ADData(
                CSUserSessionImpl.getImpl().getAppPackageName(),
                CSUserSessionImpl.getInstance().getTrackingIdentifier(),
                null,
                CSUserSessionImpl.getImpl().getSubscription(),
                getDestinations(),
                null,
                null,
                null,
                null,
                null,
                getLocationHistory(),
                null,
                getBeaconIds(),
                null);
    }

    /**
     * Returns a new list on each call, so callers can change it without touching locationHistory,
     * though the Location objects are shared. Because the history keeps one entry, the list has at
     * most one element.
     */
    public List<LocationReport.Location> getLocationHistory()
    {
        List<LocationReport.Location> loc = new ArrayList<>();
        if(locationHistory != null)
        {
            for(LocationReport.Location l : locationHistory)
            {
                loc.add(l);
            }
        }
        return loc;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        DebugLog.log(String.format("%s: onConnected", TAG));

        // Set first, because each update method below returns early while connected is false.
        connected = true;

        // When this is null, the history and the session location stay unchanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if(location != null)
        {
            addLocationToHistory(location);
        }

        // The order matters: updateGeofences removes all fences on the shared intent, and
        // updateUserGeofence then re-adds the user fence.
        updateLocationRequest();
        updateGeofences();
        updateUserGeofence();
        updateBeacons();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        DebugLog.log(String.format("%s: onConnectionFailed", TAG));
        // With the flag cleared, updateLocationRequest reconnects, the geofence methods return
        // early, and disconnectLocationServices does nothing.
        connected = false;
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        DebugLog.log(String.format("%s: onConnectionSuspended", TAG));
        // Same effect as a failure: the update methods stop using the client until onConnected
        // runs again.
        connected = false;
    }
}
