package loan.kmmob.com.loan2.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.kmmob.altsdk.Permission.PermissionTool;
import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.TopBar;

import java.util.Map;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.bean.OrderDetail;
import loan.kmmob.com.loan2.bean.PayResult;
import loan.kmmob.com.loan2.dao.OrderDao;
import loan.kmmob.com.loan2.dao.ZfDao;

import okhttp3.Call;

/**
 * Order detail. Shows amounts and fees, and for orders in progress takes a repayment amount and
 * runs the payment SDK.
 */
public class OrderDetailActivity extends BaseActivity implements BackRest.DoInView {


    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.tv_data)
    TextView tvData;
    @BindView(R.id.tv_shouldback)
    TextView tvShouldback;
    @BindView(R.id.tv_moneyback)
    TextView tvMoneyback;
    @BindView(R.id.tv_noback)
    TextView tvNoback;
    @BindView(R.id.pb_jd)
    ProgressBar pbJd;
    @BindView(R.id.tv_jd)
    TextView tvJd;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_fl)
    TextView tvFl;
    @BindView(R.id.tv_fy)
    TextView tvFy;
    @BindView(R.id.tv_dq)
    TextView tvDq;
    @BindView(R.id.activity_info)
    LinearLayout activityInfo;
    @BindView(R.id.bt_continue)
    Button btContinue;

    ProgressDialog pd;
    OrderDetail orderDetail;
    ProgressDialog pd2;
    AlertDialog alTip;
    EditText et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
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
        // pd covers the detail request and pd2 the payment parameter request.
        pd = Ui.getPDnoTouchBack(this, getString(R.string.loading));
        pd2 = Ui.getPDnoTouch(this, getString(R.string.loading));
        et = new EditText(this);
        et.setGravity(Gravity.CENTER);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setTextColor(getResources().getColor(R.color.mygray_dark));
        initData();
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        orderDetail = OrderDao.getInstance().getOrderDetail();
        // Until the detail arrives this may be null and nothing is filled in. netDone calls
        // initView again on success.
        if (orderDetail != null) {
            tvData.setText(orderDetail.getCreated_at());
            tvShouldback.setText("￥" + orderDetail.getWithdraw_money());
            tvMoneyback.setText("￥" + orderDetail.getBack_money());
            double gemoney = orderDetail.getWithdraw_money();
            double backmoney = orderDetail.getBack_money();
            // Math.ceil returns a double. With 1000 withdrawn and 250 repaid this shows "￥750.0".
            tvNoback.setText(Html.fromHtml("<u>" + "￥" + Math.ceil(gemoney - backmoney) + "</u>"));
            // Repaid share as a whole percent: 250 of 1000 gives 25.
            pbJd.setProgress((int) (backmoney / gemoney * 100));
            tvJd.setText(pbJd.getProgress() + "%");
            tvReason.setText(orderDetail.getReason());
            if (orderDetail.getType() != null) tvDay.setText(orderDetail.getType().getDay() + "天");
            setFl();
            setFy();
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // Both extras default to -1. Without an id no request is made.
        int id = intent.getIntExtra("id", -1);
        int type = intent.getIntExtra("type", -1);
        // Failed applications show the amount struck through, and only in-progress orders get the
        // continue button.
        if (type == OrderDao.SQ_FAIL) {
            Paint paint = tvShouldback.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);
        }
        if (type == OrderDao.GM_ING) {
            btContinue.setVisibility(View.VISIBLE);
        }
        if (id != -1) {
            pd.show();
            OrderDao.getInstance().getDetail(this, id);
        } else
            ToastUtil.show("查无信息");

    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        // The detail dialog closes 200 ms after any reply, while pd2 closes at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Ui.dismissPd(pd);
            }
        }, 200);
        pd2.dismiss();
        if ("getorderdetail".equals(mark)) {
            switch (code) {
                case 0:
                    initView();
                    break;
            }
        }
        if ("getzfb".equals(mark)) {
            switch (code) {
                case 0:
                    Log.v("sss", arg + "");
                    zhifu((String) arg);
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        Ui.dismissPd(pd);
        Ui.dismissPd(pd2);
        ToastUtil.show("获取失败");
        // Any network failure closes the screen.
        finish();
    }

    void setFl() {
        double lx = 0, fw = 0, tx = 0;
        OrderDetail.TypeBean typeBean = orderDetail.getType();
        if (typeBean != null) {
            lx = typeBean.getRate();
            fw = typeBean.getServer();
            tx = typeBean.getWithdraw();
        }
        // Rates are passed as percents: a rate of 0.02 is formatted as 2.0.
        tvFl.setText(String.format(getString(R.string.fy_muban_two), 100 * lx, 100 * fw, 100 * tx));
    }

    void setFy() {
        // With no type all fees are 0.
        double lx = 0, fw = 0, tx = 0, mcount = 0;
        mcount = orderDetail.getWithdraw_money();
        OrderDetail.TypeBean typeBean = orderDetail.getType();
        if (typeBean != null) {
            lx = typeBean.getRate();
            fw = typeBean.getServer();
            tx = typeBean.getWithdraw();
        }
        // Each fee is the withdrawn amount times its rate, rounded up: 1000 at 0.015 gives 15.0.
        tvFy.setText(String.format(getString(R.string.fy_muban), Math.ceil(mcount * lx), Math.ceil(mcount * fw), Math.ceil(mcount * tx)));
    }

    @OnClick(R.id.bt_continue)
    public void onClick() {
        // READ_PHONE_STATE is asked for first. After granting it the user must tap again to get
        // the dialog.
        String p[][] = {{Manifest.permission.READ_PHONE_STATE,}};
        if (!PermissionTool.checkPermission(p[0]))
            ActivityCompat.requestPermissions(this, p[0], 1);
        else if (alTip == null) {
            // Built once and reused, so the amount field keeps its last value between opens.
            alTip = new AlertDialog.Builder(this).setTitle("请输入还款金额").setIcon(R.mipmap.logo).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The amount must be a whole number of at least 1. Non-numeric or
                        // out-of-range input throws and shows the error toast.
                        int num = Integer.parseInt(et.getText().toString().trim());
                        if (num < 1)
                            ToastUtil.show("金额不正确");
                        else {
                            pd2.show();
                            ZfDao.getInstance().getParam(OrderDetailActivity.this, num, orderDetail.getID());
                        }

                    } catch (Exception e) {
                        ToastUtil.show("请输入正确的金额");
                    }
                }
            }).setNegativeButton("取消", null).show();
        } else
            alTip.show();
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                ToastUtil.show("支付成功");
                finish();
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                ToastUtil.show("支付失败");
            }
            // alTip is always set here, because payment can only start from its button.
            alTip.dismiss();
        }
    };

    void zhifu(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until payment ends, so it runs on a separate thread. The result map
                // goes back through mHandler.
                PayTask alipay = new PayTask(OrderDetailActivity.this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Ui.dismissPd(pd);
        Ui.dismissPd(pd2);
        if (alTip != null) {
            alTip.dismiss();
        }
    }
}
