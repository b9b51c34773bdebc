package com.elvetro.sdk.util;

import android.content.Context;
import android.location.LocationManager;

import com.elvetro.sdk.CSUserSessionImpl;

/** The device's location setting. */
public class LocationSettings {
    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) CSUserSessionImpl.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
