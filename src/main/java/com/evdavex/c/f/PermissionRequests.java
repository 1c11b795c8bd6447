/*
 * Checks permissions, asks the activity for those not yet held, and reports each outcome to the
 * receiver of its request. request() either reports at once or parks the request in kept under its
 * code. onRequestPermissionsResult() takes it out again and either reports it or parks it in
 * atSettings after opening this app's settings screen, and onSettingsResult() later reports from a
 * fresh check. Both static fields are shared by every caller, so each result call must come after
 * the request it answers.
 */
package com.evdavex.c.f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for permissions and routes the answers back to the receiver of each request.
 */
public class PermissionRequests {
    public static final int SETTINGS_REQUEST_CODE = 30102;
    /** Requests waiting for the system's answer, by request code. */
    private static final Map<Integer, Map.Entry<PermissionRequest, PermissionReceiver>> kept = new HashMap<>();
    /** The request whose user was sent to the settings screen. */
    private static Map.Entry<PermissionRequest, PermissionReceiver> atSettings;

    /**
     * Returns true for an empty array and false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With FINE granted and CAMERA not, only CAMERA goes to the dialog, yet FINE still counts as
     * granted when the answer comes; an empty request has nothing denied and is reported at once.
     */
    public static void request(PermissionRequest request, PermissionReceiver receiver) {
        Activity activity = receiver.getActivity();
        PermissionResult now = checked(activity, request, new String[0], new int[0]);
        if (now.isAllGranted()) {
            receiver.onPermission(receiver.requestCode, now);
            return;
        }
        // A second request under the same code replaces the first one here.
        kept.put(request.getRequestCode(), new AbstractMap.SimpleEntry<>(request, receiver));
        activity.requestPermissions(now.getDenied().toArray(new String[0]), request.getRequestCode());
    }

    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... arg) {
        // Removing the entry means each kept request is answered at most once; an unknown code
        // returns false.
        Map.Entry<PermissionRequest, PermissionReceiver> entry = kept.remove(requestCode);
        if (entry == null) {
            return false;
        }
        Activity activity = entry.getValue().getActivity();
        PermissionResult result = checked(activity, entry.getKey(), permissions, grantResults);
        // Only the first denied permission whose rationale is no longer shown opens settings, and
        // the receiver hears nothing until onSettingsResult.
        if (entry.getKey().toSettings) {
            for (String permission : result.getDenied()) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    atSettings = entry;
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), SETTINGS_REQUEST_CODE);
                    return true;
                }
            }
        }
        entry.getValue().onPermission(entry.getValue().requestCode, result);
        return true;
    }

    public static void onSettingsResult(int resultCode, Intent data) {
        Map.Entry<PermissionRequest, PermissionReceiver> entry = atSettings;
        // Cleared before the callback, so a repeated settings result reports nothing.
        atSettings = null;
        if (entry != null) {
            PermissionReceiver receiver = entry.getValue();
            receiver.onPermission(receiver.requestCode, checked(receiver.getActivity(), entry.getKey(), new String[0], new int[0]));
        }
    }

    /**
     * The outcome of a request: an answered permission by its answer, any other by a check now.
     */
    private static PermissionResult checked(Context context, PermissionRequest request, String[] permissions, int[] grantResults) {
        // For request [FINE, CAMERA] answered as [CAMERA] with [DENIED], FINE is absent and
        // checked now, while CAMERA takes index 0 and is denied; both lists keep the request's
        // order.
        List<String> answered = Arrays.asList(permissions);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : request.permissions) {
            int i = answered.indexOf(permission);
            boolean ok = i < 0
                    ? hasPermissions(context, new String[]{permission})
                    : grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permission);
        }
        return new PermissionResult(granted, denied);
    }
}
