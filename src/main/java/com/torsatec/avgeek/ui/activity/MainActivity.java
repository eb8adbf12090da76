/*
 * Hosts a swipeable ViewPager that is kept in step with four action bar tabs built from one shared
 * custom tab layout. Tapping a tab moves the pager through onTabSelected, and swiping selects the
 * matching tab through the page-change listener, so the two stay linked by position index. Tabs
 * are added in the order news, settings, cards, reports, giving positions 0 to 3 that CARDS_TAB
 * depends on. After setup, openCardsScreen jumps to the cards position when the launching intent
 * carries the gcm_card_msg_received flag. onResume reports app activation to the Facebook
 * AppEventsLogger.
 */
package com.torsatec.avgeek.ui.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.ui.adapter.TabsPagerAdapter;
import com.facebook.AppEventsLogger;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	private ActionBar mActionBar;
	private ViewPager mViewPager;
	/**
	 * Built with the support fragment manager so the pager can host support fragments.
	 */
	private TabsPagerAdapter mTabsPagerAdapter;
	private static final String LOG_TAG = MainActivity.class.getSimpleName();
	/**
	 * Position of the third tab added in onCreate, the cards tab; reordering the addTab calls
	 * changes which page this opens.
	 */
	public static final int CARDS_TAB = 2;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen counts as an activation for the
		// app_id string.
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// get action bar reference
		mActionBar = getActionBar();

		// create tab pager adapter and pass associated fragment activity
		// manager instance
		mTabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		// set action bar config
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// With the title and home icon hidden, the bar shows only the tab strip.
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);

		// Initialize the ViewPager and set an adapter
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		mViewPager.setAdapter(mTabsPagerAdapter);

		// Bind the tabs to the ViewPager
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					// Selecting the tab triggers onTabSelected, which calls setCurrentItem with
					// the page already being shown.
					@Override
					public void onPageSelected(int position) {
						// when swiping between pages, select the
						// corresponding tab
						mActionBar.setSelectedNavigationItem(position);
					}
				});

		// add tabs	
			View news = getLayoutInflater().inflate(R.layout.custom_tab, null);
			// Each tab inflates its own copy of custom_tab with no parent, then fills its tabText
			// and tabIcon; the icons are selector drawables, so their look follows the tab's
			// state.
			TextView textNews = (TextView) news.findViewById(R.id.tabText);
			textNews.setText(getString(R.string.tab_news));
			ImageView iconNews = (ImageView) news.findViewById(R.id.tabIcon);
			iconNews.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_tab_news));
			mActionBar.addTab(mActionBar.newTab().setCustomView(news)
					.setTabListener(this));

			View settings = getLayoutInflater().inflate(R.layout.custom_tab, null);
			TextView textSettings = (TextView) settings.findViewById(R.id.tabText);
			textSettings.setText(getString(R.string.tab_settings));
			ImageView iconSettings= (ImageView) settings.findViewById(R.id.tabIcon);
			iconSettings.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_tab_settings));
			mActionBar.addTab(mActionBar.newTab().setCustomView(settings)
					.setTabListener(this));
		
			View cards = getLayoutInflater().inflate(R.layout.custom_tab, null);
			TextView textCards = (TextView) cards.findViewById(R.id.tabText);
			textCards.setText(getString(R.string.tab_cards));
			ImageView iconCards = (ImageView) cards.findViewById(R.id.tabIcon);
			iconCards.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_tab_card));
			mActionBar.addTab(mActionBar.newTab().setCustomView(cards)
					.setTabListener(this));
			
			View reports = getLayoutInflater().inflate(R.layout.custom_tab, null);
			TextView textReports = (TextView) reports.findViewById(R.id.tabText);
			textReports.setText(getString(R.string.tab_reports));
			ImageView iconReports= (ImageView) reports.findViewById(R.id.tabIcon);
			iconReports.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_tab_report));
			mActionBar.addTab(mActionBar.newTab().setCustomView(reports)
					.setTabListener(this));
			
		// Runs after the adapter and all tabs exist, so setCurrentItem has a page at position 2
		// and the listener has a tab to select.
		openCardsScreen();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// select appropriate tab in view pager
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Without extras, or with the flag absent or false, the pager stays on its default first page.
	 */
	private void openCardsScreen() {
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("gcm_card_msg_received",
					false)) {
				mViewPager.setCurrentItem(CARDS_TAB);
			}
		}
	}

}
