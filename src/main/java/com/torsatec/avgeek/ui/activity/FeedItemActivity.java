/*
 * Loads one feed article into a WebView from the feed_item_link and feed_item_title extras and
 * lets the user share it or reload it through a reader URL. onCreate must call findViews before
 * getExtras because getExtras toggles view visibility, and getExtras before customizeActionBar and
 * loadPage because they read the title and link. The readability container is hidden by a click,
 * by a received title, or by progress reaching 100, so it only stays on screen while the first
 * page is still loading.
 */
package com.torsatec.avgeek.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.util.GaTrackerHelper;
import com.torsatec.avgeek.util.ShareService;

public class FeedItemActivity extends ActionBarActivity implements
		View.OnClickListener {

	// Extras
	private String mFeedItemTitle;
	private String mFeedItemLink;
	private static final String LOG_TAG = FeedItemActivity.class
			.getSimpleName();

	// UI
	private ProgressBar mPbFeedWebView;
	/**
	 * Readability container shared by onClick, getExtras and both chrome callbacks, each of which
	 * can hide it.
	 */
	private LinearLayout mTvReadability;
	private WebView mWvFeedItem;
	private ProgressBar mPbFeed;

	// Google Analytics Constants
	public static final String FEED_ITEM = "Feed Item: ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_item);

		findViews();
		getExtras();
		customizeActionBar();
		setListeners();
		loadPage(mFeedItemLink);
		GaTrackerHelper.trackOpenScreen(this, FEED_ITEM + mFeedItemTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		// The share text comes from the share_hot_article string, and the link is always the
		// original feed link.
		case R.id.share:
			ShareService.shareItem(this,
					getString(R.string.share_hot_article), mFeedItemLink);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_readability_container:
			mTvReadability.setVisibility(View.GONE);
			// Encoding keeps the article's own query string inside the reader's url parameter
			// instead of merging it into the outer query.
			loadPage("http://www.readability.com/m?url=" + Uri.encode(mFeedItemLink));
			break;
		default:
			break;
		}

	}

	private void setListeners() {
		mTvReadability.setOnClickListener(this);
	}

	/**
	 * Each call replaces both clients, so the reader reload gets a new progress handler bound to
	 * the same fields.
	 */
	private void loadPage(String url) {
		mWvFeedItem.setWebViewClient(new WebViewClient());
		mWvFeedItem.setWebChromeClient(new CustomWebChromeClient());
		mWvFeedItem.getSettings().setSupportZoom(true);
		mWvFeedItem.getSettings().setBuiltInZoomControls(true);
		mWvFeedItem.loadUrl(url);
	}

	/**
	 * Without extras, link and title stay null and only the readability container is hidden.
	 */
	public void getExtras() {
		if (getIntent().getExtras() != null) {
			mFeedItemLink = getIntent().getExtras().getString("feed_item_link");
			mFeedItemTitle = getIntent().getExtras().getString(
					"feed_item_title");
			mPbFeed.setVisibility(View.GONE);
		} else {
			mTvReadability.setVisibility(View.GONE);
		}
	}

	private void customizeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mFeedItemTitle);
	}

	private void findViews() {
		mWvFeedItem = (WebView) findViewById(R.id.wv_feed_item);
		mTvReadability = (LinearLayout) findViewById(R.id.ll_readability_container);
		mPbFeedWebView = (ProgressBar) findViewById(R.id.pb_feed_web);
		mPbFeed = (ProgressBar) findViewById(R.id.pb_feed);
	}

	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mTvReadability.setVisibility(View.GONE);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mPbFeedWebView.setProgress(newProgress);
			if (newProgress == 100) {
				// Unlike onReceivedTitle, this also hides the readability offer when a page
				// finishes without reporting a title.
				mTvReadability.setVisibility(View.GONE);
				mPbFeedWebView.setVisibility(View.GONE);
			} else {
				mPbFeedWebView.setVisibility(View.VISIBLE);
			}
		}
	}

}
