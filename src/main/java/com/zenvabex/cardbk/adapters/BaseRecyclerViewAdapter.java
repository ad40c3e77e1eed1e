/*
 * Base for list adapters that keep their own ArrayList copy of the given collection and tell the
 * RecyclerView about edits through notify calls. Subclasses read mData and context while binding
 * rows. insertData adds and notifies in one step, while changeData only notifies, so the caller
 * changes the item in place first. ClickViewHolder connects a row view to either a click or a
 * long-click callback, which gets the row's current adapter position.
 */
package com.zenvabex.cardbk.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 展示列表的适配器 Abstract
 *
 * @param <D>  数据类型
 * @param <VH> RecyclerView.ViewHolder
 */
public abstract class BaseRecyclerViewAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * getData returns this same list, so edits made through it reach the screen only after a
     * matching notify call.
     */
    protected ArrayList<D> mData;
    protected Context context;
    protected RecyclerView recyclerView;

    /**
     * @param recyclerView RecyclerView
     * @param data         数据
     */
    public BaseRecyclerViewAdapter(RecyclerView recyclerView, Collection<D> data) {
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        // data must be non-null. The contents are copied, so later changes to the caller's
        // collection do not show in the list.
        if (data.isEmpty()) this.mData = new ArrayList<>();
        else this.mData = new ArrayList<>(data);
    }

    /**
     * 获得RecyclerView
     *
     * @return RecyclerView
     */
    @Deprecated
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获得数据
     *
     * @return 数据
     */
    public ArrayList<D> getData() {
        return mData;
    }

    /**
     * 获得Context
     *
     * @return Context
     */
    @Deprecated
    public Context getContext() {
        return context;
    }

    /**
     * 获得列表长度
     *
     * @return 列表长度
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 添加数据，会刷新列表
     *
     * @param position 位置
     * @param data     添加的数据
     */
    public void insertData(int position, D data) {
        // position must lie in 0..size, or ArrayList throws IndexOutOfBoundsException before any
        // notify is sent.
        mData.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * 标记指定位置的数据已改变
     *
     * @param position 位置
     */
    public void changeData(int position) {
        // Only redraws the row; the item at position must already be changed in mData.
        notifyItemChanged(position);
    }

    /**
     * 自带了OnClick和OnLongClick的ViewHolder
     */
    public static class ClickViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnLongClickListener {
        private OnItemClick itemClick;
        private OnItemLongClick longClick;

        /**
         * ClickViewHolder构造函数，需要一个OnItemClick
         *
         * @param itemView  View
         * @param itemClick OnItemClick
         */
        public ClickViewHolder(View itemView, OnItemClick itemClick) {
            // Only the click listener is registered here, so a long-click callback set later
            // through setLongClick never fires on this holder.
            super(itemView);
            itemView.setOnClickListener(this);
            setItemClick(itemClick);
        }

        /**
         * ClickViewHolder构造函数，需要一个OnItemLongClick
         *
         * @param itemView  View
         * @param longClick OnItemLongClick
         */
        public ClickViewHolder(View itemView, OnItemLongClick longClick) {
            // Only the long-click listener is registered, so setItemClick on this holder has no
            // effect.
            super(itemView);
            itemView.setOnLongClickListener(this);
            setLongClick(longClick);
        }

        public void setItemClick(OnItemClick itemClick) {
            this.itemClick = itemClick;
        }

        public void setLongClick(OnItemLongClick longClick) {
            this.longClick = longClick;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be NO_POSITION while a layout update is pending; such a
            // click is dropped.
            int position = getAdapterPosition();
            if (itemClick != null && position != RecyclerView.NO_POSITION)
                itemClick.onItemClick(v, position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (longClick != null && position != RecyclerView.NO_POSITION)
                longClick.onItemLongClick(v, position);
            // Returns true even when no callback runs, so the long press is always consumed.
            return true;
        }
    }

    /**
     * p is the row's adapter position at the moment of the tap.
     */
    interface OnItemClick {
        void onItemClick(View v, int p);
    }

    interface OnItemLongClick {
        void onItemLongClick(View v, int p);
    }
}
