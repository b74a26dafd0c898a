/*
 * Binds a list of Article objects into RecyclerView rows. A tap on a row launches WebActivity with
 * a url made by formatting Config.ARTICLE_DETAIL with the article ID. The list is held by
 * reference, so its owner changes what is shown by refilling it and calling notifyDataSetChanged;
 * ArticleActivity passes LoanDao.articles.
 */
package loan.kmmob.com.loan2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.bean.Article;
import loan.kmmob.com.loan2.ui.WebActivity;
import loan.kmmob.com.loan2.until.Config;

/**
 * Article list: one row per article with its title and date. A tap opens the article page in
 * WebActivity.
 */
public class LoanArticleAdapter extends RecyclerView.Adapter<LoanArticleAdapter.MyHolder> {
    Context context;
    List<Article> datas;

    public LoanArticleAdapter(Context ctx, List<Article> datas) {
        context = ctx;
        this.datas = datas;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.article_row, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int i) {
        // tmp is final so the click listener captures this row's article. The listener is set
        // again on every bind, so a recycled holder opens its new article, not the previous one.
        final Article tmp = datas.get(i);
        holder.title.setText(tmp.getTitle());
        holder.time.setText(tmp.getCreated_at());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                // The article ID is the only format argument, and the title goes along for
                // WebActivity to use.
                intent.putExtra("url", String.format(Config.ARTICLE_DETAIL, tmp.getID()));
                intent.putExtra("title", tmp.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the count follows the DAO's refills once the adapter is
        // notified.
        return datas.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;

        public MyHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_title);
            time = (TextView) v.findViewById(R.id.tv_time);
        }
    }
}
