/*
 * Exposes Tencent location features to script pages as jsmethod_ calls on a UZModule. It covers
 * single and repeating fixes, scene-based fixes, background fixes with a foreground notification,
 * mock-location checks, distance helpers and the walk or bike dead-reckoning engine. Each
 * repeating feature keeps its own manager and listener fields, and its stop method removes or
 * stops that listener, so a start and its stop must run on the same module instance. Every reply
 * is a JSONObject handed to UZModuleContext.success. MyLocationListener builds the replies for
 * single, multiple and background fixes, while the other features use inline listeners.
 */
package com.example.loca;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Loca extends UZModule {

    private static final String TAG = "Loca";
    private UZModuleContext uzModuleContext;

    public Loca(UZWebView webView) {
        super(webView);
    }

    /**
     * 位置合规
     */
    public void jsmethod_privacyCompliance(UZModuleContext moduleContext) {
        // The flag is read from the agreeprivacy key and passed to the SDK's static setting; no
        // reply is sent through moduleContext.
        Boolean agreePrivacy = moduleContext.optBoolean("agreeprivacy");
        TencentLocationManager.setUserAgreePrivacy(agreePrivacy);//此处要设置用户是否同意了隐私协议
    }
    /**
     * 单次定位
     *
     * @param moduleContext
     */
    public void jsmethod_singlePosition(UZModuleContext moduleContext) {
        // A new listener is built on each call, with a null request and callbacks on the main
        // looper. No field keeps it, so no stop method applies to single fixes.
        MyLocationListener mMyLocationListener = new MyLocationListener(moduleContext);
        TencentLocationManager.getInstance(context())
                .requestSingleFreshLocation(null, mMyLocationListener, Looper.getMainLooper());
    }

    /**
     * Set by jsmethod_multiplePosition and read by jsmethod_stopMultiplePosition; both stay null
     * until the first multiple start.
     */
    TencentLocationManager mLocationManager;
    MyLocationListener mLocationListener;

    /**
     * 多次定位
     *
     * @param moduleContext
     */
    public void jsmethod_multiplePosition(UZModuleContext moduleContext) {
        // A timer of 0 becomes 1000. For example, timer 0 gives setInterval(1000), while timer 500
        // is used as is. requestLevel and the three flags below go into the request without
        // checks.
        int timer = moduleContext.optInt("timer"); // 获取定位间隔
        if (timer == 0) {
            timer = 1000;
        }
        int requestLevel = moduleContext.optInt("requestLevel"); // 获取定位信息模式
        Boolean useGPS = moduleContext.optBoolean("useGPS"); // 获取是否使用gps
        Boolean useDirection = moduleContext.optBoolean("useDirection"); // 获取是否使用方向
        Boolean useIndoorLocationMode = moduleContext.optBoolean("useIndoorLocationMode"); // 获取是否使用室内定位
        String pattern = moduleContext.optString("pattern"); //定位模式(高分模式、有网优先、仅GPS）

        // A second start first ends the updates of the one before, so that stop can remove them all.
        jsmethod_stopMultiplePosition(moduleContext);
        // Both fields are reassigned here, before the pattern is checked, whatever the pattern
        // turns out to be.
        mLocationManager = TencentLocationManager.getInstance(context());
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(timer);//设置定位时间间隔
        request.setRequestLevel(requestLevel); //设置定位级别
        request.setAllowGPS(useGPS);//设置是否允许使用gps
        request.setAllowDirection(useDirection);//设置是否允许返回方向信息
        request.setIndoorLocationMode(useIndoorLocationMode);//设置是否使用室内定位
        mLocationListener = new MyLocationListener(moduleContext);

        // The pattern string alone picks the value given to setLocMode, and only highAccuracy also
        // sets GPS-first with a 5000 timeout. Any other string registers no updates and replies
        // once with status false.
        if (pattern.equals("highAccuracy")) {//高精度模式（混合定位）
            request.setLocMode(10);
            request.setGpsFirst(true);
            request.setGpsFirstTimeOut(5000);
            // All three valid patterns register the same manager and listener pair on the main
            // looper, so the single removeUpdates call in the stop method covers any of them.
            mLocationManager.requestLocationUpdates(request, mLocationListener, Looper.getMainLooper());
        } else if (pattern.equals("onlyNetwork")) {//有网络优先模式（网络定位）
            request.setLocMode(11);
            mLocationManager.requestLocationUpdates(request, mLocationListener, Looper.getMainLooper());
        } else if (pattern.equals("onlyGPS")) {//无网络优先模式（GPS定位）
            request.setLocMode(12);
            mLocationManager.requestLocationUpdates(request, mLocationListener, Looper.getMainLooper());
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", false);
                ret.put("msg", "定位失败，定位模式选择错误");
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run after super(webView) returns, so context() is called during
     * construction and this manager exists before any jsmethod call.
     */
    TencentLocationManager allowLocationManager = TencentLocationManager.getInstance(context());
    /**
     * Holds the anti-mock listener between jsmethod_notAllowAnalogGPS and jsmethod_allowAnalogGPS;
     * it is null until the first start.
     */
    TencentLocationListener allowmTencentLocationListener;

    /**
     * 启用定位反作弊
     *
     * @param moduleContext
     */
    public void jsmethod_notAllowAnalogGPS(UZModuleContext moduleContext) {
        // Mock locations are disabled before the request is built; jsmethod_allowAnalogGPS turns
        // them back on.
        allowLocationManager.setMockEnable(false);
        TencentLocationRequest request = TencentLocationRequest.create();
        // Any earlier anti-mock listener is removed first, so repeated starts keep only one such
        // listener registered on this manager.
        if (allowmTencentLocationListener != null) {
            allowLocationManager.removeUpdates(allowmTencentLocationListener);
        }
        // The inline listener captures this call's moduleContext, so replies go to the caller of
        // the latest start.
        allowmTencentLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {

                String src = tencentLocation.getSourceProvider();
                int fakeReason = tencentLocation.getFakeReason();
                // A fix counts as simulated when its source provider is "fake" or its fake reason
                // is nonzero. For example, source "gps" with fake reason 0 gives status true,
                // while any nonzero fake reason gives status false.
                if ("fake".equals(src) || fakeReason != 0) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", false);
                        ret.put("msg", "当前位置信息存在信号模拟行为");
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        // The request comes straight from create() with no settings. Every fix, real or simulated,
        // is answered through success with false as the second argument.
        allowLocationManager.requestLocationUpdates(request, allowmTencentLocationListener, Looper.getMainLooper());
    }

    /**
     * 停止定位反作弊
     *
     * @param moduleContext
     */
    public void jsmethod_allowAnalogGPS(UZModuleContext moduleContext) {
        // Mock locations are allowed again and the stored listener is removed, but the field still
        // holds the old listener object. The reply carries only msg, with no status key.
        allowLocationManager.setMockEnable(true);
        allowLocationManager.removeUpdates(allowmTencentLocationListener);
        JSONObject ret = new JSONObject();
        try {
            ret.put("msg", "定位反作弊功能已停止");
            moduleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止多次定位
     *
     * @param moduleContext
     */
    public void jsmethod_stopMultiplePosition(UZModuleContext moduleContext) {
        // Only mLocationListener is removed. jsmethod_multiplePosition replaces that listener on
        // each start, after calling this method to drop the previous one.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    TencentLocationManager mLocationManagerScenc;
    TencentLocationListener mLocationListenerScenc;
    /**
     * Remembers the scene number passed to requestLocationWithScene, because stopLocationWithScene
     * is given the same number. It starts at 0 and is left unchanged when the scene string is
     * unknown.
     */
    int scenc = 0;

    /**
     * 场景化定位
     *
     * @param moduleContext
     */
    public void jsmethod_scenePosition(UZModuleContext moduleContext) {
        // A second start first ends the running scene, so that stop can end them all.
        jsmethod_stopScenePosition(moduleContext);
        mLocationManagerScenc = TencentLocationManager.getInstance(context());
        // A new inline listener is built on each start, after the stop call above has used the
        // previous one.
        mLocationListenerScenc = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                // Any nonzero error replies with status false and returns before any location
                // field is read.
                if (error != 0) {//定位失败
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", false);
                        ret.put("msg", "定位失败");
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("status", true);
                    ret.put("msg", "定位成功");
                    // This reply differs from MyLocationListener's: it adds altitude, cityCode,
                    // district and town, but omits nation, city and provider.
                    ret.put("address", tencentLocation.getAddress());//得到详细地址
                    ret.put("buildingName", tencentLocation.getName());//得到建筑物名称（支持国内）
                    ret.put("latitude", tencentLocation.getLatitude());//得到纬度
                    ret.put("longitude", tencentLocation.getLongitude());//得到经度
                    ret.put("altitude", tencentLocation.getAltitude());//得到海拔高度
                    ret.put("cityCode", tencentLocation.getCityCode());//得到城市码
                    ret.put("province", tencentLocation.getProvince());//得到省
                    ret.put("district", tencentLocation.getDistrict());//得到区信息（支持国内）
                    ret.put("town", tencentLocation.getTown());//得到城镇信息（支持国内）
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        // The key read is "scenc". sign, sport and travel map to 10, 11 and 12, and the same
        // number is both stored in scenc and passed to the manager. Any other value stores
        // nothing, registers nothing and replies once with status false.
        String scene = moduleContext.optString("scenc"); //场景 签到sign、运动sport、出行travel
        if (scene.equals("sign")) {
            scenc = 10;
            mLocationManagerScenc.requestLocationWithScene(10, mLocationListenerScenc);
        } else if (scene.equals("sport")) {
            scenc = 11;
            mLocationManagerScenc.requestLocationWithScene(11, mLocationListenerScenc);
        } else if (scene.equals("travel")) {
            scenc = 12;
            mLocationManagerScenc.requestLocationWithScene(12, mLocationListenerScenc);
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", false);
                ret.put("msg", "定位失败");
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 停止场景化定位
     *
     * @param moduleContext
     */
    public void jsmethod_stopScenePosition(UZModuleContext moduleContext) {
        // Passes the scenc value from the last valid start together with whatever listener the
        // field holds now.
        if (mLocationManagerScenc != null) {
            mLocationManagerScenc.stopLocationWithScene(scenc, mLocationListenerScenc);
        }
    }
    /**
     * 定位辅助判断
     *
     * @param moduleContext
     */
    public void jsmethod_positioningAid(UZModuleContext moduleContext) {
        // Requests one fresh fix on the main looper. The GPS support check and the gps or network
        // source checks all run when that fix arrives, and the reply is sent once with
        // success(ret).
        TencentLocationManager.getInstance(context())
                .requestSingleFreshLocation(null, new TencentLocationListener() {
                    @Override
                    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                        boolean enabled = TencentLocationUtils.isSupportGps(context());//返回设备是否支持gps
                        boolean isGps = TencentLocationUtils.isFromGps(tencentLocation);//返回是否为gps定位
                        boolean isNetwork = TencentLocationUtils.isFromNetwork(tencentLocation);//返回是否为网络定位
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("isSupportGPS", enabled);
                            ret.put("isFromGps", isGps);
                            ret.put("isFromNetwork", isNetwork);
                            moduleContext.success(ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStatusUpdate(String name, int status, String desc) {

                    }
                }, Looper.getMainLooper());
    }

    TencentLocationManager mLocationManagerBackstage;
    MyLocationListener mLocationListenerBackstage;

    /**
     * 后台定位
     *
     * @param moduleContext
     */
    public void jsmethod_backgroundPosition(UZModuleContext moduleContext) {
        // The timer follows the same rule as for multiple fixes, so 0 becomes 1000. The request
        // level is fixed at 3, and no pattern is read.
        int timer = moduleContext.optInt("timer"); // 获取定位间隔
        if (timer == 0) {
            timer = 1000;
        }
        Boolean useGPS = moduleContext.optBoolean("useGPS"); // 获取是否使用gps
        Boolean useDirection = moduleContext.optBoolean("useDirection"); // 获取是否使用方向
        Boolean useIndoorLocationMode = moduleContext.optBoolean("useIndoorLocationMode"); // 获取是否使用室内定位
        //获取定位管理者
        mLocationManagerBackstage = TencentLocationManager.getInstance(context());
        //请求前台定位
        mLocationManagerBackstage.enableForegroundLocation(1, buildNotification());
        //获取定位请求
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(timer);//设置定位时间间隔
        request.setRequestLevel(3); //设置定位级别
        request.setAllowGPS(useGPS);//设置是否允许使用gps
        request.setAllowDirection(useDirection);//设置是否允许返回方向信息
        request.setIndoorLocationMode(useIndoorLocationMode);//设置是否使用室内定位
        // Foreground mode is enabled with id 1 and a fresh notification on every call, before the
        // old background listener is removed and a new one registered. This registration passes no
        // Looper, unlike the other repeating requests.
        if (mLocationListenerBackstage != null) {
            mLocationManagerBackstage.removeUpdates(mLocationListenerBackstage);
        }
        mLocationListenerBackstage = new MyLocationListener(moduleContext);
        mLocationManagerBackstage.requestLocationUpdates(request, mLocationListenerBackstage);
    }

    /**
     * Builds the notification shown while foreground location runs. On API 26 and above it first
     * registers a channel whose id is the app's package name and builds with that id; below 26 the
     * constructor without a channel is used.
     */
    private Notification buildNotification() {
        String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager)
                    context().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = context().getPackageName();
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);
            // The channel is created again on every build; creating a channel with an id that
            // already exists does not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context().getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(context().getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Location")
                .setContentText("正在后台运行")
                .setLargeIcon(BitmapFactory.decodeResource(context().getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis());

        // build() exists from API 16, and getNotification() is the older call used below it.
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    /**
     * 停止后台定位
     */
    public void jsmethod_stopBackgroundPosition(UZModuleContext moduleContext) {
        // Both fields are set only by jsmethod_backgroundPosition. Updates are removed before
        // foreground mode is switched off.
        if (mLocationManagerBackstage != null) {
            mLocationManagerBackstage.removeUpdates(mLocationListenerBackstage);
            mLocationManagerBackstage.disableForegroundLocation(true);
        }
    }
    /**
     * 计算两点距离
     * @param moduleContext
     */
    public void jsmethod_calculateDistance(UZModuleContext moduleContext) {
        // Reads point A and point B, which are passed to distanceBetween as A's latitude and
        // longitude followed by B's. The reply holds only distance, with no status key.
        double sLat = moduleContext.optDouble("aLatitude");
        double tLat = moduleContext.optDouble("bLatitude");
        double sLng = moduleContext.optDouble("aLongitude");
        double tLng = moduleContext.optDouble("bLongitude");
        double distance = TencentLocationUtils.distanceBetween(sLat, sLng, tLat, tLng);
        JSONObject ret = new JSONObject();
        try {
            ret.put("distance", distance);
            moduleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 两点距离范围判断
     *
     * @param moduleContext
     */
    public void jsmethod_distanceContains(UZModuleContext moduleContext) {
        double centerLatitude = moduleContext.optDouble("centerLatitude");
        double latitude = moduleContext.optDouble("latitude");
        double centerLongitude = moduleContext.optDouble("centerLongitude");
        double longitude = moduleContext.optDouble("longitude");
        double radius = moduleContext.optDouble("radius");
        double distance = TencentLocationUtils.distanceBetween(centerLatitude, centerLongitude, latitude, longitude);//分别表示选中点和参照点的纬度与经度
        JSONObject ret = new JSONObject();
        // A point exactly on the circle counts as inside. With radius 100, a distance of 100 gives
        // status true and a distance of 100.5 gives status false.
        if (distance > radius) {//选中点不在参照点确定的圆形范围内
            try {
                ret.put("status", false);
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//选中点在参照点确定的圆形范围内
            try {
                ret.put("status", true);
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    TencentLocationManager mLocationManagerNavigation;

    /**
     * 步骑行导航
     *
     * @param moduleContext
     */
    public void jsmethod_onFootOrRidePosition(UZModuleContext moduleContext) {
        // The manager field is set on every call, even when the device lacks support or the
        // pattern is wrong, so the get and stop methods can use it after any call.
        mLocationManagerNavigation = TencentLocationManager.getInstance(context());
        String pattern = moduleContext.optString("pattern"); //步骑行模式，步行walk或自行车bike
        JSONObject ret = new JSONObject();
        // Support is checked before the pattern, so an unsupported device gets the unsupported
        // message for any pattern. An unknown pattern returns early without starting the engine.
        if (mLocationManagerNavigation.isDrSupport()) {
            int result;
            if (pattern.equals("walk")) {
                result = mLocationManagerNavigation.startDrEngine(TencentLocationManager.DR_TYPE_WALK);
            } else if (pattern.equals("bike")) {
                result = mLocationManagerNavigation.startDrEngine(TencentLocationManager.DR_TYPE_BIKE);
            } else {//步骑行模式选择失败
                try {
                    ret.put("status", false);
                    ret.put("msg", "模式选择错误");
                    moduleContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // A return value of 0 from startDrEngine counts as started; any other value replies
            // with status false.
            if (result == 0) {
                try {
                    ret.put("status", true);
                    ret.put("msg", "步骑行惯导启动成功");
                    moduleContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ret.put("status", false);
                    ret.put("msg", "步骑行惯导启动失败");
                    moduleContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {//当前设备不支持惯导功能
            try {
                ret.put("status", false);
                ret.put("msg", "当前设备不支持惯导功能");
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取步骑行模式定位坐标
     *
     * @param moduleContext
     */
    public void jsmethod_getFootOrRidePosition(UZModuleContext moduleContext) {
        // mLocationManagerNavigation is set only by jsmethod_onFootOrRidePosition, and the engine
        // has no position until it has followed a fix. getDrPosition is called again for each field.
        JSONObject ret = new JSONObject();
        if (mLocationManagerNavigation == null || mLocationManagerNavigation.getDrPosition() == null) {
            try {
                ret.put("status", false);
                ret.put("msg", "定位失败");
                moduleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Unlike the fix listeners' replies, this success reply has no msg key.
        try {
            ret.put("status", true);
            ret.put("nation", mLocationManagerNavigation.getDrPosition().getNation());//得到国家
            ret.put("buildingName", mLocationManagerNavigation.getDrPosition().getName());//得到建筑物名称（支持国内）
            ret.put("province", mLocationManagerNavigation.getDrPosition().getProvince());//得到省份
            ret.put("city", mLocationManagerNavigation.getDrPosition().getCity());//得到市
            ret.put("district", mLocationManagerNavigation.getDrPosition().getDistrict());//得到区信息（支持国内）
            ret.put("street", mLocationManagerNavigation.getDrPosition().getStreet());//得到街道信息
            ret.put("streetNo", mLocationManagerNavigation.getDrPosition().getStreetNo());//得到具体门牌号信息
            ret.put("town", mLocationManagerNavigation.getDrPosition().getTown());//得到城镇信息（支持国内）
            ret.put("address", mLocationManagerNavigation.getDrPosition().getAddress());//得到详细地址
            ret.put("latitude", mLocationManagerNavigation.getDrPosition().getLatitude());//得到纬度
            ret.put("longitude", mLocationManagerNavigation.getDrPosition().getLongitude());//得到经度
            moduleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止步骑行惯导订阅模式
     *
     * @param moduleContext
     */
    public void jsmethod_stopFootOrRidePosition(UZModuleContext moduleContext) {
        // 关闭惯导引擎
        if (mLocationManagerNavigation != null) {
            // terminateDrEngine runs whenever the field is set, even if startDrEngine failed or
            // was never reached because of a wrong pattern.
            mLocationManagerNavigation.terminateDrEngine();
        }
    }
}
