/*
 * Drives Loca through LocaExample's steps and compares the printed replies, each one the method
 * name followed by its JSON, in the order they came. Most tests first agree to privacy, and a fix
 * with no running request behind it prints nothing, so a shorter list shows what was left
 * unreported. The last test calls MyLocationListener directly with error codes.
 */
package com.example.loca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job runs through Loca as the engine calls it, in the steps of the example's calls files. */
@RunWith(RobolectricTestRunner.class)
public class LocaTest {
    /**
     * The privacy step the location tests start with; the agreement holds for later steps of the
     * same engine, which the scene test's second call relies on.
     */
    private static final String AGREE = "privacyCompliance {\"agreeprivacy\": true}";
    /**
     * A success reply with its coordinates and provider; fix() fills it with whole numbers, so it
     * matches only coordinates printed without a decimal part.
     */
    private static final String FIX = "{\"status\":true,\"msg\":\"定位成功\",\"latitude\":%s,\"longitude\":%s,\"provider\":\"%s\"}";
    private LocaExample engine;

    @Before
    public void setUp() {
        engine = new LocaExample();
    }

    /**
     * fix("singlePosition", 2, 2, "gps") is the success reply to singlePosition for a gps fix at
     * 2, 2.
     */
    private static String fix(String method, int lat, int lng, String provider) {
        return method + " " + String.format(FIX, lat, lng, provider);
    }

    @Test
    public void privacyCompliance() throws Exception {
        // Without agreement the gps fix prints nothing; after agreeing, the next fix is reported.
        assertEquals(List.of(), engine.steps("privacyCompliance {\"agreeprivacy\": false}", "singlePosition", "fix gps 1 1"));
        assertEquals(List.of(fix("singlePosition", 2, 2, "gps")), engine.steps(AGREE, "singlePosition", "fix gps 2 2"));
    }

    @Test
    public void singlePositionReportsTheNextFixAlone() throws Exception {
        // Only the first fix is reported, and its extras come back as nation, city and address,
        // with name becoming buildingName.
        assertEquals(List.of("singlePosition {\"status\":true,\"msg\":\"定位成功\",\"nation\":\"中国\",\"city\":\"北京市\","
                        + "\"address\":\"东长安街\",\"buildingName\":\"天安门\",\"latitude\":39.9,\"longitude\":116.4,\"provider\":\"network\"}"),
                engine.steps(AGREE, "singlePosition",
                        "fix network 39.9 116.4 {\"nation\": \"中国\", \"city\": \"北京市\", \"name\": \"天安门\", \"address\": \"东长安街\"}",
                        "fix gps 1 1"));
    }

    @Test
    public void multiplePositionFollowsEachPatternsProvidersUntilStopped() throws Exception {
        // highAccuracy with useGPS reports fixes 1 and 2 from both providers, onlyNetwork skips
        // gps fix 3 and onlyGPS skips network fix 6, and after the last stop fix 7 prints nothing.
        assertEquals(Arrays.asList(fix("multiplePosition", 1, 1, "gps"), fix("multiplePosition", 2, 2, "network"),
                        fix("multiplePosition", 4, 4, "network"), fix("multiplePosition", 5, 5, "gps")),
                engine.steps(AGREE, "multiplePosition {\"pattern\": \"highAccuracy\", \"useGPS\": true}", "fix gps 1 1", "fix network 2 2",
                        "stopMultiplePosition", "multiplePosition {\"pattern\": \"onlyNetwork\"}", "fix gps 3 3", "fix network 4 4",
                        "stopMultiplePosition", "multiplePosition {\"pattern\": \"onlyGPS\"}", "fix gps 5 5", "fix network 6 6",
                        "stopMultiplePosition", "fix gps 7 7"));
    }

    @Test
    public void multiplePositionRefusesAnUnknownPattern() throws Exception {
        // The refusal comes at once and the later fix is not reported.
        assertEquals(List.of("multiplePosition {\"status\":false,\"msg\":\"定位失败，定位模式选择错误\"}"),
                engine.steps(AGREE, "multiplePosition {\"pattern\": \"gps\"}", "fix network 1 1"));
    }

    @Test
    public void notAllowAnalogGPSFlagsMockFixesUntilAllowed() throws Exception {
        // The real fix gives status true and the mock fix the failure; after allowAnalogGPS, mock
        // fix 3 prints nothing.
        assertEquals(Arrays.asList("notAllowAnalogGPS {\"status\":true}",
                        "notAllowAnalogGPS {\"status\":false,\"msg\":\"当前位置信息存在信号模拟行为\"}",
                        "allowAnalogGPS {\"msg\":\"定位反作弊功能已停止\"}"),
                engine.steps(AGREE, "notAllowAnalogGPS", "fix network 1 1", "fix network 2 2 mock", "allowAnalogGPS", "fix network 3 3 mock"));
    }

    @Test
    public void scenePositionReportsEachSceneUntilStopped() throws Exception {
        // Only latitude changes between the scene fixes, and cityCode comes from each fix's
        // extras.
        String scene = "scenePosition {\"status\":true,\"msg\":\"定位成功\",\"latitude\":%d,\"longitude\":1,\"altitude\":0,\"cityCode\":\"110000\"}";
        // sign, sport and travel each report their one fix; fix 4 comes after a stop and prints
        // nothing, and the key "scene" in place of "scenc" gives the failure reply, after which
        // fix 5 prints nothing.
        assertEquals(Arrays.asList(String.format(scene, 1), String.format(scene, 2), String.format(scene, 3),
                        "scenePosition {\"status\":false,\"msg\":\"定位失败\"}"),
                engine.steps(AGREE, "scenePosition {\"scenc\": \"sign\"}", "fix gps 1 1 {\"cityCode\": \"110000\"}", "stopScenePosition",
                        "scenePosition {\"scenc\": \"sport\"}", "fix network 2 1 {\"cityCode\": \"110000\"}", "stopScenePosition",
                        "scenePosition {\"scenc\": \"travel\"}", "fix gps 3 1 {\"cityCode\": \"110000\"}", "stopScenePosition",
                        "fix gps 4 1", "scenePosition {\"scene\": \"sign\"}", "fix gps 5 1"));
        // No privacy step here, since the same engine already agreed; with GPS off, the gps fix is
        // passed on as an error and reported as a failure.
        assertEquals(List.of("scenePosition {\"status\":false,\"msg\":\"定位失败\"}"),
                engine.steps("scenePosition {\"scenc\": \"sign\"}", "provider gps off", "fix gps 6 1"));
    }

    @Test
    public void positioningAid() throws Exception {
        // The gps fix gives the one reply, and the network fix after it prints nothing.
        assertEquals(List.of("positioningAid {\"isSupportGPS\":true,\"isFromGps\":true,\"isFromNetwork\":false}"),
                engine.steps(AGREE, "positioningAid", "fix gps 1 1", "fix network 2 2"));
    }

    @Test
    public void backgroundPositionShowsItsNotificationUntilStopped() throws Exception {
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(List.of(fix("backgroundPosition", 1, 1, "network")), engine.steps(AGREE, "backgroundPosition", "fix network 1 1"));
        // Id 1, with the launcher icon and the title Location.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals("Location", shadowOf(shown).getContentTitle());
        // After stopping, fixes print nothing and the notification is gone.
        assertEquals(List.of(), engine.steps("stopBackgroundPosition", "fix network 2 2"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void calculateDistanceAndDistanceContains() throws Exception {
        List<String> out = engine.steps("calculateDistance {\"aLatitude\": 0, \"aLongitude\": 0, \"bLatitude\": 1, \"bLongitude\": 0}",
                "distanceContains {\"centerLatitude\": 0, \"centerLongitude\": 0, \"latitude\": 0, \"longitude\": 1, \"radius\": 111200}",
                "distanceContains {\"centerLatitude\": 0, \"centerLongitude\": 0, \"latitude\": 0, \"longitude\": 1, \"radius\": 111100}");
        // One degree of latitude on a sphere of mean radius 6371 km is about 111195 m, checked to
        // within 1 m.
        assertEquals(111195, new JSONObject(out.get(0).substring("calculateDistance ".length())).getDouble("distance"), 1);
        // A point one degree east on the equator is just as far away, so a radius of 111200 holds
        // it and 111100 does not.
        assertEquals(Arrays.asList("distanceContains {\"status\":true}", "distanceContains {\"status\":false}"), out.subList(1, 3));
    }

    @Test
    public void onFootOrRidePositionNeedsTheSensorsAndAKnownPattern() throws Exception {
        // Before the sensors step the device lacks the accelerometer and gyroscope; after it, the
        // pattern "run" is refused.
        assertEquals(Arrays.asList("onFootOrRidePosition {\"status\":false,\"msg\":\"当前设备不支持惯导功能\"}",
                        "onFootOrRidePosition {\"status\":false,\"msg\":\"模式选择错误\"}"),
                engine.steps(AGREE, "onFootOrRidePosition {\"pattern\": \"walk\"}", "sensors", "onFootOrRidePosition {\"pattern\": \"run\"}"));
    }

    @Test
    public void footOrRidePositionFollowsFixesUntilStopped() throws Exception {
        String started = "onFootOrRidePosition {\"status\":true,\"msg\":\"步骑行惯导启动成功\"}";
        String position = "getFootOrRidePosition {\"status\":true,\"street\":\"长安街\",\"latitude\":%d,\"longitude\":1}";
        // With no fix seen yet there is no position, so getFootOrRidePosition fails.
        assertEquals(Arrays.asList(started, "getFootOrRidePosition {\"status\":false,\"msg\":\"定位失败\"}"),
                engine.steps(AGREE, "sensors", "onFootOrRidePosition {\"pattern\": \"walk\"}", "getFootOrRidePosition", "stopFootOrRidePosition"));
        // Fix 1 arrives before the start and is taken up as the last known fix, network fix 2 is
        // then followed, and after the bike restart fix 3 is followed; fix 4 comes after the stop,
        // so the position stays at 3.
        assertEquals(Arrays.asList(started, String.format(position, 1), String.format(position, 2), started, String.format(position, 3),
                        String.format(position, 3)),
                engine.steps("fix gps 1 1 {\"street\": \"长安街\"}", "onFootOrRidePosition {\"pattern\": \"walk\"}",
                        "getFootOrRidePosition", "fix network 2 1 {\"street\": \"长安街\"}", "getFootOrRidePosition",
                        "stopFootOrRidePosition", "onFootOrRidePosition {\"pattern\": \"bike\"}", "fix gps 3 1 {\"street\": \"长安街\"}",
                        "getFootOrRidePosition", "stopFootOrRidePosition", "fix gps 4 1", "getFootOrRidePosition"));
    }

    @Test
    public void myLocationListenerRepliesToErrorsOneAndTwoOnly() {
        List<String> out = new ArrayList<>();
        // Error 3 gets no reply and error 1 gets its failure reply.
        MyLocationListener listener = new MyLocationListener(new UZModuleContext(new JSONObject(), ret -> out.add(ret.toString())));
        listener.onLocationChanged(null, 3, "ERROR");
        listener.onLocationChanged(null, 1, "ERROR");
        assertEquals(List.of("{\"status\":false,\"msg\":\"定位失败，请检查您的网络\"}"), out);
        out.clear();
        // Error 2, on a new listener with its own context, gets a different failure reply.
        new MyLocationListener(new UZModuleContext(new JSONObject(), ret -> out.add(ret.toString()))).onLocationChanged(null, 2, "ERROR");
        assertEquals(List.of("{\"status\":false,\"msg\":\"定位失败，请检查是否打开定位权限\"}"), out);
    }
}
