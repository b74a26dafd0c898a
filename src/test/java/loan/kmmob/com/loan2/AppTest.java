/*
 * Shared base for the Robolectric tests. The static block starts one server for the whole JVM and
 * publishes its address in the loan.base_url property. resetDaos runs before every test: it turns
 * the ButterKnife debounce back on and nulls each DAO's self-typed static fields, which drops
 * in-memory state while stored preferences remain. The static helpers wait on the main looper for
 * replies, flatten visible text for assertions, and create logged-in or verified users.
 */
package loan.kmmob.com.loan2;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import com.google.gson.JsonParser;
import com.kmmob.altsdk.net.AltRequest;
import lender.LenderServer;
import loan.kmmob.com.loan2.dao.ConfigDao;
import loan.kmmob.com.loan2.dao.GetMoneyDao;
import loan.kmmob.com.loan2.dao.OrderDao;
import loan.kmmob.com.loan2.dao.OtherDao;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.dao.YzDao;
import loan.kmmob.com.loan2.dao.ZfDao;
import loan.kmmob.com.loan2.until.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the lender replacement on loopback, the app pointed at it by
 * loan.base_url, and the DAO singletons made anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final LenderServer server = new LenderServer();
    /**
     * The counter is shared by every test class in the JVM, so numbers stay unique across classes.
     */
    static final AtomicInteger tels = new AtomicInteger();

    static {
        try {
            // Port 0 lets the system pick a free port; baseUrl then reports the one actually used.
            server.start(0);
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a failed start is wrapped
            // and stops the class from loading.
            throw new RuntimeException(e);
        }
        System.setProperty("loan.base_url", server.baseUrl());
    }

    @Before
    public void resetDaos() throws Exception {
        // ButterKnife's debounce flag is static; a test that ends on a click leaves it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Only fields whose type is the DAO class itself are cleared, meaning the singleton
        // holders; other static fields keep their values.
        for (Class<?> c : new Class<?>[]{UserDao.class, ConfigDao.class, OrderDao.class, GetMoneyDao.class, YzDao.class, OtherDao.class, ZfDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** A mobile number no other test uses. */
    public static String newTel() {
        // The format is 139 followed by the counter padded to eight digits. The third call gives
        // 13900000003, and the result stays 11 digits until the counter passes 99999999.
        return String.format("139%08d", tels.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (the replies come from okhttp's threads). */
    public static void waitFor(BooleanSupplier done) {
        // A 5-second limit; after that the assert fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks posted to the main looper, where the replies from okhttp's
            // threads land. The short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts that a view tree shows, in order, one a line. */
    public static String texts(View view) {
        // A hidden or gone view adds nothing, and neither does anything beneath it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The walk stops at any TextView, including Button and EditText, and returns that view's
        // text.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Passes the logged-in user's face step (and mobile step) on the server's own pages; refreshes the user. */
    public static void pass(boolean mobile) throws Exception {
        // The "data" field of the USER_MOBILE reply is a page URL; its query string is reused so
        // the face and mobile calls name the same user.
        String page = JsonParser.parseString(AltRequest.getCall(Config.USER_MOBILE, null).execute().body().string())
                .getAsJsonObject().get("data").getAsString();
        // The substring keeps the '?'; a page without one makes indexOf return -1, and substring
        // then throws.
        String q = page.substring(page.indexOf('?'));
        AltRequest.getCall(Config.BASE_URL + "/pub/zmxy/face" + q, null).execute().close();
        if (mobile) AltRequest.getCall(Config.BASE_URL + "/pub/mobile/check" + q, null).execute().close();
        // fresh(null) reloads the user with no callback, so the loop below waits for the face
        // step's state to reach 1.
        UserDao.getInstance().fresh(null);
        waitFor(() -> UserDao.getInstance().getUserData().getVerify_face().getState() == 1);
    }

    /** Makes a user on the server and logs it in through UserDao; returns the tel. */
    public static String loggedIn() {
        String tel = newTel();
        server.addUser(tel, "123456");
        UserDao.getInstance().login(null, tel, "123456");
        waitFor(() -> UserDao.getInstance().isLogin());
        return tel;
    }
}
