/*
 * Lets a user reset the password for a phone number. The code button requests an SMS code through
 * OtherDao, and the confirm button sends the phone, code and new password through OtherDao.fdCode
 * once checkData passes. Both requests report back through netDone, which tells them apart by the
 * mark string and shows a toast for each result code. netDone also hides the blocking progress
 * dialog that onClick created, and a successful reset logs the current user out through UserDao.
 */
package loan.kmmob.com.loan2.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kmmob.altsdk.data.Validate;
import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.TopBar;
import com.kmmob.altsdk.widget.Yzm;

import java.util.HashMap;
import java.util.Map;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.OtherDao;
import loan.kmmob.com.loan2.dao.UserDao;

import okhttp3.Call;

public class CzCodeActivity extends BaseActivity implements BackRest.DoInView {

    @BindView(R.id.bt_ok)
    Button btOk;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.et_yzm)
    EditText etYzm;
    @BindView(R.id.et_newcode)
    EditText etNewcode;
    @BindView(R.id.et_recode)
    EditText etRecode;
    @BindView(R.id.yzm)
    Yzm yzm;
    @BindView(R.id.tb)
    TopBar tb;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cz_code);
        ButterKnife.bind(this);

        tb.setTopBarLisener(new TopBar.TopBarLisener() {
            @Override
            public void back() {
                finish();
            }

            @Override
            public void more() {

            }
        });

        // Returns false and sends nothing when the trimmed number fails Validate.isMobile;
        // otherwise it sends the SMS request and returns true.
        yzm.setMyYzmClick(new Yzm.MyYzmClick() {
            @Override
            public boolean click() {
                boolean isMobile = Validate.isMobile(etNum.getText().toString().trim());
                if (!isMobile){
                    return false;
                }else {
                    OtherDao.getInstance().smsCode(CzCodeActivity.this,etNum.getText().toString().trim());
                    return true;
                }
            }
        });
        initData();
        initView();
    }

    @OnClick(R.id.bt_ok)
    public void onClick() {
        if (checkData()) {
            // A new dialog is created for each submission and stored in pd, which netDone, netFail
            // and onDestroy dismiss.
            pd = Ui.getPDnoTouchBack(this,getString(R.string.waiting));
            Map<String, String> info = new HashMap<>();
            info.put("tel", etNum.getText().toString().trim());
            info.put("code", etYzm.getText().toString().trim());
            // Only the new password is sent; the repeat field is used just by checkData to confirm
            // that it matches.
            info.put("pwd", etNewcode.getText().toString().trim());
            OtherDao.getInstance().fdCode(this, info);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * 页面检查
     */
    boolean checkData() {
        boolean b = false;
        // Checks run in order and only the first failure shows a toast: any empty field, then a
        // number shorter than 11 characters, then a repeat password under 6 characters, then a
        // mismatch between the two password fields. Since the two fields must match, the length
        // check on the repeat field also bounds the new one; for example "abc12" fails with the
        // short-password message.
        if (TextUtils.isEmpty(etNum.getText().toString().trim()) || TextUtils.isEmpty(etNewcode.getText().toString().trim()) || TextUtils.isEmpty(etRecode.getText().toString().trim()) || TextUtils.isEmpty(etYzm.getText().toString().trim())) {
            ToastUtil.show("请完善数据");
        } else if (etNum.getText().toString().trim().length() < 11) {
            ToastUtil.show("手机号码错误");
        } else if (etRecode.getText().toString().trim().length() < 6) {
            ToastUtil.show("密码位数不够");
        } else if (!etRecode.getText().toString().trim().equals(etNewcode.getText().toString().trim())) {
            ToastUtil.show("两次密码不一致");
        } else {
            b = true;
        }

        return b;
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        // Dismissal is delayed 500 ms through a Handler on the calling thread's looper, while the
        // toasts below appear at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Ui.dismissPd(pd);
            }
        },500);

        if ("fdcode".equals(mark)) {
            switch (code) {
                case 0:
                    // A successful reset clears the logged-in user through UserDao before the
                    // success toast.
                    UserDao.getInstance().loginOut();
                    ToastUtil.show("修改成功");
                    break;
                case 1001:
                    ToastUtil.show("用户不存在");
                    break;
                case 1004:
                    ToastUtil.show("验证码错误");
                    break;
                default:
                    break;
            }
        }

        if ("smscode".equals(mark)) {
            switch (code) {
                case 0:
                    ToastUtil.show("获取成功");
                    break;
                case 1006:
                    ToastUtil.show("获取太频繁");
                    // For code 1006 (too frequent), the Yzm widget is also told to stop through
                    // setStop.
                    yzm.setStop();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        // A failed request only hides the dialog; no message is shown.
        Ui.dismissPd(pd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here too, so it does not outlive the activity.
        Ui.dismissPd(pd);
    }
}
