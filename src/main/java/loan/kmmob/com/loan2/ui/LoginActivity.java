package loan.kmmob.com.loan2.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kmmob.altsdk.data.Validate;
import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.tools.UiUtils;
import com.kmmob.altsdk.until.ToastUtil;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.UserDao;

import okhttp3.Call;

/**
 * Login screen. Fields can be prefilled from the "name" and "pwd" extras, and server replies
 * arrive through netDone.
 */
public class LoginActivity extends BaseActivity implements BackRest.DoInView {


    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.bt_login)
    Button btLogin;
    @BindView(R.id.bt_regist)
    Button btRegist;
    @BindView(R.id.bt_close)
    Button btClose;

    String name, pwd;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // Either extra may be absent. initView fills a field only when its value is non-empty.
        name = intent.getStringExtra("name");
        pwd = intent.getStringExtra("pwd");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initData would read the extras of the first intent again.
        setIntent(intent);
        initData();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // A new dialog is made on every initView, so after onNewIntent the field points at the
        // newest one.
        pd = Ui.getPDnoTouch(this, "正在登入...");
        // Index 2 is the right-hand compound drawable. It is resized to 30dp square, the left and
        // top slots are cleared, and the bottom one (index 3) is kept.
        Drawable drawable = etName.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setBounds(0, 0, UiUtils.dip2px(this, 30), UiUtils.dip2px(this, 30));
            etName.setCompoundDrawables(null, null, drawable, etName.getCompoundDrawables()[3]);
        }
        drawable = etPwd.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.setBounds(0, 0, UiUtils.dip2px(this, 30), UiUtils.dip2px(this, 30));
            etPwd.setCompoundDrawables(null, null, drawable, etPwd.getCompoundDrawables()[3]);
        }
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
        }
        if (!TextUtils.isEmpty(pwd)) {
            etPwd.setText(pwd);
        }
    }

    @OnClick({R.id.bt_login, R.id.bt_forget, R.id.bt_regist})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // The dialog is shown only after local checks pass. Every reply and failure path
                // dismisses it.
                if (checkData()) {
                    pd.show();
                    UserDao.getInstance().login(this, etName.getText().toString().trim(), etPwd.getText().toString().trim());
                }
                break;
            case R.id.bt_forget:
                // Forget and register both close this screen, so returning needs a fresh launch.
                startActivity(new Intent(this, CzCodeActivity.class));
                finish();
                break;
            case R.id.bt_regist:
                startActivity(new Intent(this, RegistActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        // Dismissed for any mark before the mark is checked.
        Ui.dismissPd(pd);
        if ("login".equals(mark)) {
            // Codes not listed here close the dialog with no message.
            switch (code) {
                case 0:
                    ToastUtil.show("登入成功");
                    Ui.startActivityOnly(this, MainActivity.class);
                    finish();
                    break;
                case 1001:
                    ToastUtil.show("用户不存在");
                    break;
                case 1002:
                    ToastUtil.show("用户名或者密码错误");
                    break;
                case 1003:
                    ToastUtil.show("用户被封锁");
                    break;
                case 1004:
                    ToastUtil.show("验证码错误");
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        Ui.dismissPd(pd);
    }

    /**
     * Checks run in order and only the first failure is shown. The phone format comes first, then
     * a password of at least 6 characters.
     */
    boolean checkData() {
        if (!Validate.isMobile(etName.getText().toString().trim()))
            ToastUtil.show("手机号不正确");
        else if (etPwd.length() < 6)
            ToastUtil.show("密码太短");
        else
            return true;
        return false;
    }


    @OnClick(R.id.bt_close)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Ui.dismissPd(pd);
    }
}
