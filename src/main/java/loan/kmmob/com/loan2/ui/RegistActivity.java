/*
 * Registration screen. The Yzm widget's click callback validates the number and requests an SMS
 * code through OtherDao. The register button runs checkData, then calls UserDao.regist with the
 * trimmed inputs while a progress dialog is showing. Both requests answer in netDone, told apart
 * by mark "regist" or "smscode"; netFail and onDestroy only dismiss the dialog.
 */
package loan.kmmob.com.loan2.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.OtherDao;
import loan.kmmob.com.loan2.dao.UserDao;

import okhttp3.Call;

/**
 * Register screen: tel, SMS code, password and invite code. On success LoginActivity opens with
 * the new tel and password filled in.
 */
public class RegistActivity extends BaseActivity implements BackRest.DoInView {

    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.et_yzm)
    EditText etYzm;
    @BindView(R.id.yzm)
    Yzm yzm;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_invite)
    EditText etInvite;
    @BindView(R.id.bt_regist)
    Button btRegist;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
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

        yzm.setMyYzmClick(new Yzm.MyYzmClick() {
            @Override
            public boolean click() {
                // The boolean goes back to the Yzm widget: false when the number fails
                // Validate.isMobile and no request is made, true once smsCode has been sent.
                boolean isMobile = Validate.isMobile(etNum.getText().toString().trim());
                if (!isMobile) {
                    return false;
                } else {
                    // The activity is passed as receiver, so the reply arrives in netDone under
                    // "smscode".
                    OtherDao.getInstance().smsCode(RegistActivity.this, etNum.getText().toString().trim());
                    return true;
                }
            }
        });
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Built once and reused for every submit; it is dismissed in netDone, netFail and
        // onDestroy.
        pd = Ui.getPDnoTouch(this, getString(R.string.waiting));
    }

    @OnClick(R.id.bt_regist)
    public void onClick() {
        if (checkData()) {
            // The dialog goes up only after checkData passes, so a rejected form shows a toast and
            // no dialog.
            pd.show();
            // The arguments are tel, password, SMS code and invite code, in that order, all
            // trimmed.
            UserDao.getInstance().regist(this, etNum.getText().toString().trim(), etPwd.getText().toString().trim(),
                    etYzm.getText().toString().trim(), etInvite.getText().toString().trim());
        }
    }

    /**
     * Only the first failure is shown. The invite code may be empty.
     */
    boolean checkData() {
        // Checks run in order: phone, SMS code, then password length. For example, a valid number
        // and a code with a 5-character password fail only on length. Because of the trim, a
        // password of six spaces has length 0 and is too short.
        if (!Validate.isMobile(etNum.getText().toString().trim()))
            ToastUtil.show("手机号不正确");
        else if (TextUtils.isEmpty(etYzm.getText().toString().trim()))
            ToastUtil.show("请输入验证码");
        else if (etPwd.getText().toString().trim().length() < 6)
            ToastUtil.show("密码太短");
        else
            return true;
        return false;
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        // Dismissed before the mark is checked, so any reply, including an SMS one, closes it.
        Ui.dismissPd(pd);
        if ("regist".equals(mark)) {
            switch (code) {
                case 0:
                    ToastUtil.show("注册成功");
                    // The tel and password go to LoginActivity as the "name" and "pwd" extras,
                    // read from the same trimmed fields that were sent.
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("name", etNum.getText().toString().trim());
                    intent.putExtra("pwd", etPwd.getText().toString().trim());
                    startActivity(intent);
                    // finish takes the register screen off the back stack, so leaving the login
                    // screen does not return here.
                    finish();
                    break;
                case 1004:
                    ToastUtil.show("验证码错误");
                    break;
                case 1005:
                    ToastUtil.show("手机号已注册");
                    break;
                // Other codes show nothing; the dialog is already gone, so the user can submit
                // again.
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
                    // Besides the toast, the widget is told to stop through setStop.
                    yzm.setStop();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        // Only the dialog is dismissed; no message is shown for a network failure.
        Ui.dismissPd(pd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here as well keeps the dialog from outliving the activity when no reply
        // arrives before it closes.
        Ui.dismissPd(pd);
    }
}
