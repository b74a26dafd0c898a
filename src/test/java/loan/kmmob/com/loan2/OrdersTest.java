/*
 * Drives the orders screens against the lender server the tests share. apply() creates an order
 * through the app's own request layer, and the server's approve, refuse and repay calls move that
 * order between states. Robolectric then builds MainActivity or OrderDetailActivity, and the tests
 * read the rendered texts. Replies come back through callbacks, so the tests poll with waitFor and
 * run the main looper with idle before reading views. adapterRows feeds OrderAdapter hand-made
 * Gson data instead. detailServerDown points Config.USER_ORDER_DETAIL at a dead port and restores
 * it in finally.
 */
package loan.kmmob.com.loan2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.SendCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lender.LenderServer;
import loan.kmmob.com.loan2.adapter.OrderAdapter;
import loan.kmmob.com.loan2.bean.Order;
import loan.kmmob.com.loan2.dao.OrderDao;
import loan.kmmob.com.loan2.ui.LoginActivity;
import loan.kmmob.com.loan2.ui.MainActivity;
import loan.kmmob.com.loan2.ui.OrderDetailActivity;
import loan.kmmob.com.loan2.until.Config;
import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab, order detail and repayment; OrderAdapter. */
public class OrdersTest extends AppTest {

    /**
     * Executes the call for url synchronously and parses the whole body as one JSON object, so a
     * body that is not an object throws; s may be null, as for the order list below.
     */
    static JsonObject post(String url, SendCode s) throws Exception {
        return JsonParser.parseString(AltRequest.getCall(url, s).execute().body().string()).getAsJsonObject();
    }

    /** Applies for 1000 on term 1 (7 days); returns the order id. */
    static int apply() throws Exception {
        SendCode s = new SendCode(); s.dataPut("money", 1000); s.dataPut("type_id", 1);
        // Code 0 means accepted. The server refuses a second open order (result 1 or 4) with 4002,
        // so a caller must refuse or finish the earlier order before applying again.
        assertEquals(0, post(Config.USER_MONEY_APPLAY, s).get("code").getAsInt());
        JsonArray all = post(Config.USER_ORDER, null).getAsJsonObject("data").getAsJsonArray("all");
        // The server lists a user's orders in creation order, so the last entry of "all" is the
        // one just made.
        return all.get(all.size() - 1).getAsJsonObject().get("ID").getAsInt();
    }

    /**
     * Builds the activity through create, start and resume with extras id and type. Type 4 is the
     * repaying state, the same value OrderAdapter passes for a result-4 row in adapterRows.
     */
    static OrderDetailActivity detail(int id, int type) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(OrderDetailActivity.class, in.putExtra("type", type)).setup().get();
    }

    /**
     * Runs every task queued on the main looper, so clicks and posted UI updates have settled
     * before texts are read.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test // The orders tab fetches the orders and the picker shows each group
    public void ordersTab() throws Exception {
        loggedIn();
        pass(true);
        // Refusing the first order takes it out of the open set, which lets the second apply
        // succeed; the tab must then show one failed and one applying order.
        server.refuse(apply());
        apply();
        // Child 1 of bb_bar is the 订单 tab (StartTest reads the bar as 借款, 订单, 我的), and clicking it
        // loads the order list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bb_bar)).getChildAt(1).performClick();
        View rv = main.findViewById(R.id.rv_order);
        // Both orders come in one response, so seeing the failed row means the applying row has
        // arrived too.
        waitFor(() -> texts(rv).contains("申请失败"));
        assertTrue(texts(rv).contains("申请中"));
        // Each radio button filters rv. Applying holds result 1, backing holds result 4 and
        // history holds the rest, here the refused order; with no repaying order the backing
        // filter shows only the empty-list text.
        String ap = pick(rv, R.id.rb_applying), back = pick(rv, R.id.rb_backing), hist = pick(rv, R.id.rb_history);
        assertTrue(ap + hist, ap.contains("申请中") && !ap.contains("申请失败") && hist.contains("申请失败") && !hist.contains("申请中"));
        assertEquals("暂无数据\n", back);
    }

    /**
     * Clicks the filter found from rv's root view, lets the looper run, and returns the list text
     * as it stands afterwards.
     */
    static String pick(View rv, int id) {
        rv.getRootView().findViewById(id).performClick();
        idle();
        return texts(rv);
    }

    @Test // Logged out, the list call gets HTTP 401 as "NOLOGIN"; the tab's log-in row opens LoginActivity
    public void ordersTabLoggedOut() {
        // The one-element array lets the anonymous callback hand its result back to the test.
        String[] got = new String[1];
        OrderDao.getInstance().getOrder(new BackRest.DoInView() {
            public void netDone(String mark, int code, Object arg) { got[0] = mark + code; }
            public void netFail(Call call) { }
        });
        waitFor(() -> got[0] != null);
        // Mark and code are joined so that one assertion checks both: without a session cookie the
        // server answers 401, and the DAO reports it through netDone, not netFail.
        assertEquals("NOLOGIN401", got[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bb_bar)).getChildAt(1).performClick();
        SwipeRefreshLayout sf = main.findViewById(R.id.sf_fresh);
        // The spinner stops once the failed fetch is handled; idle then lets the log-in row become
        // visible before isShown is checked.
        waitFor(() -> !sf.isRefreshing());
        idle();
        View login = main.findViewById(R.id.bt_login);
        assertTrue(login.isShown());
        login.performClick();
        // The shadow only records the started intent, so the test reads the target class from it
        // instead of a running LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // Detail of a repaying order, repay through the permission, the amount checks and the payment SDK
    public void orderDetailRepay() throws Exception {
        // With a null answer set here, the last loop round expects the payment to end in the 支付失败
        // toast.
        PayTask.setAnswer(null);
        loggedIn();
        pass(true);
        int id = apply();
        server.approve(id);
        // approve opens repayment (result 4), and repay(id, 250) records a quarter of 1000, so the
        // detail shows 250 paid, 750 left and 25%.
        server.repay(id, 250);
        OrderDetailActivity a = detail(id, 4);
        View info = a.findViewById(R.id.activity_info);
        // 25% appears only once the detail reply is drawn, so waiting for it means the whole info
        // block is filled.
        waitFor(() -> texts(info).contains("25%"));
        // The fees come from term 1 on 1000: interest 1000 × 1.0% = 10, service 1000 × 2.0% = 20
        // and withdrawal 1000 × 0.5% = 5; 7天 is the term length.
        assertTrue(texts(info), texts(info).contains("￥1000.0\n￥250.0\n￥750.0\n25%\n7天\n利率:1.0% 服务费率:2.0% 提现费率:0.5%\n利息:10元 服务费:20元 提现费:5元\n"));
        View bt = a.findViewById(R.id.bt_continue);
        assertTrue(bt.isShown());
        // Without READ_PHONE_STATE, the first click only requests the permission and opens no
        // amount dialog, which the next two asserts check.
        bt.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse((ShadowDialog.getLatestDialog() instanceof AlertDialog));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each round enters one amount and expects its own toast. Non-numeric text gives one
        // message and zero another, while 100 passes the checks, reaches the payment SDK and fails
        // there.
        String[] amounts = {"abc", "0", "100"}, toasts = {"请输入正确的金额", "金额不正确", "支付失败"};
        for (int i = 0; i < 3; i++) {
            // Idling before each click lets the previous round's dialog and toast work finish
            // first.
            idle();
            bt.performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // find walks the dialog window's view tree for the amount field; the field must start
            // in the mygray_dark color.
            EditText et = find(d.getWindow().getDecorView());
            assertEquals(a.getColor(R.color.mygray_dark), et.getCurrentTextColor());
            et.setText(amounts[i]);
            d.getButton(Dialog.BUTTON_POSITIVE).performClick();
            String want = toasts[i]; waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The order info passed to the SDK must carry the BACK trade number for this order, the
        // entered 100.0, subject repay and a signature. \d+ absorbs the millisecond time that the
        // server appends after the underscore.
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().matches("out_trade_no=BACK" + id + "_\\d+&total_amount=100.0&subject=repay&sign=.*"));
    }

    /**
     * Depth-first search that returns the first EditText under v, trying children in order; a view
     * that is neither an EditText nor a group containing one gives null.
     */
    static EditText find(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
        return v instanceof EditText ? (EditText) v : null;
    }

    @Test // OrderAdapter: rows for results 1-5, overdue and remaining days, repaid share, the row's button
    public void adapterRows() {
        // Six orders cover results 1 to 5. The replace call appends withdraw_money 1000 and
        // created_at to every object, so every row starts with ￥1000.0 and shows 2017-06-01.
        List<Order.OneBean> list = new Gson().fromJson(("[{ID:1,result:1},{ID:2,result:2},{ID:3,result:3},"
                + "{ID:4,result:4,back_money:250,begin_date:'2017-06-01',date_now:'2017-07-06',day:'30'},"
                + "{ID:5,result:4,back_money:0,begin_date:'2017-06-01',date_now:'2017-06-21',day:'30'},{ID:6,result:5}]")
                .replace("}", ",withdraw_money:1000,created_at:'2017-06-01'}"), new TypeToken<List<Order.OneBean>>() {}.getType());
        // A plain Activity gives the adapter a context and records any activity the row button
        // starts.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The pipe marks where the date line goes. Order 4 began 2017-06-01 with 30 days and a
        // current date of 2017-07-06: that is 35 days on, so it is 5 days overdue, and 250 of 1000
        // is 25%. Order 5 is 20 days in on 2017-06-21, which leaves 10 days.
        String[] rows = {"申请中\n50%|查看", "申请成功\n100%|完成", "申请失败\n100%|查看",
                "还款中\n25%\n逾期:5天|继续", "还款中\n0%\n剩余:10天|继续", "还款完成\n100%|查看"};
        OrderAdapter ad = new OrderAdapter(act, list);
        // five keeps the holder for position 4 (ID 5, result 4), so its button can be clicked and
        // the holder rebound afterwards.
        RecyclerView.ViewHolder h, five = null;
        for (int i = 0; i < 6; i++) {
            // A bare FrameLayout is the parent, and each holder is created for its position's view
            // type.
            h = ad.onCreateViewHolder(new FrameLayout(act), ad.getItemViewType(i));
            ad.onBindViewHolder(h, i);
            // The expected text is amount, status, progress and an optional day line, then the
            // date, then the button label.
            assertEquals("￥1000.0\n" + rows[i].replace("|", "\n2017-06-01\n") + "\n", texts(h.itemView));
            if (i == 4) five = h;
        }
        five.itemView.findViewById(R.id.bt_do).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        // One concatenated assert checks the class, the id and the type: the button opens
        // OrderDetailActivity with id 5 and type 4.
        assertEquals(OrderDetailActivity.class.getName() + 5 + 4, next.getComponent().getClassName() + next.getIntExtra("id", 0) + next.getIntExtra("type", 0));
        // Rebinding the same holder to position 5 must replace every text, including dropping the
        // remaining-days line.
        ad.onBindViewHolder(five, 5);
        assertEquals("￥1000.0\n" + rows[5].replace("|", "\n2017-06-01\n") + "\n", texts(five.itemView));
    }

    @Test // a detail call whose server is down reaches netFail: toast "获取失败" and the screen closes
    public void detailServerDown() throws Exception {
        LenderServer down = new LenderServer();
        down.start(0);
        String url = down.baseUrl() + "/user/money/detail", kept = Config.USER_ORDER_DETAIL;
        // The server is started only to obtain a free port and is stopped at once, so the URL
        // points where nothing listens and the request fails to connect.
        down.stop();
        // USER_ORDER_DETAIL is a mutable static. The finally block puts it back so that later
        // tests reach the shared server again.
        Config.USER_ORDER_DETAIL = url;
        try {
            OrderDetailActivity a = detail(1, 1);
            // The failure path closes the screen, and after it has started finishing the test
            // reads the latest toast.
            waitFor(a::isFinishing);
            assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        } finally {
            Config.USER_ORDER_DETAIL = kept;
        }
    }
}
