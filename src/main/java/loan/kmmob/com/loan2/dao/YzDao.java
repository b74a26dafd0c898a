/*
 * Drives the verification flow. The steps come from ConfigDao's necessary list, kept in order and
 * filtered to keys that have an entry in screens. A step counts as passed when UserDao's
 * VerifyBean for that key has state 1. nextNecAc picks the next screen and remembers it in
 * current, getPtData builds the progress rows from the same steps, and upFaceId and getMb are the
 * network calls of two of those screens. The config has to be loaded before steps() runs, because
 * it reads getNecessary() directly.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import loan.kmmob.com.loan2.bean.UserData;
import loan.kmmob.com.loan2.ui.FaceActivity;
import loan.kmmob.com.loan2.ui.MobileActivity;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

/**
 * Verification steps: the config's necessary list, in its order, walked through the steps that
 * have a screen here.
 */
public class YzDao {

    /**
     * A key missing here is dropped from the flow entirely. The order of the steps comes from the
     * config list, not from this map.
     */
    static Map<String, Class> screens = new LinkedHashMap<>();
    /**
     * Display names keyed like screens. Every key in screens needs an entry here, because
     * getPtData looks its label up by the same key.
     */
    static Map<String, String> labels = new LinkedHashMap<>();

    static {
        screens.put("VERIFY_FACE", FaceActivity.class);
        labels.put("VERIFY_FACE", "人脸识别");
        screens.put("VERIFY_MOBILE", MobileActivity.class);
        labels.put("VERIFY_MOBILE", "手机认证");
    }

    /**
     * The step whose screen nextNecAc() opened last.
     */
    String current;

    public void upFaceId(final Object context, Map<String, String> info) {
        SendCode send = new SendCode();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            send.dataPut(entry.getKey(), entry.getValue());
        }
        AltRequest.getCall(Config.USER_FACE, send).enqueue(new MyNetCall<GetData<String>>() {
            @Override
            public void onResponse(int code, GetData<String> body) {
                // The response data string goes to the view as the extra argument, next to the
                // code.
                BackRest.doInView(context, "upfaceid", body.getCode(), body.getData());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    public void getMb(final Object context) {
        AltRequest.getCall(Config.USER_MOBILE, new SendCode()).enqueue(new MyNetCall<GetData<String>>() {
            @Override
            public void onResponse(int code, GetData<String> body) {
                // The returned data string goes to the view as the extra argument of "getmb",
                // whatever the code.
                BackRest.doInView(context, "getmb", body.getCode(), body.getData());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }

    /**
     * Rebuilt on every call, so a reloaded config takes effect at once. For example, necessary
     * [VERIFY_MOBILE, VERIFY_PERSON, VERIFY_FACE] gives [VERIFY_MOBILE, VERIFY_FACE], because
     * VERIFY_PERSON has no screen.
     */
    List<String> steps() {
        List<String> steps = new ArrayList<>();
        for (String key : ConfigDao.getInstance().getConfigs().getNecessary()) {
            if (screens.containsKey(key)) {
                steps.add(key);
            }
        }
        return steps;
    }

    boolean isPass(String key) {
        // getMyNecessary maps a step key to the user's VerifyBean; a key with no bean counts as
        // not passed.
        UserData.VerifyBean bean = UserDao.getInstance().getMyNecessary().get(key);
        return bean != null && bean.getState() == 1;
    }

    /**
     * With next false, the screen of the first step not passed. With next true, the current step
     * has just passed, so the first step after it that is not passed. Null when none is left.
     */
    public Class nextNecAc(boolean next) {
        List<String> steps = steps();
        // With next true and current null or no longer among the steps, indexOf gives -1, so the
        // scan starts at 0, the same as with next false. Example: with steps [VERIFY_FACE,
        // VERIFY_MOBILE], current VERIFY_FACE and next true, the scan starts at 1 and returns
        // MobileActivity if mobile is not passed. current changes only when a screen is returned.
        for (int i = next ? steps.indexOf(current) + 1 : 0; i < steps.size(); i++) {
            if (!isPass(steps.get(i))) {
                current = steps.get(i);
                return screens.get(current);
            }
        }
        return null;
    }

    /**
     * One {label, "1" or "0"} a step; the steps before the current one have been passed.
     */
    public List<String[]> getPtData() {
        List<String> steps = steps();
        List<String[]> data = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            // A step before current counts as passed even if the user data has not caught up.
            // Example: with steps [FACE, MOBILE] and current MOBILE, FACE gives "1" and MOBILE
            // gives its own state. With current null, indexOf is -1, so only isPass decides.
            boolean pass = i < steps.indexOf(current) || isPass(steps.get(i));
            data.add(new String[]{labels.get(steps.get(i)), pass ? "1" : "0"});
        }
        return data;
    }

    static YzDao yzDao;

    /**
     * Created lazily on the first call; synchronized so two threads cannot build two instances,
     * which would split current.
     */
    public static synchronized YzDao getInstance() {
        if (yzDao == null)
            yzDao = new YzDao();
        return yzDao;
    }
}
