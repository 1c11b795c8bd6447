/*
 * Turns text steps into calls. "fix", "provider" and "sensors" feed location fixes, provider
 * states and sensors to Robolectric's shadows of the system services, and "permission" drives
 * EasyPermission on one activity. Any other first word calls Loca's jsmethod_ of that name with
 * the step's JSON. Every report goes through print into out, and each step ends by idling the main
 * looper so that callbacks posted during the step report before it returns. Steps share state, so
 * a fix reaches only the requests that earlier steps started.
 */
package com.example.loca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.evdavex.c.f.PermissionRequests;
import com.evdavex.sdk.EasyPermission;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The module's start: does the engine's part and no more. It creates Loca for a page on the
 * application's context and runs the calls file named by -Dcalls, one step a line, printing each
 * result as "<method> <json>" when it arrives. The steps are in the README. The tests drive the
 * same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaExample {
    /**
     * steps() clears and returns this same list, so a list it returned is emptied and refilled by
     * the next steps() call.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * Only run() sets it, so the tests collect reports without printing them.
     */
    private boolean echo;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final Loca loca = new Loca(new UZWebView(app));
    /**
     * Built on the first permission step and kept, so request, answer and settings steps all act
     * on the same activity.
     */
    private Activity activity;
    /** The system's permission dialog that waits for the user's answer. */
    private Intent dialog;

    @Test
    public void run() throws Exception {
        echo = true;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            step(line);
        }
    }

    /** Runs these steps and gives what they reported. */
    public List<String> steps(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            step(line);
        }
        return out;
    }

    private void step(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty()) {
            return;
        }
        // The JSON is everything from the first brace on, and the words before it are split on
        // whitespace: "fix gps 1 1 {\"street\": \"x\"}" gives w = [fix, gps, 1, 1] and a JSON
        // holding street.
        int brace = line.indexOf('{');
        JSONObject json = new JSONObject(brace < 0 ? "{}" : line.substring(brace));
        String[] w = (brace < 0 ? line : line.substring(0, brace)).trim().split("\\s+");
        switch (w[0]) {
            case "fix":
                // Each fix comes ten seconds after the step before, so no request's interval holds it back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                Location fix = new Location(w[1]);
                fix.setLatitude(Double.parseDouble(w[2]));
                fix.setLongitude(Double.parseDouble(w[3]));
                // Stamped after the idle above, so each fix is later than the one before.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                fix.setMock(w.length > 4 && w[4].equals("mock"));
                Bundle extras = new Bundle();
                // The JSON's keys become string extras, which the fix carries as address fields
                // such as city, street or cityCode.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.putString(key, json.getString(key));
                }
                fix.setExtras(extras);
                // The fix goes to the listeners of its provider, so a request that follows only
                // the other provider does not see it.
                shadowOf(locationManager).simulateLocation(fix);
                break;
            case "provider":
                // Only "on" enables; any other word disables the provider.
                shadowOf(locationManager).setProviderEnabled(w[1], w[2].equals("on"));
                break;
            case "sensors":
                // These two sensors are the ones the dead-reckoning support check looks for.
                SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
                break;
            case "permission":
                permission(w);
                break;
            default:
                // "singlePosition" calls jsmethod_singlePosition; a name with no such method
                // throws out of the step, and each reply prints as the method name, a space and
                // the reply.
                Loca.class.getMethod("jsmethod_" + w[0], UZModuleContext.class)
                        .invoke(loca, new UZModuleContext(json, ret -> print(w[0] + " " + ret)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** permission request|answer|settings|has P[=granted|denied|never]... on one activity. */
    private void permission(String[] w) {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        // The words after "permission <action>" are the names; results start at 0,
        // PERMISSION_GRANTED, so a name with no answer counts as granted.
        String[] names = new String[w.length - 2];
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // A bare name yields one part and leaves the permission's state alone, while
            // "CAMERA=never" yields [CAMERA, never].
            String[] answer = (w[i + 2] + "=").split("=");
            names[i] = answer[0];
            if (answer.length > 1) {
                if (answer[1].equals("granted")) {
                    shadowOf(app).grantPermissions(names[i]);
                } else {
                    shadowOf(app).denyPermissions(names[i]);
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
                // The rationale stays shown only for "denied", so "never" models a permission
                // denied for good.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], answer[1].equals("denied"));
            }
        }
        switch (w[1]) {
            case "request":
                EasyPermission.requestPermissions(activity, names, new EasyPermission.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        print("onGranted " + permissions);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        print("onDenied " + permissions);
                    }

                    @Override
                    public void onReault(boolean isGranted) {
                        print("onReault " + isGranted);
                    }
                });
                started();
                break;
            case "answer":
                // The system hands the answer to the activity, which the app's activity forwards.
                if (dialog != null) {
                    shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                    dialog = null;
                }
                // The code of the last requestPermissions call, or -1 when nothing was asked.
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                print("onRequestPermissionsResult "
                        + EasyPermission.onRequestPermissionsResult(asked == null ? -1 : asked.requestCode, names, results));
                // The answer may have opened the settings screen, which this prints.
                started();
                break;
            case "settings":
                // Passes SETTINGS_REQUEST_CODE with a cancelled result and no data.
                print("onActivityResult " + EasyPermission.onActivityResult(PermissionRequests.SETTINGS_REQUEST_CODE, Activity.RESULT_CANCELED, null));
                break;
            default:
                // "has" and any other action word end here.
                print("hasPermissions " + EasyPermission.hasPermissions(activity, names));
        }
    }

    /** What the activity started for result: the system's permission dialog or the settings screen. */
    private void started() {
        // Drains every intent started for result, in order; the permission dialog among them waits
        // for the next answer step.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                dialog = started.intent;
            }
            print("startActivityForResult " + started.intent.getAction() + " " + started.requestCode);
        }
    }

    private void print(String result) {
        out.add(result);
        if (echo) {
            System.out.println(result);
        }
    }
}
