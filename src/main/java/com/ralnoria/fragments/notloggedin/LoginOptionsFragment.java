/*
 * Lets the user choose how to sign in, by Facebook, Google or email, and forwards the choice to
 * the hosting SplashActivity. The first two call its sign-in methods, and the third swaps in
 * LoginFragment. Listeners are attached only when the host is SplashActivity. While offline every
 * click is answered with a network-error toast, so no option starts without connectivity. The
 * keyboard callbacks do nothing.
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

/**
 * Fragment to choose the authentication type (Fb, google, email)
 */
public class LoginOptionsFragment extends SplashBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_in_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached only under SplashActivity, which matches the casts made in
        // onClick.
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.login);
            findView(R.id.login_facebook).setOnClickListener(this);
            findView(R.id.login_google).setOnClickListener(this);
            findView(R.id.login_email).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (getView() != null && getActivity() != null && getActivity() instanceof SplashActivity) {
            // Connectivity is checked before any option, including email, which only opens the
            // next screen.
            if (!NetworkUtil.getConnectivity(getActivity())) {
                showToast(R.string.error_network);
            } else {
                switch (view.getId()) {
                    case R.id.login_facebook:
                        ((SplashActivity) getActivity()).moveToFacebook();
                        break;

                    case R.id.login_google:
                        ((SplashActivity) getActivity()).moveToGooglePlus();
                        break;

                    case R.id.login_email:
                        ((SplashActivity) getActivity()).switchFragment(new LoginFragment());
                        break;
                }
            }
        }
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // Read from a boolean resource, so the margin choice can differ on small landscape
        // screens.
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }
}
