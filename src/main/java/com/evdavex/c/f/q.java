package com.evdavex.c.f;

import java.util.List;

/**
 * The outcome of one request: the permissions granted and those denied.
 */
public class q {
    private final List<String> granted;
    private final List<String> denied;

    q(List<String> granted, List<String> denied) {
        this.granted = granted;
        this.denied = denied;
    }

    public List<String> f() {
        return granted;
    }

    public List<String> e() {
        return denied;
    }

    /** None is denied. */
    public boolean b() {
        return denied.isEmpty();
    }

    /** Some are denied and none is granted. */
    public boolean c() {
        return !denied.isEmpty() && granted.isEmpty();
    }
}
