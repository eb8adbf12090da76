/*
 * Drives a Facebook sign-in from one button: the click opens a session, and the SDK reports each
 * state change to call. onActivityResult must pass the login screen's result on to the active
 * session, or the session never opens. Once it is open, the token is saved and a Graph "me"
 * request fetches the full name. Its callback saves the name, starts FbAuthOnServerTask and pops
 * this fragment off the back stack. Server errors are only logged.
 */
package com.torsatec.avgeek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.io.api.FbAuthOnServerTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.util.Preferences;

/**
 * Signs the user in with Facebook, stores the token and full name, registers the user on the
 * server (FbAuthOnServerTask) and leaves.
 */
public class AuthFragment extends Fragment implements View.OnClickListener,
        Session.StatusCallback, HttpErrorListener {

    private static final String LOG_TAG = AuthFragment.class.getSimpleName();
    private Button mBtnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth, container, false);
        findViews(rootView);
        setListeners();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fb_login:
                // The true allows the login UI to show; this fragment serves both as the owner of
                // the activity result and as the status callback.
                Session.openActiveSession(getActivity(), this, true, this);
                break;
        }
    }

    @Override
    public void call(final Session session, SessionState state, Exception exception) {
        // The callback also runs for states that are not yet open or are closed; only an open
        // session has a token to store.
        if (!session.isOpened()) {
            return;
        }
        Preferences.getInstance(getActivity()).setFbUserToken(session.getAccessToken());
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user) {
                Preferences.getInstance(getActivity()).setFbUserFullName(user.getName());
                // The application context is used because this fragment is popped from the back
                // stack right after the task starts.
                new FbAuthOnServerTask(getActivity().getApplicationContext(),
                        session.getAccessToken(), AuthFragment.this).execute();
                getFragmentManager().popBackStack();
            }
        }).executeAsync();
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, String httpResponseStatus) {
        // Only the status is logged; the error message itself is not used.
        Log.d(LOG_TAG, httpResponseStatus);
    }

    private void findViews(View view) {
        mBtnLogin = (Button) view.findViewById(R.id.btn_fb_login);
    }

    private void setListeners() {
        mBtnLogin.setOnClickListener(this);
    }
}
