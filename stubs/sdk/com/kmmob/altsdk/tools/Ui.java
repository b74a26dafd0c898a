// Stand-in for the maker's SDK com.kmmob.altsdk: dialog, keyboard and start helpers.
package com.kmmob.altsdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Ui {

    /** A dialog that neither a touch outside nor back closes; not shown. */
    public static ProgressDialog getPDnoTouch(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    public static ProgressDialog getPDnoTouch(Context context, String message) {
        ProgressDialog pd = getPDnoTouch(context);
        pd.setMessage(message);
        return pd;
    }

    /** A dialog that back closes but a touch outside does not; shown. */
    public static ProgressDialog getPDnoTouchBack(Context context, String message) {
        ProgressDialog pd = getPDnoTouch(context, message);
        pd.setCancelable(true);
        pd.show();
        return pd;
    }

    public static void dismissPd(Dialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /** Starts the activity as the only one of its task. */
    public static void startActivityOnly(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
