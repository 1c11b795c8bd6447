package com.evdavex.c.f;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission request: its code, its permissions, and whether a permission denied for good sends
 * the user to this app's settings screen.
 */
public class PermissionRequest {
    private final int requestCode;
    final List<String> permissions = new ArrayList<>();
    boolean toSettings;

    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void setToSettings(boolean toSettings) {
        this.toSettings = toSettings;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
