/*
 * Binds ReportItem objects to rows with a title, a route, the author and post date, a comment
 * count, a report photo and an author avatar. A ViewHolder stored in the row tag caches the six
 * child views. Text is built by joining item fields with string resources such as dash and space.
 * setCommentsNumber picks the wording for the comment count, and Picasso loads the first image of
 * the report and the user's avatar.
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
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter displays list of reports
 * */
public class ReportAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's report list, read by position.
     */
    private ArrayList<ReportItem> mReportItemArrayList;

    public ReportAdapter(Context context, ArrayList<ReportItem> objects) {
        mContext = context;
        mReportItemArrayList = objects;
    }

    @Override
    public int getCount() {
        return mReportItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReportItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A missing tag leads to a new inflate and holder, so a foreign recycled view is never
        // cast.
        ViewHolder holder = null;
        /* If we created view, lets reuse it and change its content */
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_lv_report, parent, false);
            holder = new ViewHolder();
            holder.tvReportItemTitle = (TextView) convertView.findViewById(R.id.tv_report_item_title);
            holder.ivReportItemPhoto = (ImageView) convertView.findViewById(R.id.iv_report_item_photo);
            holder.ivReportAuthorPhoto = (ImageView) convertView.findViewById(R.id.iv_report_author_photo);
            // Each of these ids must exist in item_lv_report or the holder field stays null.
            holder.tvReportAuthorNameAndDate = (TextView) convertView.findViewById(R.id.tv_report_author_and_time_);
            holder.tvReportDepartureAndDestiantion = (TextView)
                    convertView.findViewById(R.id.tv_report_departure_and_destination);
            holder.tvCommetnAmmount = (TextView) convertView.findViewById(R.id.tv_comment_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /* Bind data into our holder */
        holder.tvReportItemTitle.setText(mReportItemArrayList.get(position).getAirline() +
                mContext.getString(R.string.dash) +
                mReportItemArrayList.get(position).getBody());
        // The count wording is chosen in setCommentsNumber.
        setCommentsNumber(mReportItemArrayList.get(position).getCommentsNumber(), holder);
        // The route reads departure, a dash, then destination.
        holder.tvReportDepartureAndDestiantion.setText(mReportItemArrayList.get(position).getDeparture() +
                mContext.getString(R.string.dash) +
                mReportItemArrayList.get(position).getDestination());
        // The line is built as posted_by, then first name, space, last name, dash and the
        // formatted creation time.
        holder.tvReportAuthorNameAndDate.setText(mContext.getString(R.string.posted_by) +
                mReportItemArrayList.get(position).getUser().getFirstName() +
                mContext.getString(R.string.space) +
                mReportItemArrayList.get(position).getUser().getLastName() +
                mContext.getString(R.string.dash) +
                mReportItemArrayList.get(position).getPrettyCreatedAt());
        // Only the first image is shown, so each report needs at least one image or get(0) throws.
        Picasso.with(mContext)
                .load(mReportItemArrayList.get(position).getImages().get(0).getUrlSmallImage())
                .into(holder.ivReportItemPhoto);
        // No placeholder is set for either image, unlike the feed and card adapters.
        Picasso.with(mContext)
                .load(mReportItemArrayList.get(position).getUser().getAvatarThumbUrl())
                .into(holder.ivReportAuthorPhoto);
        return convertView;
    }

    /**
     * Picks the plural, the singular or the empty text. For example, 5 gives "5" + space +
     * comments, 1 gives "1" + space + comment, and 0 or any negative value gives no_comments.
     */
    private void setCommentsNumber(int ammountOfCommets, ViewHolder holder) {
        if (ammountOfCommets > 1) {
            holder.tvCommetnAmmount.setText(ammountOfCommets + mContext.getString(R.string.space)
                    + mContext.getString(R.string.comments));
        } else if (ammountOfCommets == 1) {
            holder.tvCommetnAmmount.setText(ammountOfCommets + mContext.getString(R.string.space)
                    + mContext.getString(R.string.comment));
        } else {
            holder.tvCommetnAmmount.setText(mContext.getString(R.string.no_comments));
        }
    }

    // ViewHolder static class
    static class ViewHolder {
        /**
         * Child views of one report row.
         */
        TextView tvReportItemTitle;
        TextView tvReportAuthorNameAndDate;
        TextView tvReportDepartureAndDestiantion;
        TextView tvCommetnAmmount;
        ImageView ivReportItemPhoto;
        ImageView ivReportAuthorPhoto;
    }
}
