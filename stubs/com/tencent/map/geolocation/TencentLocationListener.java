// Stand-in for the location SDK's listener: Loca and MyLocationListener implement it, and
// TencentLocationManager calls it with each fix.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
