/*
 * Adds each batch of ranged beacons to the set that LocationWatcher keeps for that region, and
 * ignores regions that are not currently entered.
 */
package com.elvetro.sdk;

import java.util.Collection;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

class BeaconRangeHandler implements RangeNotifier {
    final LocationWatcher watcher;

    BeaconRangeHandler(LocationWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Set<Beacon> set = watcher.detectedBeacons.get(region);

        // No set means the region was never entered or has been exited, so those range results are
        // dropped.
        if(set != null) {
            set.addAll(beacons);
        }
    }
}
