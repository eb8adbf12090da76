/*
 * Binds a list of CardItem objects to rows showing a title, a description and a photo. Each row's
 * views are cached in a ViewHolder stored as the view's tag, so recycled rows skip inflating and
 * lookups. Picasso fetches the photo asynchronously, using one drawable as both the placeholder
 * and the error image.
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
import com.torsatec.avgeek.db.entity.card.CardItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for card list view items
 * */
public class CardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept as given, so changes made to it later show up after the list view
     * redraws.
     */
    private ArrayList<CardItem> mCardItemArrayList;

    public CardAdapter(Context context, ArrayList<CardItem> objects) {
        mContext = context;
        mCardItemArrayList = objects;
    }

    @Override
    public int getCount() {
        return mCardItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view with no tag is inflated again instead of being cast, which avoids a null
        // holder.
        ViewHolder holder = null;
        /* If we created view, lets reuse it and change its content */
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_lv_card, parent, false);
            holder = new ViewHolder();
            holder.tvCardItemTitle = (TextView) convertView.findViewById(R.id.iv_card_item_title);
            holder.tvCardItemDescription = (TextView) convertView.findViewById(R.id.iv_card_item_description);
            holder.ivCardItemPhoto = (ImageView) convertView.findViewById(R.id.iv_card_item_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /* Bind data into our holder */
        holder.tvCardItemTitle.setText(mCardItemArrayList.get(position).getTitle());
        // The title and description are set on every bind because a recycled row still holds
        // another item's text.
        holder.tvCardItemDescription.setText(mCardItemArrayList.get(position).getDescription());
        /* Use Picasso library to load photo */
        Picasso.with(mContext)
                .load(mCardItemArrayList.get(position).getImageUrl())
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                .into(holder.ivCardItemPhoto);
        // The same place_holder drawable appears while the photo loads and stays if the load
        // fails.
        return convertView;
    }

    // ViewHolder static class
    static class ViewHolder {
        /**
         * Cached child views of a single inflated row, filled once when the row is inflated.
         */
        TextView tvCardItemTitle;
        TextView tvCardItemDescription;
        ImageView ivCardItemPhoto;
    }
}
