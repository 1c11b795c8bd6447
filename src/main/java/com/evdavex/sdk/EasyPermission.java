/*
 * Wraps PermissionRequests in static calls that check permissions, start a request for an
 * Activity, and take the Activity's result callbacks back in. requestPermissions builds one
 * PermissionRequest and registers a PermissionReceiver under that request's code. The receiver
 * turns the PermissionResult into calls on a PermissionCallback. The two on...Result methods pass
 * the host's result callbacks on to PermissionRequests.
 */
package com.evdavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavex.c.a.Activities;
import com.evdavex.c.f.PermissionReceiver;
import com.evdavex.c.f.PermissionRequest;
import com.evdavex.c.f.PermissionRequests;
import com.evdavex.c.f.PermissionResult;

import java.util.List;

public class EasyPermission {


    static public boolean hasPermissions(Context context, String[] permissions) {
        return PermissionRequests.hasPermissions(context, permissions);
    }

    /**
     * Only SETTINGS_REQUEST_CODE is handled here: it is passed to
     * PermissionRequests.onSettingsResult and true is returned. Any other code returns false and
     * is left to the caller.
     */
    public static boolean onActivityResult(final int requestCode,
                                           final int resultCode, final Intent data) {
        switch (requestCode) {
            case PermissionRequests.SETTINGS_REQUEST_CODE:
                PermissionRequests.onSettingsResult(resultCode, data);
                return true;
            default:
                return false;
        }
    }

    /**
     * The extra arguments are passed through unchanged, and the returned boolean comes straight
     * from PermissionRequests.
     */
    public static boolean onRequestPermissionsResult(final int requestCode,
                                                     final String[] permissions, final int[] grantResults,
                                                     Object... arg) {
        return PermissionRequests.onRequestPermissionsResult(requestCode, permissions, grantResults, arg);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions,
                                          final PermissionCallback callback) {
        // Every call uses the same request code 30103. The receiver below is keyed by
        // request.getRequestCode(), so the result is matched to this request by that code.
        PermissionRequest request = new PermissionRequest(30103);
        for (String permission : permissions) {
            request.addPermission(permission);
        }
        request.setToSettings(true);
        PermissionRequests.request(request, new PermissionReceiver(request.getRequestCode()) {
            @Override
            public void onPermission(int requestCode, PermissionResult result) {
                if (callback == null) {return;}
                // When isAllGranted() holds only onReault(true) fires, and when isAllDenied()
                // holds only onReault(false); in the remaining case onReault never fires and the
                // two lists are reported instead.
                if (result.isAllGranted()) {
                    callback.onReault(true);
                } else if (result.isAllDenied()) {
                    callback.onReault(false);
                } else {
                    List<String> granteds = result.getGranted();
                    // Each list is reported only when it is non-empty, so a mixed result calls
                    // onGranted, onDenied or both.
                    if (granteds.size() > 0) {
                        callback.onGranted(granteds);
                    }
                    List<String> denieds = result.getDenied();
                    if (denieds.size() > 0) {
                        callback.onDenied(denieds);
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return Activities.require(activity);
            }
        });
    }

    /**
     * onGranted and onDenied do nothing unless overridden; only onReault must be implemented.
     */
    public static abstract class PermissionCallback {

        public void onGranted(List<String> permissions) {
        }

        public void onDenied(List<String> permissions) {
        }

        public abstract void onReault(boolean isGranted);


    }


}
