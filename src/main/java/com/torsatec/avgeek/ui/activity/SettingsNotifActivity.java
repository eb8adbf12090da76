/*
 * Shows the notification feeds and lets the user switch each one on or off, keeping the choices in
 * Preferences and sending them to the server on exit. onCreate finds the views and starts loader
 * 3; onLoadFinished merges the fetched feeds with the saved selection in populateListView and
 * hands them to a SettingNotifAdapter. When the user presses Up, onOptionsItemSelected takes the
 * adapter's selected items, writes the merged list back to Preferences and starts a
 * SendGcmDataTask before finishing. The adapter field stays null until the first load arrives, so
 * pressing Up earlier saves and sends nothing.
 */
package com.torsatec.avgeek.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.io.api.RetrieveSettingFeedsDataTask;
import com.torsatec.avgeek.io.api.SendGcmDataTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.adapter.SettingNotifAdapter;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.Preferences;

import java.util.ArrayList;

/**
 * Shows list of notifications, which the user might turn off or on.
 * If the state has been changed the information is send to the server
 * and is saved in the device SharedPreferences
 * */
public class SettingsNotifActivity extends ActionBarActivity
         implements LoaderManager.LoaderCallbacks<ArrayList<SettingFeedItem>>, AdapterView.OnItemClickListener,
         HttpErrorListener {

	/**
	 * Tag used for the HTTP error log in onHttpErrorReceived.
	 */
	private static final String LOG_TAG = SettingsNotifActivity.class.getSimpleName();

	/**
	 * Created in populateListView after the load finishes; null before that, which
	 * onOptionsItemSelected checks.
	 */
	private SettingNotifAdapter mSettingNotifAdapter;

	/**
	 * Holds the last non-null list from the loader; null results never replace it.
	 */
	private ArrayList<SettingFeedItem> mSettingsNotifItemArrayList;
    private ProgressBar mPbSettingFeeds;
    private ListView mLvSettingFeeds;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_notif);

        // Views must be found before the loader can deliver, since onLoadFinished uses both views.
        findViews();

        initLoader();

        customizeActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without an adapter, or with no selection from it, nothing is saved or sent, but
                // the activity still finishes.
                if (mSettingNotifAdapter != null && mSettingNotifAdapter.getSelectedNotifs() != null) {
                    /* Get saved data from SharedPreferences */
                    ArrayList<SettingFeedItem> settingFeedItems =
                            Preferences.getInstance(this).getSelectedFeeds();
                    ArrayList<SettingFeedItem> settingNotifItems = mSettingNotifAdapter.getSelectedNotifs();
                    /* Replace old notification status of the item with a new one */
                    for (SettingFeedItem settingFeedItem : settingFeedItems) {
                        // Saved items are matched to the adapter's selection by id. A match is
                        // replaced by the adapter's copy, which carries the new state. An item
                        // with no match ends with notifOn set to false. For example, if ids 1, 2
                        // and 3 are saved and only 2 is selected, 2 takes the adapter's copy and 1
                        // and 3 are turned off.
                        if (!settingNotifItems.isEmpty()) {
                            for (SettingFeedItem notifItem : settingNotifItems) {
                                if (settingFeedItem.getId() == notifItem.getId()) {
                                    settingFeedItems.set(settingFeedItems.indexOf(settingFeedItem), notifItem);
                                    break;
                                } else {
                                    // Any mismatch turns the item off first; a later match in this
                                    // inner loop still replaces it.
                                    settingFeedItem.setNotifOn(false);
                                    settingFeedItems.set(settingFeedItems.indexOf(settingFeedItem),
                                            settingFeedItem);
                                }
                            }
                        } else {
                            // An empty selection turns off every saved feed.
                            settingFeedItem.setNotifOn(false);
                            settingFeedItems.set(settingFeedItems.indexOf(settingFeedItem),
                                    settingFeedItem);
                        }
                    }
                    /* Save new Notifications status to SharedPreferences */
                    Preferences.getInstance(this).setSelectedFeeds(settingFeedItems);
                    /* Notify the server about changings  */
                    String uid = Preferences.getInstance(this).getDeviceId();
                    SharedPreferences prefs = getSharedPreferences(
                            MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                    // The registration id is read from the preferences file named after
                    // MainActivity, under the "registration_id" key.
                    String registrationId = prefs.getString("registration_id", "");
                    // The id list is read from AppUtil after setSelectedFeeds has run, so it
                    // reflects the state just saved.
                    new SendGcmDataTask(this, this, registrationId,
                            uid, AppUtil.getSelectedNotifIdList(this)).execute();
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public Loader<ArrayList<SettingFeedItem>> onCreateLoader(int i, Bundle bundle) {
        // Loader id 3 from initLoader is served by this loader, which fetches the feed list from a
        // fixed endpoint.
        return new RetrieveSettingFeedsDataTask(this, this, "http://feeds.example/api/feeds", null);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SettingFeedItem>> loader, ArrayList<SettingFeedItem> settingNotifItemArrayList) {
        // A null result leaves the progress bar showing and the list empty.
        if (settingNotifItemArrayList != null) {
            mSettingsNotifItemArrayList = settingNotifItemArrayList;
            populateListView(mSettingsNotifItemArrayList);
            mPbSettingFeeds.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<SettingFeedItem>> loader) {

    }

    @Override
    public void onHttpErrorReceived(String errorMessage, String httpResponseStatus) {
        // Only the status is logged; errorMessage is not used.
        Log.d(LOG_TAG, httpResponseStatus);
    }

    private void initLoader() {
        // initLoader reuses an existing loader with id 3 if there is one, so its result is
        // delivered again rather than fetched again.
        getSupportLoaderManager().initLoader(3, null, this);
    }

    private void findViews() {
        mPbSettingFeeds = (ProgressBar)findViewById(R.id.pb_settings_notif);
        mLvSettingFeeds = (ListView)findViewById(R.id.lv_settings_notif);
    }

    /**
     * Each fetched item whose id is also in the saved selection is swapped for the saved object,
     * so the list shows the stored on or off state. Fetched items that are not saved keep the
     * server's state.
     */
    private void populateListView(ArrayList<SettingFeedItem> settingFeedItemArrayList) {
        /* Set notif status according to saved into SharedPreferences */
        for (SettingFeedItem settingFeedItem : settingFeedItemArrayList) {
            for (SettingFeedItem feedItemSelected : Preferences.getInstance(this).getSelectedFeeds()) {
                if (settingFeedItem.getId() == feedItemSelected.getId()) {
                    settingFeedItemArrayList.set(settingFeedItemArrayList.indexOf(settingFeedItem),
                            feedItemSelected);
                    break;
                }
            }
        }
        mSettingNotifAdapter = new SettingNotifAdapter(this, settingFeedItemArrayList);
        mLvSettingFeeds.setAdapter(mSettingNotifAdapter);
    }

	private void customizeActionBar() {
		ActionBar actionBar = getSupportActionBar();
        // The Up arrow shown here comes back as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
