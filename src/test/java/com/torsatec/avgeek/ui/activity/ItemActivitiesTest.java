/*
 * One routine checks both web-page screens. Each screen is launched with a link and a title under
 * its own extra prefix. It must load the link and show the title. Tapping the reader bar must
 * switch to the reader URL and hide the bar. The share button must pass the link on through a
 * chooser.
 */
package com.torsatec.avgeek.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemActivitiesTest extends AppTest {

	@Test
	public void articleAndOfferPagesOfferTheReaderOnceAndShare() {
		assertPage(FeedItemActivity.class, "feed_item", R.id.wv_feed_item, R.id.ll_readability_container);
		assertPage(CardItemActivity.class, "card_item", R.id.wv_card_item, R.id.ll_card_readability_container);
	}

	private static void assertPage(Class<? extends ActionBarActivity> type, String extra,
			int webViewId, int readerId) {
		String link = "http://feeds.example/articles/7";
		// Extra names are the prefix plus _link and _title, for example feed_item_link for the
		// article page.
		ActionBarActivity activity = TestHelper.launch(type,
				new Intent(RuntimeEnvironment.getApplication(), type)
						.putExtra(extra + "_link", link).putExtra(extra + "_title", "Winter schedule"));
		WebView webView = (WebView) activity.findViewById(webViewId);
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
		assertEquals("Winter schedule", activity.getSupportActionBar().getTitle());

		activity.findViewById(readerId).performClick();
		// The reader URL carries the page link percent-encoded as its url parameter: ":" becomes
		// %3A and "/" becomes %2F.
		assertEquals("http://www.readability.com/m?url=http%3A%2F%2Ffeeds.example%2Farticles%2F7",
				shadowOf(webView).getLastLoadedUrl());
		// The bar hides after one use, so the reader can be offered only once.
		assertFalse(activity.findViewById(readerId).isShown());

		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
