// Stand-in for the maker's SDK com.kmmob.altsdk: short toasts on the app context.
package com.kmmob.altsdk.until;

import android.widget.Toast;

import com.kmmob.altsdk.AltSdk;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(AltSdk.context, text, Toast.LENGTH_SHORT).show();
    }
}
