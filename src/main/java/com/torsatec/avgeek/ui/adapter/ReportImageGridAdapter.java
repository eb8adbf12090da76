/*
 * Shows report images in a grid, where each cell is either a built-in drawable or a photo with a
 * delete icon. getView checks getUrlMediumImage: the names "add_new_item" and "no_photo" are
 * looked up as drawables and hide the delete icon, an http or https URL is fetched, and anything
 * else is loaded as a local file path. Every cell is cropped to fit its view. A delete tap passes
 * the cell position to the OnDeleteClickListener given to the constructor.
 */
package com.torsatec.avgeek.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.util.listener.OnDeleteClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays list of images in grid view
 * */
public class ReportImageGridAdapter extends BaseAdapter {

    private static final String LOG_TAG = ReportImageGridAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<Image> mReportImageList;
    /**
     * Receives the position of the cell whose delete icon was tapped.
     */
    private OnDeleteClickListener mOnDeleteClickListener;

    public ReportImageGridAdapter(Context context, ArrayList<Image> imageArrayList,
                                  OnDeleteClickListener onDeleteClickListener) {
        mContext = context;
        mReportImageList = imageArrayList;
        mOnDeleteClickListener = onDeleteClickListener;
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
        // Position is the id, so the position sent on delete matches getItemId.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; recycled cells are reused, and their views are
        // looked up again below.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.grid_item, parent, false);
        }
        ImageView ivDeleteIcon = (ImageView) convertView.findViewById(R.id.iv_grid_report_photo_delete);
        ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_grid_report_photo);
        /* Must be loaded from drawable */
        if (mReportImageList.get(position).getUrlMediumImage().equals("add_new_item")) {
            // The add-item cell cannot be deleted, so its delete icon is hidden.
            ivDeleteIcon.setVisibility(View.GONE);
            // The string is resolved as the name of a drawable in this package, and Picasso loads
            // that resource id.
            Picasso.with(mContext)
                    .load(mContext.getResources()
                            .getIdentifier(mReportImageList.get(position).getUrlMediumImage(), "drawable", mContext.getPackageName()))
                    .fit()
                    .centerCrop()
                    .into(ivPhoto);
            /* Must be loaded from drawable */
        } else if (mReportImageList.get(position).getUrlMediumImage().equals("no_photo")) {
            // The no-photo cell is a drawable too, so it has no delete icon either.
            ivDeleteIcon.setVisibility(View.GONE);
            Picasso.with(mContext)
                    .load(mContext.getResources()
                            .getIdentifier(mReportImageList.get(position).getUrlMediumImage(), "drawable", mContext.getPackageName()))
                    .fit()
                    .centerCrop()
                    .into(ivPhoto);
        } else {
            // Visibility is set on every branch because a recycled cell may carry the previous
            // state.
            ivDeleteIcon.setVisibility(View.VISIBLE);
            /* If we loading image from storage. */
            if (!mReportImageList.get(position).getUrlMediumImage().matches("https?://.*")) {
                // A value that does not fully match an http or https URL is treated as a file
                // path, so a path on the device loads from disk.
                Uri uri = Uri.fromFile(new File(mReportImageList.get(position).getUrlMediumImage()));
                Picasso.with(mContext)
                        .load(uri)
                        .fit()
                        .centerCrop()
                        .into(ivPhoto);
            } else {
                /* If we retrieving image from server */
                Picasso.with(mContext)
                        .load(mReportImageList.get(position).getUrlMediumImage())
                        .fit()
                        .centerCrop()
                        .into(ivPhoto);
            }
        }
        /* When user clicks delete image icon, the listener is notified with the item position */
        ivDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on each bind, so a recycled cell reports its current
                // position and not an older one.
                mOnDeleteClickListener.onDeleteClick(view, position);
            }
        });
        return convertView;
    }
}
