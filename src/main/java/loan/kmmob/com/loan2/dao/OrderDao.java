/*
 * Loads the user's order list and single order details from the server into one shared instance,
 * and defines the result codes 1 to 5 that rows are styled by. Each fetch first clears its field,
 * so getOrders gives empty lists and getOrderDetail gives null until a reply with code 0 replaces
 * them. The caller is then told through BackRest with a tag and the reply code.
 */
package loan.kmmob.com.loan2.dao;

import com.kmmob.altsdk.net.AltRequest;
import com.kmmob.altsdk.net.BackRest;
import com.kmmob.altsdk.net.GetData;
import com.kmmob.altsdk.net.MyNetCall;
import com.kmmob.altsdk.net.SendCode;

import loan.kmmob.com.loan2.bean.Order;
import loan.kmmob.com.loan2.bean.OrderDetail;
import loan.kmmob.com.loan2.until.Config;

import okhttp3.Call;

public class OrderDao {

    Order orders = new Order();
    public Order getOrders() {
        return orders;
    }
    OrderDetail orderDetail;
    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public void getOrder(final Object context) {
        SendCode send = new SendCode();
        // The field is reset before the request, so a failed reply or one with a non-zero code
        // leaves an empty Order rather than the previous list.
        orders=new Order();
        AltRequest.getCall(Config.USER_ORDER, send).enqueue(new MyNetCall<GetData<Order>>() {
            @Override
            public void onResponse(int code, GetData<Order> body) {
                if (body.getCode() == 0) {
                    orders = body.getData();
                }
                BackRest.doInView(context, "getorder", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context,call);
            }
            @Override
            public void onResponseError(int code, String body) {
                super.onResponseError(code, body);
                // An error response is passed on under the NOLOGIN tag with its code. getDetail
                // differs here: it reports an error response as a failure with no call.
                BackRest.doInView(context, "NOLOGIN",code);
            }

        });

    }

    public void getDetail(Object context,int id) {
        orderDetail=null;
        SendCode send = new SendCode();
        send.dataPut("id", id);
        AltRequest.getCall(Config.USER_ORDER_DETAIL, send).enqueue(new MyNetCall<GetData<OrderDetail>>() {
            @Override
            public void onResponse(int code, GetData<OrderDetail> body) {
                if (body.getCode() == 0) {
                    orderDetail = body.getData();
                }
                BackRest.doInView(context, "getorderdetail", body.getCode());
            }

            @Override
            public void onFailure(Call call) {
                BackRest.doFail(context, call);
            }

            @Override
            public void  onResponseError(int code, String body) {
                super.onResponseError(code, body);
                BackRest.doFail(context, null);
            }
        });

    }


    public static OrderDao orderDao;


    public static synchronized OrderDao getInstance() {
        if (orderDao == null)
            orderDao = new OrderDao();
        return orderDao;
    }

    /**
     * These are the result codes that OrderAdapter.getOpinion matches: applying, approved,
     * rejected, repaying and repaid. Any other value gets no styling there.
     */
    public static final int SQ_ING=1;
    public static final int SQ_OK=2;
    public static final int SQ_FAIL=3;
    public static final int GM_ING=4;
    public static final int GM_OK=5;

}
