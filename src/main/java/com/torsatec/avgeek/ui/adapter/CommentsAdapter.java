/*
 * Binds Comment objects to rows showing the text, a formatted date, the author's full name and the
 * author's avatar. Rows are recycled through a ViewHolder kept in the view's tag, and a row is
 * inflated only when there is no convertView or it has no tag. Each bind reads the comment at that
 * position, including its user, and sets every field again. Picasso loads the avatar thumbnail
 * asynchronously.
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
import com.torsatec.avgeek.db.entity.report.Comment;
import com.torsatec.avgeek.util.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for comments List view items
 * */
public class CommentsAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference from the constructor; getCount and getView read it directly.
     */
    private ArrayList<Comment> mCommentArrayList;

	public CommentsAdapter(Context context, ArrayList<Comment> objects) {
        mContext = context;
        mCommentArrayList = objects;
	}

	@Override
	public int getCount() {
		return mCommentArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view without a tag gets a fresh inflate and holder.
        ViewHolder holder = null;
        /* If we created view, lets reuse it and change its content */
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_lv_comment, parent, false);
            holder = new ViewHolder();
            holder.tvCommentAuthor = (TextView) convertView.findViewById(R.id.tv_comment_author_name);
            holder.tvCommentDate = (TextView) convertView.findViewById(R.id.tv_comment_date);
            holder.ivCommentAuthorPhoto = (ImageView) convertView.findViewById(R.id.iv_comment_author_photo);
            holder.tvCommentText = (TextView) convertView.findViewById(R.id.tv_comment_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* Bind data into our holder */
        holder.tvCommentText.setText(mCommentArrayList.get(position).getText());
        // createdAt goes through AppUtil.toCalendarDate before it is shown.
        holder.tvCommentDate.setText(AppUtil.toCalendarDate(mCommentArrayList.get(position).getCreatedAt()));
        // The name is joined with a single space; each comment must have a user, since getUser is
        // dereferenced with no check.
        holder.tvCommentAuthor.setText(mCommentArrayList.get(position).getUser().getFirstName()
                + " " + mCommentArrayList.get(position).getUser().getLastName());

        // Unlike the card and feed adapters, no placeholder or error drawable is set for the
        // avatar.
        Picasso.with(mContext)
                .load(mCommentArrayList.get(position).getUser().getAvatarThumbUrl())
                .into(holder.ivCommentAuthorPhoto);

        return convertView;
	}
    /* ViewHolder static class */
    static class ViewHolder {
        /**
         * Child views of one comment row, looked up once when the row is inflated.
         */
        TextView tvCommentAuthor;
        TextView tvCommentDate;
        TextView tvCommentText;
        ImageView ivCommentAuthorPhoto;
    }
}
