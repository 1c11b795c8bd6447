package com.evdavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavex.c.a.a;
import com.evdavex.c.f.c_2;
import com.evdavex.c.f.d;
import com.evdavex.c.f.k;
import com.evdavex.c.f.q;

import java.util.List;

public class EasyPermission {


    static public boolean hasPermissions(Context context, String[] permissions) {
        return c_2.a(context, permissions);
    }

    public static boolean onActivityResult(final int requestCode,
                                           final int resultCode, final Intent data) {
        // Only request code 30102 is consumed here; any other code returns false so the caller can
        // handle that result itself.
        switch (requestCode) {
            case 30102:
                c_2.a(resultCode, data);
                return true;
            default:
                return false;
        }
    }

    public static boolean onRequestPermissionsResult(final int requestCode,
                                                     final String[] permissions, final int[] grantResults,
                                                     Object... arg) {
        return c_2.a(requestCode, permissions, grantResults, arg);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions,
                                          final PermissionCallback callback) {
        // This request is sent under code 30103; every entry of permissions is added, so an empty
        // array yields a request with no permissions.
        k request = new k(30103);
        for (String permission : permissions) {
            request.b(permission);
        }
        request.a(true);
        c_2.a(request, new d(request.c()) {
            @Override
            public void onPermission(int requestCode, q result) {
                // Without a callback the outcome is dropped silently.
                if (callback == null) {return;}
                // When b() holds only onReault(true) fires, and when c() holds only
                // onReault(false); in the remaining case onReault never fires and the two lists
                // are reported instead.
                if (result.b()) {
                    callback.onReault(true);
                } else if (result.c()) {
                    callback.onReault(false);
                } else {
                    List<String> granteds = result.f();
                    // Each list callback fires only for a non-empty list, so a caller may see
                    // onGranted, onDenied, both or neither.
                    if (granteds.size() > 0) {
                        callback.onGranted(granteds);
                    }
                    List<String> denieds = result.e();
                    if (denieds.size() > 0) {
                        callback.onDenied(denieds);
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return a.a(activity);
            }
        });
    }

    /**
     * Only onReault must be overridden; the two list callbacks default to doing nothing.
     */
    public static abstract class PermissionCallback {

        public void onGranted(List<String> permissions) {
        }

        public void onDenied(List<String> permissions) {
        }

        public abstract void onReault(boolean isGranted);


    }


}
