/*
 * Singleton that sends the two account requests that need no login. smsCode asks for an SMS code
 * for a phone number and reports mark "smscode". fdCode sends a password reset built from a field
 * map and reports "fdcode". Both are asynchronous, and a network failure goes to BackRest.doFail
 * instead.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import java.util.Map;

import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

/**
 * SMS codes and the password reset.
 */
public class OtherDao {

    /**
     * tel is sent as given. RegistActivity checks it with Validate.isMobile and trims it before
     * calling.
     */
    public void smsCode(final Object context, String tel) {
        SendCode send = new SendCode();
        send.dataPut("tel", tel);
        AltRequest.getCall(Config.USER_SMS, send).enqueue(new MyNetCall<GetData<Object>>() {
            @Override
            public void onResponse(int code, GetData<Object> body) {
                BackRest.doInView(context, "smscode", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    public void fdCode(final Object context, Map<String, String> info) {
        SendCode send = new SendCode();
        // Every entry of info becomes one request field, so the caller decides the field names and
        // values.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            send.dataPut(entry.getKey(), entry.getValue());
        }
        AltRequest.getCall(Config.USER_FDCODE, send).enqueue(new MyNetCall<GetData<Object>>() {
            @Override
            public void onResponse(int code, GetData<Object> body) {
                // The response code is passed on without interpretation; each screen maps the
                // codes to its own messages.
                BackRest.doInView(context, "fdcode", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    static OtherDao otherDao;

    public static synchronized OtherDao getInstance() {
        if (otherDao == null)
            otherDao = new OtherDao();
        return otherDao;
    }
}
