/*
 * Shows a wish list with a signed amount, a star for starred items and strike-through for items
 * marked as got. A long press marks that item got, redraws its row, and writes the whole list as
 * JSON under key "HOPE" in the "DATA" shared preferences, so the stored list follows the adapter's
 * copy.
 */
package com.zenvabex.cardbk.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.datas.DataArray;
import com.google.gson.Gson;

import java.util.Collection;

/**
 * 愿望清单的RecyclerView适配器
 */
public class HopeListAdapter extends BaseRecyclerViewAdapter<DataArray, HopeListAdapter.HopeViewHolder>
        implements BaseRecyclerViewAdapter.OnItemLongClick {

    public HopeListAdapter(RecyclerView recyclerView, Collection<DataArray> data) {
        super(recyclerView, data);
    }

    @NonNull
    @Override
    public HopeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HopeViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.hope_item_layout, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull HopeViewHolder holder, int i) {
        DataArray data = mData.get(i);
        holder.itemView.setTag(i);
        // Plain concatenation with no fixed decimals, e.g. a SPENT item of 30.0 shows "-30.0".
        if (data.type == DataArray.Type.SPENT)
            holder.amount.setText("-" + data.amount);
        else holder.amount.setText("+" + data.amount);
        if (data.isStar) {
            holder.isStar.setVisibility(View.VISIBLE);
            holder.isStar.setBackgroundResource(R.drawable.ic_grade_yellow_700_48dp);
        } else holder.isStar.setVisibility(View.INVISIBLE);
        if (data.isGot) {
            // setFlags replaces all paint flags with exactly these two.
            holder.title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.amount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // 复用的ViewHolder可能带有删除线
            holder.title.getPaint().setFlags(holder.title.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.amount.getPaint().setFlags(holder.amount.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.title.setText(data.title);
    }

    @Override
    public void onItemLongClick(View v, int i) {
        // Long press only ever sets isGot to true; pressing again leaves it true and stores the
        // list again.
        mData.get(i).isGot = true;
        changeData(i);
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        // The full adapter list is serialized, not just the changed item; apply saves in the
        // background.
        editor.putString("HOPE", new Gson().toJson(mData));
        editor.apply();
    }

    class HopeViewHolder extends ClickViewHolder {
        public TextView title = itemView.findViewById(R.id.hope_title_item);
        public TextView amount = itemView.findViewById(R.id.hope_amount_item);
        public ImageView isStar = itemView.findViewById(R.id.hope_isStar_item);

        public HopeViewHolder(@NonNull View itemView, OnItemLongClick longClick) {
            super(itemView, longClick);
        }
    }
}
