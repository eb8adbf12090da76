/*
 * Shows one report photo, loaded by Picasso from its URL, and opens ReportPhotoActivity with that
 * URL when the photo view is tapped. The URL comes from the constructor and is written to the
 * saved instance state and read back from it. That way a fragment the system recreates with the
 * empty constructor still gets its URL.
 */
package com.torsatec.avgeek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.ui.activity.ReportPhotoActivity;
import com.squareup.picasso.Picasso;

/**
 * The lint check on fragment constructors is suppressed for the URL constructor below. mImageUrl
 * is set there, and kept in the saved state for a fragment that is recreated.
 */
@SuppressLint("ValidFragment")
public class ReportPhotoFragment extends Fragment {

    private static final String LOG_TAG = ReportPhotoFragment.class.getSimpleName();
    private static final String REPORT_PHOTO_URL = "report_photo_url";
    private String mImageUrl;
    private ImageView mIvReportPhoto;

    /**
     * Used when the system recreates the fragment; mImageUrl stays null until onCreateView reads
     * the saved state.
     */
    public ReportPhotoFragment() {
    }

    public ReportPhotoFragment(String urlMediumImage) {
        mImageUrl = urlMediumImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageUrl = savedInstanceState.getString(REPORT_PHOTO_URL);
        }
        View v = inflater.inflate(R.layout.report_photo_fragment, null);
        findViews(v);
        setListeners();
        // Picasso loads asynchronously and fills the ImageView when the image arrives, so the view
        // may show empty at first.
        Picasso.with(getActivity()).load(mImageUrl).into(mIvReportPhoto);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReportPhotoActivity.class);
                // This extra key is the same string as REPORT_PHOTO_URL.
                intent.putExtra("report_photo_url", mImageUrl);
                getActivity().startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so the fragment's own state is saved first and the URL is added to
        // the same bundle.
        outState.putString(REPORT_PHOTO_URL, mImageUrl);
    }

    private void findViews(View v) {
        mIvReportPhoto = (ImageView) v.findViewById(R.id.iv_report_photo);
    }

    private void setListeners() {
    }
}
