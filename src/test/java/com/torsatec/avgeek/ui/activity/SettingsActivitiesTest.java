/*
 * Checks the feed and notification settings screens. A test seeds the selected feeds in
 * Preferences with save(), opens a screen, flips switches in its list, and leaves through the home
 * menu item. It then reads back what was saved and what the backend recorded as device
 * registrations. feedList() waits until four feed rows exist, and last() parses the newest
 * registration body as JSON. Each registration count is compared with a count taken just before
 * leaving, so earlier registrations do not affect the result.
 */
package com.torsatec.avgeek.ui.activity;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivitiesTest extends AppTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final Preferences mPreferences = Preferences.getInstance(mContext);

	@Test
	public void switchingFeedsSavesReloadsTheNewsAndRegisters() {
		// Only feed 1 is selected, with notifications on.
		save("[{\"id\": 1, \"name\": \"Runway Journal\", \"checked\": true, \"notif_on\": true}]");
		MainActivity main = TestHelper.launch(MainActivity.class);
		ListView news = (ListView) main.findViewById(R.id.lv_feed);
		// The news count follows the selection: 7 for feed 1, 11 for feeds 1 and 2, and 7 again
		// for feed 2 alone.
		waitUntil(() -> count(news) == 7);

		Activity feeds = TestHelper.launch(SettingFeedsActivity.class);
		ListView list = feedList(feeds, R.id.lv_settings_feeds);
		assertTrue(switchAt(list, 0, R.id.iv_settings_feeds_switch).isChecked());
		assertFalse(switchAt(list, 1, R.id.iv_settings_feeds_switch).isChecked());
		switchAt(list, 1, R.id.iv_settings_feeds_switch).performClick();
		// Counted just before leaving, because leaving is what sends the registration.
		int registered = BackendServer.registrations().size();
		shadowOf(feeds).clickMenuItem(android.R.id.home);
		assertTrue(feeds.isFinishing());
		// The selected ids are stored as a comma-separated list.
		assertEquals("1,2", AppUtil.getSelectedFeedIdList(mContext));
		waitUntil(() -> count(news) == 11);
		waitUntil(() -> BackendServer.registrations().size() == registered + 1);
		JsonObject registration = last(BackendServer.registrations());
		assertEquals(mPreferences.getDeviceId(), registration.get("device_id").getAsString());
		// Only feed 1 was seeded with notif_on; feed 2, just switched on, is not listed.
		assertEquals("1", registration.get("feed_ids").getAsString());

		// Switching one off takes the other branch, which reads the phone's device id.
		shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		feeds = TestHelper.launch(SettingFeedsActivity.class);
		switchAt(feedList(feeds, R.id.lv_settings_feeds), 0, R.id.iv_settings_feeds_switch).performClick();
		shadowOf(feeds).clickMenuItem(android.R.id.home);
		assertEquals("2", AppUtil.getSelectedFeedIdList(mContext));
		waitUntil(() -> count(news) == 7);
		waitUntil(() -> BackendServer.registrations().size() == registered + 2);
		// This registration carries the phone's device id set above, not the stored one.
		assertEquals("490154203237518", last(BackendServer.registrations()).get("device_id").getAsString());

		// Leaving with no change saves and sends nothing.
		mPreferences.setSelectedFeeds(new ArrayList<SettingFeedItem>());
		feeds = TestHelper.launch(SettingFeedsActivity.class);
		feedList(feeds, R.id.lv_settings_feeds);
		shadowOf(feeds).clickMenuItem(android.R.id.home);
		assertTrue(feeds.isFinishing());
		// An empty selection saved directly reads back as an empty id list.
		assertEquals("", AppUtil.getSelectedFeedIdList(mContext));
		assertEquals(registered + 2, BackendServer.registrations().size());
	}

	@Test
	public void notificationsOnlyForSubscribedFeedsAreSavedAndSent() {
		// Feed 1 is subscribed without notifications; feed 2 is subscribed with them.
		save("[{\"id\": 1, \"name\": \"Runway Journal\", \"checked\": true},"
				+ " {\"id\": 2, \"name\": \"Cabin Class Blog\", \"checked\": true, \"notif_on\": true}]");
		Activity notifications = TestHelper.launch(SettingsNotifActivity.class);
		ListView list = feedList(notifications, R.id.lv_settings_notif);
		assertTrue(switchAt(list, 0, R.id.iv_settings_notif_switch).isEnabled());
		// Row 2 is not subscribed, so its switch is disabled and a visible status label says so.
		assertFalse(switchAt(list, 2, R.id.iv_settings_notif_switch).isEnabled());
		TextView status = (TextView) list.getChildAt(2).findViewById(R.id.iv_settings_notif_status);
		assertEquals("not subscribed", status.getText().toString());
		assertEquals(View.VISIBLE, status.getVisibility());

		switchAt(list, 0, R.id.iv_settings_notif_switch).performClick();
		int registered = BackendServer.registrations().size();
		shadowOf(notifications).clickMenuItem(android.R.id.home);
		assertTrue(notifications.isFinishing());
		// The switch change is saved to the first selected feed's notif_on.
		assertTrue(mPreferences.getSelectedFeeds().get(0).isNotifOn());
		waitUntil(() -> BackendServer.registrations().size() == registered + 1);
		// With notifications now on for both subscribed feeds, the registration lists 1,2.
		assertEquals("1,2", last(BackendServer.registrations()).get("feed_ids").getAsString());
	}

	private void save(String feedsJson) {
		// Gson parses the JSON array into SettingFeedItem objects, which are wrapped in an
		// ArrayList for setSelectedFeeds.
		mPreferences.setSelectedFeeds(new ArrayList<>(Arrays.asList(
				new Gson().fromJson(feedsJson, SettingFeedItem[].class))));
	}

	private static ListView feedList(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Rows are later read by child index, so this waits until all four feed rows are laid out.
		waitUntil(() -> list.getChildCount() == 4);
		assertEquals("Runway Journal", ((SettingFeedItem) list.getAdapter().getItem(0)).getName());
		return list;
	}

	private static SwitchButton switchAt(ListView list, int position, int switchId) {
		return (SwitchButton) list.getChildAt(position).findViewById(switchId);
	}

	private static JsonObject last(List<String> registrations) {
		// Registrations are kept as raw JSON strings, and the newest is the last element.
		return JsonParser.parseString(registrations.get(registrations.size() - 1)).getAsJsonObject();
	}
}
