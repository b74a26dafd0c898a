/*
 * Tab fragment showing the user's orders from OrderDao's shared state. onCreateView sets up the
 * list. initView then shows what OrderDao already holds and wires the type radio group and pull to
 * refresh, and initData starts a fetch; the fetch repeats each time the tab is shown again. When
 * OrderDao reports, netDone stops the spinner and showList rebuilds the adapter from the selected
 * list.
 */
package loan.kmmob.com.loan2.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kmmob.altsdk.module.BaseFragment;
import com.kmmob.altsdk.net.BackRest;

import java.util.List;

import loan.kmmob.com.loan2.R;
import loan.kmmob.com.loan2.adapter.OrderAdapter;
import loan.kmmob.com.loan2.bean.Order;
import loan.kmmob.com.loan2.dao.OrderDao;
import loan.kmmob.com.loan2.module.MyItemDecoration;

import okhttp3.Call;

/**
 * Orders tab. The orders are fetched each time the tab is shown and on pull to refresh; the
 * radio group picks which of the four lists of Order is shown.
 */
public class OrderFragment extends BaseFragment implements BackRest.DoInView {

    @BindView(R.id.rg_type)
    RadioGroup rgType;
    @BindView(R.id.sf_fresh)
    SwipeRefreshLayout sfFresh;
    @BindView(R.id.rv_order)
    RecyclerView rvOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // ButterKnife fills the view fields here, so nothing that touches rgType, sfFresh or
        // rvOrder may run before this line.
        ButterKnife.bind(this, view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOrder.setLayoutManager(mLayoutManager);
        rvOrder.addItemDecoration(new MyItemDecoration());
        // initView runs before initData so the orders OrderDao already holds are shown while the
        // new fetch is in flight.
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        showList();
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showList();
            }
        });
        sfFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes the fragment itself, so the reply comes back to this netDone.
                OrderDao.getInstance().getOrder(OrderFragment.this);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Shown by hand, because this fetch is not started by the swipe gesture.
        sfFresh.setRefreshing(true);
        OrderDao.getInstance().getOrder(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a fetch; hiding the tab starts no request.
        if (!hidden) {
            initData();
        }
    }

    /**
     * A new adapter is set every time, so its placeholder row is made again for the current login
     * state.
     */
    void showList() {
        Order order = OrderDao.getInstance().getOrders();
        List<Order.OneBean> list;
        // Any other id, including -1 when no button is checked, falls back to the all-orders list.
        switch (rgType.getCheckedRadioButtonId()) {
            case R.id.rb_applying:
                list = order.getApplying();
                break;
            case R.id.rb_backing:
                list = order.getBacking();
                break;
            case R.id.rb_history:
                list = order.getHistory();
                break;
            default:
                list = order.getAll();
                break;
        }
        rvOrder.setAdapter(new OrderAdapter(getActivity(), list));
    }

    @Override
    public void netDone(String mark, int code, Object arg) {
        // On "NOLOGIN" the lists are empty, so the adapter shows its log-in placeholder.
        if ("getorder".equals(mark) || "NOLOGIN".equals(mark)) {
            // The code is not checked: the spinner stops and the list is rebuilt from whatever
            // OrderDao now holds.
            sfFresh.setRefreshing(false);
            showList();
        }
    }

    @Override
    public void netFail(Call call) {
        // On a network failure the current list stays as it is.
        sfFresh.setRefreshing(false);
    }
}
