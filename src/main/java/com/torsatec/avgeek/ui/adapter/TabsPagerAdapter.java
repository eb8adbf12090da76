/*
 * Builds a new fragment for each tab page on request. FragmentPagerAdapter keeps the fragments it
 * has built, so getItem runs again only for a page it does not yet hold.
 */
package com.torsatec.avgeek.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsatec.avgeek.ui.fragment.tab.CardFragment;
import com.torsatec.avgeek.ui.fragment.tab.FeedFragment;
import com.torsatec.avgeek.ui.fragment.tab.ReportFragment;
import com.torsatec.avgeek.ui.fragment.tab.SettingFragment;

/**
 * The pages of MainActivity's tabs, in the tabs' order: news, settings, cards, reports.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the number of cases that getItem tells apart, or the pager shows too few tabs or
     * repeats the report page.
     */
    private static final int TABS_COUNT = 4;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new FeedFragment();
            case 1:
                return new SettingFragment();
            case 2:
                return new CardFragment();
            // Index 3 lands here; because this is the default, any other index would also get a
            // report page.
            default:
                return new ReportFragment();
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
