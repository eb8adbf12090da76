/*
 * Shows a paged list of trip reports in a tab, loading each page through one shared loader and
 * reacting to the list's scroll, tap, refresh and error callbacks. loaderOption records which kind
 * of load is in flight: 0 initial, 1 refresh and 2 next page. onLoadFinished reads it to decide
 * whether the results replace the list or are appended to it. mNextUrl carries the next page's
 * address from one response to the scroll handler that asks for it. A flag in AuthManager links
 * the sign-in screen to onResume, so that after signing in the submit screen opens.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Report;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.io.api.RetrieveReportListTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.activity.ReportItemActivity;
import com.torsatec.avgeek.ui.activity.SubmitReportActivity;
import com.torsatec.avgeek.ui.adapter.ReportAdapter;
import com.torsatec.avgeek.ui.fragment.AuthFragment;
import com.torsatec.avgeek.util.AuthManager;
import com.torsatec.avgeek.util.GaTrackerHelper;
import com.torsatec.avgeek.util.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ReportFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Report>, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, HttpErrorListener {

    private static final String LOG_TAG = ReportFragment.class.getSimpleName();
    /**
     * Milliseconds to wait before the no-network panel replaces the loading view.
     */
    public static final int IMITATE_LOADING_DELAY = 1000;
    /**
     * Milliseconds the paging spinner stays visible when there is no next page to fetch.
     */
    public static final int IMITATE_LOADING_WHEN_NO_NEXT_PAGE = 2000;
    private View mRootView;
    private LinearLayout mLlNoNetworkContainer;
    private LinearLayout mHeaderView;
    private Button mBtnNoNetwork;
    private RelativeLayout mLvContainer;
    private ListView mLvReports;
    private ScrollView mScrContainer;
    private ProgressBar mPbReport;
    private ReportAdapter mReportAdapter;
    private ProgressBar mPbPaginate;
    private ArrayList<ReportItem> mReportItemArrayList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 means initial load, 1 means refresh and 2 means next page; it is set just before each
     * loader restart and read in onLoadFinished.
     */
    private int loaderOption;
    /**
     * Next page address from the last response; null means no further page, and the scroll handler
     * then only flashes the spinner.
     */
    private String mNextUrl;
    private View mFooterView;
    /**
     * First visible list position, saved before an append and restored after it.
     */
    private int indexLvPosition;
    /**
     * Pixel offset of that row's top edge, saved with indexLvPosition.
     */
    private int topLvPosition;

    @Override
    public void onResume() {
        super.onResume();
        //load the reports when the list is still empty
        if (mReportItemArrayList == null || mReportItemArrayList.isEmpty()) {
            mLvContainer.setVisibility(View.VISIBLE);
            initialListLoad();
        }

        // AuthManager's flag is set in openAuthFragment. If it is still set once a Facebook token
        // or name exists, sign-in has just finished, so the submit screen opens and the flag is
        // cleared so this happens once.
        if (AuthManager.isAuthToPostReport() && (Preferences.getInstance(getActivity()).getFbUserToken() != null || Preferences.getInstance(getActivity()).getFbUserName() != null)) {
            Intent intent = new Intent(getActivity(), SubmitReportActivity.class);
            // Every screen started here uses request code 201, so onActivityResult refreshes after
            // any of them returns RESULT_OK.
            startActivityForResult(intent, 201);
            AuthManager.authToPostReport(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView outlives the fragment's view, so the hierarchy, header, footer and listeners
        // are built once and reused on later calls.
        if (mRootView == null || mReportItemArrayList == null) {
            mRootView = inflater.inflate(R.layout.fragment_report, container, false);
            findViews(mRootView);
            // Header and footer are added here, before populateListView sets any adapter. The
            // header sits at position 0, which onItemClick treats as the submit-report entry.
            mLvReports.addHeaderView(mHeaderView);
            setListeners();
            GaTrackerHelper.trackOpenScreen(getActivity(), "Report Tab Screen");
            mReportItemArrayList = new ArrayList<>();
            mLvReports.addFooterView(mFooterView);
            mLvReports.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Handle ListView touch events.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_reconnect:
                removeNoNetworkContainer();
                initialListLoad();
                break;
        }
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, final String httpResponseStatus) {
        Log.d(LOG_TAG, httpResponseStatus);
        // The no-network panel is shown only when nothing has loaded yet. A failed refresh or page
        // load leaves the visible reports in place.
        if (httpResponseStatus.equals("No Internet") && mReportItemArrayList.isEmpty()
                && getActivity() != null) {
            // The no-argument Handler binds to the current thread's looper, so it is created
            // inside runOnUiThread to post on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

    @Override
    public Loader<Report> onCreateLoader(int id, Bundle args) {
        // The URL comes from the "arg_url" extra set in startOrRestartLoader; args is
        // null-dereferenced, so every restart must supply it.
        return new RetrieveReportListTask(getActivity(), this, args.get("arg_url").toString(), null);
    }

    @Override
    public void onLoadFinished(Loader<Report> loader, Report data) {
        if (data != null) {
            // Options 0 and 1 both replace the whole list with the first page and stop the refresh
            // indicator.
            if (loaderOption == 0) {
                mPbReport.setVisibility(View.GONE);
                mNextUrl = data.getNext();
                mReportItemArrayList = data.getResults();
                populateListView(mReportItemArrayList);
                mSwipeRefreshLayout.setRefreshing(false);

            } else if (loaderOption == 1) {
                mPbReport.setVisibility(View.GONE);
                mNextUrl = data.getNext();
                mReportItemArrayList = data.getResults();
                populateListView(mReportItemArrayList);
                mSwipeRefreshLayout.setRefreshing(false);

            } else if (loaderOption == 2) {
                mPbReport.setVisibility(View.GONE);
                mPbPaginate.setVisibility(View.GONE);
                mNextUrl = data.getNext();
                // Option 2 appends, e.g. 20 shown plus 20 fetched gives 40, then rebuilds the
                // adapter.
                mReportItemArrayList.addAll(data.getResults());
                // Setting a new adapter resets the scroll to the top, so the position is saved
                // first and restored after.
                saveListPosition();
                populateListView(mReportItemArrayList);
                restoreListPosition();
            }
        } else {
            // A null result still stops the refresh indicator so it does not spin forever.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onLoaderReset(Loader<Report> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row. Without a Facebook token or name it opens sign-in,
        // otherwise the submit screen.
        if (position == 0) {
            if (Preferences.getInstance(getActivity()).getFbUserToken() == null && Preferences.getInstance(getActivity()).getFbUserName() == null) {
                openAuthFragment();
            } else {
                Intent intent = new Intent(getActivity(), SubmitReportActivity.class);
                startActivityForResult(intent, 201);
            }
        } else if (position - 1 < mReportItemArrayList.size()) {
            // the footer view lies past the last report
            GaTrackerHelper.trackClickedReport(getActivity());
            Intent intent = new Intent(getActivity(), ReportItemActivity.class);
            // The report is handed over as a JSON string, because position minus one skips the
            // header to index the list.
            intent.putExtra("report_item", new Gson().toJson(mReportItemArrayList.get(position - 1)));
            startActivityForResult(intent, 201);
        }
    }

    @Override
    public void onRefresh() {
        if (mReportItemArrayList != null) {
            updateListLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last adapter row (the footer, since the adapter count includes header and
        // footer) is visible and its bottom edge is within the list's height, meaning the user has
        // scrolled to the end.
        if (mLvReports.getAdapter() != null && mLvReports.getChildAt(mLvReports.getChildCount() - 1) != null && mLvReports.getLastVisiblePosition() == mLvReports.getAdapter().getCount() - 1 && mLvReports.getChildAt(mLvReports.getChildCount() - 1).getBottom() <= mLvReports.getHeight()) {
            mPbPaginate.setVisibility(View.VISIBLE);
            if (mNextUrl != null) {
                // Skips the request while any loader on the activity is running, so repeated
                // scroll events while the footer is in view start only one page load.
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
        // Runs on every scroll event so pull-to-refresh is only possible at the top of the list.
        disableSwipeToRefreshIfNotTop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 201){
                // setRefreshing is posted to the layout's own message queue rather than called
                // directly; the refresh itself starts right away.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
                updateListLoad();
            }
        }
    }

    private void findViews(View view) {
        // The header is inflated with no parent because it is attached through addHeaderView
        // rather than a layout container.
        mHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lv_header, null);
        mLvReports = (ListView) view.findViewById(R.id.lv_reports);
        mPbReport = (ProgressBar) view.findViewById(R.id.pb_report);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_report);
        mScrContainer = (ScrollView) view.findViewById(R.id.scr_report);
        mLlNoNetworkContainer = (LinearLayout) view.findViewById(R.id.inc_report_no_internet);
        mBtnNoNetwork = (Button) view.findViewById(R.id.btn_try_reconnect);
        mLvContainer = (RelativeLayout) view.findViewById(R.id.rl_listview_container);
        mFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_layout, null, false);
        // The paging spinner lives inside the footer, so it only shows at the end of the list.
        mPbPaginate = (ProgressBar) mFooterView.findViewById(R.id.pb_resort_feed_paginate);

    }

    private void setListeners() {
        mLvReports.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mLvReports.setOnScrollListener(this);
        mBtnNoNetwork.setOnClickListener(this);
    }

    private void showNoNetworkContainer() {
        mLvReports.setVisibility(View.GONE);
        mPbReport.setVisibility(View.GONE);
        mLlNoNetworkContainer.setVisibility(View.VISIBLE);
        // Pull-to-refresh is turned off while the panel is shown; disableSwipeToRefreshIfNotTop
        // turns it back on on the next scroll at the top.
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void removeNoNetworkContainer() {
        mLvReports.setVisibility(View.VISIBLE);
        // The main spinner is shown again because a retry follows straight away in onClick.
        mPbReport.setVisibility(View.VISIBLE);
        mLlNoNetworkContainer.setVisibility(View.GONE);
    }

    public void initialListLoad() {
        loaderOption = 0;
        startOrRestartLoader("http://reports-api.example/api/trip-reports");
    }

    private void nextListLoad(String nextUrl) {
        loaderOption = 2;
        startOrRestartLoader(nextUrl);
    }

    private void updateListLoad() {
        loaderOption = 1;
        startOrRestartLoader("http://reports-api.example/api/trip-reports");
    }

    /**
     * Always restarts loader id 4 on the activity's LoaderManager, so each new request replaces
     * any earlier one with that id, and only one report load is tracked at a time.
     */
    private void startOrRestartLoader(String url) {
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        getActivity().getSupportLoaderManager().restartLoader(4, args, this);
    }

    private void populateListView(ArrayList<ReportItem> reportItems) {
        // A new adapter is built on each load rather than updating the old one, which is why
        // appends must save and restore the scroll position.
        mReportAdapter = new ReportAdapter(getActivity(), reportItems);
        mLvReports.setAdapter(mReportAdapter);
        mReportAdapter.notifyDataSetChanged();
    }

    private void disableSwipeToRefreshIfNotTop() {
        int top = 0;
        View v = mLvReports.getChildAt(0);
        // With no rows on screen, top counts as 0, so an empty list still allows pull-to-refresh.
        if (v == null) {
            top = 0;
        } else {
            top = v.getTop();
        }
        // Refresh is enabled only when row 0 is first and its top is not scrolled above the list's
        // edge. For example, row 0 at top = -12 disables it.
        if (mLvReports.getFirstVisiblePosition() == 0 && top >= 0) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void restoreListPosition() {
        // Puts the saved row back at its saved pixel offset from the top.
        mLvReports.setSelectionFromTop(indexLvPosition, topLvPosition);
    }

    private void saveListPosition() {
        indexLvPosition = mLvReports.getFirstVisiblePosition();
        View v = mLvReports.getChildAt(0);
        topLvPosition = (v == null) ? 0 : v.getTop();
    }

    private void openAuthFragment() {
        Fragment authFragment = new AuthFragment();

        // Sign-in replaces the whole activity content and goes on the back stack. The flag set
        // next is what onResume checks on return.
        getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, authFragment).addToBackStack(null).commit();

        AuthManager.authToPostReport(true);
    }

}
