/*
 * Walks the verification and loan flow against the shared server. get fetches the face and mobile
 * pages over plain HTTP, regexes pull out their signed params and sign, and sending these back
 * marks the user verified on the server. The JavaScript bridges are taken from the shadow WebView
 * and called directly, in place of page scripts. verified() waits until the user has the 3000
 * credit line and two loan terms before opening GetMoneyActivity.
 */
package loan.kmmob.com.loan2;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;
import java.util.regex.*;

import loan.kmmob.com.loan2.dao.*;
import loan.kmmob.com.loan2.ui.*;
import loan.kmmob.com.loan2.until.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Face and mobile verification, the loan application and the article pages. */
public class VerifyApplyTest extends AppTest {

    /**
     * This ID number passes the app's check; the same digits ending in 8 are rejected in
     * faceVerification.
     */
    static final String ID = "110105199003070017";

    /**
     * Sends post as the request body when it is non-null, otherwise makes a plain GET. With \A as
     * the delimiter, next() returns the whole response read as UTF-8.
     */
    static String get(String url, String post) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setDoOutput(post != null);
        if (post != null) c.getOutputStream().write(post.getBytes());
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Runs find once on the fetched page; the caller then reads groups, and these throw if nothing
     * matched.
     */
    static Matcher page(String u, String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(get(u, null));
        m.find();
        return m;
    }

    /**
     * Takes params and sign from the face page's link and fills them into Config.USER_FACE_BACK;
     * fetching the resulting URL marks the face check done.
     */
    static String faceBack(String u) throws Exception {
        Matcher m = page(u, "params=([^&]+)&sign=(\\w+)");
        return String.format(Config.USER_FACE_BACK, m.group(1), m.group(2));
    }

    /**
     * Posts the query part of the page URL, which holds params and sign, to the form's action, as
     * the form's hidden fields would. The reply is the page carrying the callback.
     */
    static String passMobile(String p) throws Exception {
        return get(page(p, "action=\"([^\"]+)").group(1), p.substring(p.indexOf('?') + 1));
    }

    /**
     * Logs in and loads the app config, whose necessary list names face and mobile verification;
     * waitFor blocks until the DAO has stored it.
     */
    static void config() {
        loggedIn();
        ConfigDao.getInstance().getConfig(null);
        waitFor(() -> ConfigDao.getInstance().isConfig());
    }

    static GetMoneyActivity verified() throws Exception {
        loggedIn();
        pass(true);
        GetMoneyDao.getInstance().getConfig(null);
        waitFor(() -> UserDao.getInstance().getUserData().getMoney() == 3000 && GetMoneyDao.getInstance().getGetMoneyConfig().size() == 2);
        return Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
    }

    /**
     * Running queued main-looper work first lets earlier replies update the views before the
     * click.
     */
    static void click(View v) {
        ShadowLooper.idleMainLooper();
        v.performClick();
    }

    /**
     * Asserts that the click shows exactly the given toasts and no others. For example, two bad
     * fields give two named toasts and a count of 2.
     */
    static void toasted(View v, String... want) {
        ShadowToast.reset();
        click(v);
        for (String w : want) assertTrue(w, ShadowToast.showedToast(w));
        assertEquals(want.length, ShadowToast.shownToastCount());
    }

    /**
     * These toasts follow a server reply, so the test polls for them instead of checking at once.
     */
    static void toast(String t) {
        waitFor(() -> ShadowToast.showedToast(t));
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.mw_web));
    }

    static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
    }

    /**
     * Ticks the agreement, fills the Alipay name, submits, and confirms the dialog that the submit
     * opens.
     */
    static void apply(GetMoneyActivity a) {
        agree(a);
        set(a, R.id.et_zfbname, "张三");
        click(a.findViewById(R.id.bt_getmoney));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test // The checks first, then dialog or payment app; return intent; page; callback
    public void faceVerification() throws Exception {
        config();
        YzDao.getInstance().nextNecAc(false);
        ActivityController<FaceActivity> c = Robolectric.buildActivity(FaceActivity.class).setup();
        FaceActivity face = c.get();
        View bt = face.findViewById(R.id.bt_next);
        set(face, R.id.et_idnum, "110105199003070018");
        // With the name empty and the altered ID number, one click reports both problems, so the
        // checks do not stop at the first.
        toasted(bt, "姓名不合法", "身份证号码不合法");
        set(face, R.id.et_name, "张三");
        set(face, R.id.et_idnum, ID);
        click(bt);
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下载并安装支付宝"));
        shadowOf(face.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), new ResolveInfo());
        click(bt);
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
        // The started intent carries the face page URL in its url parameter, and faceBack reads
        // the back link off that page.
        String back = faceBack(shadowOf(face).getNextStartedActivity().getData().getQueryParameter("url"));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("loan2://face" + back.substring(back.indexOf('?')))));
        assertEquals(back, web(face).getLastLoadedUrl());
        // Fetching the back URL records the face check on the server, and the reply calls
        // callback(1).
        assertTrue(get(back, null).contains("callback(1)"));
        // The page scripts call the bridge registered as kmnative. Here 0 gives 授权失败, and 1 starts
        // MobileActivity and finishes this screen.
        FaceActivity.JavaJsBack js = (FaceActivity.JavaJsBack) web(face).getJavascriptInterface("kmnative");
        js.callback(0);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        js.callback(1);
        assertEquals(MobileActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());
        assertTrue(face.isFinishing());
    }

    @Test // Page, MY_JS; callback(1) with no next step stays, 0 reloads
    public void mobileVerification() throws Exception {
        config();
        YzDao.getInstance().nextNecAc(false);
        YzDao.getInstance().nextNecAc(true);
        MobileActivity mob = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ShadowWebView w = web(mob);
        waitFor(() -> w.getLastLoadedUrl() != null);
        String page = w.getLastLoadedUrl();
        // The shadow WebView runs no page, so onPageFinished is fired by hand, and the activity
        // answers by loading a URL containing Config.MY_JS.
        w.getWebViewClient().onPageFinished(mob.findViewById(R.id.mw_web), page);
        assertTrue(w.getLastLoadedUrl().contains(Config.MY_JS));
        // Posting the form marks the mobile check done on the server.
        assertTrue(passMobile(page).contains("callback(1)"));
        MobileActivity.JavaJsBack js = (MobileActivity.JavaJsBack) w.getJavascriptInterface("kmnative");
        js.callback(1);
        // With no further step configured, callback(1) starts nothing and keeps the screen open.
        assertNull(shadowOf(mob).getNextStartedActivity());
        assertFalse(mob.isFinishing());
        js.callback(0);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // After 授权失败 the activity loads the original page again.
        waitFor(() -> page.equals(w.getLastLoadedUrl()));
        mob.netDone("getmb", 1, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // Terms, amount, rates, fees, agreement, apply; then 4002
    public void applyForLoan() throws Exception {
        GetMoneyActivity a = verified();
        // Term 1 on the 3000 credit line gives interest 30 (1.0%), service 60 (2.0%) and
        // withdrawal 15 (0.5%), and the payout is 3000 − 30 − 60 − 15 = 2895.
        assertEquals("7天\n14天\n-\n3000\n+\n利率:1.0% 服务费率:2.0% 提现费率:0.5%\n利息:30元 服务费:60元 提现费:15元\n2895\n",
                text(a, R.id.sb_block) + text(a, R.id.ev_jd) + text(a, R.id.tv_fl) + text(a, R.id.tv_fy) + text(a, R.id.tv_moneycount));
        set(a, R.id.et_zfbname, "张三");
        click(a.findViewById(R.id.tv_jdaity));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link is the USER_DKTY template filled with term 1, the user id, the
        // amount, the phone number and the Alipay name.
        assertEquals(String.format(Config.USER_DKTY, 1, UserDao.getInstance().getUserData().getId(), 3000,
                UserDao.getInstance().getUserData().getTel(), "张三"), web.getStringExtra("url"));
        apply(a);
        toast("申请成功");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the success dialog finishes the activity.
        assertTrue(a.isFinishing());
        // A second application while the first is still pending is refused with 4002, shown as
        // 您存在未完成的申请.
        apply(Robolectric.buildActivity(GetMoneyActivity.class).setup().get());
        toast("您存在未完成的申请");
    }

    @Test // GetMoneyActivity: rates and fees after changes; checks in order; 4003
    public void applyRules() throws Exception {
        // Built before any user or loan config is loaded, the activity shows an error toast and
        // finishes at once.
        GetMoneyActivity none = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        assertTrue(none.isFinishing() && ShadowToast.showedToast("出现错误，请重试"));
        GetMoneyActivity a = verified();
        // Child 1 of sb_block picks term 2 (1.5%, 3.0%, 0.5%), which gives 45, 90 and 15 on 3000.
        click(((ViewGroup) a.findViewById(R.id.sb_block)).getChildAt(1));
        String rates = "利率:1.5% 服务费率:3.0% 提现费率:0.5%\n";
        assertEquals(rates + "利息:45元 服务费:90元 提现费:15元\n", text(a, R.id.tv_fl) + text(a, R.id.tv_fy));
        // Child 0 of ev_jd lowers 3000 to 2900. Then 2900 × 1.5% = 43.5 shows as 44, 2900 × 3% =
        // 87, and 2900 × 0.5% = 14.5 shows as 15, so halves round up.
        click(((ViewGroup) a.findViewById(R.id.ev_jd)).getChildAt(0));
        assertEquals("-\n2900\n+\n" + rates + "利息:44元 服务费:87元 提现费:15元\n", text(a, R.id.ev_jd) + text(a, R.id.tv_fl) + text(a, R.id.tv_fy));
        View bt = a.findViewById(R.id.bt_getmoney);
        // Each failing check gives its own toast plus 请完成操作, and the checks run in order:
        // agreement, account, then name.
        toasted(bt, "请阅读条款", "请完成操作");
        agree(a);
        set(a, R.id.et_zfb, " ");
        toasted(bt, "输入有效支付宝账号", "请完成操作");
        set(a, R.id.et_zfb, "13900000000");
        toasted(bt, "输入有效支付宝名称", "请完成操作");
        // After logging in again, the server rejects the application as unverified (4003), shown
        // as 信息未通过验证.
        loggedIn();
        apply(a);
        toast("信息未通过验证");
        // A fresh activity now fails the amount check with 金额不得小于0 before any other field.
        a = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        agree(a);
        toasted(a.findViewById(R.id.bt_getmoney), "金额不得小于0", "请完成操作");
    }

    @Test // Article titles; a row opens WebActivity: url, title
    public void articlesAndPage() {
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        // (?s) lets .* span lines, so the three titles must appear in this order anywhere in the
        // list text.
        waitFor(() -> text(a, R.id.rv_article).matches("(?s)借款须知.*还款方式.*认证说明.*"));
        click(((ViewGroup) a.findViewById(R.id.rv_article)).getChildAt(0));
        // WebActivity is built from the intent the row click recorded; it must load ARTICLE_DETAIL
        // for id 1 and show the title in its toolbar.
        WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(String.format(Config.ARTICLE_DETAIL, 1), web(w).getLastLoadedUrl());
        assertTrue(text(w, R.id.tb).contains("借款须知"));
    }
}
