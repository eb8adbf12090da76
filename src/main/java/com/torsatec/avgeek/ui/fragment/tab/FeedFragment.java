/*
 * Shows a paged list of feed items in a swipe-to-refresh list, loading pages through a loader
 * keyed by URL and opening a detail screen when an item is tapped. Every load goes through
 * startOrRestartLoader, and loaderOption, set just before the call, tells onLoadFinished whether
 * to replace the list (0 for the first load, 1 for refresh or a settings change) or to append the
 * next page (2). Scrolling to the bottom fetches the URL held in mNextUrl, while the pull gesture
 * and a feed-settings bus event reload the first page. A "No Internet" error while no items are
 * shown swaps the list for a retry panel, and on create a launch counter and a stored timestamp
 * decide whether to ask the user to rate the app.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.feed.Feed;
import com.torsatec.avgeek.db.entity.feed.FeedItem;
import com.torsatec.avgeek.io.api.RetrieveFeedDataTask;
import com.torsatec.avgeek.io.bus.BusProvider;
import com.torsatec.avgeek.io.bus.FeedEvent;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.activity.FeedItemActivity;
import com.torsatec.avgeek.ui.adapter.FeedAdapter;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.GaTrackerHelper;
import com.torsatec.avgeek.util.Preferences;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;

public class FeedFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Feed>,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, HttpErrorListener, View.OnClickListener {

    /**
     * Milliseconds the footer spinner stays visible when the bottom is reached but there is no
     * next page.
     */
    public static final int IMITATE_LOADING_WHEN_NO_NEXT_PAGE = 2000;
    /**
     * Milliseconds to wait before the no-network panel replaces the list.
     */
    public static final int IMITATE_LOADING_DELAY = 1000;
    private static final String LOG_TAG = FeedFragment.class.getSimpleName();
    private View mRootView;
    private ProgressBar mPbFeed;
    private ListView mLvFeed;
    private LinearLayout mLlNoNetworkContainer;
    private FeedAdapter mFeedAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<FeedItem> mFeedItemArrayList;
    private View mFooterView;
    private ProgressBar mPbPaginate;
    private Button mBtnNoNetwork;
    /**
     * URL of the next page as returned by the last load; null means there are no more pages, and
     * onScroll then only flashes the footer spinner.
     */
    private String mNextUrl;
    /**
     * Set by each load method before the loader starts, so it always describes the most recently
     * requested load when onLoadFinished runs.
     */
    private int loaderOption;
    /**
     * Scroll position saved before a page is appended: the adapter index of the first visible row
     * and, in topLvPosition, that row's top in pixels.
     */
    private int indexLvPosition;
    private int topLvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the rating check happens once for each fragment instance that is
        // created.
        rateAlgorithm();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered while attached so that onEventReceived gets bus events; onDetach removes it
        // again.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built again only when there is none yet or no items were loaded. When a view
        // exists and items are present, the same view, with its adapter and footer, is returned
        // without reloading.
        if (mRootView == null || mFeedItemArrayList.isEmpty()) {
            mRootView = inflater.inflate(R.layout.fragment_feed, container, false);
            findViews(mRootView);
            setListeners();
            initialListLoad();
            GaTrackerHelper.trackOpenScreen(getActivity(), "News Tab Screen");
            // The list is created after initialListLoad only starts the loader. Its result reaches
            // onLoadFinished later, which then replaces this list.
            mFeedItemArrayList = new ArrayList<>();
            // The footer holds the pagination spinner. Because the list view wraps its adapter to
            // include this footer, the count that onScroll compares against counts the footer as
            // its last row.
            mLvFeed.addFooterView(mFooterView);
        }
        return mRootView;
    }

    @Subscribe
    public void onEventReceived(FeedEvent feedEvent) {
        // Only FEED_SETTINGS_CHANGED triggers a reload, which uses the currently selected feed ids.
        if(feedEvent.getFeedStatus() == FeedEvent.FEED_SETTINGS_CHANGED) {
            Log.d(LOG_TAG, String.valueOf(feedEvent.getFeedStatus()));
            updateListLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mLvFeed.getAdapter() != null &&
                mLvFeed.getChildAt(mLvFeed.getChildCount() - 1) != null) {
            // The end is reached when the last visible row is the last adapter row, meaning the
            // footer, and that row's bottom is within the list's height. For example, with 20
            // items plus the footer the count is 21, so the last visible position must be 20.
            if (mLvFeed.getLastVisiblePosition() == mLvFeed.getAdapter().getCount() - 1 &&
                    mLvFeed.getChildAt(mLvFeed.getChildCount() - 1).getBottom() <= mLvFeed.getHeight()) {
                mPbPaginate.setVisibility(View.VISIBLE);
                if (mNextUrl != null) {
                    // onScroll fires many times while the bottom stays in view, and this check
                    // keeps a second page request from starting while one is already running.
                    if (!getActivity().getSupportLoaderManager().hasRunningLoaders()) {
                        nextListLoad(mNextUrl);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPbPaginate.setVisibility(View.GONE);
                        }
                    }, IMITATE_LOADING_WHEN_NO_NEXT_PAGE);
                }
            }
        }
        // Runs on every scroll callback, so swipe-to-refresh is switched back on once the list
        // returns to the top, including after the no-network panel has disabled it.
        disableSwipeToRefreshIfNotTop();
    }

    @Override
    public void onRefresh() {
        // With no items loaded a pull only stops the spinner. The initial load or the retry button
        // handles that case instead.
        if (!mFeedItemArrayList.isEmpty()) {
            updateListLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Loader<Feed> onCreateLoader(int id, Bundle args) {
        Log.d(LOG_TAG, args.get("arg_url").toString());
        // The URL comes from the bundle built in startOrRestartLoader, so the arguments are never
        // null on this path. The fragment is passed along as well, and it also implements
        // HttpErrorListener.
        return new RetrieveFeedDataTask(getActivity(), this, args.get("arg_url").toString(), null);
    }

    @Override
    public void onLoadFinished(Loader<Feed> loader, Feed feed) {
        if (feed != null) {
            // Options 0 and 1 are handled in the same way: the shown list is replaced by the first
            // page's results, and both the main spinner and the refresh spinner are stopped.
            if (loaderOption == 0) {
                mPbFeed.setVisibility(View.GONE);
                mNextUrl = feed.getNext();
                mFeedItemArrayList = feed.getResults();
                populateListView(mFeedItemArrayList);
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (loaderOption == 1) {
                mPbFeed.setVisibility(View.GONE);
                mNextUrl = feed.getNext();
                mFeedItemArrayList = feed.getResults();
                populateListView(mFeedItemArrayList);
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (loaderOption == 2) {
                mPbFeed.setVisibility(View.GONE);
                mPbPaginate.setVisibility(View.GONE);
                mNextUrl = feed.getNext();
                // When paginating, the new page is appended to the items already held, and the
                // full list is then given to a new adapter.
                mFeedItemArrayList.addAll(feed.getResults());
                // Setting a new adapter moves the list back to its top, so the first visible row
                // and its pixel offset are saved first and restored afterwards. This keeps the
                // user at the same place.
                saveListPosition();
                populateListView(mFeedItemArrayList);
                restoreListPosition();
            }
        } else {
            // A null result only stops the refresh spinner, and the items already shown stay in
            // place.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Feed> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the list having no header views, so the clicked position is the item index;
        // the footer view lies past the last item.
        if (position < mFeedItemArrayList.size()) {
            GaTrackerHelper.trackClickedFeedItem(getActivity());
            Intent intent = new Intent(getActivity(), FeedItemActivity.class);
            intent.putExtra("feed_item_link", mFeedItemArrayList.get(position).getLink());
            intent.putExtra("feed_item_title", mFeedItemArrayList.get(position).getTitle());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_reconnect:
                // Makes the list and the main spinner visible again, then reloads the first page
                // from scratch.
                removeNoNetworkContainer();
                initialListLoad();
                break;
        }
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, String response) {
        Log.d(LOG_TAG, response);
        // The panel is shown only for this exact response text, only when no items are shown yet,
        // and only while the fragment is still attached to an activity.
        if (response.equals("No Internet") && mFeedItemArrayList.isEmpty()
                && getActivity() != null) {
            // The Handler below is created inside this Runnable, so it binds to the main thread's
            // looper. The delayed Runnable therefore changes views on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Short delay to imitate loading before showing the no-network container.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoNetworkContainer();
                        }
                    }, IMITATE_LOADING_DELAY);

                }
            });
        }
    }

    private void showNoNetworkContainer() {
        mLvFeed.setVisibility(View.GONE);
        mPbFeed.setVisibility(View.GONE);
        mLlNoNetworkContainer.setVisibility(View.VISIBLE);
        // Swipe is disabled so a pull cannot start a refresh while the retry panel is showing.
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void removeNoNetworkContainer() {
        mLvFeed.setVisibility(View.VISIBLE);
        mPbFeed.setVisibility(View.VISIBLE);
        mLlNoNetworkContainer.setVisibility(View.GONE);
    }

    public void initialListLoad() {
        Log.d(LOG_TAG, "http://feeds.example/api/feed?ids=" + AppUtil.getSelectedFeedIdList(getActivity()));
        // Each load method sets loaderOption before it starts the loader, because onLoadFinished
        // reads the field to decide whether to replace or append.
        loaderOption = 0;
        startOrRestartLoader("http://feeds.example/api/feed?ids=" +
                AppUtil.getSelectedFeedIdList(getActivity()));
    }

    private void nextListLoad(String nextUrl) {
        loaderOption = 2;
        Log.d(LOG_TAG, nextUrl);
        startOrRestartLoader(nextUrl);
    }

    private void updateListLoad() {
        loaderOption = 1;
        Log.d(LOG_TAG, "http://feeds.example/api/feed?ids=" + AppUtil.getSelectedFeedIdList(getActivity()));
        startOrRestartLoader("http://feeds.example/api/feed?ids=" +
                AppUtil.getSelectedFeedIdList(getActivity()));
    }

    /**
     * Always uses loader id 0 on the activity's loader manager. restartLoader replaces any loader
     * already under that id, so only the latest request's result is delivered.
     */
    private void startOrRestartLoader(String url) {
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        getActivity().getSupportLoaderManager().restartLoader(0, args, this);
    }

    private void findViews(View view) {

        mPbFeed = (ProgressBar) view.findViewById(R.id.pb_feed_list);
        mLvFeed = (ListView) view.findViewById(R.id.lv_feed);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mLlNoNetworkContainer = (LinearLayout) view.findViewById(R.id.inc_feed_no_internet);
        mBtnNoNetwork = (Button) view.findViewById(R.id.btn_try_reconnect);

        // The footer is inflated with no parent, because it is attached later through
        // addFooterView.
        mFooterView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.footer_layout, null, false);

        mPbPaginate = (ProgressBar) mFooterView.findViewById(R.id.pb_resort_feed_paginate);
    }

    private void populateListView(ArrayList<FeedItem> feedItemArrayList) {
        mFeedAdapter = new FeedAdapter(getActivity(), feedItemArrayList);
        mLvFeed.setAdapter(mFeedAdapter);
        // Each call builds a new adapter over the given list instead of updating the old one.
        mFeedAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        mLvFeed.setOnItemClickListener(this);
        mLvFeed.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnNoNetwork.setOnClickListener(this);
    }

    private void disableSwipeToRefreshIfNotTop() {
        View childView = mLvFeed.getChildAt(0);
        // An empty list has no first child, which counts as top 0, so swipe-to-refresh stays
        // enabled.
        int top = (childView == null) ? 0 : childView.getTop();
        // Swipe-to-refresh is allowed only while the first row is visible and its top is not above
        // the list's top edge.
        if (mLvFeed.getFirstVisiblePosition() == 0 && top >= 0)
            mSwipeRefreshLayout.setEnabled(true);
        else
            mSwipeRefreshLayout.setEnabled(false);
    }

    private void rateDialog() {

        // The dialog cannot be cancelled. Tapping "later" only closes it, because rateAlgorithm
        // has already reset the counters.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.rate_us))
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        openGooglePlayPage();

                    }
                })
                .setNegativeButton(getActivity().getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void openGooglePlayPage() {

        final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Tries the store app through the market scheme first. If no activity can handle it, the
        // ActivityNotFoundException triggers the same page opened as a web URL.
        try {
            startActivity(goToMarket);
        } catch (final ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getActivity().getPackageName())));
        }
    }

    private void rateAlgorithm() {

        // A stored timestamp of 0 means none was saved yet, so the current time is recorded as the
        // starting point.
        if (Preferences.getInstance(getActivity()).getSeventhDay() == 0) {
            Preferences.getInstance(getActivity()).setSeventhDay(new Date().getTime());
        }

        long dateLast = Preferences.getInstance(getActivity()).getSeventhDay();
        long dateCurrent = new Date().getTime();
        // Whole days since the stored timestamp, truncated by integer division, so 6.9 days gives
        // 6.
        long delta = (dateCurrent - dateLast) / DateUtils.DAY_IN_MILLIS;
        // Past 7 days the timestamp is reset, but delta keeps its value. For example, with 8 days
        // elapsed delta is 8, the timestamp is reset here, and the check below still shows the
        // dialog.
        if (delta > 7) {
            Preferences.getInstance(getActivity()).setSeventhDay(dateCurrent);
        }

        // The launch counter stops at 10; for example, a stored 9 becomes 10 and triggers the
        // dialog below.
        if (Preferences.getInstance(getActivity()).getTenthLaunch() < 10) {
            Preferences.getInstance(getActivity()).setTenthLaunch(Preferences.getInstance(getActivity()).getTenthLaunch() + 1);
        }

        // Shows the dialog on the tenth counted launch or after at least 7 whole days, whichever
        // comes first. Both counters are then reset, so the next prompt needs another 10 launches
        // or 7 days.
        if (Preferences.getInstance(getActivity()).getTenthLaunch() >= 10 ||
                delta >= 7) {
            rateDialog();
            Preferences.getInstance(getActivity()).setTenthLaunch(0);
            Preferences.getInstance(getActivity()).setSeventhDay(new Date().getTime());
        }

    }

    private void restoreListPosition() {
        // Puts the saved row back at its saved pixel offset from the list's top. After a new page
        // is appended, the same items sit at the same indexes, so the view does not jump.
        mLvFeed.setSelectionFromTop(indexLvPosition, topLvPosition);
    }

    private void saveListPosition() {
        indexLvPosition = mLvFeed.getFirstVisiblePosition();
        View v = mLvFeed.getChildAt(0);
        // With no child rows the offset is 0.
        topLvPosition = (v == null) ? 0 : v.getTop();
    }
}
