/*
 * Shows a list of orders fetched with MainHttpUtil.getOrderList and opens an order's detail screen
 * when a row is tapped. The whole list is fetched again whenever a RefreshOrderListEvent or
 * FinishOrderEvent arrives. main gives the adapter an empty list before the first request and
 * registers for events after starting it. onDestroy cancels the "merch_order_list" request and
 * unregisters.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.OrderBean;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.event.RefreshOrderListEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.OrderAdapter;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends AbsActivity {

    private OrderAdapter mAdapter;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, OrderActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void main() {
        setTitle("我的订单");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OrderAdapter(mContext, new ArrayList<>());
        // Opens the detail screen keyed by that row's order number and merchant id.
        mAdapter.setOnItemClickListener((bean, position) -> OrderDetailActivity.forward(mContext, bean.getOrderNumber(), bean.getMerchId()));
        recyclerView.setAdapter(mAdapter);
        getData();
        // Registration happens after the first request starts, and a refresh event only starts
        // another full fetch.
        EventBus.getDefault().register(this);
    }

    private void getData() {
        MainHttpUtil.getOrderList(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // info is an array of JSON object strings, and Arrays.toString joins them as
                    // "[a, b]", which fastjson parses back into a list of OrderBean. Each reload
                    // replaces the whole list rather than appending.
                    mAdapter.setList(JSON.parseArray(Arrays.toString(info), OrderBean.class));
                } else {
                    // A non-zero code keeps the current list and only shows the server message.
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshOrderListEvent(RefreshOrderListEvent e) {
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishOrderEvent(FinishOrderEvent e) {
        getData();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending list request by its tag before the activity goes away.
        MainHttpUtil.cancel("merch_order_list");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
