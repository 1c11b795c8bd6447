// Stand-in for the location SDK's helpers, computed here or asked of Android's LocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.LocationManager;

public class TencentLocationUtils {
    private static final double EARTH_RADIUS = 6371008.8;

    /** The great-circle distance in metres, by the haversine formula. */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    public static boolean isSupportGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isFromGps(TencentLocation location) {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider());
    }

    public static boolean isFromNetwork(TencentLocation location) {
        return LocationManager.NETWORK_PROVIDER.equals(location.getProvider());
    }
}
