/*
 * Loads card offers through a loader and shows them in a pull-to-refresh list. A tap on a row
 * opens the card's link in CardItemActivity. Every load, from the first one, a pull or the retry
 * button, restarts the same loader. A result replaces the list, and a "No Internet" error before
 * any data has loaded swaps the list for a retry layout after a one-second delay.
 * mCardItemArrayList is the shared state: while it is null, the view is rebuilt, pulls are
 * ignored, and network errors show the retry layout.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.torsatec.avgeek.db.entity.card.CardItem;
import com.torsatec.avgeek.io.api.RetrieveCardDataTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.activity.CardItemActivity;
import com.torsatec.avgeek.ui.adapter.CardAdapter;
import com.torsatec.avgeek.util.GaTrackerHelper;

import java.util.ArrayList;

public class CardFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<CardItem>>,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, HttpErrorListener, View.OnClickListener {

    private static final String LOG_TAG = CardFragment.class.getSimpleName();

    /**
     * Delay in milliseconds before the no-network layout appears, so the progress bar stays up for
     * a moment first.
     */
    private static final long IMITATE_LOADING_DELAY = 1000L;

    private View mRootView;

    /**
     * Stays null until the first successful load. Several methods use that null to mean nothing
     * has loaded yet.
     */
    private ArrayList<CardItem> mCardItemArrayList;

    private ListView mLvCard;

    private ProgressBar mPbCard;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mLlNoNetworkContainer;

    private Button mBtnNoNetwork;

    public CardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is rebuilt and reloaded while no data has arrived, even if a root view exists.
        // Once data is loaded, the cached view is returned as it is.
        if (mRootView == null || mCardItemArrayList == null) {
            mRootView = inflater.inflate(R.layout.fragment_card, container, false);
            findViews(mRootView);
            setListeners();
            initLoader();

            GaTrackerHelper.trackOpenScreen(getActivity(), "Cards Tab Screen");
        }
        return mRootView;
    }

    @Override
    public void onRefresh() {
        // A pull before any data has arrived only stops the spinner. The first load or the retry
        // button does the loading.
        if (mCardItemArrayList != null) {
            initLoader();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Loader<ArrayList<CardItem>> onCreateLoader(int id, Bundle args) {
        // Each call creates a new loader for the fixed offers URL, with this fragment as the HTTP
        // error listener.
        return new RetrieveCardDataTask(getActivity(), this, "http://cards.example/api/card-offers", null);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<CardItem>> loader, ArrayList<CardItem> cardItems) {
        // A null result only stops the refresh spinner, and the progress bar stays visible.
        // Failures reach the user only through onHttpErrorReceived.
        if (cardItems != null) {
            mPbCard.setVisibility(View.GONE);
            mCardItemArrayList = cardItems;
            populateListView(mCardItemArrayList);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<CardItem>> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GaTrackerHelper.trackClickedCard(getActivity());
        Intent intent = new Intent(getActivity(), CardItemActivity.class);
        // The row position indexes the loaded list directly, so the adapter must show that same
        // list in the same order.
        intent.putExtra("card_item_link", mCardItemArrayList.get(position).getLink());
        intent.putExtra("card_item_title", mCardItemArrayList.get(position).getTitle());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_reconnect:
                // The list and progress bar are shown again and the loader restarts.
                removeNoNetworkContainer();
                initLoader();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Checked on every scroll callback, so pull-to-refresh follows the list position as it
        // changes.
        disableSwipeToRefreshIfNotTop();
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, String httpResponseStatus) {
        Log.d(LOG_TAG, httpResponseStatus);
        // Only a "No Internet" status with no data loaded yet changes the screen. Other errors, or
        // errors during a refresh of loaded data, are only logged.
        if (httpResponseStatus.equals("No Internet") && mCardItemArrayList == null
                && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside the UI-thread runnable, so the delayed
                    // callback also runs on the main thread.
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
        mLvCard.setVisibility(View.GONE);
        mPbCard.setVisibility(View.GONE);
        mLlNoNetworkContainer.setVisibility(View.VISIBLE);
        // Pull-to-refresh is turned off while the retry layout is shown, so the retry button is
        // the only way to reload.
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void removeNoNetworkContainer() {
        mLvCard.setVisibility(View.VISIBLE);
        mPbCard.setVisibility(View.VISIBLE);
        mLlNoNetworkContainer.setVisibility(View.GONE);
    }

    private void initLoader() {
        // restartLoader with fixed id 1 drops any earlier loader with that id and starts a new
        // load, so each call fetches fresh data. It uses the activity's loader manager.
        getActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }

    public void setListeners() {
        mLvCard.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mLvCard.setOnScrollListener(this);
        mBtnNoNetwork.setOnClickListener(this);
    }

    private void findViews(View view) {
        mPbCard = (ProgressBar) view.findViewById(R.id.pb_card);
        mLvCard = (ListView) view.findViewById(R.id.lv_card);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_card);
        mLlNoNetworkContainer = (LinearLayout) view.findViewById(R.id.inc_card_no_internet);
        mBtnNoNetwork = (Button) view.findViewById(R.id.btn_try_reconnect);
    }

    private void populateListView(ArrayList<CardItem> cardItems) {
        // A new adapter is made for each result, which replaces the whole list. The refresh
        // spinner is then stopped.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), cardItems);
        mLvCard.setAdapter(cardAdapter);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Swipe to refresh is enabled only at the top of the list, when the first row is visible and
     * its top is at or below 0. An empty list has no child, gives 0, and counts as the top.
     */
    private void disableSwipeToRefreshIfNotTop() {
        View childView = mLvCard.getChildAt(0);
        int top = (childView == null) ? 0 : childView.getTop();

        if(mLvCard.getFirstVisiblePosition() == 0 && top >= 0){
            mSwipeRefreshLayout.setEnabled(true);
        } else{
            mSwipeRefreshLayout.setEnabled(false);
        }
    }
}
