/*
 * Singleton data access for the cash-out flow. getConfig fetches the available loan terms and
 * caches them, and applyMoney sends an application built from the caller's map. Both run
 * asynchronously: they report back through BackRest.doInView with a mark ("getmoneyconfig" or
 * "applymoney") and the response code, or through BackRest.doFail on a network failure. The
 * caller's netDone must match those marks.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loan.kmmob.com.loan2.bean.GetMoneyConfigBean;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class GetMoneyDao {

    /**
     * The loan terms, replaced on each getConfig() that returns code 0.
     */
    List<GetMoneyConfigBean> getMoneyConfig = new ArrayList<>();

    /**
     * Returns the current list object. getConfig replaces the list rather than filling it, so read
     * this again after the "getmoneyconfig" callback instead of holding an earlier reference.
     */
    public List<GetMoneyConfigBean> getGetMoneyConfig() {
        return getMoneyConfig;
    }

    public void getConfig(final Object context) {
        SendCode send = new SendCode();
        AltRequest.getCall(Config.USER_MONEY_CONFIG, send).enqueue(new MyNetCall<GetData<List<GetMoneyConfigBean>>>() {
            @Override
            public void onResponse(int code, GetData<List<GetMoneyConfigBean>> body) {
                // On a nonzero code the previous terms stay; before the first success the list is
                // the empty one created with the instance.
                if (body.getCode() == 0) {
                    getMoneyConfig = body.getData();
                }
                // Reported for every code, so the view hears about each completed response, failed
                // ones included.
                BackRest.doInView(context, "getmoneyconfig", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    public void applyMoney(final Object context, Map<String, Object> info) {
        SendCode send = new SendCode();
        // Each map entry becomes one request field, with keys and values unchanged; an empty map
        // sends a request with no fields.
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            send.dataPut(entry.getKey(), entry.getValue());
        }
        AltRequest.getCall(Config.USER_MONEY_APPLAY, send).enqueue(new MyNetCall<GetData<Object>>() {
            @Override
            public void onResponse(int code, GetData<Object> body) {
                BackRest.doInView(context, "applymoney", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    static GetMoneyDao getMoneyDao;

    /**
     * Created lazily on the first call. synchronized keeps two threads from each building an
     * instance.
     */
    public static synchronized GetMoneyDao getInstance() {
        if (getMoneyDao == null)
            getMoneyDao = new GetMoneyDao();
        return getMoneyDao;
    }
}
