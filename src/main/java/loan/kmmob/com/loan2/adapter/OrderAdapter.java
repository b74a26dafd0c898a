/*
 * Feeds a RecyclerView with loan order rows from a list the caller supplies, or with one
 * placeholder row when that list is empty. getItemCount and getItemViewType work together: an
 * empty list reports one item of type VIEW_TYPE, and onCreateViewHolder then inflates either a
 * no-data layout or, when UserDao reports no login, a layout whose button opens LoginActivity.
 * Order rows get a MyHolder, which onBindViewHolder fills from the OneBean at that position.
 * getOpinion then maps the order's result code onto status text, progress, a button style through
 * setBt, and a click that opens OrderDetailActivity with the holder's id and type.
 */
package loan.kmmob.com.loan2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.bean.Order;
import loan.kmmob.com.loan2.dao.OrderDao;
import loan.kmmob.com.loan2.dao.UserDao;
import loan.kmmob.com.loan2.ui.LoginActivity;
import loan.kmmob.com.loan2.ui.OrderDetailActivity;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept by reference, not copied, and getItemCount and onBindViewHolder read it on
     * each call, so changes the caller makes to this list are what the next layout pass shows.
     */
    Context context;
    List<Order.OneBean> datas;


    // view type used for the placeholder row when there are no orders
    int VIEW_TYPE=1000;
    public OrderAdapter(Context ctx,List<Order.OneBean> datas) {
        context=ctx;
        this.datas=datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder vh;
        // Only an empty list yields VIEW_TYPE. Login state is read when the placeholder holder is
        // created, not when it is bound.
        if(VIEW_TYPE==i){
            if(UserDao.getInstance().isLogin()) {
                View view = LayoutInflater.from(context).inflate(R.layout.rv_no_data, viewGroup, false);
                vh = new ViewHolder(view);
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.rv_no_login, viewGroup, false);
                view.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
                vh = new ViewHolder(view);
            }
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.order_row_one, viewGroup, false);
            vh = new MyHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
           if(viewHolder instanceof  MyHolder) {
               MyHolder holder = (MyHolder) viewHolder;
               Order.OneBean tmp = datas.get(i);
               holder.time.setText(tmp.getCreated_at());
               holder.money.setText("￥" + tmp.getWithdraw_money());
               // These are stored on the holder because the click listeners set in getOpinion read
               // id and type at click time, so a reused holder sends the order it shows now.
               holder.id=tmp.getID();
               holder.type=tmp.getResult();
               getOpinion(tmp,holder);
           }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
       int tmp=datas.size();
        // An empty list still reports one item so that the placeholder can appear: 0 orders give
        // 1, and 3 orders give 3.
        return tmp>0?tmp:1;
    }

    @Override
    public int getItemViewType(int position) {
        if(datas.size()<=0){
            return  VIEW_TYPE;
        }
        // The default type is 0, never 1000, so rows with data take the order-row branch in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    class MyHolder extends ViewHolder {
        public TextView money;
        public TextView option;
        public TextView tvjd;
        public TextView tvOverdue;
        public TextView time;
        public Button btdo;
        public ProgressBar pdjd;
        public int id;
        public int type;

        public void setId(int id){
            this.id=id;
        }

        public MyHolder(View v) {
            super(v);
            money = v.findViewById(R.id.tv_money);
            option = v.findViewById(R.id.tv_option);
            tvjd = v.findViewById(R.id.tv_jd);
            tvOverdue=v.findViewById(R.id.tv_overdue);
            time = v.findViewById(R.id.tv_data);
            pdjd = v.findViewById(R.id.pb_jd);
            btdo = v.findViewById(R.id.bt_do);
        }
    }



    /**
     * Sets the status text, progress and button for OrderDao's result codes SQ_ING to GM_OK. Any
     * other value hides the overdue line and changes nothing else, so the row keeps what this
     * holder showed last.
     */
    void getOpinion(Order.OneBean one,MyHolder holder){
        int type=one.getResult();
        // Only a repaying order shows the overdue line; a recycled holder may still show it.
        holder.tvOverdue.setVisibility(View.GONE);
        // Each handled code sets the status text, button style and progress, and sets a new click
        // listener that replaces the one from any earlier bind. Style 0 goes with applying,
        // rejected and repaid, style 1 with repaying, and style 2 with approved.
        switch (type){
            case OrderDao.SQ_ING:
                holder.option.setText("申请中");
                setBt(0,holder);
                holder.tvjd.setText("50%");
                holder.pdjd.setProgress(50);
                holder.btdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("id",holder.id);
                        intent.putExtra("type",holder.type);
                        context.startActivity(intent);

                    }
                });

                break;
            case OrderDao.SQ_OK:
                holder.option.setText("申请成功");
                setBt(2,holder);
                holder.tvjd.setText("100%");
                holder.pdjd.setProgress(100);
                holder.btdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("id",holder.id);
                        intent.putExtra("type",holder.type);
                        context.startActivity(intent);
                    }
                });

                break;
            case OrderDao.SQ_FAIL:
                holder.option.setText("申请失败");
                setBt(0,holder);
                holder.tvjd.setText("100%");
                holder.pdjd.setProgress(100);
                holder.btdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("id",holder.id);
                        intent.putExtra("type",holder.type);
                        context.startActivity(intent);
                    }
                });
                break;
            case OrderDao.GM_ING:
                holder.option.setText("还款中");
                setBt(1,holder);
                    holder.tvOverdue.setVisibility(View.VISIBLE);
                    // The count is (date_now minus day days) minus begin_date, in whole days. If
                    // begin_date is ten days before date_now and day is "7", then 10 - 7 = 3 and
                    // the row reads 逾期:3天 (overdue). If day is "14", then 10 - 14 = -4 and the row
                    // reads 剩余:4天 (remaining). A num of 0 also reads as remaining.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date begin = sdf.parse(one.getBegin_date());
                        Date now = sdf.parse(one.getDate_now());
                       // The 24L makes the product long, so a large day count does not overflow
                       // int milliseconds. For example, 30 days is 2,592,000,000 ms, which is
                       // above Integer.MAX_VALUE.
                       Date now1= new Date(now.getTime()-Integer.parseInt(one.getDay())*24L*60L*60L*1000L);
                        long num=(now1.getTime()-begin.getTime())/(1000*60*60*24);
                        if(num<=0){
                            holder.tvOverdue.setText("剩余:"+Math.abs(num)+"天");
                        }else{
                            holder.tvOverdue.setText("逾期:"+Math.abs(num)+"天");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both amounts are doubles, so the ratio is not cut to 0 before scaling: 300
                    // repaid of 1000 gives 0.3 * 100 = 30. The percent text is then read back from
                    // the bar, so it matches the value the bar holds.
                    holder.pdjd.setProgress((int)(one.getBack_money()/one.getWithdraw_money()*100));
                holder.tvjd.setText(holder.pdjd.getProgress()+"%");
                holder.btdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("id",holder.id);
                        intent.putExtra("type",holder.type);
                        context.startActivity(intent);
                    }
                });
                break;
            case OrderDao.GM_OK:
                holder.option.setText("还款完成");
                setBt(0,holder);
                holder.tvjd.setText("100%");
                holder.pdjd.setProgress(100);
                holder.btdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("id",holder.id);
                        intent.putExtra("type",holder.type);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Styles the action button. Code 0 gives 查看 (view) in blue on order_goto, code 1 gives 继续
     * (continue) in red on order_continue, and code 2 gives 完成 (done) in gray on order_complete.
     * Any other n leaves the button as it was.
     */
    void setBt( int n,MyHolder holder){
        switch (n){
            case 0:
                holder.btdo.setText("查看");
                holder.btdo.setBackgroundResource(R.drawable.order_goto);
                holder.btdo.setTextColor(context.getResources().getColor(R.color.myblue));
                break;
            case 1:
                holder.btdo.setText("继续");
                holder.btdo.setBackgroundResource(R.drawable.order_continue);
                holder.btdo.setTextColor(context.getResources().getColor(R.color.myred));
                break;
            case 2:
                holder.btdo.setText("完成");
                holder.btdo.setBackgroundResource(R.drawable.order_complete);
                holder.btdo.setTextColor(context.getResources().getColor(R.color.mygray));
                break;
            default:
                break;

        }
    }

    /**
     * This plain holder serves the placeholder rows and is the base of MyHolder, so
     * onCreateViewHolder can return either kind through one type.
     */
    public static class  ViewHolder  extends  RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
