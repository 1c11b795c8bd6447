// Stand-in for the location SDK's request: TencentLocationManager uses its interval, allowGPS and
// locMode. Level, direction, indoor mode and the GPS-first settings shape what the real location
// service returns; there is no such service here, so they are taken and have no effect.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 10000;
    boolean allowGPS;
    int locMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setLocMode(int locMode) {
        this.locMode = locMode;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        return this;
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public TencentLocationRequest setGpsFirstTimeOut(int timeOut) {
        return this;
    }
}
