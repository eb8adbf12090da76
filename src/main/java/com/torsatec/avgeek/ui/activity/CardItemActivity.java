/*
 * Shows one card's web page in an embedded WebView, taking the link and title from the launching
 * intent's extras. onCreate runs a fixed order: views are found first because getExtras already
 * changes their visibility, then the extras fill the link and title that the action bar, the share
 * action and the page load all read. The readability container offers a reload of the same link
 * through a reader URL, and it hides once clicked or once any page reports a title.
 * CustomWebChromeClient drives the page progress bar and hides it at 100.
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

public class CardItemActivity extends ActionBarActivity implements View.OnClickListener {
	// Extras
	private String mCardItemTitle;
	private String mCardItemLink;
	private static final String LOG_TAG = CardItemActivity.class.getSimpleName();
	
	// UI
	private ProgressBar mPbCardWebView;
	/**
	 * The clickable readability container; several paths hide it once the page is loading or
	 * loaded.
	 */
	private LinearLayout mTvReadability;
	private WebView mWvCardItem;
	/**
	 * Screen-level progress bar, hidden as soon as extras are present; mPbCardWebView tracks the
	 * page load itself.
	 */
	private ProgressBar mPbCard;
	
	// Google Analytics Constants
	public static final String CARD_ITEM = "Card Item: ";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_item);
        
        findViews();
        getExtras();
        customizeActionBar();
        setListeners();
        // Uses whatever link getExtras stored; every loadPage call also installs fresh clients on
        // the WebView.
        loadPage(mCardItemLink);
        GaTrackerHelper.trackOpenScreen(this, CARD_ITEM + mCardItemTitle);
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
		// Shares the original card link, even after the reader reload has replaced the page.
		case R.id.share:
			ShareService.shareItem(this,
					getString(R.string.share_new_card), mCardItemLink);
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
		case R.id.ll_card_readability_container:
			mTvReadability.setVisibility(View.GONE);
			// Uri.encode escapes the whole link, so its own ? and & stay inside one parameter
			// value: a link ending in ?a=1&b=2 reaches the reader as a single url value.
			loadPage("http://www.readability.com/m?url=" + Uri.encode(mCardItemLink));
			break;
		default:
			break;
		}
	}
	
	private void loadPage(String url) {
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWvCardItem.setWebViewClient(new WebViewClient());
		mWvCardItem.setWebChromeClient(new CustomWebChromeClient());
		mWvCardItem.getSettings().setSupportZoom(true);
		mWvCardItem.getSettings().setBuiltInZoomControls(true);
		mWvCardItem.loadUrl(url);
	}
	
	private void setListeners() {
		mTvReadability.setOnClickListener(this);
	}

	/**
	 * With extras, this fills the link and title and hides mPbCard; without extras both strings
	 * stay null, mPbCard keeps its layout visibility and only the readability container is hidden.
	 */
	public void getExtras() {
		if (getIntent().getExtras() != null) {
			mCardItemLink = getIntent().getExtras().getString("card_item_link");
			mCardItemTitle = getIntent().getExtras().getString("card_item_title");
			mPbCard.setVisibility(View.GONE);
		} else {
			mTvReadability.setVisibility(View.GONE);
		}
	}

	private void customizeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mCardItemTitle);
	}
	
	private void findViews() {
		mWvCardItem					= (WebView)findViewById(R.id.wv_card_item);
		mTvReadability 				= (LinearLayout)findViewById(R.id.ll_card_readability_container);
		mPbCardWebView				= (ProgressBar)findViewById(R.id.pb_card_web);
		mPbCard						= (ProgressBar)findViewById(R.id.pb_card);
	}
	
	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Any received title, from the first page or the reader page, removes the readability
			// offer.
			mTvReadability.setVisibility(View.GONE);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mPbCardWebView.setProgress(newProgress);
			// Only exactly 100 hides the bar; any lower value, such as the 0 reported when the
			// reader reload starts, shows it again.
			if (newProgress == 100) {
				mPbCardWebView.setVisibility(View.GONE);
			} else {
				mPbCardWebView.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
