/*
 * Opens the card offers tab and checks that it loads three rows. Tapping a row starts
 * CardItemActivity with that offer's link and title as extras. A refresh that fails once the
 * backend is stopped turns its spinner off.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.ui.activity.CardItemActivity;
import com.torsatec.avgeek.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CardFragmentTest extends AppTest {

	@Test
	public void offersLoadAndOpen() {
		MainActivity activity = TestHelper.launch(MainActivity.class);
		activity.getActionBar().setSelectedNavigationItem(MainActivity.CARDS_TAB);
		ListView list = (ListView) activity.findViewById(R.id.lv_card);
		// Both conditions are needed: the adapter holds three entries, and the rows have been laid
		// out so getChildAt works.
		waitUntil(() -> count(list) == 3 && list.getChildCount() > 0);
		assertEquals("Airline Co-brand Card: free checked bag", ((TextView) list.getChildAt(1)
				.findViewById(R.id.iv_card_item_title)).getText().toString());

		// Position 1 is the second offer, and its link and title travel as extras to the detail
		// screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardItemActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://cards.example/offers/2", intent.getStringExtra("card_item_link"));
		assertEquals("Airline Co-brand Card: free checked bag", intent.getStringExtra("card_item_title"));

		// A pull to refresh that fails stops its spinner.
		BackendServer.stop();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh_card);
		swipe.setRefreshing(true);
		TestHelper.fragment(activity, CardFragment.class).onRefresh();
		waitUntil(() -> !swipe.isRefreshing());
	}
}
