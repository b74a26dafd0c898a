/*
 * Drives an identity check in three stages. The next button validates the name and ID number and
 * uploads them through YzDao. A 0 reply to mark upfaceid carries a URL that doVerify hands to the
 * app registered for the alipays: scheme, or it offers a download page when no such app is
 * installed. When the activity receives a new intent, the URI's params and sign values are
 * URL-encoded into Config.USER_FACE_BACK and loaded in the web view, and that page reports the
 * outcome through JavaJsBack.callback. On success the screen opens the activity
 * YzDao.nextNecAc(true) returns and closes itself; pd is shared by every stage.
 */
package loan.kmmob.com.loan2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kmmob.altsdk.data.IdcardUtils;
import com.kmmob.altsdk.module.BaseActivity;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.tools.Ui;
import com.kmmob.altsdk.until.ToastUtil;
import com.kmmob.altsdk.widget.MyWeb;
import com.kmmob.altsdk.widget.TopBar;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.dao.YzDao;
import loan.kmmob.com.loan2.ui.widget.ProgressTip;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class FaceActivity extends BaseActivity implements BackRest.DoInView {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_idnum)
    EditText etIdnum;
    @BindView(R.id.bt_next)
    Button btNext;
    @BindView(R.id.sr_fresh)
    SwipeRefreshLayout srFresh;
    @BindView(R.id.mw_web)
    MyWeb mwWeb;
    @BindView(R.id.pt_tip)
    ProgressTip ptTip;
    @BindView(R.id.tb)
    TopBar tb;
    ProgressDialog pd;
    @BindView(R.id.tv_reason)
    TextView tvReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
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
    public void initView() {
        super.initView();
        // The dialog is built once here and reused; onNewIntent swaps its message to the waiting
        // text before showing it.
        pd = Ui.getPDnoTouch(this);
        pd.setMessage(getString(R.string.loading));
        ptTip.frView(YzDao.getInstance().getPtData());

        // A non-empty reason on the user's face-verify record is displayed; otherwise tvReason is
        // left as the layout set it.
        String reason = UserDao.getInstance().getUserData().getVerify_face().getReason();
        if (!TextUtils.isEmpty(reason)) {
            tvReason.setVisibility(View.VISIBLE);
            tvReason.setText(reason);
        }
        // Pulling to refresh only turns the indicator off again at once, so the gesture has no
        // effect on the page.
        srFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                srFresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Registers JavaJsBack under the name in Config.CALLBACK, so the page loaded later in
        // onNewIntent can call callback.
        mwWeb.setJsBack(new JavaJsBack(this), Config.CALLBACK);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Ui.hideSoftKeyboard(this);
        try {
            Uri uri = intent.getData();
            // Both values are URL-encoded before going into Config.USER_FACE_BACK. A null URI
            // throws on getQueryParameter, and the catch then shows the failure toast.
            final String params = URLEncoder.encode(uri.getQueryParameter("params"));
            final String sign = URLEncoder.encode(uri.getQueryParameter("sign"));
            // Empty values, such as "params=" with nothing after it, stop here with the failure
            // toast.
            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(sign)) {
                ToastUtil.show("授权失败");
            } else {
                Ui.hideSoftKeyboard(this);
                pd.setMessage(getString(R.string.waiting));
                pd.show();
                // srFresh is made visible while the result page loads; callback sets it back to
                // GONE on failure.
                srFresh.setVisibility(View.VISIBLE);
                mwWeb.loadUrl(String.format(Config.USER_FACE_BACK, params, sign));
            }
        } catch (Exception e) {
            Log.v("sss", e.getMessage());
            ToastUtil.show("授权失败");
        }
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        Ui.dismissPd(pd);
        // Only a 0 reply to upfaceid moves on, with arg cast to the verification URL string; other
        // codes just leave the dialog closed.
        if ("upfaceid".equals(mark)) {
            switch (code) {
                case 0:
                    String url = (String) arg;
                    doVerify(url);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void netFail(Call call) {
        Ui.dismissPd(pd);
    }

    @OnClick(R.id.bt_next)
    public void onClick() {
        if (checkData()) {
            Map<String, String> upinfo = new HashMap<>();
            upinfo.put("name", etName.getText().toString().trim());
            upinfo.put("id_num", etIdnum.getText().toString().trim());
            // The dialog is shown after the request starts and stays up until netDone or netFail
            // dismisses it.
            YzDao.getInstance().upFaceId(this, upinfo);
            pd.show();
        }
    }

    /**
     * 数据检查
     */
    boolean checkData() {

        boolean isOk = true;
        // Both checks always run, so an empty name together with a bad ID number raises two
        // toasts.
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            isOk = false;
            ToastUtil.show("姓名不合法");
        }

        if (!IdcardUtils.validateIDNum(etIdnum.getText().toString().trim())) {
            isOk = false;
            ToastUtil.show("身份证号码不合法");
        }

        return isOk;
    }

    /**
     * Bridge object exposed to the page's JavaScript; context is the activity and is used only to
     * build the next-step Intent.
     */
    public class JavaJsBack {

        Context context;

        public JavaJsBack(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void callback(final int isSuccess) {
            // JavascriptInterface methods are called off the main thread, so all view and activity
            // work is posted to the UI thread.
            FaceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the value 1 counts as success; any other number is treated as a failed
                    // authorisation.
                    if (isSuccess == 1) {
                        Ui.dismissPd(pd);
                        // If nextNecAc returns null, the dialog closes but the screen stays open
                        // and nothing further happens.
                        Class ac = YzDao.getInstance().nextNecAc(true);
                        if (ac != null) {
                            Intent i = new Intent(context, ac);
                            startActivity(i);
                            finish();
                        }

                    } else {
                        Ui.dismissPd(pd);
                        ToastUtil.show("授权失败");
                        srFresh.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void doVerify(String url) {
        if (hasApplication()) {
            Intent action = new Intent(Intent.ACTION_VIEW);
            // The verification URL is URL-encoded and passed as the url value of an alipays: deep
            // link with a fixed appId.
            action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url="
                    + URLEncoder.encode(url)));
            startActivity(action);
        } else {
            // With no handler installed, a dialog asks whether to download: the positive button
            // opens the https page through ACTION_VIEW, and the negative one only closes the
            // dialog.
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(action);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        // Any activity that resolves an ACTION_VIEW on a bare alipays: URI means the app is
        // present; a null or empty list means it is not.
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed explicitly, along with the activity.
        mwWeb.destroy();
        Ui.dismissPd(pd);
    }
}
