package com.torsatec.avgeek.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

/**
 * ListView Adapter to display {@link SettingFeedItem} items.
 * <p/>
 * This will be mainly used to allow users to select which types of feeds they'd like to subscribe
 * to.
 */
public class SettingFeedsAdapter extends BaseAdapter {

    private static final String LOG_TAG = SettingFeedsAdapter.class.getSimpleName();
    /**
     * One listener is shared by every row's switch. It finds the row from the switch tag, so the
     * tag must be current before the checked state changes.
     */
    CompoundButton.OnCheckedChangeListener checkedItemsListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag holds the boxed Integer position set in getView. The cast unboxes it, so a
            // switch without a tag would throw here.
            mSettingFeedItems.get((int) compoundButton.getTag()).setChecked(isChecked);
        }
    };
    private Context mContext;
    private ArrayList<SettingFeedItem> mSettingFeedItems;

    /**
     * Instantiates the ListView Adapter using the required resources.
     *
     * @param context          context used to obtain the LayoutInflater for the item layout
     * @param settingFeedItems Item POJOs to display as listed entries.
     */
    public SettingFeedsAdapter(Context context, ArrayList<SettingFeedItem> settingFeedItems) {
        mContext = context;
        mSettingFeedItems = settingFeedItems;
    }

    @Override
    public int getCount() {
        return mSettingFeedItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mSettingFeedItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they stay stable only while the list keeps its order.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A recycled row with no holder tag is inflated again rather than reused.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.item_lv_setting_feeds, viewGroup, false);
            holder = new ViewHolder();
            holder.tvFeedItemTitle = (TextView) view.findViewById(R.id.iv_settings_feeds_name);
            holder.swNotifSwitch = (SwitchButton) view.findViewById(R.id
                    .iv_settings_feeds_switch);
            view.setTag(holder);
        }

        holder.tvFeedItemTitle.setText(mSettingFeedItems.get(position).getName());
        // Listener and position tag are set before setChecked. Any callback that setChecked fires
        // then writes to this row's item, not to the item the recycled view showed before.
        holder.swNotifSwitch.setOnCheckedChangeListener(checkedItemsListener);
        holder.swNotifSwitch.setTag(position);
        holder.swNotifSwitch.setChecked(mSettingFeedItems.get(position).isChecked());

        return view;
    }

    /**
     * Retrieve only the user-selected {@link SettingFeedItem}'s to illustrate which subscription
     * options were selected.
     *
     * @return list of only user-selected feeds.
     */
    public ArrayList<SettingFeedItem> getSelectedFeeds() {
        // Returns a new list holding the same item objects. It is empty when nothing is checked.
        ArrayList<SettingFeedItem> checkedItems = new ArrayList<SettingFeedItem>();

        for (SettingFeedItem item : mSettingFeedItems) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    /**
     * View Holder to avoid repeated view lookups for smooth ListView display.
     */
    static class ViewHolder {
        TextView tvFeedItemTitle;
        SwitchButton swNotifSwitch;
    }


}
