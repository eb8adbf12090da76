/*
 * Pages through a list of report images with one ReportPhotoFragment per Image, each built from
 * that image's medium-size URL. No page has a title.
 */
package com.torsatec.avgeek.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.ui.fragment.ReportPhotoFragment;

import java.util.ArrayList;

public class ReportPhotoFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Image> mReportImages;

    public ReportPhotoFragmentAdapter(FragmentManager fm, ArrayList<Image> mReportImages) {
        super(fm);
        this.mReportImages = mReportImages;
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only for pages it has not created yet. i must be in 0 to
        // getCount() - 1, or get throws.
        return new ReportPhotoFragment(mReportImages.get(i).getUrlMediumImage());
    }

    @Override
    public int getCount() {
        return mReportImages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
