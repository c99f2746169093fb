package com.pelbelia.main.adapter;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.bean.ShopItemBean;

import java.util.List;

public class ShopDetailSameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ShopDetailSameAdapter(Context context, List<ShopItemBean.SameBean> list) {
    }

    public void setOnItemClickListener(OnItemClickListener<ShopItemBean.SameBean> listener) {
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
