package com.pelbelia.common.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T bean, int position);
}
