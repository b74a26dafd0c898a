/*
 * Runs the loan home screen: it binds its views, loads an article list into a pull-to-refresh
 * RecyclerView, and sets the wave widget and start button from the logged-in user's stored result
 * code. LoanDao, UserDao, GetMoneyDao and ConfigDao are each handed this fragment as their
 * callback. Replies therefore land in netDone, which tells them apart by mark, or in netFail;
 * either one closes the shared progress dialog or the refresh spinner. initView runs again on
 * every onResume, so the button follows whatever user data is stored at that moment. The
 * "getactive" reply carries an order string that zhifu pays on a worker thread, and mHandler shows
 * the outcome.
 */
package loan.kmmob.com.loan2.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.kmmob.altsdk.module.BaseFragment;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.CycleWave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.adapter.LoanArticleAdapter;
import loan.kmmob.com.loan2.bean.Article;
import loan.kmmob.com.loan2.bean.PayResult;
import loan.kmmob.com.loan2.bean.UserData;
import loan.kmmob.com.loan2.dao.ConfigDao;
import loan.kmmob.com.loan2.dao.GetMoneyDao;
import loan.kmmob.com.loan2.dao.LoanDao;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.dao.YzDao;
import loan.kmmob.com.loan2.module.MyItemDecoration;
import loan.kmmob.com.loan2.until.MyDialog;

import okhttp3.Call;

/**
 * Implements BackRest.DoInView so it can be passed as the callback for every request it starts,
 * from article loading to activation.
 */
public class LoanFragment extends BaseFragment implements BackRest.DoInView {


    public List<Article> articles = new ArrayList<>();
    @BindView(R.id.cw_ed)
    CycleWave cwEd;
    @BindView(R.id.lv_article)
    RecyclerView lvArticle;
    @BindView(R.id.sf_fresh)
    SwipeRefreshLayout sfFresh;
    @BindView(R.id.bt_tx)
    Button btTx;
    @BindView(R.id.bt_zx)
    Button btZx;
    @BindView(R.id.bt_youhui)
    Button btYouhui;
    @BindView(R.id.bt_tie)
    Button btTie;
    @BindView(R.id.bt_start)
    Button btStart;
    @BindView(R.id.tv_tx)
    TextView tvTx;
    @BindView(R.id.tv_zx)
    TextView tvZx;
    @BindView(R.id.tv_youhui)
    TextView tvYouhui;
    @BindView(R.id.tv_tie)
    TextView tvTie;

    /**
     * Holds the same list object that loanDao fills, so after a reply only notifyDataSetChanged is
     * needed.
     */
    LoanArticleAdapter loanArticleAdapter;

    /**
     * Created in initData; its articles list is the adapter's backing data.
     */
    LoanDao loanDao;
    /**
     * One progress dialog shared by the withdraw and config flows: tiXian and tianXie show it, and
     * netDone or netFail close it.
     */
    ProgressDialog pd;

    /**************************************************************************************************
     * 生命周期
     **************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan, container, false);
        ButterKnife.bind(this, view);
        // Must exist before initView runs, because the listeners set there can call tiXian or
        // tianXie, which show it.
        pd = Ui.getPDnoTouch(getActivity(), "获取数据中...");
        // Starts spinning because initData fires the first article request right away; netDone or
        // netFail turns it off.
        sfFresh.setRefreshing(true);
        lvArticle.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager is set before initData attaches the adapter.
        lvArticle.setLayoutManager(mLayoutManager);
        lvArticle.addItemDecoration(new MyItemDecoration());
        // initData must come first: it sends the article request and attaches the adapter before
        // initView sets the button state from user data.
        initData();
        initView();
        return view;
    }


    @Override
    public void initView() {
        super.initView();
        // Upload mode relabels three captions; the same flag also overrides the main widget texts
        // at the end of this method.
        if (ConfigDao.getInstance().isUpLoad()) {
            tvTx.setText("提交");
            tvYouhui.setText("新闻");
            tvTie.setText("文章");
        }
        // Stays null when the result code matches no case, so both views then get a null listener.
        View.OnClickListener onClickListener = null;
        if (UserDao.getInstance().isLogin()) {
            // Rounds the amount up, e.g. money 1500.2 gives 1501 and shows "￥1501"; money 0 gives
            // 0.
            int tmp = (int) Math.ceil(UserDao.getInstance().getUserData().getMoney());
            UserData userData = UserDao.getInstance().getUserData();
            // The result is turned into a string before matching, so a numeric 100 matches the
            // "100" case.
            switch (String.valueOf(userData.getResult())) {
                case "100":
                    btStart.setText("点击开户");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tianXie();
                        }
                    };
                    cwEd.settipText("点击开通获取额度");
                    cwEd.setmainText("暂无额度");
                    break;
                case "312":
                    btStart.setText("申请审核中");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog myDialog = MyDialog.createMessageDialog(getActivity(), "审核中", "您的贷款申请已经提交，我们将第一时间处理，请耐心等待，审核结果将会以短信形式通知您。", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            myDialog.show();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("申请审核中，请等待结果");
                    break;
                // Three codes share the withdraw path; a zero amount shows a "filled in" label
                // instead of a price.
                case "200":
                case "342":
                case "352":
                    btStart.setText("点击提现");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tiXian();
                        }
                    };
                    if (tmp > 0)
                        cwEd.setmainText("￥" + tmp);
                    else
                        cwEd.setmainText("填写完成");
                    cwEd.settipText("点击开始提现");
                    break;
                case "210":
                case "310":
                    btStart.setText("申请审核中");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog myDialog = MyDialog.createMessageDialog(getActivity(), "审核中", "您的贷款申请已经提交，我们将第一时间处理，请耐心等待，审核结果将会以短信形式通知您。", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            myDialog.show();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("审核中，请等待结果");
                    break;
                case "510":
                    btStart.setText("申请被拒绝");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog myDialog = MyDialog.createMessageDialog(getActivity(), "审核未通过", "您的资料不符合我们的审核标准，请勿再次提交，如有异议，请联系客服。", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            myDialog.show();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("资料不符合标准");
                    break;
                case "410":
                    btStart.setText("重新填写");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tianXie();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("申请失败，请重新填写");
                    break;
                case "320":
                    btStart.setText("联系客服");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtil.show("请在‘我的’页面中联系客服");
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("申请成功，联系客服");
                    break;
                case "330":
                    btStart.setText("申请被拒绝");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog myDialog = MyDialog.createMessageDialog(getActivity(), "审核未通过", "您的资料不符合我们的审核标准，请勿再次提交，如有疑议，请联系客服。", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            myDialog.show();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("资料不符合要求");
                    break;
                case "341":
                    btStart.setText("还款中");
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog myDialog = MyDialog.createMessageDialog(getActivity(), "账单提醒", "您存在未完成的账单，请等待完成后再次操作，如有疑议，请联系客服。", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            myDialog.show();
                        }
                    };
                    cwEd.setmainText("￥" + tmp);
                    cwEd.settipText("正在还款中");
                    break;
            }
            // The button and the wave widget get the same listener, so tapping either one does the
            // same thing.
            btStart.setOnClickListener(onClickListener);
            cwEd.setOnClickListener(onClickListener);
        } else {
            // Logged out: only the button is pointed at LoginActivity; the wave widget's listener
            // is not changed here.
            btStart.setText("点击开户");
            btStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        }

        // Runs after the switch, so for an inactive account the activation prompt replaces both
        // listeners, whatever the result code.
        if (UserDao.getInstance().isLogin() && UserDao.getInstance().getUserData().getIs_active() == 0) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog myDialog = MyDialog.createConfirmDialog(getActivity(), "系统提示", "您的用户未激活，请激活后再进行操作。", "取消", "去激活", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Active reports back through netDone with mark "getactive", whose
                            // object is the order string passed to zhifu.
                            UserDao.getInstance().Active(LoanFragment.this);
                            dialogInterface.dismiss();
                        }
                    });
                    myDialog.show();
                }
            };
            btStart.setOnClickListener(clickListener);
            cwEd.setOnClickListener(clickListener);
        }

        // Comes last so the upload-mode texts win over every text set above; listeners are left as
        // set.
        if (ConfigDao.getInstance().isUpLoad()) {
            cwEd.setmainText("用户验证");
            cwEd.settipText("HELLO WORLD");
            btStart.setText("点击操作");
        }


    }

    @Override
    public void initData() {
        super.initData();
        // A new LoanDao is made on each call, and its list is then handed to the adapter.
        loanDao = new LoanDao(this);
        // The reply arrives later in netDone, which notifies the adapter once this request has
        // filled the list.
        loanDao.getArticle();

        loanArticleAdapter = new LoanArticleAdapter(getActivity(), loanDao.articles);
        lvArticle.setAdapter(loanArticleAdapter);

        // Pull-to-refresh repeats the same request; netDone or netFail stops the spinner.
        sfFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loanDao.getArticle();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints after the user returns from login, form filling or activation. On first display
        // it runs a second time, after the call in onCreateView.
        initView();
    }

    /**************************************************************************************************
     * 方法回调
     **************************************************************************************************/

    @Override
    public void netDone(String mark, int code, Object obj) {
        // Responses are told apart by mark only. Any code stops the refresh spinner.
        if ("getarticle".equals(mark)) {
            switch (code) {
                case 0:
                    // Only code 0 redraws the list; other codes leave the old rows shown.
                    loanArticleAdapter.notifyDataSetChanged();
                    break;
            }
            sfFresh.setRefreshing(false);
        }
        if ("getmoneyconfig".equals(mark)) {
            // Whatever the reply code, after a 200 ms delay it closes the dialog that tiXian
            // opened and starts GetMoneyActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Ui.dismissPd(pd);
                    startActivity(new Intent(getActivity(), GetMoneyActivity.class));
                }
            }, 200);
        }

        if ("getconfig".equals(mark)) {
            // Closes the dialog that tianXie opened while the config loads; the user must tap
            // again to continue.
            Ui.dismissPd(pd);
        }

        // The non-null reply object is cast to String, logged, and used as the order info for
        // payment.
        if ("getactive".equals(mark) && obj != null) {
            Log.e("支付宝地址", (String) obj);
            zhifu((String) obj);
        }
    }

    @Override
    public void netFail(Call call) {
        // A failure carries no mark, so both indicators are closed whichever request failed.
        sfFresh.setRefreshing(false);
        Ui.dismissPd(pd);
    }

    /**************************************************************************************************
     * 方法事件
     **************************************************************************************************/

    @OnClick({R.id.bt_tx, R.id.bt_zx, R.id.bt_youhui, R.id.bt_tie})
    public void onClick(View view) {
        // Only these four ids are bound to this method; btStart and cwEd get their listeners in
        // initView.
        switch (view.getId()) {
            case R.id.bt_tx:
                tiXian();
                break;
            case R.id.bt_zx:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                break;
            case R.id.bt_youhui:
                ToastUtil.show("暂未开放");
                break;
            case R.id.bt_tie:
                ToastUtil.show("暂未开放");
                break;
        }
    }

    /**************************************************************************************************
     * 功能方法
     **************************************************************************************************/

    void tiXian() {
        if (UserDao.getInstance().isLogin()) {
            // Only a verify result of 2 or 3 sends the config request; any other value just shows
            // a toast.
            int ret = UserDao.getInstance().getUserData().getVerify_result();
            if (ret == 2 || ret == 3) {
                GetMoneyDao.getInstance().getConfig(this);
                // Shown after the request is sent; netDone with "getmoneyconfig", or netFail,
                // closes it.
                pd.show();
            } else {
                ToastUtil.show("未达到要求");
            }
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    void tianXie() {
        // With config loaded, YzDao picks the next activity to open; if it returns null, the tap
        // does nothing.
        if (ConfigDao.getInstance().isConfig()) {
            Class start = YzDao.getInstance().nextNecAc(false);
            if (start != null) {
                startActivity(new Intent(getActivity(), start));
            }
        } else {
            ToastUtil.show("配置更新中");
            // Without config, the dialog stays up until netDone receives "getconfig" or netFail
            // runs; no activity is opened on this tap.
            pd.show();
            ConfigDao.getInstance().getConfig(this);
        }
    }

    /**
     * 在后台线程发起支付宝支付，结果交给 mHandler 处理
     */
    void zhifu(final String orderInfo) {
        // The result map is handed over as msg.obj, with what set to SDK_PAY_FLAG, because the UI
        // must not be touched from this thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Tags the pay-result message; handleMessage does not check what, so it reads every message it
     * gets as a pay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the pay thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String result = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // TextUtils.equals accepts null, so only a status of exactly "9000" shows success; any
            // other status, null included, shows failure.
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.show("支付成功");
            } else {
                ToastUtil.show("支付失败");
            }
        }
    };
}
