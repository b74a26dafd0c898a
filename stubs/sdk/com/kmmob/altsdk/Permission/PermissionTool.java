// Stand-in for the maker's SDK com.kmmob.altsdk: permission check against the app context.
package com.kmmob.altsdk.Permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.kmmob.altsdk.AltSdk;

public class PermissionTool {

    public static boolean checkPermission(String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(AltSdk.context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
