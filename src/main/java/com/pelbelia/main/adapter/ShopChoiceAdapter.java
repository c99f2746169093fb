/*
 * Subclasses supply the text and read or write a checked flag on each item. Checked rows are drawn
 * white on pink and the others dark on grey. A tap clears the flag on every other item, sets it on
 * the tapped one, redraws all rows and only then calls the listener. After any tap exactly one
 * item is checked.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;

import java.util.List;

/**
 * Rows of one line of text where a tap checks that row only, then tells the listener.
 */
public abstract class ShopChoiceAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Held as given, and the check flags live on the items themselves, so a caller holding the
     * same list sees each change.
     */
    private final List<T> mList;
    private OnItemClickListener<T> mOnItemClickListener;

    public ShopChoiceAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Row text, which may span lines. The row layout's root must be a TextView, because
     * onBindViewHolder casts itemView to one.
     */
    protected abstract String getText(T bean);

    protected abstract boolean isChecked(T bean);

    protected abstract void setChecked(T bean, boolean checked);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous ViewHolder is enough, because the whole item view is the TextView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop_choice, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T bean = mList.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(getText(bean));
        textView.setTextColor(isChecked(bean) ? 0xFFFFFFFF : 0xFF333333);
        textView.setBackgroundColor(isChecked(bean) ? 0xFFFC3B97 : 0xFFF2F2F2);
        textView.setOnClickListener(v -> {
            for (T t : mList) {
                // Compares by identity, so one tap never leaves two equal but distinct items
                // checked.
                setChecked(t, t == bean);
            }
            // All rows redraw, because the previously checked one may be anywhere in the list.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                // position is the index captured when this row was bound.
                mOnItemClickListener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
