// Stand-in for the location SDK's manager. The real SDK asks its location service; this one hands
// the device's work on to Android's LocationManager, SensorManager and NotificationManager.
package com.tencent.map.geolocation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int DR_TYPE_WALK = 2;
    public static final int DR_TYPE_BIKE = 3;
    /** Returned by a request that is not carried out. */
    private static final int REFUSED = 1;

    private static boolean userAgreePrivacy;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private boolean mockEnable = true;
    private int foregroundId;
    private Location drPosition;
    private final LocationListener drFollower = location -> drPosition = location;

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    /** One manager for the application. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TencentLocationManager(application);
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return requestLocationUpdates(request, listener, Looper.myLooper());
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return listen(request, listener, looper, false);
    }

    /** The next fix alone; a null request is create()'s with GPS allowed. */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return listen(request != null ? request : TencentLocationRequest.create().setAllowGPS(true), listener, looper, true);
    }

    /** Scenes 10, 11 and 12 (sign, sport, travel) all get updates as for a request that allows GPS. */
    public int requestLocationWithScene(int scene, TencentLocationListener listener) {
        return requestLocationUpdates(TencentLocationRequest.create().setAllowGPS(true), listener);
    }

    public void stopLocationWithScene(int scene, TencentLocationListener listener) {
        removeUpdates(listener);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    /** While false, a fix that Android marks as mock is reported as fake. */
    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** Shows the notification under that id, as the SDK's foreground service would. */
    public void enableForegroundLocation(int id, Notification notification) {
        foregroundId = id;
        notificationManager().notify(id, notification);
    }

    public void disableForegroundLocation(boolean removeNotification) {
        if (removeNotification) {
            notificationManager().cancel(foregroundId);
        }
    }

    /** Dead reckoning needs an accelerometer and a gyroscope. */
    public boolean isDrSupport() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /** Follows the fixes of both providers from the last known one; 0 when it has started. */
    public int startDrEngine(int type) {
        if (!userAgreePrivacy || !isDrSupport() || (type != DR_TYPE_WALK && type != DR_TYPE_BIKE)) {
            return REFUSED;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (drPosition == null || last.getTime() > drPosition.getTime())) {
                drPosition = last;
            }
            locationManager.requestLocationUpdates(provider, 0, 0, drFollower, Looper.getMainLooper());
        }
        return 0;
    }

    /** The newest fix that the engine followed. */
    public TencentLocation getDrPosition() {
        return drPosition == null ? null : wrap(drPosition);
    }

    public void terminateDrEngine() {
        locationManager.removeUpdates(drFollower);
    }

    private int listen(TencentLocationRequest request, TencentLocationListener listener, Looper looper, boolean once) {
        if (!userAgreePrivacy) {
            return REFUSED;
        }
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) {
                    removeUpdates(listener);
                }
                TencentLocation fix = wrap(location);
                // A GPS fix while GPS is off is an invalid result, error 2.
                boolean valid = !TencentLocationUtils.isFromGps(fix) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                listener.onLocationChanged(fix, valid ? 0 : 2, valid ? "OK" : "provider disabled");
            }
        };
        listeners.put(listener, forward);
        if (request.allowGPS || request.locMode == 12) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, looper);
        }
        if (request.locMode != 12) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0, forward, looper);
        }
        return 0;
    }

    private TencentLocation wrap(Location location) {
        return new TencentLocation(location, !mockEnable && location.isMock());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
