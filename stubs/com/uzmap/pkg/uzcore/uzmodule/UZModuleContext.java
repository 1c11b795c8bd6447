// Stand-in for the hybrid-app engine's module context: one call from a script, with its arguments
// as a JSON object and its callback. A result given with del true removes the callback, so any
// later result of that call is dropped, as the engine does.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.Consumer;

public class UZModuleContext {
    private final JSONObject args;
    private Consumer<JSONObject> callback;

    public UZModuleContext(JSONObject args, Consumer<JSONObject> callback) {
        this.args = args;
        this.callback = callback;
    }

    public boolean optBoolean(String name) {
        return args.optBoolean(name);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public double optDouble(String name) {
        return args.optDouble(name);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean del) {
        Consumer<JSONObject> target = callback;
        if (del) {
            callback = null;
        }
        if (target != null) {
            target.accept(ret);
        }
    }
}
