/*
 * Offers three ways to join: Facebook, Google or email. The two social options are handed to
 * SplashActivity; email opens SignUpFragment in the same activity. Every option first needs the
 * fragment to be attached and a network connection.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.utils.NetworkUtil;

public class SignUpOptionsFragment extends SplashBaseFragment implements View.OnClickListener{

    public SignUpOptionsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks are wired up only when the host is SplashActivity, since each option calls
        // methods of that activity.
        if (getActivity() != null && getActivity() instanceof SplashActivity){
            ((SplashActivity) getActivity()).setUpToolbar(R.string.join_now);
            findView(R.id.join_facebook).setOnClickListener(this);
            findView(R.id.join_google).setOnClickListener(this);
            findView(R.id.join_email).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(getView() == null || getActivity() == null || !(getActivity() instanceof SplashActivity)) return;
        // Without a connection, no option starts; only a toast is shown.
        if(!NetworkUtil.getConnectivity(getActivity())) {
            showToast(R.string.error_network);
            return;
        }
        switch (v.getId()){
            case R.id.join_facebook:
                ((SplashActivity)getActivity()).moveToFacebook();
                break;
            case R.id.join_google:
                ((SplashActivity)getActivity()).moveToGooglePlus();
                break;
            case R.id.join_email:
                ((SplashActivity)getActivity()).switchFragment(new SignUpFragment());
                break;
        }
    }

    /**
     * The screen has no text input, so both keyboard hooks do nothing.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {

    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // The answer comes from a resource boolean, so it can differ by device configuration.
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }
}
