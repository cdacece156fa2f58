/*
 * Shows the landing tour: a swipeable pager of tutorial pages with a circle indicator, plus log-in
 * and join-now buttons. The buttons ask the hosting SplashActivity to switch to the login or
 * sign-up options fragment. On tablets the bottom tour area is hidden.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.adapters.TutPagerAdapter;
import com.ralnoria.fragments.SplashBaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class TourFragment extends SplashBaseFragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViewPager();
        findView(R.id.log_in_button).setOnClickListener(this);
        findView(R.id.join_now_button).setOnClickListener(this);
        if (getActivity() != null && getActivity().getResources().getBoolean(R.bool.isTablet))
            findView(R.id.bottom_tour).setVisibility(View.GONE);

    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // Extra container margin applies only in the small-landscape resource configuration.
        return RalnoRiaApplication.getApp().getResources().getBoolean(R.bool.isSmallLandscape);
    }

    @Override
    public void onClick(View v) {
        SplashBaseFragment fragment = null;
        switch (v.getId()) {
            case R.id.log_in_button:
                fragment = new LoginOptionsFragment();
                break;
            case R.id.join_now_button:
                fragment = new SignUpOptionsFragment();
                break;
        }

        // An unknown view id leaves fragment null, so nothing switches; a host that is not a
        // SplashActivity is ignored as well.
        if (fragment != null && getActivity() != null && getActivity() instanceof SplashActivity)
            ((SplashActivity) getActivity()).switchFragment(fragment);
    }

    private void setUpViewPager() {
        ViewPager pager = (ViewPager) findView(R.id.tour_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findView(R.id.indicator);
        // The child fragment manager is used because the tour pages are fragments nested inside
        // this one.
        TutPagerAdapter adapter = new TutPagerAdapter(getChildFragmentManager());

        indicator.setRadius(12f);
        indicator.setStrokeWidth(4f);
        indicator.setStrokeColor(getResources().getColor(android.R.color.white));
        indicator.setPageColor(getResources().getColor(android.R.color.transparent));
        indicator.setFillColor(getResources().getColor(android.R.color.white));


        pager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(pager);
    }

    /**
     * The screen has no text input, so the keyboard callbacks do nothing.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {}

    @Override
    public void onKeyboardHidden() {}
}
