/*
 * Keeps the signed-in user's data in one shared instance, saved as JSON in SharedPreferences and
 * tied to a JPush alias. Creating the instance restores the saved user and sets the alias. login
 * and fresh replace userData from the server reply, rebuild the myNecessary map and save, while
 * regist only replaces userData. isLogin reads the current token, and loginOut clears the user and
 * saves that empty state. Each network call reports back through BackRest with a tag and the reply
 * code.
 */
package loan.kmmob.com.loan2.dao;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.kmmob.altsdk.AltSdk;
import com.kmmob.altsdk.data.MySharedPregences;
import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;
import com.kmmob.altsdk.tools.Tools;

import java.util.HashMap;
import java.util.Set;

import loan.kmmob.com.loan2.MyApplication;
import loan.kmmob.com.loan2.bean.UserData;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class UserDao {


    public static String SP_USERDATA = "userdata";

    UserData userData = new UserData();

    /**
     * Maps six fixed keys to the user's verification entries. setMyNec refills it, so it matches
     * userData only after a load, login or fresh.
     */
    HashMap<String, UserData.VerifyBean> myNecessary = new HashMap<>();

    public UserData getUserData() {
        return userData;
    }

    public HashMap<String, UserData.VerifyBean> getMyNecessary() {
        return myNecessary;
    }

    public void regist(final Object context, String tel, String pwd, String verify_code, String invite_code) {
        SendCode send = new SendCode();
        send.dataPut("tel", tel);
        send.dataPut("pwd", pwd);
        send.dataPut("verify_code", verify_code);
        send.dataPut("invite_code", invite_code);

        AltRequest.getCall(Config.USER_REGIST, send).enqueue(new MyNetCall<GetData<UserData>>() {
            @Override
            public void onResponse(int code, GetData<UserData> body) {
                // userData is replaced by the user that the reply holds, whatever the code, and is
                // not saved here. A reply without a user keeps it.
                if (body.getData() != null) userData = body.getData();
                BackRest.doInView(context, "regist", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }

            @Override
            public void onResponseError(int code, String body) {
                super.onResponseError(code, body);
                BackRest.doFail(context, null);
            }
        });
    }

    public void login(final Object context, String tel, String pwd) {
        SendCode send = new SendCode();
        send.dataPut("tel", tel);
        send.dataPut("pwd", pwd);
        AltRequest.getCall(Config.USER_LOGIN, send).enqueue(new MyNetCall<GetData<UserData>>() {
            @Override
            public void onResponse(int code, GetData<UserData> body) {
                // A reply without a user, as a failed login gives, keeps the current one.
                if (body.getData() != null) userData = body.getData();
                // This runs whatever the reply code is: the alias is rebuilt from the current
                // user's tel, and the user, old or new, is saved.
                setJp(null);
                setMyNec();
                saveData();
                BackRest.doInView(context, "login", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }

        });
    }

    public void fresh(final Object context) {
        SendCode sendCode=new SendCode();
        if(MyApplication.myLocation!=null){
            // The location is sent only when MyApplication holds one.
            sendCode.dataPut("location",MyApplication.myLocation);
        }
        AltRequest.getCall(Config.USER_FRESH,sendCode ).enqueue(new MyNetCall<GetData<UserData>>() {
            @Override
            public void onResponse(int code, GetData<UserData> body) {
                // A reply without a user, as an error code gives, keeps the current one.
                if (body.getData() != null) userData = body.getData();
                setMyNec();
                saveData();
                BackRest.doInView(context, "fresh", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }

        });
    }

    public void Active(final Object context){
        AltRequest.getCall(Config.USER_ACTIVE, null).enqueue(new MyNetCall<GetData<Object>>() {
            @Override
            public void onResponse(int code, GetData<Object> body) {

                // Only a reply with code 0 reaches the caller, together with the reply data. Other
                // codes produce no callback at all.
                if (body.getCode() == 0) {
                    BackRest.doInView(context, "getactive", body.getCode(), body.getData());
                }
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }

        });
    }


    static UserDao userDao;

    public static synchronized UserDao getInstance() {
        if (userDao == null)
            userDao = new UserDao();
        return userDao;
    }

    public UserDao() {
        // Loading comes before setJp so that the alias is built from the saved user's tel.
        loadData();
        setJp(null);
    }

    public void loadData() {
        try {

            SharedPreferences sp = MySharedPregences.getSharedPregences(Config.SP_NAME);
            String data = sp.getString(SP_USERDATA, "");

            // An empty stored string keeps the default UserData and leaves myNecessary empty.
            // Parse errors are caught and logged.
            if (!TextUtils.isEmpty(data)) {
                AltSdk.getInstance();
                userData = AltSdk.gson.fromJson(data, new TypeToken<UserData>() {
                }.getType());
                setMyNec();
            }


        } catch (Exception e) {

            Log.v("userdao", e.getMessage());
        } finally {
            Log.v("token",""+!TextUtils.isEmpty(userData.getToken()));
        }

    }

    public void saveData() {
        if (userData != null) {
            try {
                SharedPreferences sp = MySharedPregences.getSharedPregences(Config.SP_NAME);
                SharedPreferences.Editor editor = sp.edit();

                AltSdk.getInstance();
                editor.putString(SP_USERDATA, AltSdk.gson.toJson(userData));
                // commit writes synchronously, so the data is stored before saveData returns.
                editor.commit();
            } catch (Exception e) {
                Log.v("userdao", e.getMessage());
            }
        }
    }

    public boolean isLogin() {
        if (userData != null && !TextUtils.isEmpty(userData.getToken())) {
            return true;
        } else {
            return false;
        }
    }

    public void loginOut() {
        // The literal string "null" is the alias that setJp also picks when the user has no tel.
        setJp("null");
        // The saveData call right after this replaces the stored user with this newly constructed
        // one.
        userData = new UserData();
        saveData();
    }

    public void setMyNec() {
        // put replaces any earlier value under each key, so repeated calls leave the map with the
        // same six keys. A null from a getter is stored as null.
        myNecessary.put("VERIFY_PERSON", userData.getVerify_person());
        myNecessary.put("VERIFY_CONTACTS", userData.getVerify_contact());
        myNecessary.put("VERIFY_FACE", userData.getVerify_face());
        myNecessary.put("VERIFY_ZMXY", userData.getVerify_zmxy());
        myNecessary.put("VERIFY_TAOBAO", userData.getVerify_taobao());

        myNecessary.put("VERIFY_MOBILE", userData.getVerify_mobile());
    }
    void  setJp(String alias){
        // A null alias means the alias is derived: either the tel passed through Tools.getM5, or
        // "null" when the user has no tel.
        if(alias==null){
            alias=getUserData().getTel();
            if(TextUtils.isEmpty(alias)){
                alias="null";
            }else{
                alias= Tools.getM5(alias);
            }
        }
        // The push service is stopped and started again before the alias is set. Once the alias
        // result arrives, the callback resumes push if push is stopped.
        JPushInterface.onKillProcess(MyApplication.context);
        JPushInterface.init(MyApplication.context);
        JPushInterface.setAlias(MyApplication.context, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                if (JPushInterface.isPushStopped(MyApplication.context)) {
                    JPushInterface.resumePush(MyApplication.context);
                }
            }
        });

    }
}
