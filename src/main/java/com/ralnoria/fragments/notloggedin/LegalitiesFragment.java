/*
 * Hosts a tabbed ViewPager of legal documents under the legalities toolbar title. Its pages come
 * from LegalitiesPagerAdapter, and PagerSlidingTabStrip draws one tab per page. A "privacy"
 * argument set to true opens the page at index 1 on start. The keyboard callbacks do nothing.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.R;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.adapters.LegalitiesPagerAdapter;
import com.ralnoria.fragments.SplashBaseFragment;
import com.astuetz.PagerSlidingTabStrip;

/**
 * View pager to display terms and conditions
 * and privacy policy
 */
public class LegalitiesFragment extends SplashBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legalities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).setUpToolbar(R.string.legalities);
        }
        setUpViewPager();
    }

    /**
     * set up view pager and tabs, opening the privacy page when requested
     */
    private void setUpViewPager() {
        PagerSlidingTabStrip tabLayout = (PagerSlidingTabStrip) findView(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findView(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        LegalitiesPagerAdapter adapter = new LegalitiesPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // The tab strip takes its tabs from the pager's adapter, so the adapter is set first.
        tabLayout.setViewPager(viewPager);
        // Page 1 is opened only when the "privacy" key exists and is true; a missing or false key
        // leaves the pager on page 0.
        if (getArguments() != null && getArguments().containsKey("privacy")) {
            if (getArguments().getBoolean("privacy")) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public boolean isIncreaseContainerMargin() {
        // Always true here, whereas the other splash screens take this from the small-landscape
        // resource.
        return true;
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }
}
