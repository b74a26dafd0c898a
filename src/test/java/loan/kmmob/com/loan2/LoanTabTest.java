/*
 * Robolectric tests of the main screen's loan tab against the shared server. They cover the
 * article list, where the main button leads for new, inactive and verified users, the texts shown
 * for each result code, the UPLOAD variant, and the ConfigDao and YzDao rules behind them. Most
 * tests create a user first, then build MainActivity and wait for its async loads before tapping.
 */
package loan.kmmob.com.loan2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.kmmob.altsdk.data.MySharedPregences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import loan.kmmob.com.loan2.bean.ConfigBean;
import loan.kmmob.com.loan2.dao.*;
import loan.kmmob.com.loan2.ui.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loan tab, opening and activating an account, withdrawing, and the rules under them. */
public class LoanTabTest extends AppTest {

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null instead of failing when nothing was started, so a test can assert that a tap
     * opened no screen. Each call consumes one intent.
     */
    static String started(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * The 2000dp-tall screen gives the list room to lay out its rows, so getChildAt(0) has a row
     * to click.
     */
    @Test // The article list fills, a row opens its page in WebActivity, the news button opens ArticleActivity
    @Config(qualifiers = "h2000dp")
    public void articlesAndNews() {
        MainActivity main = main();
        RecyclerView lv = main.findViewById(R.id.lv_article);
        waitFor(() -> texts(lv).contains("借款须知"));
        lv.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The row's URL is the server's detail page for article id 1, the first in the list.
        assertEquals(server.baseUrl() + "/user/article/detail?id=1", web.getStringExtra("url"));
        assertEquals("借款须知", web.getStringExtra("title"));
        main.findViewById(R.id.bt_zx).performClick();
        assertEquals(ArticleActivity.class.getName(), started(main));
    }

    @Test // Result 100 -> first tap fetches the config -> second tap opens the first verification screen
    public void openAccount() throws Exception {
        // activate marks the new user active on the server before the screen loads it.
        server.activate(loggedIn());
        MainActivity main = main();
        waitFor(() -> UserDao.getInstance().getUserData().getIs_active() == 1);
        resetDaos(); // the config not fetched yet (UserFragment fetches it at start)
        View bt = main.findViewById(R.id.bt_start);
        bt.performClick();
        // With the config just cleared, the tap starts no screen. Once the config has loaded, the
        // second tap goes to the first necessary step.
        assertEquals("配置更新中", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));
        waitFor(() -> ConfigDao.getInstance().isConfig());
        bt.performClick();
        assertEquals(FaceActivity.class.getName(), started(main));
    }

    @Test // Not-activated dialog -> UserDao.Active -> PayTask gets the server's order info -> unpaid toast
    public void activate() {
        loggedIn();
        // The id is read here because the order info must begin with "out_trade_no=ACT", then the
        // id, then "_".
        int id = UserDao.getInstance().getUserData().getId();
        main().findViewById(R.id.bt_start).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的用户未激活，请激活后再进行操作。", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Payment does not succeed here, so the flow ends on the failure toast, which waitFor
        // polls for.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=ACT" + id + "_"));
    }

    @Test // A verified active user (result 200) -> main button -> loan terms -> GetMoneyActivity
    public void withdraw() throws Exception {
        server.activate(loggedIn());
        // pass(true) clears both the face and mobile steps; the wait below expects result 200
        // after that.
        pass(true);
        MainActivity main = main();
        waitFor(() -> UserDao.getInstance().getUserData().getResult() == 200);
        main.findViewById(R.id.bt_start).performClick();
        waitFor(() -> !GetMoneyDao.getInstance().getGetMoneyConfig().isEmpty());
        // The clock is moved forward 200 ms so that work posted with a delay runs; only after that
        // is GetMoneyActivity expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GetMoneyActivity.class.getName(), started(main));
    }

    @Test // LoanFragment's button and wave texts for each result code; an inactive user gets the activation dialog
    public void resultCodes() throws Exception {
        MainActivity main = main();
        // The fragment is found by its type; get() throws if MainActivity holds no LoanFragment.
        LoanFragment loan = (LoanFragment) main.getFragmentManager().getFragments().stream().filter(f -> f instanceof LoanFragment).findFirst().get();
        // Each case gives a result code, the expected button and wave texts one per line, and an
        // optional JSON suffix. Money 1500.2 shows as ￥1501, so the amount is rounded up.
        String[][] cases = {
                {"100", "点击开户\n暂无额度\n点击开通获取额度\n"},
                {"312", "申请审核中\n￥1501\n申请审核中，请等待结果\n"},
                {"200", "点击提现\n￥1501\n点击开始提现\n"},
                {"342", "点击提现\n填写完成\n点击开始提现\n", ",money:0"},
                {"352", "点击提现\n￥1501\n点击开始提现\n"},
                {"210", "申请审核中\n￥1501\n审核中，请等待结果\n"},
                {"310", "申请审核中\n￥1501\n审核中，请等待结果\n"},
                {"510", "申请被拒绝\n￥1501\n资料不符合标准\n"},
                {"410", "重新填写\n￥1501\n申请失败，请重新填写\n"},
                {"341", "还款中\n￥1501\n正在还款中\n"},
                {"200", "点击提现\n￥1501\n点击开始提现\n", ",is_active:0"}};
        for (String[] c : cases) {
            // The user is written straight to the "loan" preferences, and resetDaos makes UserDao
            // read it back. A suffix repeats a key after its first value, and the case's expected
            // text depends on the later value being used.
            MySharedPregences.getSharedPregences("loan").edit().putString("userdata",
                    "{token:'t',is_active:1,money:1500.2,result:" + c[0] + (c.length > 2 ? c[2] : "") + "}").commit();
            resetDaos();
            // initView is called by hand so the fragment redraws from the newly stored user.
            loan.initView();
            // c[0] is the assertion message, so a failure names the result code that broke.
            assertEquals(c[0], c[1], texts(main.findViewById(R.id.bt_start)) + texts(main.findViewById(R.id.cw_ed)));
        }
        // After the loop the stored user is the last case, which is inactive, so this tap brings
        // the activation dialog and no toast.
        main.findViewById(R.id.cw_ed).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的用户未激活，请激活后再进行操作。", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test // env UPLOAD in the fetched config: two tabs and the loan tab's upload texts
    public void uploadMode() {
        // The server is shared by every test, so the finally block puts env back for later tests.
        server.setEnv("UPLOAD");
        try {
            ConfigDao.getInstance().getConfig(null);
            waitFor(() -> ConfigDao.getInstance().isConfig());
            MainActivity main = main();
            // In UPLOAD mode the bottom bar has only two tabs.
            assertEquals("首页\n我的\n", texts(main.findViewById(R.id.bb_bar)));
            assertEquals("提交\n新闻\n文章\n", texts(main.findViewById(R.id.tv_tx)) + texts(main.findViewById(R.id.tv_youhui))
                    + texts(main.findViewById(R.id.tv_tie)));
            assertEquals("点击操作\n用户验证\nHELLO WORLD\n", texts(main.findViewById(R.id.bt_start)) + texts(main.findViewById(R.id.cw_ed)));
        } finally {
            server.setEnv("");
        }
    }

    /**
     * Sets ConfigDao's private configs field to the parsed JSON and returns isConfig, so the rule
     * is tested without the server.
     */
    static boolean isConfig(String json) throws Exception {
        Field f = ConfigDao.class.getDeclaredField("configs");
        f.setAccessible(true);
        f.set(ConfigDao.getInstance(), new Gson().fromJson(json, ConfigBean.class));
        return ConfigDao.getInstance().isConfig();
    }

    @Test // ConfigDao.isConfig: needs a necessary list, and then one of necessary, qq or tel_400
    public void isConfigRules() throws Exception {
        // A ConfigDao freshly made after resetDaos, with nothing fetched, is not configured.
        assertFalse(ConfigDao.getInstance().isConfig());
        assertFalse(isConfig("{qq:'800',tel_400:'400'}"));
        assertTrue(isConfig("{necessary:[],qq:'800'}"));
        assertTrue(isConfig("{necessary:[],tel_400:'400'}"));
        assertTrue(isConfig("{necessary:['VERIFY_FACE']}"));
        // Empty strings count as absent, so an empty necessary list also needs a non-empty qq or
        // tel_400.
        assertFalse(isConfig("{necessary:[],qq:'',tel_400:''}"));
    }

    @Test // YzDao walks the necessary steps in order and skips a passed one
    public void yzStepOrder() throws Exception {
        loggedIn();
        ConfigDao.getInstance().getConfig(null);
        waitFor(() -> ConfigDao.getInstance().isConfig());
        YzDao yz = YzDao.getInstance();
        // With the server's config, false gives FaceActivity, true moves on to MobileActivity, and
        // a further true gives null at the end of the list. Once pass(false) has passed the face
        // step, false goes straight to MobileActivity.
        assertEquals(FaceActivity.class, yz.nextNecAc(false));
        assertEquals(MobileActivity.class, yz.nextNecAc(true));
        assertNull(yz.nextNecAc(true));
        pass(false);
        assertEquals(MobileActivity.class, yz.nextNecAc(false));
    }
}
