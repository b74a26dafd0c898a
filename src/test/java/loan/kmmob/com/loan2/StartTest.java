/*
 * Boots MainActivity under Robolectric and checks four things: the home screen texts, the fragment
 * count after a recreate, the location and user refresh done on start and resume, and the two back
 * presses needed to close.
 */
package loan.kmmob.com.loan2;

import android.app.Fragment;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.ui.LoanFragment;
import loan.kmmob.com.loan2.ui.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start. home() is also the README's start: it prints what the home screen shows.
 */
public class StartTest extends AppTest {

    /**
     * The h2000dp qualifier makes the screen 2000dp high, so more of the loan tab is laid out when
     * its texts are printed.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main.findViewById(R.id.lv_article)).contains("借款须知"));
        String bar = texts(main.findViewById(R.id.bb_bar));
        System.out.println("== tabs ==\n" + bar + "== loan tab ==\n" + texts(main.findViewById(R.id.fr_content)));
        assertEquals("借款\n订单\n我的\n", bar);
        assertTrue(texts(main.findViewById(R.id.bt_start)).contains("点击开户"));
    }

    @Test
    public void recreatedHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // After recreate, fr_content must hold exactly three fragments, matching the three tabs,
        // so restoring adds no duplicates.
        assertEquals(3, main.getFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fr_content).count());
    }

    @Test
    public void locationFixFreshOnResumeAndDoubleBack() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is planted before setup, so the app's location read finds it and stores the
        // coordinates as the strings 31.5 and 121.25.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        loggedIn();
        // activate changes the user only on the server; the local copy becomes active once
        // onResume's refresh returns it.
        server.activate(UserDao.getInstance().getUserData().getTel());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MyApplication.myLocation != null);
        assertArrayEquals(new String[]{"31.5", "121.25"}, MyApplication.myLocation);
        // onResume refreshed the user, who is active now.
        waitFor(() -> UserDao.getInstance().getUserData().getIs_active() == 1);

        MainActivity main = c.get();
        // The first back press only keeps the activity open, and a second press straight after
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
