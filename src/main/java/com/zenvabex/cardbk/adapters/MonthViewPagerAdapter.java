/*
 * Supplies twelve pages, one for each month. Each BookKeepingPage is made on its first request and
 * cached in an array, and getFragments exposes that array.
 */
package com.zenvabex.cardbk.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvabex.cardbk.fragments.BookKeepingPage;

/**
 * 每月记账标签页的ViewPager适配器
 */
public class MonthViewPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment[] fragments;

    public MonthViewPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.fragments = new Fragment[12];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int p) {
        if (fragments[p] == null)
            fragments[p] = new BookKeepingPage(p + 1);
        return fragments[p];
    }

    public Fragment[] getFragments() {
        return fragments;
    }
}
