/*
 * Lists the feeds a user can follow and, when the user leaves through the up button, saves a
 * changed selection and re-registers for notifications. A support Loader fetches the full feed
 * list, and populateListView swaps in the stored copy of every feed whose id is already in
 * Preferences, so the adapter starts from the saved state. On up, the adapter's selected feeds are
 * compared with the stored ones by id. If a difference is found, the new selection is stored, a
 * FEED_SETTINGS_CHANGED event is posted on the bus, and a SendGcmDataTask is started with the
 * registration id, the device id and the selected notification ids. HTTP errors arrive through
 * onHttpErrorReceived, which hides the progress bar and shows a toast.
 */
package com.torsatec.avgeek.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.io.api.RetrieveSettingFeedsDataTask;
import com.torsatec.avgeek.io.api.SendGcmDataTask;
import com.torsatec.avgeek.io.bus.BusProvider;
import com.torsatec.avgeek.io.bus.FeedEvent;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.adapter.SettingFeedsAdapter;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.Preferences;

import java.util.ArrayList;

public class SettingFeedsActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks<ArrayList<SettingFeedItem>>, AdapterView.OnItemClickListener,
		HttpErrorListener {

	// UI
	private ProgressBar mPbSettingFeeds;
	private ListView mLvSettingFeeds;

	private SettingFeedsAdapter mSettingFeedsAdapter;
	/**
	 * Holds the loaded list after populateListView has edited it in place, so entries whose ids
	 * match are the stored copies.
	 */
	private ArrayList<SettingFeedItem> mSettingsFeedItemArrayList;

	private static final String LOG_TAG = SettingFeedsActivity.class
			.getSimpleName();
	/**
	 * An empty string stands for a missing registration id.
	 */
	public static final String NO_REGISTRATION_ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_feeds);

		findViews();

		initLoader();
		customizeActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:

			// The adapter exists only after the loader has delivered non-null data; leaving before
			// that just closes the screen.
			if (mSettingFeedsAdapter != null
					&& mSettingFeedsAdapter.getSelectedFeeds() != null) {
				// The comparison direction depends on size. If the adapter has at least as many
				// selections as are stored, each adapter feed is searched for in the stored list;
				// otherwise each stored feed is searched for in the adapter list. For example,
				// stored {1,2} against adapter {1,2,3}: feed 3 has no match, so the new set is
				// saved. If both are {1,2}, every search matches and nothing is saved.
				if (mSettingFeedsAdapter.getSelectedFeeds().size() >= Preferences
						.getInstance(this).getSelectedFeeds().size()) {

					boolean existInList = false;

					for (SettingFeedItem itemAdapter : mSettingFeedsAdapter
							.getSelectedFeeds()) {
						for (SettingFeedItem itemPreference : Preferences
								.getInstance(this).getSelectedFeeds()) {
							if (itemAdapter.getId() == itemPreference.getId()) {
								existInList = true;
								break;
							}
						}
						// The first feed without a match triggers the save, and the break leaves
						// the outer loop, so the save and the task run at most once per up press.
						if (!existInList) {
							Log.d(LOG_TAG,
									getString(R.string.not_exist_in_list));
							Preferences.getInstance(this).setSelectedFeeds(
									mSettingFeedsAdapter.getSelectedFeeds());
							BusProvider.getInstance().post(new FeedEvent(FeedEvent.FEED_SETTINGS_CHANGED));
							final String uid = Preferences.getInstance(this)
									.getDeviceId();
							// The registration id comes from the preferences file named after
							// MainActivity and falls back to NO_REGISTRATION_ID when it is unset.
							final String registrationId = getSharedPreferences(
									MainActivity.class.getSimpleName(),
									Context.MODE_PRIVATE).getString(
									"registration_id", NO_REGISTRATION_ID);
							new SendGcmDataTask(
									this,
									this,
									registrationId,
									uid,
									AppUtil.getSelectedNotifIdList(this))
									.execute();
							break;
						} else {
							Log.d(LOG_TAG,
									getString(R.string.already_exist_in_list));
							// Reset so that the next outer feed starts its search unmatched.
							existInList = false;
						}
					}
				} else {

					boolean existInList = false;

					for (SettingFeedItem itemPreference : Preferences
							.getInstance(this).getSelectedFeeds()) {
						for (SettingFeedItem itemAdapter : mSettingFeedsAdapter
								.getSelectedFeeds()) {
							if (itemAdapter.getId() == itemPreference.getId()) {
								existInList = true;
								break;
							}
						}
						if (!existInList) {
							Log.d(LOG_TAG,
									getString(R.string.not_exist_in_list));
							Preferences.getInstance(this).setSelectedFeeds(
									mSettingFeedsAdapter.getSelectedFeeds());
							BusProvider.getInstance().post(new FeedEvent(FeedEvent.FEED_SETTINGS_CHANGED));
							// This branch reads the device id from TelephonyManager instead of
							// Preferences.
							TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							final String uid = tManager.getDeviceId();
							final String registrationId = getSharedPreferences(
									MainActivity.class.getSimpleName(),
									Context.MODE_PRIVATE).getString(
									"registration_id", NO_REGISTRATION_ID);
							new SendGcmDataTask(
									this,
									this,
									registrationId,
									uid,
									AppUtil.getSelectedNotifIdList(this))
									.execute();
							break;
						} else {
							Log.d(LOG_TAG,
									getString(R.string.already_exist_in_list));
							existInList = false;
						}
					}

				}
			}

			// Up always closes the screen, whether or not anything was saved.
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onHttpErrorReceived(String error, final String message) {
		Log.d(LOG_TAG, message);
		// Called off the main thread: the progress bar makes way for the error.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPbSettingFeeds.setVisibility(View.GONE);
				Toast.makeText(SettingFeedsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
	}

	@Override
	public Loader<ArrayList<SettingFeedItem>> onCreateLoader(int loaderId,
			Bundle bundle) {
		// Creates the loader that fetches the full feed list; the Bundle argument is not used.
		return new RetrieveSettingFeedsDataTask(this, this,
				"http://feeds-service.example/api/feeds", null);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<SettingFeedItem>> loader,
			ArrayList<SettingFeedItem> data) {
		// Null data leaves no adapter, so up will not save; onHttpErrorReceived hides the progress
		// bar.
		if (data != null) {
			mSettingsFeedItemArrayList = data;
			populateListView(mSettingsFeedItemArrayList);
			mPbSettingFeeds.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<SettingFeedItem>> loader) {
	}

	private void initLoader() {
		// Loader id 2 with no arguments; initLoader reuses an existing loader with that id, so a
		// configuration change gets the same data back instead of fetching again.
		getSupportLoaderManager().initLoader(2, null, this);
	}

	private void findViews() {
		mPbSettingFeeds = (ProgressBar) findViewById(R.id.pb_settings_feeds);
		mLvSettingFeeds = (ListView) findViewById(R.id.lv_settings_feeds);
	}

	private void populateListView(ArrayList<SettingFeedItem> settingFeedItems) {

		for (SettingFeedItem itemAdapter : settingFeedItems) {
			for (SettingFeedItem itemPreference : Preferences.getInstance(this)
					.getSelectedFeeds()) {
				if (itemAdapter.getId() == itemPreference.getId()) {
					// ArrayList.set keeps the list size, so the for-each iteration carries on
					// after the swap; indexOf returns the first element equal to itemAdapter.
					settingFeedItems.set(
							settingFeedItems.indexOf(itemAdapter),
							itemPreference);
					break;
				}
			}
		}

		// The adapter is built from the merged list, which is what the up handler later reads back
		// as the selection.
		mSettingFeedsAdapter = new SettingFeedsAdapter(this, settingFeedItems);
		mLvSettingFeeds.setAdapter(mSettingFeedsAdapter);
	}

	private void customizeActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
