/*
 * Collects a loan withdrawal request: a term from the GetMoneyDao config list, an amount from the
 * EduView control that starts at the user's money value, and an Alipay account and name. Each
 * change of term or amount makes setFl and setFy recompute the rate percentages, the three fees
 * and the net sum all, which checkData later requires to be above zero. After the agreement box is
 * ticked and a confirm dialog is accepted, the amount, term ID and account fields go to
 * GetMoneyDao.applyMoney. netDone reports the result by code and, after a successful submission,
 * closes the screen from its message dialog.
 */
package loan.kmmob.com.loan2.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.TopBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.bean.GetMoneyConfigBean;
import loan.kmmob.com.loan2.dao.GetMoneyDao;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.ui.widget.EduView;
import loan.kmmob.com.loan2.ui.widget.SelectBlock;
import loan.kmmob.com.loan2.until.Config;
import loan.kmmob.com.loan2.until.MyDialog;

import okhttp3.Call;

public class GetMoneyActivity extends BaseActivity implements BackRest.DoInView {

    @BindView(R.id.tb)
    TopBar tb;
    @BindView(R.id.activity_info)
    LinearLayout activityInfo;
    @BindView(R.id.tv_jdaity)
    TextView tvJdaity;
    @BindView(R.id.cb_agree)
    AppCompatCheckBox cbAgree;
    @BindView(R.id.bt_getmoney)
    Button btGetmoney;
    @BindView(R.id.tv_moneycount)
    TextView tvMoneycount;
    @BindView(R.id.tv_fy)
    TextView tvFy;
    @BindView(R.id.tv_fl)
    TextView tvFl;
    @BindView(R.id.et_zfb)
    EditText etZfb;
    @BindView(R.id.et_zfbname)
    EditText etZfbname;
    @BindView(R.id.sb_block)
    SelectBlock sbBlock;
    @BindView(R.id.ev_jd)
    EduView evJd;
    /**
     * 配置信息
     */
    List<GetMoneyConfigBean> gConfig;
    /**
     * Labels for SelectBlock, one per gConfig entry in the same order, such as "7天" for a 7-day
     * term; an index into this array is also an index into gConfig.
     */
    String[] sbConfig;
    //选择的期限区间
    int mindex = 0;
    //选择的额度，总金额，
    int mcount;
    /**
     * Net amount left after the three fee fractions are taken off mcount; only setFy and initView
     * write it, and checkData reads it.
     */
    double all;
    /**
     * Loading dialog created in initView, shown while applyMoney runs, and dismissed in netDone,
     * netFail and onDestroy.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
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
        // initData must run first: initView reads gConfig and sbConfig, which initData fills. With
        // no term initData finishes the screen, and there is nothing to show.
        initData();
        if (!isFinishing()) initView();
    }


    @Override
    public void initView() {
        super.initView();
        // The account field starts out filled with the user's phone number, which the user can
        // overwrite.
        etZfb.setText(UserDao.getInstance().getUserData().getTel());
        pd = Ui.getPDnoTouch(this, getString(R.string.loading));
        // The money value is truncated to int, so 1500.9 becomes 1500, and it seeds both the
        // EduView and mcount.
        int money = (int) UserDao.getInstance().getUserData().getMoney();
        evJd.setUpDown(money, 100);
        mcount = money;
        // all is reset before setFy recomputes it from mcount and term 0.
        all = 0f;
        setFy();
        setFl();

        // Term 0 is selected by default to match the initial mindex, so the first fee text refers
        // to gConfig entry 0.
        sbBlock.frView(sbConfig);
        sbBlock.setDefault(0);
        // A term change updates both the rate line and the fees, since both depend on mindex.
        sbBlock.setSelectClick(new SelectBlock.SelectClick() {
            @Override
            public void onClick(int index) {
                mindex = index;
                setFl();
                setFy();
            }
        });

        // An amount change updates only the fees and the net sum; the rates depend on the term
        // alone.
        evJd.setOnChangeCount(new EduView.OnChangeCount() {
            @Override
            public void onChange(int count) {
                mcount = count;
                setFy();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        gConfig = GetMoneyDao.getInstance().getGetMoneyConfig();
        // For an empty config, sbConfig is still built with length zero after finish is called.
        int gsize = gConfig.size();
        if (gsize <= 0){
            ToastUtil.show("出现错误，请重试");
            finish();
        }
        sbConfig = new String[gsize];
        for (int i = 0; i < gsize; i++) {
            sbConfig[i] = gConfig.get(i).getDay() + "天";
        }
    }

    /**
     * 设置费率
     */
    void setFl() {
        double fl = 0d;
        double fw = 0d;
        double tx = 0d;
        if (mindex >= 0) {
            // Rate, server and withdraw arrive as decimal strings; a non-numeric value makes
            // parseDouble throw NumberFormatException.
            fl = Double.parseDouble(gConfig.get(mindex).getRate());
            fw = Double.parseDouble(gConfig.get(mindex).getServer());
            tx = Double.parseDouble(gConfig.get(mindex).getWithdraw());
        }
        // Fractions are passed as percentages, so a rate of 0.015 goes to the fy_muban_two
        // template as 1.5.
        tvFl.setText(String.format(getString(R.string.fy_muban_two), fl * 100, fw * 100, tx * 100));
    }

    /**
     * 费用
     */
    void setFy() {
        double fl = 0d;
        double fw = 0d;
        double tx = 0d;
        if (mindex >= 0) {
            fl = Double.parseDouble(gConfig.get(mindex).getRate());
            fw = Double.parseDouble(gConfig.get(mindex).getServer());
            tx = Double.parseDouble(gConfig.get(mindex).getWithdraw());
            // Worked example: mcount 1000 with rate 0.01, server 0.02 and withdraw 0.03 gives all
            // = 1000 × (1 − 0.06) = 940.
            all = mcount * (1 - (fl + fw + tx));


        }
        // Each fee is rounded up on its own, so with the numbers above the fees read 10, 20 and
        // 30, and a fee of 12.3 would read 13.
        tvFy.setText(String.format(getString(R.string.fy_muban), Math.ceil(mcount * fl), Math.ceil(mcount * fw), Math.ceil(mcount * tx)));
        // The net sum is also rounded up and shown underlined; 939.2 would show as 940.
        tvMoneycount.setText(Html.fromHtml("<u>" + (int) Math.ceil(all) + "<u>"));
    }

    /**
     * 检查数据
     */
    boolean checkData() {
        boolean b = false;
        // Checks stop at the first failure and show its toast; the caller then adds a general
        // prompt as well.
        if (!cbAgree.isChecked()) {
            ToastUtil.show("请阅读条款");
        } else if (mindex < 0) {
            ToastUtil.show("请选择期限");
        } else if (all <= 0) {
            ToastUtil.show("金额不得小于0");
        } else if (TextUtils.isEmpty(etZfb.getText().toString().trim())) {
            ToastUtil.show("输入有效支付宝账号");
        } else if (TextUtils.isEmpty(etZfbname.getText().toString().trim())) {
            ToastUtil.show("输入有效支付宝名称");
        } else {
            b = true;
        }


        return b;
    }

    @OnClick({R.id.tv_jdaity, R.id.bt_getmoney})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_jdaity:
                Intent i = new Intent(this, WebActivity.class);
                // The agreement URL is built from the current term ID, the user ID, the chosen
                // amount and both account fields, so it reflects whatever is entered when the link
                // is tapped.
                i.putExtra("url", String.format(Config.USER_DKTY, ""+gConfig.get(mindex).getID(), "" + UserDao.getInstance().getUserData().getId(), "" + evJd.getCount(), "" + etZfb.getText().toString().trim(), "" + etZfbname.getText().toString().trim()));
                i.putExtra("title", getString(R.string.app_name) + "条约");
                startActivity(i);
                break;
            case R.id.bt_getmoney:
                if (checkData()) {
                    // The request goes out only from the confirm dialog's positive button, and
                    // mindex is checked again there before gConfig is read.
                    Dialog myDialog = MyDialog.createConfirmDialog(this, "申请确认", "确定提交该申请吗？", "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mindex >= 0) {
                                Map<String, Object> info = new HashMap<>();
                                // The amount is read from evJd.getCount at confirm time rather
                                // than from mcount.
                                info.put("money", evJd.getCount());
                                info.put("type_id", gConfig.get(mindex).getID());
                                info.put("zfb_account", etZfb.getText().toString().trim());
                                info.put("zfb_name", etZfbname.getText().toString().trim());

                                GetMoneyDao.getInstance().applyMoney(GetMoneyActivity.this, info);
                                // The loading dialog stays up until netDone or netFail dismisses
                                // it.
                                pd.show();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    myDialog.show();
                } else {
                    ToastUtil.show("请完成操作");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        Ui.dismissPd(pd);
        if ("applymoney".equals(mark)) {
            switch (code) {
                case 0:
                    // On success a message dialog is shown, and its button closes the activity.
                    Dialog myDialog = MyDialog.createMessageDialog(this, "消息提示", getString(R.string.commit_success_message), "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    myDialog.show();
                    ToastUtil.show("申请成功");
                    break;
                // Codes 4002 and 4003 leave the screen open with a toast; other codes are ignored.
                case 4002:
                    ToastUtil.show("您存在未完成的申请");
                    break;
                case 4003:
                    ToastUtil.show("信息未通过验证");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        // A network failure only closes the dialog and leaves the form as entered.
        Ui.dismissPd(pd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity.
        Ui.dismissPd(pd);
    }
}
