/*
 * Checks that MainActivity's four action-bar tabs and its ViewPager follow each other in both
 * directions. Also checks that the card-notification extra opens the app on the cards tab, with
 * the tab and the page agreeing.
 */
package com.torsatec.avgeek.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void tabsAndPagerStayInStep() {
		MainActivity activity = TestHelper.launch(MainActivity.class);
		ActionBar actionBar = activity.getActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		String[] titles = {"News", "Settings", "Cards", "Reports"};
		assertEquals(4, actionBar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			// Each tab shows a custom view, and its label is read from the tabText view inside it.
			TextView text = (TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.tabText);
			assertEquals(titles[i], text.getText().toString());
		}
		assertEquals(0, pager.getCurrentItem());

		// Selecting a tab moves the pager, and moving the pager then selects the tab; a link in
		// one direction only would fail one of these two checks.
		actionBar.selectTab(actionBar.getTabAt(3));
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void cardNotificationOpensCardsTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("gcm_card_msg_received", true);
		MainActivity activity = TestHelper.launch(MainActivity.class, intent);
		// The flag must set the pager page and the selected tab together.
		assertEquals(MainActivity.CARDS_TAB,
				((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertEquals(MainActivity.CARDS_TAB, activity.getActionBar().getSelectedNavigationIndex());
	}
}
