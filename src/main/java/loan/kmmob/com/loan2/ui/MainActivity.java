package loan.kmmob.com.loan2.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.module.BaseFragment;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.BottomBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import loan.kmmob.com.loan2.MyApplication;
import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.ConfigDao;
import loan.kmmob.com.loan2.dao.UserDao;

import okhttp3.Call;

/**
 * Home screen. It holds the tab fragments behind the bottom bar and takes a single location fix at
 * start.
 */
public class MainActivity extends BaseActivity implements BackRest.DoInView {


    @BindView(R.id.fr_content)
    FrameLayout frContent;
    @BindView(R.id.bb_bar)
    BottomBar bbBar;

    List<Fragment> fragments = new ArrayList<>();
    Fragment shownFragment = null;
    BDLocationListener bdLocationListener;
    boolean isExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored on a recreate: initView adds the tab fragments anew.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Started before the views are built, so a fix can arrive while the tabs are still being
        // set up.
        getLocation();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh is sent only with a session. Its reply goes to netDone.
        if (UserDao.getInstance().isLogin()) {
            UserDao.getInstance().fresh(this);
        }
    }

    @Override
    public void initView() {
        super.initView();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragments.add(new LoanFragment());
        // In this mode there are two tabs. Removing bar child 1 keeps bar positions equal to list
        // indexes: 0 is LoanFragment and 1 is UserFragment.
        if (ConfigDao.getInstance().isUpLoad()) {
            fragments.add(new UserFragment());
            bbBar.removeChild(1);
            bbBar.setBottomtext(0, "首页");
        } else {
            fragments.add(new OrderFragment());
            fragments.add(new UserFragment());
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment tmp = fragments.get(i);
            // Every fragment is added hidden once. Tab clicks only toggle visibility, so each
            // fragment keeps its state.
            transaction.add(R.id.fr_content, tmp).hide(tmp);
        }
        transaction.commit();
        bbBar.setBottomBarClick(new BottomBar.BottomBarClick() {
            @Override
            public void click(int position, String mark) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment tmp = fragments.get(position);
                // Clicking the current tab skips the hide and just shows it again.
                if (shownFragment != null && tmp != shownFragment)
                    transaction.hide(shownFragment);
                shownFragment = tmp;
                transaction.show(shownFragment);
                transaction.commit();
            }
        });
        bbBar.setSelect(0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        ((BaseFragment) fragments.get(0)).initView();
    }

    @Override
    public void netFail(Call call) {
        ToastUtil.show("获取配置失败");
    }


    void getLocation() {
        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stored as latitude then longitude, both as strings.
                MyApplication.myLocation = new String[]{bdLocation.getLatitude() + "", bdLocation.getLongitude() + ""};
                // One-shot: after the first result the listener unregisters and the location
                // client stops.
                MyApplication.location.unRegisterLocationListener(bdLocationListener);
                MyApplication.location.stop();
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                MyApplication.location.unRegisterLocationListener(bdLocationListener);
                MyApplication.location.stop();
            }
        };
        MyApplication.location.registerLocationListener(bdLocationListener);
        MyApplication.location.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before its fix lets go of the listener. The client is left running:
        // a new home screen may already have started it.
        MyApplication.location.unRegisterLocationListener(bdLocationListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called, so the default back handling never closes the screen. Closing goes
        // only through exitByDoubleClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();     //调用双击退出函数
        }
        return false;
    }


    private void exitByDoubleClick() {
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.show("双击退出");
            Timer tExit = new Timer();
            // The Timer thread clears the flag after 1000 ms. A second back press within that
            // second finishes the activity.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 1000); // 1秒后重置退出标记
        } else {
            finish();
        }
    }
}
