/*
 * Binds each SameBean's same_info into an item_shop_same row. The row shows the name, the price
 * after a yuan sign, and one labels line built from same_json. A tap on the book button hands the
 * bean and its position to the listener.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.ListUtils;
import com.pelbelia.main.R;

import java.util.List;

/**
 * The packages of a room: name, price, labels and a book button.
 */
public class ShopDetailSameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Final, so the adapter never swaps lists; any changes must be made to this same list.
     */
    private final List<ShopItemBean.SameBean> mList;
    private OnItemClickListener<ShopItemBean.SameBean> mOnItemClickListener;

    public ShopDetailSameAdapter(Context context, List<ShopItemBean.SameBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<ShopItemBean.SameBean> listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_same, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShopItemBean.SameBean bean = mList.get(position);
        // getSame_info must not return null, since the name, price and labels all read from it.
        ShopItemBean.SameBean.SameInfoBean info = bean.getSame_info();
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(info.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_price)).setText("¥" + info.getPrice());
        StringBuilder labels = new StringBuilder();
        // When ListUtils.notEmpty rejects same_json, the labels line stays empty.
        if (ListUtils.notEmpty(info.getSame_json())) {
            for (ShopItemBean.SameBean.SameLabelBean label : info.getSame_json()) {
                // Pairs are written as label：value with two spaces between pairs. For example, A/1
                // and B/2 give "A：1  B：2".
                labels.append(labels.length() > 0 ? "  " : "").append(label.getLabel()).append("：").append(label.getValue());
            }
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_label)).setText(labels);
        // Each bind sets a new listener that captures this row's bean and its bind-time position.
        holder.itemView.findViewById(R.id.btn_book).setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
