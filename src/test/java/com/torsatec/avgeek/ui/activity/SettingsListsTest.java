package com.torsatec.avgeek.ui.activity;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsListsTest {

	@Before
	public void setUp() {
		TestHelper.startBackend();
	}

	@After
	public void tearDown() {
		TestHelper.closeAll();
	}

	@Test
	public void feedAndNotificationListsLoadTheServersFeeds() {
		assertFeeds(TestHelper.launch(SettingFeedsActivity.class), R.id.lv_settings_feeds);
		assertFeeds(TestHelper.launch(SettingsNotifActivity.class), R.id.lv_settings_notif);
	}

	private static void assertFeeds(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		waitUntil(() -> count(list) == 4);
		assertEquals("Runway Journal", ((SettingFeedItem) list.getAdapter().getItem(0)).getName());
		assertEquals("Spotter's Log", ((SettingFeedItem) list.getAdapter().getItem(3)).getName());
	}
}
