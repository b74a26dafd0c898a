// Stand-in for the maker's SDK com.kmmob.altsdk: the app's private preferences.
package com.kmmob.altsdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.kmmob.altsdk.AltSdk;

public class MySharedPregences {

    public static SharedPreferences getSharedPregences(String name) {
        return AltSdk.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
