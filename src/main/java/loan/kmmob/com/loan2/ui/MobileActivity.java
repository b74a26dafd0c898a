package loan.kmmob.com.loan2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.MyWeb;
import com.kmmob.altsdk.widget.TopBar;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.dao.YzDao;
import loan.kmmob.com.loan2.ui.widget.ProgressTip;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

/**
 * Mobile verification page. The server supplies a URL, an injected script reports the result
 * through JavaJsBack, and success moves to the next required step.
 */
public class MobileActivity extends BaseActivity implements BackRest.DoInView {


    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.sr_fresh)
    SwipeRefreshLayout srFresh;
    @BindView(R.id.mw_web)
    MyWeb mwWeb;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.pt_tip)
    ProgressTip ptTip;

    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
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
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        // The URL is fetched on create and again on every pull-to-refresh. Both replies reach
        // netDone as "getmb".
        YzDao.getInstance().getMb(this);
        mwWeb.setJsBack(new JavaJsBack(this), Config.CALLBACK);
        srFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                YzDao.getInstance().getMb(MobileActivity.this);
            }
        });
    }


    @Override
    public void initView() {
        super.initView();
        // Shown before the URL request. It stays up until the page finishes loading, or a reply
        // with another mark, a reply without a URL or a failure arrives.
        pd = Ui.getPDnoTouch(this, getString(R.string.loading));
        pd.show();
        ptTip.frView(YzDao.getInstance().getPtData());
        // Assumes user data and its verify_mobile entry are already loaded.
        String reason = UserDao.getInstance().getUserData().getVerify_mobile().getReason();
        if (!TextUtils.isEmpty(reason)) {
            tvReason.setVisibility(View.VISIBLE);
            tvReason.setText(reason);
        }
        mwWeb.setOnPage(new MyWeb.OnPage() {
            @Override
            public void onPageFinish(WebView webView) {
                // Adds a script tag for Config.MY_JS to the page head through jQuery, so the page
                // must provide $. That script is expected to call the bridge registered under
                // Config.CALLBACK.
                String url1 = "javascript:$(\"<script></script>\").attr({ src: '" + Config.MY_JS + "', type: 'text/javascript', id: 'loadscript' }).appendTo(\"head\");";
                webView.loadUrl(url1);
                // Keeps the dialog up 500 ms longer so the injected script has time to load.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                }, 500);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {

            }
        });
        mwWeb.setSwipeRefreshLayout(srFresh);
        mwWeb.setJsBack(new JavaJsBack(this), Config.CALLBACK);
    }


    @Override
    public void netDone(String mark, int code, Object arg) {
        if ("getmb".equals(mark)) {
            switch (code) {
                case 0:
                    // Only code 0 with a non-null URL loads the page. The dialog stays up with the
                    // waiting text until onPageFinish.
                    if (arg != null) {
                        srFresh.setRefreshing(false);
                        pd.setMessage(getString(R.string.waiting));
                        mwWeb.loadUrl((String) arg);
                        break;
                    }
                    // No URL: falls through, as no page will finish loading to close the dialog.
                default:
                    pd.dismiss();
                    srFresh.setRefreshing(false);
                    break;

            }
        } else
            pd.dismiss();
    }

    @Override
    public void netFail(Call call) {
        pd.dismiss();
        srFresh.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the WebView along with the activity.
        mwWeb.destroy();
        Ui.dismissPd(pd);
    }


    public class JavaJsBack {
        Context context;

        public JavaJsBack(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void callback(final int isSuccess) {

            MobileActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess == 1) {
                        pd.dismiss();
                        Class start = YzDao.getInstance().nextNecAc(true);
                        // When nextNecAc returns null the user stays on this page.
                        if (start != null) {
                            Intent intent = new Intent(context, start);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        ToastUtil.show("授权失败");
                        pd.setMessage(getString(R.string.loading));
                        pd.show();
                        // Any value other than 1 counts as failure and fetches a fresh page URL.
                        YzDao.getInstance().getMb(MobileActivity.this);
                    }
                }
            });
        }
    }
}
