/*
 * A generic RecyclerView adapter that holds a list of items, inflates each row from the layout a
 * subclass picks, attaches optional click and long-click listeners to the row view, and then
 * passes the row and its item to the subclass for binding. The listeners are attached in
 * onCreateViewHolder, so they only reach holders created after the setters are called. A long
 * click always returns true, which consumes the event so no ordinary click follows it. getData
 * returns the list the adapter itself reads, so any change to it is what getItemCount reports.
 */
package com.lanvaro.tool.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseItemHolder> {

    private List<T> datas;
    private onItemClickListener mClickListener;
    private onItemLongClickListener mLongClickListener;

    /**
     * A null list becomes an empty ArrayList. Otherwise the given list is stored as is, so the
     * caller and the adapter share it.
     */
    public BaseAdapter(List<T> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.datas = datas;
    }

    @Override
    @NonNull
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemHolder holder = new BaseItemHolder(inflater.inflate(getItemLayoutId(viewType), parent, false));
        if (mClickListener != null) {
            // The position is read when the click happens, so it follows the row's current layout
            // position rather than its position at creation.
            holder.itemView.setOnClickListener(v -> mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition()));
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                return true;
            });
        }
        onViewHolderCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder holder, int position) {
        // When the position is at or past the end of the list, the subclass is given null as the
        // item.
        onViewBind(holder, position, position < datas.size() ? datas.get(position) : null);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<T> getData() {
        return datas;
    }

    @LayoutRes
    protected abstract int getItemLayoutId(int viewType);

    protected abstract void onViewBind(BaseItemHolder holder, int position, T bean);

    /**
     * This is an empty hook that runs once per new holder, after the listeners are attached. Being
     * package-private, it can only be overridden from this package.
     */
    void onViewHolderCreated(BaseItemHolder holder) {
    }

    public void setItemClickListener(onItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setItemLongClickListener(onItemLongClickListener clickListener) {
        this.mLongClickListener = clickListener;
    }

    public interface onItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(View itemView, int position);
    }
}
