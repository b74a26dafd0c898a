/*
 * Robolectric tests for the account flows: login, registration, password reset, the mine tab and
 * the stored session, all run against the shared server from AppTest. The helpers open a real
 * activity, type into its fields, click and wait for the resulting toast, then read which activity
 * it started. Each test takes a fresh number from newTel, so accounts made by other tests never
 * collide.
 */
package loan.kmmob.com.loan2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;
import loan.kmmob.com.loan2.bean.UserData;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.ui.CzCodeActivity;
import loan.kmmob.com.loan2.ui.LoginActivity;
import loan.kmmob.com.loan2.ui.MainActivity;
import loan.kmmob.com.loan2.ui.RegistActivity;
import loan.kmmob.com.loan2.ui.UserFragment;
import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    static void tap(View v) {
        // Idling first runs pending main-thread work, such as ButterKnife re-enabling clicks after
        // the previous tap, so the debounce does not swallow this click.
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup takes the activity through create, start and resume, so views are bound and its
        // first requests are sent before the test touches it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks a view and returns the toast it leads to (waiting for a server reply if needed). */
    static String click(Activity a, int id) {
        // Clearing the toast record means waitFor reacts only to a toast caused by this click, not
        // to one left from an earlier step.
        ShadowToast.reset();
        tap(a.findViewById(id));
        // Local checks toast at once. Server-backed checks toast only after the reply reaches the
        // main looper, which waitFor keeps idling. If no toast appears within waitFor's limit, the
        // test fails.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    static String next(Activity a) {
        // Each call consumes one started intent from that activity's queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    // Extras fill the fields, login opens MainActivity; links to register and reset.
    @Test
    public void login() {
        String tel = newTel();
        // addUser creates the account directly on the server, without going through the
        // registration screen.
        server.addUser(tel, "123456");
        LoginActivity a = open(LoginActivity.class, new Intent().putExtra("name", tel).putExtra("pwd", "123456"));
        assertEquals(tel, ((EditText) a.findViewById(R.id.et_name)).getText().toString());
        assertEquals("登入成功", click(a, R.id.bt_login));
        assertTrue(UserDao.getInstance().isLogin());
        assertEquals(MainActivity.class.getName(), next(a));
        // After starting the main screen, a successful login also finishes LoginActivity.
        assertTrue(a.isFinishing());
        // A new LoginActivity is opened for each link so that next reads only the intent started
        // by that tap.
        LoginActivity b = open(LoginActivity.class, null);
        tap(b.findViewById(R.id.bt_regist));
        assertEquals(RegistActivity.class.getName(), next(b));
        LoginActivity c = open(LoginActivity.class, null);
        tap(c.findViewById(R.id.bt_forget));
        assertEquals(CzCodeActivity.class.getName(), next(c));
    }

    // SMS code, register, then LoginActivity with the name/pwd extras logs in.
    @Test
    public void regist() {
        String tel = newTel();
        RegistActivity a = open(RegistActivity.class, null);
        type(a, R.id.et_num, tel);
        // A successful code request disables the code button straight away.
        assertEquals("获取成功", click(a, R.id.yzm));
        assertFalse(a.findViewById(R.id.yzm).isEnabled());
        // The code is taken from the server's record of the last SMS sent to that number.
        type(a, R.id.et_yzm, server.lastSms(tel));
        type(a, R.id.et_pwd, "abcdef");
        type(a, R.id.et_invite, "x1");
        assertEquals("注册成功", click(a, R.id.bt_regist));
        // Registration passes the number and password on as extras; the lines below feed this same
        // intent back into LoginActivity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(tel, i.getStringExtra("name"));
        assertEquals("abcdef", i.getStringExtra("pwd"));
        assertEquals("登入成功", click(open(LoginActivity.class, i), R.id.bt_login));
        assertEquals(tel, UserDao.getInstance().getUserData().getTel());
    }

    // Reset the password by SMS code; logs out; the new password works.
    @Test
    public void resetPassword() {
        String tel = loggedIn();
        CzCodeActivity a = open(CzCodeActivity.class, null);
        type(a, R.id.et_num, tel);
        assertEquals("获取成功", click(a, R.id.yzm));
        type(a, R.id.et_yzm, server.lastSms(tel));
        type(a, R.id.et_newcode, "654321");
        type(a, R.id.et_recode, "654321");
        assertEquals("修改成功", click(a, R.id.bt_ok));
        // A successful reset logs the user out, so the new password is then checked through a
        // direct UserDao.login.
        assertFalse(UserDao.getInstance().isLogin());
        UserDao.getInstance().login(null, tel, "654321");
        waitFor(() -> UserDao.getInstance().isLogin());
    }

    // Mine tab shows the phone and customer service, logs out, then offers log in.
    @Test
    public void mineTab() {
        String tel = loggedIn();
        UserData before = UserDao.getInstance().getUserData();
        MainActivity main = open(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.bb_bar)).getChildAt(2).performClick();
        // Child 2 of the bottom bar opened the mine tab above; the fragment is found by its type
        // among the activity's fragments.
        UserFragment f = null;
        for (android.app.Fragment x : main.getFragmentManager().getFragments())
            if (x instanceof UserFragment) f = (UserFragment) x;
        View v = f.getView();
        // Waits for both the contact texts from the config and a user object that differs from the
        // one saved before, since both arrive asynchronously.
        waitFor(() -> texts(v).contains("QQ: 800012345") && UserDao.getInstance().getUserData() != before);
        // texts lists the visible labels one per line, so the number must be the first visible
        // text.
        assertTrue(texts(v).startsWith(tel + "\n"));
        assertTrue(texts(v).contains("电话: 400-800-1234"));
        assertEquals(View.GONE, v.findViewById(R.id.bt_login).getVisibility());
        tap(v.findViewById(R.id.bt_loginout));
        assertFalse(UserDao.getInstance().isLogin());
        assertEquals(View.GONE, v.findViewById(R.id.tv_tel).getVisibility());
        tap(v.findViewById(R.id.bt_login));
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    // The user and session survive a new UserDao; push alias md5(tel), "null" after log out.
    @Test
    public void session() throws Exception {
        String tel = loggedIn();
        assertEquals(Tools.getM5(tel), JPushInterface.getAlias());
        // resetDaos drops the singletons, so the new UserDao must rebuild the login from stored
        // data rather than from memory.
        resetDaos();
        UserDao dao = UserDao.getInstance();
        assertTrue(dao.isLogin());
        assertEquals(tel, dao.getUserData().getTel());
        // -1 means no reply yet; netDone stores the result code, and 0 is what the wait below
        // expects.
        AtomicInteger code = new AtomicInteger(-1);
        dao.fresh(new BackRest.DoInView() {
            public void netDone(String mark, int c, Object arg) {
                code.set(c);
            }

            public void netFail(Call call) {
            }
        });
        waitFor(() -> code.get() == 0);
        assertEquals(tel, dao.getUserData().getTel());
        dao.loginOut();
        assertEquals("null", JPushInterface.getAlias());
        // A UserDao built directly, not through getInstance, also reports logged out, which shows
        // the stored session was cleared.
        assertFalse(new UserDao().isLogin());
    }

    // LoginActivity's checks and the login codes 1001-1003.
    @Test
    public void loginChecksAndCodes() {
        String tel = newTel();
        server.addUser(tel, "123456");
        LoginActivity a = open(LoginActivity.class, null);
        // Each step fixes the previous error so the next check is reached: a 5-digit number, then
        // a 5-character password, then a wrong 7-character one, then a blocked account, then an
        // unknown number.
        type(a, R.id.et_name, "12345");
        assertEquals("手机号不正确", click(a, R.id.bt_login));
        type(a, R.id.et_name, tel);
        type(a, R.id.et_pwd, "12345");
        assertEquals("密码太短", click(a, R.id.bt_login));
        type(a, R.id.et_pwd, "1234567");
        assertEquals("用户名或者密码错误", click(a, R.id.bt_login));
        // Once the account is blocked, even the correct password gets the blocked message.
        server.block(tel);
        type(a, R.id.et_pwd, "123456");
        assertEquals("用户被封锁", click(a, R.id.bt_login));
        type(a, R.id.et_name, newTel());
        assertEquals("用户不存在", click(a, R.id.bt_login));
        assertFalse(UserDao.getInstance().isLogin());
    }

    // CzCodeActivity's checks and the findback codes 1001 / 1004.
    @Test
    public void resetChecksAndCodes() {
        String tel = newTel();
        server.addUser(tel, "123456");
        CzCodeActivity a = open(CzCodeActivity.class, null);
        // With every field empty, the completeness check comes before all the others.
        assertEquals("请完善数据", click(a, R.id.bt_ok));
        type(a, R.id.et_num, "1390000");
        type(a, R.id.et_yzm, "111111");
        type(a, R.id.et_newcode, "12345");
        type(a, R.id.et_recode, "12345");
        // A 7-digit number fails the number check even though the other fields are filled.
        assertEquals("手机号码错误", click(a, R.id.bt_ok));
        type(a, R.id.et_num, tel);
        assertEquals("密码位数不够", click(a, R.id.bt_ok));
        type(a, R.id.et_recode, "654321");
        assertEquals("两次密码不一致", click(a, R.id.bt_ok));
        type(a, R.id.et_newcode, "654321");
        assertEquals("验证码错误", click(a, R.id.bt_ok));
        type(a, R.id.et_num, newTel());
        // The unknown number gets the no-user message even though its code is also wrong, so the
        // missing user is reported ahead of a bad code.
        assertEquals("用户不存在", click(a, R.id.bt_ok));
    }

    // RegistActivity's checks, codes 1004 / 1005, and 1006 stopping the code button's count.
    @Test
    public void registChecksAndCodes() {
        String tel = newTel();
        server.addUser(tel, "123456");
        RegistActivity a = open(RegistActivity.class, null);
        // Replacing the leading 1 with 2 keeps 11 digits but fails the number check.
        type(a, R.id.et_num, "2" + tel.substring(1));
        assertEquals("手机号不正确", click(a, R.id.bt_regist));
        type(a, R.id.et_num, tel);
        assertEquals("请输入验证码", click(a, R.id.bt_regist));
        type(a, R.id.et_yzm, "000000");
        type(a, R.id.et_pwd, "12345");
        assertEquals("密码太短", click(a, R.id.bt_regist));
        type(a, R.id.et_pwd, "123456");
        // A made-up code for a valid number and password gets the wrong-code message.
        assertEquals("验证码错误", click(a, R.id.bt_regist));
        assertEquals("用户名或者密码错误", click(open(LoginActivity.class, new Intent().putExtra("name", tel).putExtra("pwd", "1234567")), R.id.bt_login));
        assertEquals("获取成功", click(a, R.id.yzm));
        type(a, R.id.et_yzm, server.lastSms(tel));
        // With a real code, a number that already has an account gets the already-registered
        // message.
        assertEquals("手机号已注册", click(a, R.id.bt_regist));
        RegistActivity b = open(RegistActivity.class, null);
        type(b, R.id.et_num, tel);
        // A second code request right after the first is refused as too frequent. The checks below
        // show that the button then comes back enabled with its first label, with no countdown
        // left running.
        assertEquals("获取太频繁", click(b, R.id.yzm));
        TextView yzm = b.findViewById(R.id.yzm);
        assertTrue(yzm.isEnabled());
        assertEquals("获取验证码", yzm.getText().toString());
    }
}
