/*
 * Fetches the article list for the screen it was built with and reports back to that screen. It is
 * not a singleton: each ArticleActivity creates its own. A successful response replaces the list's
 * contents in place.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import java.util.ArrayList;
import java.util.List;

import loan.kmmob.com.loan2.bean.Article;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class LoanDao {

    /**
     * Filled in place, so an adapter given this list shows the new articles after a notify.
     */
    public List<Article> articles = new ArrayList<>();
    /**
     * Receives the "getarticle" and failure callbacks; it is the same object for every getArticle
     * call on this instance.
     */
    Object context;

    public LoanDao(Object context) {
        this.context = context;
    }

    public void getArticle() {
        SendCode send = new SendCode();
        AltRequest.getCall(Config.NET_ARTICLE, send).enqueue(new MyNetCall<GetData<List<Article>>>() {
            @Override
            public void onResponse(int code, GetData<List<Article>> body) {
                // clear followed by addAll keeps the same list object the adapter holds. On a
                // nonzero code the old articles stay.
                if (body.getCode() == 0) {
                    articles.clear();
                    articles.addAll(body.getData());
                }
                BackRest.doInView(context, "getarticle", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }
        });
    }
}
