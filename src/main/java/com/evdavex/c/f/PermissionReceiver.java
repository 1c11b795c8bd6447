package com.evdavex.c.f;

import android.app.Activity;

/**
 * Receives the outcome of one request.
 */
public abstract class PermissionReceiver {
    final int requestCode;

    public PermissionReceiver(int requestCode) {
        this.requestCode = requestCode;
    }

    public abstract void onPermission(int requestCode, PermissionResult result);

    /** The activity that asks for the permissions. */
    public abstract Activity getActivity();
}
