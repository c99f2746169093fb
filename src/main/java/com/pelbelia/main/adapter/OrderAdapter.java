/*
 * Binds OrderBean rows into item_order views showing the merch name, house name, time, price and
 * status text, and passes row taps to an OnItemClickListener. setList replaces the list as a
 * whole, and every row is then redrawn.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.bean.OrderBean;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Vh> {

    private final Context mContext;
    /**
     * Not final because setList swaps in a new list; the list passed in is used directly.
     */
    private List<OrderBean> mList;
    private OnItemClickListener<OrderBean> mOnItemClickListener;

    public OrderAdapter(Context context, List<OrderBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<OrderBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setList(List<OrderBean> list) {
        mList = list;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        OrderBean bean = mList.get(position);
        // Missing merch or house info sets null text, which TextView shows as empty.
        vh.mName.setText(bean.getMerchInfo() != null ? bean.getMerchInfo().getName() : null);
        vh.mHouse.setText(bean.getHouseInfo() != null ? bean.getHouseInfo().getName() : null);
        vh.mTime.setText(bean.getSingTime());
        // The price is appended after the yuan sign as returned, with no formatting, so "128"
        // shows ¥128.
        vh.mPrice.setText("¥" + bean.getPrice());
        vh.mStatus.setText(bean.getStatusText());
        // A new listener is set on each bind, so the captured bean always matches the row.
        // getAdapterPosition reports the row's current position rather than the one at bind time.
        vh.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(bean, vh.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binds avoid repeated findViewById
     * calls.
     */
    static class Vh extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mHouse;
        final TextView mTime;
        final TextView mPrice;
        final TextView mStatus;

        Vh(View v) {
            super(v);
            mName = v.findViewById(R.id.tv_name);
            mHouse = v.findViewById(R.id.tv_house);
            mTime = v.findViewById(R.id.tv_time);
            mPrice = v.findViewById(R.id.tv_price);
            mStatus = v.findViewById(R.id.tv_status);
        }
    }
}
