/*
 * Receives beacon region enter and exit events and keeps LocationWatcher's detectedBeacons map in
 * step with them. Entering a region adds an empty beacon set, schedules the BLE broadcast and
 * starts ranging; exiting removes the set and stops ranging. BeaconRangeHandler adds the ranged
 * beacons to the set.
 */
package com.elvetro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.elvetro.sdk.util.DebugLog;

import java.util.HashSet;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

class RegionNotifier implements BootstrapNotifier {
    final LocationWatcher watcher;
    final BeaconManager beaconManager;

    RegionNotifier(LocationWatcher watcher, BeaconManager beaconManager) {
        this.watcher = watcher;
        this.beaconManager = beaconManager;
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {}

    @Override
    public void didEnterRegion(Region region) {
        DebugLog.log(String.format("%s: didEnterRegion: %s", LocationWatcher.TAG, region.getUniqueId()));

        // The set is put in place before ranging starts, so BeaconRangeHandler finds it.
        // Re-entering a region replaces the set with a fresh empty one.
        watcher.detectedBeacons.put(region, new HashSet<Beacon>());

        // The no-argument Handler uses the calling thread's looper. The broadcast fires 3000 ms
        // later, after ranging has had that long to add beacons.
        new Handler().postDelayed(new BroadcastRunnable(this), 3000L);
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch(RemoteException e) {
            DebugLog.log(String.format("%s: Remote exception occurred", LocationWatcher.TAG));
            e.printStackTrace();
        }
    }

    @Override
    public void didExitRegion(Region region) {
        DebugLog.log(String.format("%s: didExitRegion: %s", LocationWatcher.TAG, region.getUniqueId()));

        // Once the set is removed, BeaconRangeHandler drops any later range results for this
        // region.
        watcher.detectedBeacons.remove(region);
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch(RemoteException e) {
            DebugLog.log(String.format("%s: Remote exception occurred", LocationWatcher.TAG));
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        return CSUserSessionImpl.getContext();
    }
}
