// Stand-in for the hybrid-app engine's page, which holds the modules: only the Android Context
// that it is built on, which it keeps. The engine itself is a host program that no registry serves.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
