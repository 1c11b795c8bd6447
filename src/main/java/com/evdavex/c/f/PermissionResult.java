package com.evdavex.c.f;

import java.util.List;

/**
 * The outcome of one request: the permissions granted and those denied.
 */
public class PermissionResult {
    private final List<String> granted;
    private final List<String> denied;

    PermissionResult(List<String> granted, List<String> denied) {
        this.granted = granted;
        this.denied = denied;
    }

    public List<String> getGranted() {
        return granted;
    }

    public List<String> getDenied() {
        return denied;
    }

    /** None is denied. */
    public boolean isAllGranted() {
        return denied.isEmpty();
    }

    /** Some are denied and none is granted. */
    public boolean isAllDenied() {
        return !denied.isEmpty() && granted.isEmpty();
    }
}
