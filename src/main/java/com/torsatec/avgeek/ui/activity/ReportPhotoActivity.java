/*
 * Shows one report photo in a TouchImageView, taking the image URL from the launching intent's
 * report_photo_url extra. onCreate finds the view, reads the URL and sets an up button with an
 * empty title before Picasso starts loading into the view. Only the up action is handled, and it
 * closes the activity.
 */
package com.torsatec.avgeek.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.util.TouchImageView;
import com.squareup.picasso.Picasso;

public class ReportPhotoActivity extends ActionBarActivity {
	// Extras
	private String mImageUrl;
	// UI
	private TouchImageView mIvReportPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_photo);

		findViews();
		getExtras();
		customizeActionBar();
		setListeners();
		// Picasso loads the image asynchronously and sets it on the view when ready, so onCreate
		// returns before the photo appears.
		Picasso.with(this).load(mImageUrl).into(mIvReportPhoto);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void setListeners() {

	}

	private void customizeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// An empty title leaves only the up arrow above the photo.
		actionBar.setTitle("");
	}

	private void findViews() {
		mIvReportPhoto = (TouchImageView) findViewById(R.id.iv_report_img);
	}

	public void getExtras() {
		// Reads the extra that the Picasso load in onCreate depends on.
		mImageUrl = getIntent().getExtras().getString("report_photo_url");
	}

}
