/*
 * Shows a toolbar whose back icon closes the screen, above a tab strip bound to a pager whose
 * pages LegalitiesPagerAdapter supplies as fragments.
 */
package com.ralnoria.activities.notloggedin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.adapters.LegalitiesPagerAdapter;

/**
 * Legal pages for phones: terms and privacy policy in tabs.
 */
public class LegalitiesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_legalities);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.legalities));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon behaves exactly like the system back key.
                onBackPressed();
            }
        });

        PagerSlidingTabStrip tabLayout = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets its adapter first because the tab strip builds its tabs from the pager's
        // adapter when it is bound below.
        viewPager.setAdapter(new LegalitiesPagerAdapter(getSupportFragmentManager(), this));
        tabLayout.setViewPager(viewPager);
    }
}
