/*
 * Shows one web page in a screen with a top bar. onCreate inflates the layout, binds the bar and
 * web view, and makes the bar's back action finish the screen. It then calls initData, which reads
 * the "url" and "title" extras, and initView, which applies them. onDestroy releases the web view
 * after the base class's own teardown.
 */
package loan.kmmob.com.loan2.ui;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.widget.MyWeb;
import com.kmmob.altsdk.widget.TopBar;

import loan.kmmob.com.loan2.R;

/**
 * Shows the page of the "url" extra under a bar titled by the "title" extra.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.mw_web)
    MyWeb mwWeb;

    String url, title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binding has to come first, because tb and mwWeb stay null until ButterKnife fills them
        // and the listener below uses tb at once.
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
        // initData must run before initView, since url and title are only set in initData.
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initView() {
        super.initView();
        tb.setTitle(title);
        mwWeb.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mwWeb.destroy();
    }
}
