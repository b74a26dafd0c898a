// Stand-in for the maker's SDK com.kmmob.altsdk: unit conversion.
package com.kmmob.altsdk.tools;

import android.content.Context;

public class UiUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
