/*
 * Tablet legal-information screen: a tabbed ViewPager sits in a container whose margins come from
 * the parent's measured size and the grid counts in the splash_columns and splash_rows resources.
 * onCreate reads those counts and posts the margin calculation, which also wires up the pager
 * after the first layout. onConfigurationChanged re-reads the resources and, after 100 ms,
 * recalculates only the margins, keeping the existing pager.
 */
package com.ralnoria.activities.notloggedin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.adapters.LegalitiesPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;

public class LeagalitiesTabletActivity extends BaseActivity {


    /**
     * Column and row counts are used as divisors for the margins, so the resources must not be
     * zero.
     */
    private int mColumnCount;
    private int mRowCount;
    private boolean mIsLandscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leagalities_tablet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.legalities));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        mIsLandscape = getResources().getBoolean(R.bool.isLandscape);
        mColumnCount = getResources().getInteger(R.integer.splash_columns);
        mRowCount = getResources().getInteger(R.integer.splash_rows);
        setContainerMargins(true);


    }

    private void setUpViewPager() {
        PagerSlidingTabStrip tabLayout = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final LegalitiesPagerAdapter adapter = new LegalitiesPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // The pager opens on the second page (index 1), not the first.
        viewPager.setCurrentItem(1);

    }

    private void setContainerMargins(final boolean viewPager) {

        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.leagalities_parent);
        // Margins depend on the measured parent size, so compute them after layout
        parentLayout.post(new Runnable() {
            public void run() {

                LinearLayout container = (LinearLayout) findViewById(R.id.leagalities_container);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        container.getLayoutParams();
                // Integer division runs first. A width of 1200 with 8 columns gives 1200/8=150,
                // and since 8>6 it is doubled to 300; with 6 columns it is 200 and not doubled.
                int leftMargin = (parentLayout.getMeasuredWidth() / mColumnCount * (mColumnCount > 6 ? 2 : 1));
                // The same rule applies vertically: a height of 800 with 4 rows gives 200, and the
                // count is not above 6, so it is not doubled.
                int topMargin = (parentLayout.getMeasuredHeight() / mRowCount * (mRowCount > 6 ? 2 : 1));

                // In landscape the top and bottom margins are zero; the right margin is always the
                // left margin plus 2 pixels.
                lp.setMargins(leftMargin, getResources().getBoolean(R.bool.isLandscape) ? 0 : topMargin, leftMargin + 2, getResources().getBoolean(R.bool.isLandscape) ? 0 : topMargin);
                container.setLayoutParams(lp);
                // Only the onCreate call passes true, so a configuration change never builds a
                // second adapter.
                if (viewPager) {
                    setUpViewPager();

                }

            }
        });


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mColumnCount = getResources().getInteger(R.integer.splash_columns);
        mRowCount = getResources().getInteger(R.integer.splash_rows);
        mIsLandscape = getResources().getBoolean(R.bool.isLandscape);

        // The new resource values are applied after a 100 ms delay, followed by another
        // after-layout pass in setContainerMargins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setContainerMargins(false);

            }
        }, 100);


    }


}
