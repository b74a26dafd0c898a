/*
 * Account tab. initView fills the view from UserDao's login state and ConfigDao's contacts, and
 * initData fetches the config only when ConfigDao has none. Both run on creation and each time the
 * tab is shown again, and initView also runs on every onResume, so a login finished in
 * LoginActivity shows on return. When the config arrives, netDone redraws the view under
 * "getconfig".
 */
package loan.kmmob.com.loan2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kmmob.altsdk.module.BaseFragment;
import com.kmmob.altsdk.net.BackRest;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.bean.ConfigBean;
import loan.kmmob.com.loan2.dao.ConfigDao;
import loan.kmmob.com.loan2.dao.UserDao;

import okhttp3.Call;

/**
 * Mine tab: the user's phone or a log-in button, customer service from the config, log out. The
 * view is rebuilt from UserDao and ConfigDao each time the tab is shown.
 */
public class UserFragment extends BaseFragment implements BackRest.DoInView {

    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.bt_login)
    Button btLogin;
    @BindView(R.id.tv_qq)
    TextView tvQq;
    @BindView(R.id.tv_tel400)
    TextView tvTel400;
    @BindView(R.id.bt_loginout)
    Button btLoginout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        ButterKnife.bind(this, view);
        // initView reads ConfigDao right after a fetch may have started, so the contacts can show
        // as bare labels until netDone redraws.
        initData();
        initView();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        if (UserDao.getInstance().isLogin()) {
            // getUserData is read only when isLogin is true.
            tvTel.setText(UserDao.getInstance().getUserData().getTel());
            tvTel.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.GONE);
            btLoginout.setVisibility(View.VISIBLE);
        } else {
            tvTel.setVisibility(View.GONE);
            btLogin.setVisibility(View.VISIBLE);
            btLoginout.setVisibility(View.GONE);
        }
        // A null QQ or phone value shows as empty text after its label, so both labels always
        // appear.
        ConfigBean configs = ConfigDao.getInstance().getConfigs();
        tvQq.setText("QQ: " + (configs.getQq() == null ? "" : configs.getQq()));
        tvTel400.setText("电话: " + (configs.getTel_400() == null ? "" : configs.getTel_400()));
    }

    @Override
    public void initData() {
        super.initData();
        // The customer service contacts come with the config, fetched when it is not loaded yet.
        if (!ConfigDao.getInstance().isConfig()) {
            ConfigDao.getInstance().getConfig(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires on show and hide, not on first creation, which onCreateView already covers.
        if (!hidden) {
            initData();
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from LoginActivity resumes the fragment without a hidden change, so this call
        // is what shows the new login.
        initView();
    }

    @OnClick({R.id.bt_login, R.id.bt_loginout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.bt_loginout:
                // loginOut is followed right away by initView, so the buttons switch without
                // waiting for any network reply.
                UserDao.getInstance().loginOut();
                initView();
                break;
        }
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        if ("getconfig".equals(mark)) {
            // Redraws for this mark whatever the code, because initView copes with missing contact
            // values.
            initView();
        }
    }

    @Override
    public void netFail(Call call) {
    }
}
