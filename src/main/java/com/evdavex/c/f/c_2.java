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
public class c_2 {
    private static final int SETTINGS_REQUEST_CODE = 30102;
    /** Requests waiting for the system's answer, by request code. */
    private static final Map<Integer, Map.Entry<k, d>> kept = new HashMap<>();
    /** The request whose user was sent to the settings screen. */
    private static Map.Entry<k, d> atSettings;

    public static boolean a(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void a(k request, d receiver) {
        Activity activity = receiver.getActivity();
        q now = checked(activity, request, new String[0], new int[0]);
        if (now.b()) {
            receiver.onPermission(receiver.requestCode, now);
            return;
        }
        kept.put(request.c(), new AbstractMap.SimpleEntry<>(request, receiver));
        activity.requestPermissions(now.e().toArray(new String[0]), request.c());
    }

    public static boolean a(int requestCode, String[] permissions, int[] grantResults, Object... arg) {
        Map.Entry<k, d> entry = kept.remove(requestCode);
        if (entry == null) {
            return false;
        }
        Activity activity = entry.getValue().getActivity();
        q result = checked(activity, entry.getKey(), permissions, grantResults);
        if (entry.getKey().toSettings) {
            for (String permission : result.e()) {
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

    public static void a(int resultCode, Intent data) {
        Map.Entry<k, d> entry = atSettings;
        atSettings = null;
        if (entry != null) {
            d receiver = entry.getValue();
            receiver.onPermission(receiver.requestCode, checked(receiver.getActivity(), entry.getKey(), new String[0], new int[0]));
        }
    }

    /**
     * The outcome of a request: an answered permission by its answer, any other by a check now.
     */
    private static q checked(Context context, k request, String[] permissions, int[] grantResults) {
        List<String> answered = Arrays.asList(permissions);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : request.permissions) {
            int i = answered.indexOf(permission);
            boolean ok = i < 0
                    ? a(context, new String[]{permission})
                    : grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permission);
        }
        return new q(granted, denied);
    }
}
