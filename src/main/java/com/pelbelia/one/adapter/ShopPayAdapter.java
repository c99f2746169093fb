/*
 * Shows a list of pay options, each with a check icon drawn from its bean's checked flag. A row
 * tap rewrites the flag on every bean in the caller's own list, so only the tapped position stays
 * true, and then redraws all rows. getCheckedPayType reads the result back as the checked bean's
 * id.
 */
package com.pelbelia.one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.bean.CoinPayBean;
import com.pelbelia.main.R;

import java.util.List;

/**
 * The pay ways, one of them checked; a tap checks the tapped row only.
 */
public class ShopPayAdapter extends RecyclerView.Adapter<ShopPayAdapter.Vh> {

    private final LayoutInflater mInflater;
    private final List<CoinPayBean> mList;

    public ShopPayAdapter(Context context, List<CoinPayBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Returns the id of the first checked bean, or null when the list is empty or nothing is
     * checked, which the caller has to handle.
     */
    public String getCheckedPayType() {
        for (CoinPayBean bean : mList) {
            if (bean.isChecked()) {
                return bean.getId();
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh vh, int position) {
        CoinPayBean bean = mList.get(position);
        vh.mName.setText(bean.getName());
        vh.mCheck.setImageResource(bean.isChecked() ? R.mipmap.icon_pay_checked : R.mipmap.icon_pay_unchecked);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mCheck;

        Vh(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mCheck = itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setChecked(i == pos);
                }
                // A full rebind is needed because the previously checked row, not only the tapped
                // one, must swap its icon.
                notifyDataSetChanged();
            });
        }
    }
}
