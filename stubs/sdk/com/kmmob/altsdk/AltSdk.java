// Stand-in for the maker's SDK com.kmmob.altsdk: holds the app context and the shared Gson.
package com.kmmob.altsdk;

import android.content.Context;

import com.google.gson.Gson;

public class AltSdk {

    public static Context context;
    public static Gson gson;

    static AltSdk altSdk;

    public static synchronized AltSdk getInstance() {
        if (altSdk == null) {
            altSdk = new AltSdk();
            gson = new Gson();
        }
        return altSdk;
    }

    public void init(Context appContext) {
        context = appContext;
    }
}
