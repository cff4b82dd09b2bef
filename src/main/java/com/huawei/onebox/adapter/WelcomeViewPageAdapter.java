/*
 * Backs a ViewPager with a list of fragments that the caller builds; a position is simply an index
 * into that list.
 */
package com.huawei.onebox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the welcome screen, one fragment each, in list order.
 */
public class WelcomeViewPageAdapter extends FragmentPagerAdapter {

    /**
     * Used as passed in, so getItem and getCount read the caller's own list.
     */
    private ArrayList<Fragment> fragmentList;

    public WelcomeViewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
