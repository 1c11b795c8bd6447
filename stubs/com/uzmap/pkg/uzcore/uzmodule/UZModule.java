// Stand-in for the hybrid-app engine's module base: a module is built with the page that holds it,
// and context() gives that page's Context from the end of the constructor on.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }
}
