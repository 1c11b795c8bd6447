package com.evdavex.c.a;

import android.app.Activity;

import java.util.Objects;

public class Activities {

    /**
     * Hands back the activity that it is given, failing at once on null.
     */
    public static Activity require(Activity activity) {
        return Objects.requireNonNull(activity, "activity");
    }
}
