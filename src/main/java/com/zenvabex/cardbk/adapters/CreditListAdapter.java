/*
 * Lists quick-entry records with title, amount and a logo picked by payment type, and passes row
 * taps to a single OnItemClick. Unlike the base adapter it keeps the caller's list itself, so
 * insertData prepends to that same list and getmData returns it. setOnItemClick must be called
 * before rows are tapped, because onClick calls the callback directly.
 */
package com.zenvabex.cardbk.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;

import java.util.ArrayList;

/**
 * 闪念记账的RecyclerView适配器
 */
public class CreditListAdapter extends RecyclerView.Adapter<CreditListAdapter.CreditViewHolder> implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ArrayList<DataArray> mData;
    private Context context;
    private OnItemClick onItemClick = null;

    public CreditListAdapter(RecyclerView recyclerView, ArrayList<DataArray> data) {
        // The reference is kept as given, so the caller and the adapter share one list.
        this.mData = data;
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public CreditViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.credit_item_layout, viewGroup, false);
        // The adapter itself is the click listener for every row, and the row index is the row's
        // current adapter position.
        view.setOnClickListener(this);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditViewHolder holder, int i) {
        if (mData != null) {
            holder.title.setText(mData.get(i).title);
            // Double.toString text with no fixed decimals, e.g. 12.5 shows "12.5" and 200.0 shows
            // "200.0".
            holder.amount.setText("" + mData.get(i).amount);
            // For null, SPENT or INCOME no image is set, so a reused holder keeps the logo of the
            // row it showed before.
            if (mData.get(i).type != null) {
                switch (mData.get(i).type) {
                    case ALIPAY:
                        holder.logo.setImageResource(R.drawable.alipay);
                        Log.e("type===>>", "true");
                        break;
                    case WECHAT:
                        holder.logo.setImageResource(R.drawable.wechat);
                        break;
                    case Card:
                        holder.logo.setImageResource(R.drawable.credit_card);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void insertData(DataArray data) {
        // New records go to the top; notifying index 0 shifts the existing rows down by one.
        mData.add(0, data);
        notifyItemInserted(0);
    }

    public ArrayList<DataArray> getmData() {
        return mData;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onClick(View view) {
        // A row whose position is pending a layout update (NO_POSITION) gives no click.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION)
            onItemClick.OnClick(view, position);
    }

    public interface OnItemClick {
        /**
         * i is the tapped row's adapter position.
         */
        void OnClick(View v, int i);
    }

    public class CreditViewHolder extends RecyclerView.ViewHolder {
        public TextView title = itemView.findViewById(R.id.credit_title_item);
        public TextView amount = itemView.findViewById(R.id.credit_amount_item);
        public ImageView logo = itemView.findViewById(R.id.credit_image_item);
        public CreditViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
