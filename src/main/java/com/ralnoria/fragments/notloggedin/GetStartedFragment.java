package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.fragments.SplashBaseFragment;

/**
 * Phone call-to-action shown over the splash grid of public profiles: its button starts the
 * tour and the log-in / sign-up journey of the splash activity.
 */
public class GetStartedFragment extends SplashBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_started, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.get_started_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).startMobileJourney();
        }
    }

    /**
     * Shown on phones only, where the container margins do not change.
     */
    @Override
    public boolean isIncreaseContainerMargin() {
        return false;
    }

    /**
     * No input fields here, so keyboard changes need no layout adjustment.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
