/*
 * Keeps the app's server configuration in one shared instance. getConfig fetches it
 * asynchronously, replaces configs only when the reply code is 0, and always reports the code to
 * the caller under the "getconfig" tag. isConfig and isUpLoad read whatever configs holds at that
 * moment.
 */
package loan.kmmob.com.loan2.dao;

import android.text.TextUtils;
import android.util.Log;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import loan.kmmob.com.loan2.bean.ConfigBean;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class ConfigDao {
    /**
     * This starts as an empty ConfigBean so the checks below can run before any reply arrives.
     */
    ConfigBean configs=new ConfigBean();

    public  ConfigBean getConfigs() {
        return configs;
    }

    public void getConfig(final Object context){
        SendCode send = new SendCode();
        AltRequest.getCall(Config.USER_CONFIG, send).enqueue(new MyNetCall<GetData<ConfigBean>>() {
            @Override
            public void onResponse(int code, GetData<ConfigBean> body) {
                if (body.getCode() == 0) {
                    configs = body.getData();
                }
                BackRest.doInView(context, "getconfig", body.getCode());

            }

            @Override
            public void onFailure(Call  call) {
                BackRest.doFail(context, call);
            }
        });

    }

    static ConfigDao configDao;

    public static synchronized ConfigDao getInstance(){
        if(configDao==null)
            configDao=new ConfigDao();
        return configDao;
    }


    public boolean isConfig(){
        boolean b=false;
        // A null necessary list makes the result false even when qq or tel_400 is set. Otherwise,
        // any one of the three being present is enough.
        if(configs.getNecessary()!=null) {

            if (configs.getNecessary().size() > 0 || !TextUtils.isEmpty(configs.getQq()) || !TextUtils.isEmpty(configs.getTel_400())) {
                b=true;
            }else{
                Log.v("dd1d",""+configs.getNecessary().size());
            }
        }
        return b ;
    }


    public boolean isUpLoad(){
        if(Config.UPLOAD.equals( configs.getEnv())){
            return true;
        }
        return false;
    }





}
