/*
 * Singleton that asks the server for the repayment order string for one order and amount. It hands
 * the string to the view under mark "getzfb" as the callback argument, and network failures go to
 * BackRest.doFail.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

/**
 * Repayment: fetches the order info that the payment SDK pays.
 */
public class ZfDao {

    public void getParam(final Object context, int money, int id) {
        SendCode send = new SendCode();
        // money is an int, so the amount always goes out as a whole number.
        send.dataPut("money", money);
        send.dataPut("id", id);
        AltRequest.getCall(Config.USER_MONEY_BACK, send).enqueue(new MyNetCall<GetData<String>>() {
            @Override
            public void onResponse(int code, GetData<String> body) {
                // Reported for every code, with the data forwarded exactly as received.
                BackRest.doInView(context, "getzfb", body.getCode(), body.getData());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    static ZfDao zfDao;

    public static synchronized ZfDao getInstance() {
        if (zfDao == null)
            zfDao = new ZfDao();
        return zfDao;
    }
}
