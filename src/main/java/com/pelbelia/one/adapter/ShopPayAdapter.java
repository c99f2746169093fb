package com.pelbelia.one.adapter;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.bean.CoinPayBean;

import java.util.List;

public class ShopPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ShopPayAdapter(Context context, List<CoinPayBean> list) {
    }

    public String getCheckedPayType() {
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
