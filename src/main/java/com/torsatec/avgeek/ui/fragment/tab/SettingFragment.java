/*
 * Settings tab that inflates its layout once and sends row taps to a feed-settings screen, a
 * notification-settings screen, an email chooser or the invite-friends flow. onCreateView first
 * finds the rows and then attaches this fragment as their click listener, and onClick switches on
 * the tapped view's id to pick the action.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.ui.activity.SettingFeedsActivity;
import com.torsatec.avgeek.ui.activity.SettingsNotifActivity;
import com.torsatec.avgeek.util.GaTrackerHelper;
import com.torsatec.avgeek.util.ShareService;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * URI scheme used by sendMail to build the email address URI.
     */
    public static final String MAILTO = "mailto";
    private View mRootView;
    private LinearLayout mLlNotifications;
    private LinearLayout mLlEmailUs;
    private LinearLayout mLlFeed;
    private LinearLayout mLlInvite;
    private LinearLayout mLlShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept on the fragment, so inflating, view lookups, listener setup and
        // screen tracking happen only on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
            findViews(mRootView);
            setListeners();
            GaTrackerHelper.trackOpenScreen(getActivity(), "Settings Tab Screen");
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so a row whose id has no case here does nothing when tapped.
        switch (v.getId()){
            case R.id.ll_feeds:
                openFeeds();
                break;
            case R.id.ll_notif:
                openNotifications();
                break;
            case R.id.ll_email:
                sendMail();
                break;
            case R.id.ll_invite:
                ShareService.inviteFriends(getActivity());
                break;
        }
    }

    private void findViews(View view) {
        mLlFeed = (LinearLayout) view.findViewById(R.id.ll_feeds);
        mLlNotifications = (LinearLayout) view.findViewById(R.id.ll_notif);
        mLlEmailUs = (LinearLayout) view.findViewById(R.id.ll_email);
        mLlInvite = (LinearLayout) view.findViewById(R.id.ll_invite);
        mLlShare = (LinearLayout) view.findViewById(R.id.ll_share);
    }

    private void setListeners() {
        mLlEmailUs.setOnClickListener(this);
        mLlNotifications.setOnClickListener(this);
        mLlFeed.setOnClickListener(this);
        mLlInvite.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
    }

    private void sendMail() {
        String mailList = "contact@mail.example";
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that can send email, with
        // the address filled in as the recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAILTO, mailList, null));
        // The chooser is given a null title, so the system's default chooser title is used.
        startActivity(Intent.createChooser(emailIntent, null));
    }

    private void openFeeds() {
        Intent intent = new Intent(getActivity(), SettingFeedsActivity.class);
        startActivity(intent);
    }

    private void openNotifications() {
        Intent intent = new Intent(getActivity(), SettingsNotifActivity.class);
        startActivity(intent);

    }
}
