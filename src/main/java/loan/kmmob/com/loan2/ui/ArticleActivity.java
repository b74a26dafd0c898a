/*
 * Screen that lists articles. initData creates a LoanDao that reports back to this activity, plus
 * an adapter over the DAO's list, and starts the first fetch. initView wires the RecyclerView, and
 * pull to refresh runs the same fetch. In netDone, code 0 under "getarticle" refreshes the adapter
 * and stops the spinner, and netFail stops the spinner on network errors.
 */
package loan.kmmob.com.loan2.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.widget.TopBar;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.adapter.LoanArticleAdapter;
import loan.kmmob.com.loan2.dao.LoanDao;
import loan.kmmob.com.loan2.module.MyItemDecoration;

import okhttp3.Call;

/**
 * Article list with pull to refresh. A row opens the article in WebActivity.
 */
public class ArticleActivity extends BaseActivity implements BackRest.DoInView {

    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.sf_fresh)
    SwipeRefreshLayout sfFresh;
    @BindView(R.id.rv_article)
    RecyclerView rvArticle;

    LoanDao loanDao;
    LoanArticleAdapter loanArticleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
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
        // initData has to run before initView, because initView sets loanArticleAdapter, which
        // initData creates.
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
        loanDao = new LoanDao(this);
        // The adapter shows loanDao.articles itself, which getArticle refills.
        loanArticleAdapter = new LoanArticleAdapter(this, loanDao.articles);
        loanDao.getArticle();
    }

    @Override
    public void initView() {
        super.initView();
        // The spinner is turned on by hand for the fetch initData already started; on later
        // refreshes the swipe gesture shows it.
        sfFresh.setRefreshing(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvArticle.setLayoutManager(mLayoutManager);
        rvArticle.addItemDecoration(new MyItemDecoration());
        rvArticle.setAdapter(loanArticleAdapter);
        sfFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the same DAO, so the refill lands in the list the adapter already shows.
                loanDao.getArticle();
            }
        });
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        if ("getarticle".equals(mark)) {
            switch (code) {
                case 0:
                    // A full notify is needed because the list was changed in place with no
                    // item-level notifications.
                    loanArticleAdapter.notifyDataSetChanged();
                    sfFresh.setRefreshing(false);
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        // Only the spinner stops; the rows shown before the failure stay.
        sfFresh.setRefreshing(false);
    }
}
