/*
 * Shows a list of feed settings, each row holding a name and a notification switch, and keeps each
 * item's notification flag in step with its switch. getView binds a row from an item.
 * onCheckedChanged writes a switch change back to the item whose position is stored in the
 * switch's tag, then redraws the list. Items whose isChecked is false are greyed out, marked not
 * subscribed and have their switch disabled. getSelectedNotifs collects the items whose
 * notification flag is on.
 */
package com.torsatec.avgeek.ui.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class SettingNotifAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Every getView call shares this field, so it holds only the holder of the row bound most
     * recently.
     */
    ViewHolder holder;
    private Context mContext;
    private ArrayList<SettingFeedItem> mSettingNotifItems;

    public SettingNotifAdapter(Context context, ArrayList<SettingFeedItem> settingNotifItems) {
        mContext = context;
        mSettingNotifItems = settingNotifItems;
    }

    @Override
    public int getCount() {
        return mSettingNotifItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mSettingNotifItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // A recycled row reuses the holder stored in its view tag; otherwise the row is inflated
        // and its child views are looked up once.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.item_lv_setting_notif, viewGroup, false);
            holder = new ViewHolder();
            holder.tvNotifTitle = (TextView) view.findViewById(R.id.iv_settings_notif_name);
            holder.tvNotifSubscribe = (TextView) view.findViewById(R.id.iv_settings_notif_status);
            holder.swNotifSwitch = (SwitchButton) view.findViewById(R.id
                    .iv_settings_notif_switch);
            view.setTag(holder);
        }

        holder.tvNotifTitle.setText(mSettingNotifItems.get(position).getName());
        if (mSettingNotifItems.get(position).isChecked()) {
            holder.tvNotifSubscribe.setText(" ");
            holder.tvNotifSubscribe.setVisibility(View.GONE);
            holder.tvNotifTitle.setTextColor(Color.BLACK);
            holder.swNotifSwitch.setEnabled(true);
        } else {
            holder.tvNotifSubscribe.setVisibility(View.VISIBLE);
            holder.tvNotifSubscribe.setText(mContext.getString(R.string.not_subscribed));
            holder.tvNotifSubscribe.setTextColor(Color.GRAY);
            holder.tvNotifTitle.setTextColor(Color.GRAY);
            holder.swNotifSwitch.setEnabled(false);
        }

        // The listener and tag are set before setChecked, so a change fired by setChecked goes to
        // this row's own item, with that item's own value, rather than to the item the recycled
        // row showed before.
        holder.swNotifSwitch.setOnCheckedChangeListener(this);
        holder.swNotifSwitch.setTag(position);
        holder.swNotifSwitch.setChecked(mSettingNotifItems.get(position).isNotifOn());

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the boxed Integer position set in getView; notifyDataSetChanged makes the
        // list rebind its visible rows.
        mSettingNotifItems.get((int) buttonView.getTag()).setNotifOn(isChecked);
        notifyDataSetChanged();
    }

    public ArrayList<SettingFeedItem> getSelectedNotifs() {
        ArrayList<SettingFeedItem> checkedItems = new ArrayList<>();

        for (SettingFeedItem item : mSettingNotifItems) {
            // Only the notification flag is tested here, not whether the item is subscribed.
            if (item.isNotifOn()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    static class ViewHolder {
        TextView tvNotifTitle;
        TextView tvNotifSubscribe;
        SwitchButton swNotifSwitch;
    }


}
