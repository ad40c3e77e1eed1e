/*
 * Shows one month's bookkeeping entries as rows with title, day and signed amount, and opens
 * BookAddActivity for the tapped entry. The adapter is its own click callback: its holders pass
 * the tapped position back to onItemClick, which puts the row's centre, a start and end radius,
 * and the entry itself into the Intent.
 */
package com.zenvabex.cardbk.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;
import com.zenvabex.cardbk.views.BookAddActivity;

import java.util.Collection;
import java.util.Locale;

/**
 * 每月记账页面的RecyclerView适配器
 */
public class BookKeepingAdapter extends BaseRecyclerViewAdapter<DataArray, BookKeepingAdapter.BookKeepingHolder>
        implements BaseRecyclerViewAdapter.OnItemClick {

    public BookKeepingAdapter(RecyclerView recyclerView, Collection<DataArray> data) {
        super(recyclerView, data);
    }

    @NonNull
    @Override
    public BookKeepingHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BookKeepingHolder(LayoutInflater.from(context)
                .inflate(R.layout.book_item_layout, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull BookKeepingHolder holder, int i) {
        if (!mData.isEmpty()) {
            DataArray data = mData.get(i);
            holder.name.setText(data.title);
            // Day number followed by the day_text string resource, e.g. day 5 gives "5" plus that
            // suffix.
            holder.date.setText(String.format(Locale.CHINA, "%d%s", data.day, context.getString(R.string.day_text)));
            holder.itemView.setTag(i);
            // SPENT shows as "-" in red and every other type, null included, as "+" in black, with
            // two decimals, e.g. 12.5 gives "-12.50".
            if (data.type == DataArray.Type.SPENT) {
                holder.count.setText(String.format(Locale.CHINA, "-%.2f", data.amount));
                holder.count.setTextColor(ContextCompat.getColor(context, R.color.RED));
            } else {
                holder.count.setText(String.format(Locale.CHINA, "+%.2f", data.amount));
                holder.count.setTextColor(ContextCompat.getColor(context, R.color.BLACK));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onItemClick(View v, int i) {
        // The row's parent is the RecyclerView, and its height becomes endRadius.
        View vg = (View) v.getParent();
        Intent intent = new Intent(context, BookAddActivity.class);
        // Only getX is cast before the integer half-width is added, e.g. x=0.0 and width 400 give
        // 200; y=120.0 and height 80 give 160; startRadius is 200.
        intent.putExtra("x", (int) v.getX() + v.getWidth() / 2);
        intent.putExtra("y", (int) v.getY() + v.getHeight() / 2);
        intent.putExtra("startRadius", v.getWidth() / 2);
        intent.putExtra("endRadius", vg.getHeight());
        // DataArray is Serializable, so the whole entry travels as a Serializable extra.
        intent.putExtra("Data", mData.get(i));
        context.startActivity(intent);
    }

    class BookKeepingHolder extends ClickViewHolder {
        /**
         * The views are looked up once per holder, after the super constructor has set itemView.
         */
        private TextView name = itemView.findViewById(R.id.name_item);
        private TextView date = itemView.findViewById(R.id.date_item);
        private TextView count = itemView.findViewById(R.id.count_item);

        BookKeepingHolder(@NonNull View itemView, OnItemClick itemClick) {
            super(itemView, itemClick);
        }
    }
}
