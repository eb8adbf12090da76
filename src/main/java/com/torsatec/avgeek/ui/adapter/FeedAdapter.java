/*
 * Binds FeedItem objects to rows with a title, a "blog name - date" line and a photo. A ViewHolder
 * stored in each row's tag keeps the view lookups from running again when rows are recycled.
 * Picasso loads the photo, showing place_holder both while it loads and when it fails.
 */
package com.torsatec.avgeek.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.feed.FeedItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Simple Adapter for list view items
 * */
public class FeedAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is taken as passed, not copied.
     */
    private ArrayList<FeedItem> mFeedItemArrayList;

    public FeedAdapter(Context context, ArrayList<FeedItem> objects) {
        mContext = context;
        mFeedItemArrayList = objects;
    }

    @Override
    public int getCount() {
        return mFeedItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows without a holder tag are inflated again instead of being cast.
        ViewHolder holder = null;
        /* If we created view, lets reuse it and change its content */
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_lv_feed, parent, false);
            holder = new ViewHolder();
            holder.tvFeedItemTitle = (TextView) convertView.findViewById(R.id.iv_feed_item_title);
            holder.tvFeedItemBlogName = (TextView) convertView.findViewById(R.id.iv_feed_item_blog_name);
            holder.ivFeedItemPhoto = (ImageView) convertView.findViewById(R.id.iv_feed_item_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /* Bind data into our holder */
        holder.tvFeedItemTitle.setText(mFeedItemArrayList.get(position).getTitle());
        // Shows the blog name and the formatted publication date joined by " - ".
        holder.tvFeedItemBlogName.setText(mFeedItemArrayList.get(position).getBlogName() +
                " - " + mFeedItemArrayList.get(position).getPrettyPublicationDate());
        // The place_holder drawable covers both the loading time and a failed load.
        Picasso.with(mContext)
                .load(mFeedItemArrayList.get(position).getImageUrl())
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .into(holder.ivFeedItemPhoto);
        return convertView;
    }

    /* ViewHolder static class */
    static class ViewHolder {
        /**
         * Child views of one feed row.
         */
        TextView tvFeedItemTitle;
        TextView tvFeedItemBlogName;
        ImageView ivFeedItemPhoto;
    }
}
