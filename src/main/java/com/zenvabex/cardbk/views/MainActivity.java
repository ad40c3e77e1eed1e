/*
 * Launcher screen showing a wish-list card and a 12-page month pager, both read as JSON lists from
 * the "DATA" preferences. When there are no entries, the pager is hidden and an EmptyPage fills
 * the main_empty slot. The add button starts BookAddActivity for a result, and the accounts button
 * starts CreditActivity; both intents carry the button's centre. A returned entry is inserted on
 * top of the live page for its month, the empty page is removed, and the pager moves to that
 * month.
 */
package com.zenvabex.cardbk.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.adapters.HopeListAdapter;
import com.zenvabex.cardbk.adapters.MonthViewPagerAdapter;
import com.zenvabex.cardbk.datas.DataArray;
import com.zenvabex.cardbk.fragments.BookKeepingPage;
import com.zenvabex.cardbk.fragments.EmptyPage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 主界面：愿望清单卡片和12个月的记账页面
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        setSupportActionBar(findViewById(R.id.main_toolbar));
        // The "DATA" preferences hold JSON lists: "HOPE" for wishes and "BK" for entries. Both go
        // through readList, so a missing key gives an empty list.
        SharedPreferences sharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);

        RecyclerView hopeList = findViewById(R.id.hope_recycler);
        hopeList.setAdapter(new HopeListAdapter(hopeList, readList(sharedPreferences.getString("HOPE", ""))));

        viewPager = findViewById(R.id.main_pager);
        viewPager.setAdapter(new MonthViewPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        // Calendar.MONTH is zero-based, which matches the page index: in March it is 2, the page
        // for month 3.
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
        // 没有记账数据时显示EmptyPage
        if (readList(sharedPreferences.getString("BK", "")).isEmpty()) {
            viewPager.setVisibility(View.GONE);
            // On recreation the FragmentManager brings back the EmptyPage it already holds, so
            // adding another here would stack a second one.
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.main_empty, new EmptyPage()).commit();
        }

        // Request code 1. startRadius is half the button width, e.g. 28 for a 56-pixel button.
        findViewById(R.id.main_add).setOnClickListener(v -> startActivityForResult(
                revealIntent(v, BookAddActivity.class).putExtra("startRadius", v.getWidth() / 2), 1));
        findViewById(R.id.main_credit).setOnClickListener(v -> startActivity(revealIntent(v, CreditActivity.class)));
    }

    private ArrayList<DataArray> readList(String json) {
        ArrayList<DataArray> list = new Gson().fromJson(json, new TypeToken<ArrayList<DataArray>>() {
        }.getType());
        // Gson returns null for an empty string, so an absent key becomes an empty list rather
        // than null.
        return list == null ? new ArrayList<>() : list;
    }

    private Intent revealIntent(View v, Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // This is the centre of the view in its parent's coordinates: x 100 and width 56 give 128.
        intent.putExtra("x", (int) v.getX() + v.getWidth() / 2);
        intent.putExtra("y", (int) v.getY() + v.getHeight() / 2);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DataArray dataArray = data == null ? null : (DataArray) data.getSerializableExtra("data");
        // Only result code 7 with an entry goes on; a cancelled or data-less result changes
        // nothing.
        if (resultCode != 7 || dataArray == null)
            return;
        // 页面还没创建时，创建时会自己读取"BK"；重建的页面不在MonthViewPagerAdapter的缓存里，所以从FragmentManager找
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof BookKeepingPage && fragment.getView() != null
                    && ((BookKeepingPage) fragment).getMonth() == dataArray.month)
                ((BookKeepingPage) fragment).insertData(0, dataArray);
        // The first added entry switches the screen from the empty state to the pager.
        viewPager.setVisibility(View.VISIBLE);
        Fragment emptyPage = getSupportFragmentManager().findFragmentById(R.id.main_empty);
        if (emptyPage != null)
            getSupportFragmentManager().beginTransaction().remove(emptyPage).commit();
        // DataArray.month is 1-based, so December (12) selects page 11.
        viewPager.setCurrentItem(dataArray.month - 1);
    }
}
