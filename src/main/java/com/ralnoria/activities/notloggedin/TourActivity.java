package com.ralnoria.activities.notloggedin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.adapters.TutPagerAdapter;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The phone tour: tutorial pages with log-in and join buttons, which open LoginActivity and
 * SignUpActivity. It closes with RESULT_OK once the user is in, told either by their result or by
 * the main screen or set-up wizard finishing the tutorial.
 */
public class TourActivity extends BaseActivity implements View.OnClickListener,
        MyProfileHelper.OnTutorialFinishListener {

    private static final int LOG_IN_REQUEST_CODE = 5420;
    private static final int SIGN_UP_REQUEST_CODE = 5421;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tour);

        ViewPager pager = (ViewPager) findViewById(R.id.tour_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(new TutPagerAdapter(getSupportFragmentManager()));
        indicator.setRadius(12f);
        indicator.setStrokeWidth(4f);
        indicator.setStrokeColor(getResources().getColor(R.color.brand_color));
        indicator.setPageColor(getResources().getColor(android.R.color.transparent));
        indicator.setFillColor(getResources().getColor(R.color.brand_color));
        indicator.setViewPager(pager);

        findViewById(R.id.log_in_button).setOnClickListener(this);
        findViewById(R.id.join_now_button).setOnClickListener(this);

        MyProfileHelper.getInstance(this).setOnTutorialFinishListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in_button:
                startActivityForResult(this, LoginActivity.class, LOG_IN_REQUEST_CODE, null);
                break;
            case R.id.join_now_button:
                startActivityForResult(this, SignUpActivity.class, SIGN_UP_REQUEST_CODE, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finishTutorial();
        }
    }

    /**
     * The user is in: close the tour, with RESULT_OK for the splash.
     */
    @Override
    public void finishTutorial() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        MyProfileHelper.getInstance(this).setOnTutorialFinishListener(null);
        super.onDestroy();
    }
}
