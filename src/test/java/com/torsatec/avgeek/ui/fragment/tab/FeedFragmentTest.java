/*
 * Exercises the feed tab and the rating prompt shown by MainActivity. Feeds chosen in Preferences
 * load ten items at a time, scrolling to the end adds the rest, and refresh returns to the first
 * page. Without network or backend each tab shows its no-internet panel, and the retry button
 * reloads once both are back. launchForRating presets the launch count and the start of the
 * seven-day span, then launches. click presses a dialog button and runs the looper so the button's
 * posted work is done.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.fragment;
import static com.torsatec.avgeek.TestHelper.isShown;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.feed.FeedItem;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.ui.activity.MainActivity;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.Preferences;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest extends AppTest {

	@Test
	public void chosenFeedsLoadPageByPageAndRefresh() {
		// Feeds 1 and 2 have twelve items: a page of ten, then two.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setSelectedFeeds(new ArrayList<>(
				Arrays.asList(new Gson().fromJson("[{\"id\": 1}, {\"id\": 2}]", SettingFeedItem[].class))));
		MainActivity activity = TestHelper.launch(MainActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lv_feed);
		// The list holds one row more than its items: 10 + 1 after the first page and 12 + 1 after
		// the second.
		waitUntil(() -> count(list) == 11);
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.iv_feed_item_title);
		assertEquals("Lie-flat seats come to a short-haul fleet", title.getText().toString());
		// The blog line ends with a relative date, so the expected text is built with the same
		// AppUtil.toRelativeDate call.
		assertEquals("Cabin Class Blog - " + AppUtil.toRelativeDate("2026-12-16T10:00:00Z"),
				((TextView) list.getChildAt(0).findViewById(R.id.iv_feed_item_blog_name)).getText().toString());

		list.setSelection(count(list) - 1);
		waitUntil(() -> count(list) == 13);
		assertEquals("Lie-flat seats come to a short-haul fleet", title(list, 0));
		assertEquals("Crosswind runway closes for resurfacing", title(list, 11));
		// Position 12 is the extra row past the twelve items; clicking it starts no activity.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 12, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Refresh drops the second page and reloads only the first: back to 10 + 1 rows.
		fragment(activity, FeedFragment.class).onRefresh();
		waitUntil(() -> count(list) == 11);
	}

	@Test
	public void noNetworkPanelsAndRetry() {
		BackendServer.stop();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored later in the test.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = TestHelper.launch(MainActivity.class);
		waitUntil(() -> isShown(activity, R.id.inc_feed_no_internet));
		activity.getActionBar().setSelectedNavigationItem(MainActivity.CARDS_TAB);
		waitUntil(() -> isShown(activity, R.id.inc_card_no_internet));
		activity.getActionBar().setSelectedNavigationItem(3);
		waitUntil(() -> isShown(activity, R.id.inc_report_no_internet));

		// Backend and network return before the retry, and the test goes back to tab 0, where the
		// feed's retry button is.
		TestHelper.startBackend();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.getActionBar().setSelectedNavigationItem(0);
		View feedView = fragment(activity, FeedFragment.class).getView();
		feedView.findViewById(R.id.btn_try_reconnect).performClick();
		waitUntil(() -> count((ListView) feedView.findViewById(R.id.lv_feed)) == 11);
		assertFalse(feedView.findViewById(R.id.inc_feed_no_internet).isShown());
	}

	@Test
	public void theTenthLaunchAsksForARatingAndRateOpensTheStore() {
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// Nine launches are stored, and this launch makes the tenth, which shows the prompt. Rate
		// resets the count to 0.
		MainActivity activity = launchForRating(9, new Date().getTime());
		// With activity checks on, only resolvable intents can start, so registering the store
		// intent makes it the one that opens.
		TestHelper.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torsatec.avgeek")));
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.torsatec.avgeek", store.getDataString());
		assertEquals(0, preferences.getTenthLaunch());
	}

	@Test
	public void aWeekLaterRateOpensTheWebPageWhenNoStoreResolves() {
		// One launch is far from ten, but a span begun eight days ago is past seven, so the prompt
		// appears anyway. Only the web intent resolves, so Rate falls back to it.
		MainActivity activity = launchForRating(1, new Date().getTime() - 8 * DateUtils.DAY_IN_MILLIS);
		TestHelper.resolve(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.torsatec.avgeek")));
		click(DialogInterface.BUTTON_POSITIVE);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=com.torsatec.avgeek",
				page.getDataString());
	}

	@Test
	public void laterClosesTheRatingPromptAndTheCountsStartAgain() {
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		long weekAgo = new Date().getTime() - 7 * DateUtils.DAY_IN_MILLIS;
		// Exactly seven days ago already counts, since the prompt shows after only three launches.
		launchForRating(3, weekAgo);
		AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(0, preferences.getTenthLaunch());
		// Later resets the launch count and moves the seven-day start to now, so both triggers
		// start over.
		assertTrue(preferences.getSeventhDay() > weekAgo);
		TestHelper.launch(MainActivity.class);
		// The next launch shows no new dialog; the latest one is still the dismissed prompt.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static MainActivity launchForRating(int launches, long seventhDay) {
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.setTenthLaunch(launches);
		preferences.setSeventhDay(seventhDay);
		// Makes startActivity fail for intents that no registered activity resolves, so each test
		// decides which target exists.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = TestHelper.launch(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.rate_us), shadowOf(dialog).getMessage().toString());
		return activity;
	}

	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Title of the FeedItem at an adapter position, which can be read even when that row is not
	 * laid out.
	 */
	private static String title(ListView list, int position) {
		return ((FeedItem) list.getAdapter().getItem(position)).getTitle();
	}
}
