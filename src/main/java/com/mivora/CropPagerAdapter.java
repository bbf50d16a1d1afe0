/*
 * Supplies a view pager with two crop screens: position 0 gets a new CropVideoFragment and every
 * other position a new VideoCropFragment. The page count and the titles come straight from the
 * constructor, so titles needs at least count entries.
 */
package com.mivora;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CropPagerAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;
    int count;

    public CropPagerAdapter(FragmentManager fm, CharSequence[] titles, int numberOfTabs) {
        super(fm);
        this.titles = titles;
        this.count = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CropVideoFragment();
        }
        return new VideoCropFragment();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
