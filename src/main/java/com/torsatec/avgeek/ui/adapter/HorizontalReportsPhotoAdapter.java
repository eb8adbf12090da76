/*
 * Feeds a horizontal list with one ImageView per Image, loading each Image's small-size URL
 * through Picasso. Rows are recycled but no holder is cached, so the image view is looked up again
 * on every bind.
 */
package com.torsatec.avgeek.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Image;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter displays a list of images horizontally
 * */
public class HorizontalReportsPhotoAdapter extends BaseAdapter {

    private static final String LOG_TAG = HorizontalReportsPhotoAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Caller's list, read by position in getView.
     */
    private ArrayList<Image> mReportImageList;

    public HorizontalReportsPhotoAdapter(Context context, ArrayList<Image> imageArrayList) {
        mContext = context;
        mReportImageList = imageArrayList;
    }

    @Override
    public int getCount() {
        return mReportImageList.size();
    }

    @Override
    public Object getItem(int i) {
        return mReportImageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; any recycled view is assumed to come from
        // horizontal_item.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.horizontal_item, parent, false);
        }
        // This lookup runs on each bind because no holder is stored in the tag.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_horizontal_report_image);

        /* Load image with Picasso library */
        Picasso.with(mContext)
                .load(mReportImageList.get(position).getUrlSmallImage())
                .into(imageView);
        return convertView;
    }
}
