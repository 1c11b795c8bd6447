package com.evdavex.c.f;

import android.app.Activity;

/**
 * Receives the outcome of one request.
 */
public abstract class d {
    final int requestCode;

    public d(int requestCode) {
        this.requestCode = requestCode;
    }

    public abstract void onPermission(int requestCode, q result);

    /** The activity that asks for the permissions. */
    public abstract Activity getActivity();
}
