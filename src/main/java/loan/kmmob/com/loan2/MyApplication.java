/*
 * Initialises the AltSdk and builds one LocationClient per process, then exposes both, with the
 * app context, through static fields that other classes read directly.
 */
package loan.kmmob.com.loan2;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;
import com.kmmob.altsdk.AltSdk;

/**
 * Holds the app context, the location client and the last location fix ({latitude, longitude}).
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so it is null only before the Application object has been created.
     */
    public static Context context;
    public static LocationClient location;
    public static String[] myLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AltSdk.getInstance().init(context);
        location = new LocationClient(context);
    }
}
