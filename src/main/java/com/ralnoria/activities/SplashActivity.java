/*
 * Runs the splash screen and the not-logged-in entry flow. Two chains start in onCreate: the data
 * helpers load one after another through onDataLoaded, and the location helper reports through
 * onDeviceLocationChanged. Once both are done, startApi either starts a session, which leads to
 * the menu, or fetches public profile summaries and preloads their photos. While that runs, a
 * staged progress bar animates, and the mGot, mApi and mImageDownloading flags decide which
 * callback moves it on and when startDrawing may fade out the background and draw the profile
 * grid. A count-down timer then refreshes random grid tiles from mPublicProfiles, using
 * mLastProfilePosition as a shared cursor, while the activity hosts login, sign-up, tour and legal
 * fragments and receives the login callbacks.
 */
package com.ralnoria.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.notloggedin.TourActivity;
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SplashBaseFragment;
import com.ralnoria.fragments.notloggedin.ActivateAccountFragment;
import com.ralnoria.fragments.notloggedin.GetStartedFragment;
import com.ralnoria.fragments.notloggedin.LegalitiesFragment;
import com.ralnoria.fragments.notloggedin.LoginFragment;
import com.ralnoria.fragments.notloggedin.LoginOptionsFragment;
import com.ralnoria.fragments.notloggedin.SignUpFragment;
import com.ralnoria.fragments.notloggedin.SignUpOptionsFragment;
import com.ralnoria.fragments.notloggedin.ThirdPartyFormFragment;
import com.ralnoria.fragments.notloggedin.TourFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.LoginRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.KeyboardVisibilityEvent;
import com.ralnoria.utils.KeyboardVisibilityEventListener;
import com.ralnoria.utils.LocationHelper;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for the splash animations, location updates, bottom-bar clicks,
 * network requests, login results, profile-option loading and data-helper loading. All of these
 * callbacks read and write the flags and profile list declared below, so their order of arrival
 * decides the flow.
 */
public class SplashActivity extends BaseActivity implements Animation.AnimationListener,
        LocationHelper.DeviceLocationChangeListener, View.OnClickListener, AppRequest, LoginRequest.LoginListener,
        ProfileOptionsRequest.OptionDataLoadListener, DataLoadListener {
    /**
     * Holds one row layout per splash row. It is only assigned in drawColumns, so methods that
     * measure or walk the grid check it for null first.
     */
    private LinearLayout gridLayout;
    private View mBrandLogo;
    private View mSplashBottom;
    private View mBackgroundView;
    private View mOverLayView;
    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    /**
     * Read from resources in onCreate. It selects the tablet layout: bottom bar inside the grid,
     * container margins and the keyboard listener.
     */
    private boolean mIsTablet = false;
    /**
     * Guards getPublicUsers so only one public search is in flight. It is cleared in
     * parseDataTask.onPostExecute and in onRequestFailed.
     */
    private boolean mIsLoading = false;
    private boolean mIsLandscape = false;
    /**
     * Checked by the delayed "connecting" message and by the timer's image callback, so they do
     * nothing after onDestroy.
     */
    private boolean mIsActivityDestroyed = false;
    /**
     * Set when the first progress stage, growing to 0.1, ends. Together with
     * mGotProfilesApiResponse it decides whether that stage end or the response handler starts the
     * 0.55 stage.
     */
    private boolean mApiAnimationFinished = false;
    /**
     * Set at most once per run, either by the parse task after a usable first search page or by
     * continueWithoutProfiles.
     */
    private boolean mGotProfilesApiResponse = false;
    /**
     * startDrawing does nothing until this is true. It is set after background photo preloading
     * finishes, when session start fails, or when the last progress stage ends.
     */
    private boolean mImageDownloadingFinished = false;

    /**
     * Only the first location callback starts the API. Later updates are ignored by
     * onDeviceLocationChanged.
     */
    private boolean mGotLocation = false;
    private LocationHelper mLocationHelper;

    private LoginRequest mLoginRequest;
    /**
     * Becomes true only after the last helper in the onDataLoaded chain reports
     * "chat_messages_loaded".
     */
    private boolean mDataLoaded = false;

    /**
     * Cached on the first public search, so later pages of results are requested for the same
     * location.
     */
    private Location mLastSearchLocation;

    /**
     * Index of the next profile to place on a tile. setDataOnView advances it by one per filled
     * tile, and onConfigurationChanged rewinds it.
     */
    private int mLastProfilePosition = 0;
    private CopyOnWriteArrayList<JsonModels.ProfileSummaries> mPublicProfiles;
    private DisplayImageOptions mDisplayOptions;
    private ProfileChangeCountDownTimer mProfileChangeTimer;
    /**
     * Keys of the form "row#column" for the last three tiles the timer refreshed. restartTimer
     * will not pick any of them again.
     */
    private ArrayList<String> mLastRandomProfilePosition;
    private Drawable mOnlineColor, mRecentlyOnlineColor;

    /**
     * Grid size from resources. Both are re-read in onConfigurationChanged, and rows times columns
     * is how many tiles one full grid consumes.
     */
    private int mColumnCount = 0, mRowCount = 0;

    /**
     * Passed when the tour is started. An OK result with this code finishes the splash in
     * onActivityResult.
     */
    private final int TOUR_REQUEST_CODE = 5419;

    /**
     * Updated by the tablet keyboard listener. onConfigurationChanged uses it to close the
     * keyboard and reopen it after the rotation.
     */
    private boolean isKeyBoardvisible = false;
    /**
     * Set in onPause and cleared in onResume. Delayed fragment switches and timer restarts check
     * it, so they are skipped while the activity is in the background.
     */
    private boolean mIsPaused = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google+ and Facebook screens are started below with these codes. A successful tour
        // result closes the splash.
        if (resultCode == Activity.RESULT_OK) {
            // Any result other than RESULT_OK is ignored, so a cancelled third-party or tour
            // screen leaves the splash as it was.
            switch (requestCode) {
                case AppConstants.LOGIN_GOOGLE_PLUS:
                case AppConstants.LOGIN_FB:
                    doThirdPartyLogin();
                    break;

                case TOUR_REQUEST_CODE:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Both gates for startApi start false, so the API waits for data loading and a location.
        mDataLoaded = false;
        mGotLocation = false;
        MyProfileHelper.getInstance(this);
        // Starts the helper loading chain with this activity as the listener. Each completion type
        // is passed on in onDataLoaded to start the next helper.
        MyProfileHelper.getInstance().loadData(this);

        mLastRandomProfilePosition = new ArrayList<>();
        mIsPaused = false;

        // Tiles show a transparent drawable while loading or when the URI is empty, fade photos in
        // over 200 ms, cache on disk and in memory, scale exactly and decode as RGB_565. The same
        // options serve both the grid and the preloads, so the cache entries match.
        mDisplayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(new ColorDrawable(getResources().getColor(android.R.color.transparent)))
                .showImageOnLoading(new ColorDrawable(getResources().getColor(android.R.color.transparent)))
                .displayer(new FadeInBitmapDisplayer(200)).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        mRecentlyOnlineColor = getResources().getDrawable(R.drawable.bg_recently_online_drawable);

        mOnlineColor = getResources().getDrawable(R.drawable.bg_online_drawable);

        mPublicProfiles = new CopyOnWriteArrayList<>();

        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        mIsLandscape = getResources().getBoolean(R.bool.isLandscape);
        mColumnCount = getResources().getInteger(R.integer.splash_columns);
        mRowCount = getResources().getInteger(R.integer.splash_rows);

        // One LoginRequest serves password login, verification and recovery. Its results come back
        // through the LoginListener methods of this activity.
        mLoginRequest = new LoginRequest(this);
        mLoginRequest.setLoginListener(this);

        // Finding views
        mBrandLogo = findViewById(R.id.logo_brand);
        mSplashBottom = findViewById(R.id.bottom_splash);
        mBackgroundView = findViewById(R.id.splash_screen);
        mOverLayView = findViewById(R.id.overlay_view);
        // The overlay stays hidden until a tablet bottom-bar button opens a fragment through
        // toggleOverLayView.
        mOverLayView.setVisibility(View.GONE);
        // Done

        // Creating animations
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // The same fade-in object is started first on the logo and then on the bottom view.
        // onAnimationEnd tells the two apart by checking which view currently holds it.
        mFadeInAnimation.setDuration(500);
        mFadeInAnimation.setAnimationListener(this);

        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The 300 ms here is replaced by 2000 ms in startDrawing before the background fade-out
        // starts.
        mFadeOutAnimation.setDuration(300);
        mFadeOutAnimation.setAnimationListener(this);
        // Done

        // Getting Location Helper
        LocationHelper.removeInstance();
        // Any earlier helper instance is removed first, so the instance used here is obtained with
        // this activity and reports its location changes to it.
        mLocationHelper = LocationHelper.getInstance(this);
        mLocationHelper.setDeviceLocationChangeListener(this);
        // Done

        mBrandLogo.startAnimation(mFadeInAnimation);

        if (mIsTablet) {
            // Only on tablets, keyboard changes are passed to the top splash fragment, with the
            // grid's top band subtracted from the keyboard height.
            KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen, int heightDiff) {
                    isKeyBoardvisible = isOpen;
                    Fragment fragment = getTopFragment();

                    if (gridLayout != null && fragment != null && fragment instanceof SplashBaseFragment) {
                        if (isOpen) {
                            int topMargin = 0;
                            if (!mIsLandscape || !((SplashBaseFragment) fragment).isIncreaseContainerMargin()) {
                                // This matches the top margin computed in setContainerMargins.
                                // Example: a measured height of 1200 with 8 rows gives 1200 / 8 =
                                // 150, doubled to 300 because there are more than 6 rows, so a
                                // heightDiff of 700 passes 400. In landscape, when the fragment
                                // asks for an increased margin, the margin stays 0 and the full
                                // heightDiff is passed.
                                topMargin = (gridLayout.getMeasuredHeight() / mRowCount) * (mRowCount > 6 ? 2 : 1);
                            }
                            ((SplashBaseFragment) fragment).onKeyboardShown(heightDiff - topMargin);
                        } else {
                            ((SplashBaseFragment) fragment).onKeyboardHidden();
                        }
                    }
                }
            });
        }
    }

    /**
     * The password is stored in preferences before sending. The null third argument means no
     * profile id, while accountDeleted passes one when recovering an account.
     */
    public void onLoginClicked(String email, String password) {
        showProgressDialog(R.string.loging_in);

        RalnoRiaPreferences.setPassword(this, password);
        mLoginRequest.send(email, password, null);
    }

    /**
     * For third-party accounts the code is stored on the third-party credentials and profile_id is
     * not used. Otherwise the profile id and code are sent together.
     */
    public void onVerifyButtonClicked(boolean isThirdParty, String profile_id, String code) {
        showProgressDialog(R.string.verifying);

        if (isThirdParty) {
            MyProfileHelper.getInstance(this).getThirdPartyCredentials().setCode(code);
            mLoginRequest.sendThirdPartyVerifyRequest();
        } else {
            mLoginRequest.sendVerifyRequest(profile_id, code);
        }
    }

    /**
     * Rebuilds the whole grid: one inflated row per mRowCount, filled with mColumnCount tiles only
     * when profiles exist. Each tile takes the next profile through setDataOnView. Example: 4 rows
     * by 5 columns with 12 profiles gives 20 tiles, of which the first 12 are filled and the other
     * 8 stay empty. When shouldAnimate is true, tiles start at scale and alpha 0 for
     * scaleUpAllProfiles.
     */
    private void drawColumns(boolean shouldAnimate) {
        gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
        gridLayout.removeAllViews();

        for (int i = 0; i < mRowCount; i++) {
            View layout = getLayoutInflater().inflate(R.layout.layout_splash, gridLayout, false);
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.layout);

            if (mPublicProfiles.size() > 0) {
                for (int j = 0; j < mColumnCount; j++) {
                    View view = getLayoutInflater().inflate(R.layout.image_splash, ll, false);

                    setDataOnView(view);

                    if (shouldAnimate) {
                        view.setScaleX(0);
                        view.setScaleY(0);
                        view.setAlpha(0);
                    }

                    ll.addView(view);
                }
            }

            gridLayout.addView(layout);
        }

        // Add terms and condition bottom view only in case of tablet
        if (mIsTablet && gridLayout.getChildAt(gridLayout.getChildCount() - 1) != null) {
            try {
                ViewGroup view = (ViewGroup) gridLayout.getChildAt(gridLayout.getChildCount() - 1);
                view.addView(getLayoutInflater().inflate(R.layout.layout_tour_bottom, view, false));

                findViewById(R.id.home_terms_of_use).setOnClickListener(this);
                findViewById(R.id.home_privacy_policy).setOnClickListener(this);
                findViewById(R.id.home_join_now_button).setOnClickListener(this);
                findViewById(R.id.home_login).setOnClickListener(this);

                Fragment fragment = getTopFragment();
                view.findViewById(R.id.home_screen_bottom).setVisibility(fragment != null && fragment instanceof TourFragment ? View.VISIBLE : View.GONE);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reveals the tiles in a diagonal wave. Every tile with row j and column k where j + k equals
     * i animates with a start delay of i * 100 ms. Example: with 3 rows and 4 columns, i runs from
     * 0 to 5, and the tile at row 1, column 2 appears in wave 3 after 300 ms. Indexes past the
     * real rows or tiles are skipped.
     */
    private void scaleUpAllProfiles() {
        if (gridLayout == null || gridLayout.getChildCount() == 0)
            return;

        for (int i = 0; i < ((mRowCount + mColumnCount) - 1); i++) {
            for (int j = 0, k = i; j <= i; j++, k--) {
                if (j >= gridLayout.getChildCount() || k >= ((LinearLayout) gridLayout.getChildAt(j).findViewById(R.id.layout)).getChildCount()) {
                    continue;
                }

                View view = (((LinearLayout) gridLayout.getChildAt(j).findViewById(R.id.layout)).getChildAt(k));
                view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).setStartDelay(i * 100).setInterpolator(new LinearInterpolator()).start();
            }
        }
    }

    private void setDataOnView(final View view) {
        // When the cursor has run past the list, the tile is left as it was and the cursor does
        // not move.
        if (mPublicProfiles.size() > mLastProfilePosition) {
            final ImageView iv = (ImageView) view.findViewById(R.id.image);

            final String photo = UtilityFunctions.getSmallPhotoUrl(this, mPublicProfiles.get(mLastProfilePosition).photo);

            // A null tag means the image was never filled, so the photo is loaded directly. A
            // refilled tile first fades its old photo out over 100 ms, then restores alpha and
            // loads the new photo, so the change is visible.
            if (iv.getTag() == null) {
                ImageLoader.getInstance().displayImage(photo, iv, mDisplayOptions);
            } else {
                iv.animate().alpha(0f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iv.setAlpha(1f);
                        ImageLoader.getInstance().displayImage(photo, iv, mDisplayOptions);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).setInterpolator(new LinearInterpolator()).start();
            }

            // Marks the image as filled, so later refills take the fade-out path above.
            iv.setTag(123);

            ((TextView) view.findViewById(R.id.name)).setText(mPublicProfiles.get(mLastProfilePosition).name);
            ((TextView) view.findViewById(R.id.location)).setText(mPublicProfiles.get(mLastProfilePosition).location.name);
            ((TextView) view.findViewById(R.id.age)).setText("Age " + mPublicProfiles.get(mLastProfilePosition).age);

            Drawable drawable = getStatusColor(mPublicProfiles.get(mLastProfilePosition).online);
            ((ImageView) view.findViewById(R.id.online_status)).setImageDrawable(drawable);
            // Advanced only after every field has read the same profile, so each tile shows one
            // consistent entry.
            mLastProfilePosition++;

            ((ViewGroup) view).getChildAt(3).setScaleY(0);
            ((ViewGroup) view).getChildAt(3).setScaleX(0);

            // A tap toggles the summary overlay of the tapped tile through
            // clickedOnProfileSummary.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View splashView = ((ViewGroup) v).getChildAt(3);

                    if (splashView != null) {
                        clickedOnProfileSummary(splashView);
                    }
                }
            });
        }
    }

    /**
     * A null tag means the summary is hidden. The first tap stores a timestamp tag, pops the
     * summary in with an overshoot, and schedules a check after 2500 ms that hides it if its tag
     * is still set. A tap while it is shown hides it at once. restartTimer will not refresh a tile
     * whose summary tag is set.
     */
    private void clickedOnProfileSummary(final View splashView) {
        if (splashView.getTag() == null) {
            splashView.setTag("" + System.currentTimeMillis());
            splashView.setAlpha(0f);
            splashView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();

            splashView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (splashView != null && splashView.getTag() != null) {
                        // If the summary is still shown after the delay then bounce back
                        bounceBackProfileSummary(splashView);
                    }
                }

            }, 2500);
        } else {
            bounceBackProfileSummary(splashView);
        }
    }

    private void bounceBackProfileSummary(View splashView) {
        // The tag is cleared before animating, so the delayed check and the timer both treat the
        // summary as hidden from now on.
        splashView.setTag(null);
        splashView.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(300).setInterpolator(new AnticipateOvershootInterpolator()).start();
    }

    /**
     * A null fragment is ignored. On tablets the container margins are adjusted for the incoming
     * fragment before the transaction is committed.
     */
    public void switchFragment(SplashBaseFragment frag) {
        if (frag == null) {
            return;
        }

        if (mIsTablet) {
            setContainerMargins(frag.isIncreaseContainerMargin(), frag instanceof TourFragment);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        // Tour fragment is added on top, all others replace the current one
        if (frag instanceof TourFragment) {
            ft.add(R.id.splash_container, frag);
        } else {
            ft.replace(R.id.splash_container, frag);
        }
        // Each entry is named after its fragment class, and onBackPressed relies on this stack.
        ft.addToBackStack(frag.getClass().getName());
        ft.commit();
    }

    /**
     * The superclass is not called here, so the bundle receives no view or fragment state from
     * this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();

            Fragment fragment = fm.findFragmentById(R.id.splash_container);

            if (mIsTablet && fragment != null && fragment instanceof SplashBaseFragment) {
                setContainerMargins(((SplashBaseFragment) fragment).isIncreaseContainerMargin(), fragment instanceof TourFragment);

                if (fragment instanceof TourFragment)
                    toggleOverLayView(false);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mBrandLogo.getAnimation() == animation) {
            mBrandLogo.clearAnimation();
            mSplashBottom.setAlpha(1f);
            mSplashBottom.startAnimation(mFadeInAnimation);
        } else if (mSplashBottom.getAnimation() == mFadeInAnimation) {
            mSplashBottom.clearAnimation();

            // Other token values get no progress bar; their path runs through startSession and
            // onPostExecute to the menu.
            if (RalnoRiaPreferences.getToken(this).equalsIgnoreCase("0")) {
                startProgressBarAnimation(0.1f, 3000);
            }
        } else if (mBackgroundView.getAnimation() == mFadeOutAnimation) {
            mBackgroundView.clearAnimation();
            mBackgroundView.setAlpha(0f);
            mBackgroundView.setVisibility(View.GONE);

            // The isTour argument is the tablet flag. On phones the call returns at once because
            // setContainerMargins only acts on tablets.
            setContainerMargins(false, mIsTablet);
            scaleUpAllProfiles();

            if (mIsTablet) {
                switchTabletFragmentInitially();
            } else {
                // With profiles, phones start tile refreshing and show the get-started fragment
                // after a delay. Without profiles they hand over to the tour activity.
                if (mPublicProfiles.size() > 0) {
                    startTimerFirstTime();
                    openGetStarted();
                } else {
                    startMobileJourney();
                }
            }
        }
    }

    /**
     * If the activity is paused when the 1500 ms delay expires, the fragment is not shown, and
     * nothing here schedules another try.
     */
    private void openGetStarted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsPaused) {
                    switchFragment(new GetStartedFragment());
                }
            }
        }, 1500);
    }

    /**
     * Creates a one-shot timer whose interval equals its 1500 ms length, so only onFinish matters.
     * The cycle continues because restartTimer calls start again on the same timer.
     */
    private void startTimerFirstTime() {
        if (mPublicProfiles.size() > 0) {
            mProfileChangeTimer = new ProfileChangeCountDownTimer(1500, 1500);
            mProfileChangeTimer.start();
        }
    }

    /**
     * After a 2000 ms delay, the placeholder fragment area and the back bar fade in over 400 ms.
     * When that ends and the activity is not paused, the home bottom bar fades in, the tour
     * fragment is added and tile refreshing starts.
     */
    private void switchTabletFragmentInitially() {
        final View dummyView = findViewById(R.id.dummy_fragment);
        final View backView = findViewById(R.id.back_home_screen_bottom);

        backView.setAlpha(0f);
        dummyView.setAlpha(0f);
        dummyView.setVisibility(View.VISIBLE);
        dummyView.animate().setStartDelay(2000).alpha(1f).setDuration(400).setInterpolator(new LinearInterpolator()).start();
        backView.animate().setStartDelay(2000).alpha(1f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(R.id.back_home_screen_bottom).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsPaused) {
                    backView.setAlpha(1f);
                    dummyView.setAlpha(1f);

                    View v = findViewById(R.id.home_screen_bottom);
                    v.setVisibility(View.VISIBLE);
                    v.setAlpha(0f);

                    switchFragment(new TourFragment());

                    v.animate().alpha(1f).setDuration(400).setStartDelay(0).setInterpolator(new LinearInterpolator()).start();
                    startTimerFirstTime();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).setInterpolator(new LinearInterpolator()).start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The work is posted to the grid so it runs after layout and the measured sizes are valid.
     * Example: width 1600 with 8 columns gives 200, doubled to 400 for the left margin and 402 for
     * the right; height 1200 with 6 rows gives a top margin of 200. In landscape, a fragment
     * asking for an increased margin gets a top of 0 and a bottom of 0 unless it is the tour.
     */
    private void setContainerMargins(final boolean increaseContainMargin, final boolean isTour) {
        if (!mIsTablet || gridLayout == null)
            return;

        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout container = (FrameLayout) findViewById(R.id.splash_container);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();

                int leftMargin = (gridLayout.getMeasuredWidth() / mColumnCount) * (mColumnCount > 6 ? 2 : 1);
                int topMargin = (gridLayout.getMeasuredHeight() / mRowCount) * (mRowCount <= 6 ? 1 : 2);

                // Read from resources at run time rather than from mIsLandscape, so the value
                // matches the current orientation.
                boolean isLandscape = getResources().getBoolean(R.bool.isLandscape);

                lp.setMargins(leftMargin, isLandscape && increaseContainMargin ? 0 : topMargin, leftMargin + 2, isTour || !isLandscape || !increaseContainMargin ? topMargin : 0);
                container.setLayoutParams(lp);
            }
        });
    }

    /**
     * Runs one of three stages: 0.1 over 3000 ms, 0.55 over 5000 ms, then 1 over 500 ms if the
     * images are ready or 5000 ms if not. Each stage end starts the next. The exact float
     * comparisons hold because only these literals are passed in.
     */
    private void startProgressBarAnimation(final float progress, int speed) {
        final View progressView = findViewById(R.id.progress_view);

        // Only the first stage pins the pivot to the left edge and resets the scale, so the bar
        // grows from the left starting at zero.
        if (progress == 0.1f) {
            progressView.setPivotX(0);
            progressView.setScaleX(0);
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        }

        progressView.animate().scaleX(progress).setDuration(speed).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (progress == 1f) {
                    // If the photos are still not ready when the bar is full, the profile list is
                    // cleared. The grid is then drawn empty, and phones go on to the tour.
                    if (!mImageDownloadingFinished) {
                        mPublicProfiles.clear();
                    }

                    mImageDownloadingFinished = true;
                    startDrawing();
                }

                if (progress == 0.1f) {
                    mApiAnimationFinished = true;

                    // If the search answer came first, this stage end starts the next stage
                    // itself. Otherwise parseDataTask or continueWithoutProfiles starts it once
                    // mGotProfilesApiResponse is set.
                    if (mGotProfilesApiResponse) {
                        startProgressBarAnimation(0.55f, 5000);
                    } else {
                        startConnectingMessageHandler();
                    }
                }

                if (progress == 0.55f) {
                    if (!mImageDownloadingFinished) {
                        ((TextView) findViewById(R.id.domain_brand)).setText(getString(R.string.downloading));
                    }

                    startProgressBarAnimation(1f, mImageDownloadingFinished ? 500 : 5000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Handles the tablet bottom-bar buttons. The legal screen gets "privacy" set to true only for
     * the privacy-policy button, and any other id opens nothing. Before switching, the bar is
     * hidden and the overlay fades in.
     */
    @Override
    public void onClick(View v) {
        SplashBaseFragment fragment = null;

        switch (v.getId()) {
            case R.id.home_login:
                fragment = new LoginOptionsFragment();
                break;

            case R.id.home_terms_of_use:
            case R.id.home_privacy_policy:
                fragment = new LegalitiesFragment();
                Bundle bundle = new Bundle();

                bundle.putBoolean("privacy", R.id.home_privacy_policy == v.getId());

                fragment.setArguments(bundle);
                break;

            case R.id.home_join_now_button:
                fragment = new SignUpOptionsFragment();
                break;
        }

        if (fragment != null) {
            findViewById(R.id.home_screen_bottom).setVisibility(View.GONE);
            toggleOverLayView(true);
            switchFragment(fragment);
        }
    }

    @Override
    public void onDeviceLocationChanged(Location location) {
        // A null location with location services off sends the user to the permission screen and
        // ends the splash. Any other first callback, including a null location while services are
        // on, counts as having a location.
        if (location == null && !NetworkUtil.isLocationEnabled(this)) {
            SwitchActivity(this, LocationPermissionActivity.class, null);
            finish();
        } else {
            if (!mGotLocation) {
                mGotLocation = true;

                startApi();
            }
        }
    }

    /**
     * Whichever of onDataLoaded and onDeviceLocationChanged finishes second triggers the request.
     * Without connectivity a toast is shown and startDrawing is called, which draws only if
     * mImageDownloadingFinished is already true.
     */
    private void startApi() {
        if (mDataLoaded && mGotLocation) {
            if (NetworkUtil.getConnectivity(this)) {
                if (RalnoRiaPreferences.getToken(this).equalsIgnoreCase("0")) {
                    getPublicUsers();
                } else {
                    startSession();
                }
            } else {
                showToast(R.string.error_network);
                startDrawing();
            }
        }
    }

    /**
     * A titleId of -1 keeps the current title. On phones the toolbar is padded by the status-bar
     * height, and the back icon calls onBackPressed, so it follows the same back-stack rules.
     */
    public void setUpToolbar(int titleId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (titleId != -1) {
            toolbar.setTitle(getString(titleId));
        }

        if (!mIsTablet) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Same setup as the resource-id variant, except that the given title is always set.
     */
    public void setUpToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(title);

        if (!mIsTablet) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mLastProfilePosition = mLastProfilePosition - (mRowCount * mColumnCount);
        mLastProfilePosition = mLastProfilePosition > 0 ? mLastProfilePosition : 0;

        mColumnCount = getResources().getInteger(R.integer.splash_columns);
        mRowCount = getResources().getInteger(R.integer.splash_rows);
        mIsLandscape = getResources().getBoolean(R.bool.isLandscape);

        if (mImageDownloadingFinished) {
            drawColumns(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getTopFragment();

                    if (fragment != null && fragment instanceof SplashBaseFragment) {
                        boolean increaseContainerMargin = ((SplashBaseFragment) fragment).isIncreaseContainerMargin();
                        setContainerMargins(increaseContainerMargin,fragment instanceof TourFragment);
                    }
                }
            }, 100);
        }

        // A keyboard open before rotation is closed and reopened 1000 ms later, so it attaches to
        // the rotated layout.
        if (isKeyBoardvisible) {
            closeKeyboard();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityFunctions.openKeyboard(SplashActivity.this);
                }
            }, 1000);
        }
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    /**
     * The offset is the number of profiles already held, reset to 0 only at exactly 5000. The page
     * size is 40 on tablets and 25 on phones. Example: a phone holding 25 profiles asks for offset
     * 25 and limit 25. The reply arrives in onRequestCompleted tagged "search:public".
     */
    private void getPublicUsers() {
        if (!mIsLoading) {
            mIsLoading = true;

            if (mLastSearchLocation == null) {
                mLastSearchLocation = mLocationHelper.getLastLocation();
            }

            JSONObject json = JSONBodyBuilder.buildPublicSearch(mLastSearchLocation,
                    (mPublicProfiles.size() == 5000 ? 0 : mPublicProfiles.size()), mIsTablet ? 40 : 25);
            JSONArray array = new JSONArray();
            array.put(json);

            String body = JSONBodyBuilder.createNew(array, this).toString();
            UserRequestApi.getInstance().sendRequest(body, "search:public", this, this);
        }
    }

    /**
     * Location updates are stopped and the last known location goes into the session-start body.
     * Without connectivity nothing is sent.
     */
    private void startSession() {
        if (NetworkUtil.getConnectivity(this)) {
            mLocationHelper.onStop();

            JSONObject json = JSONBodyBuilder.buildSessionStart(this, mLocationHelper.getLastLocation());
            JSONArray array = new JSONArray();

            array.put(json);
            String body = JSONBodyBuilder.createNew(array, this).toString();

            UserRequestApi.getInstance().sendRequest(body, "auth:session_start", this, this);
        }
    }

    /**
     * On success with no wizard fragment pending, the menu opens. Otherwise profile options are
     * requested, the progress dialog stays up, and onOptionDataLoaded decides the next screen. A
     * failure only hides the dialog.
     */
    @Override
    public void isLoginSuccess(boolean isSuccess) {
        if (this == null)
            return;

        if (isSuccess) {
            if (MyProfileHelper.getInstance().getWizardFragment() == null) {
                hideProgressDialog();
                switchToMenu();
            } else {
                new ProfileOptionsRequest(this, this);
            }
        } else {
            hideProgressDialog();
        }
    }

    /**
     * The splash is finished after starting the menu, so Back from the menu does not return here.
     */
    public void switchToMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * If the activation screen is already on top, only its error is updated. Otherwise it is
     * opened with the third-party flag and profile id. With an empty container nothing else
     * happens after the dialog is hidden.
     */
    @Override
    public void isUnverified(boolean isThirdParty, String error, String profile_id) {
        hideProgressDialog();
        Fragment topFragment = getTopFragment();

        if (topFragment != null) {
            if (topFragment instanceof ActivateAccountFragment) {
                ((ActivateAccountFragment) topFragment).setError(error);
            } else {
                ActivateAccountFragment fragment = new ActivateAccountFragment();
                Bundle bundle = new Bundle();

                bundle.putBoolean("thirdParty", isThirdParty);
                bundle.putString("profileId", profile_id);

                fragment.setArguments(bundle);
                switchFragment(fragment);
            }
        }
    }

    @Override
    public void requireThirdPartyDetails(JsonModels.ValidationErrors errors) {

        if (this == null)
            return;

        hideProgressDialog();

        ThirdPartyFormFragment fragment = new ThirdPartyFormFragment();
        fragment.setErrors(errors);
        switchFragment(fragment);
    }

    /**
     * Shows a dialog the user cannot dismiss without choosing. Recovery resends the login with the
     * deleted profile id. Third-party accounts use their stored details, while email accounts read
     * the email and password from the login or sign-up fragment on top and send only when both are
     * non-empty.
     */
    @Override
    public void accountDeleted(final String profile_id, final boolean isThirdParty) {
        if (this == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.account_deleted_message)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.recover), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if (mLoginRequest != null) {
                            showProgressDialog(R.string.verifying);

                            if (isThirdParty) {
                                mLoginRequest.sendThirdPartyRequest(profile_id);
                            } else {
                                String email = null;
                                String pass = null;

                                Fragment fragment = getTopFragment();

                                if (fragment != null) {
                                    if (fragment instanceof LoginFragment) {
                                        email = ((LoginFragment) fragment).getEmail();
                                        pass = ((LoginFragment) fragment).getPassword();
                                    }

                                    if (fragment instanceof SignUpFragment) {
                                        email = ((SignUpFragment) fragment).getEmail();
                                        pass = ((SignUpFragment) fragment).getPassword();
                                    }

                                    if (!UtilityFunctions.isEmpty(email) && !UtilityFunctions.isEmpty(pass)) {
                                        mLoginRequest.send(email, pass, profile_id);
                                    }
                                }
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns whatever fragment currently fills the splash container, or null when it is empty.
     */
    private Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.splash_container);
    }

    /**
     * A successful options load opens the setup wizard. A failure shows a toast and opens the menu
     * instead. Both paths end the splash.
     */
    @Override
    public void onOptionDataLoaded(boolean isSuccessfullyLoaded) {
        if (this == null)
            return;

        hideProgressDialog();

        if (!isSuccessfullyLoaded) {
            showToast(R.string.error_profile_options);
        }

        SwitchActivity(this, isSuccessfullyLoaded ? SetUpWizardActivity.class : MenuActivity.class, new Bundle());
        finish();
    }

    /**
     * Loads the helpers strictly in sequence, each one started by the previous one's completion
     * type: my profile, profile summaries, association, conversations, then chat messages. The
     * last one creates the notification helper, marks the data as loaded and tries startApi.
     * Unknown types are ignored.
     */
    @Override
    public void onDataLoaded(String type) {
        if (type.equalsIgnoreCase("my_profile_loaded")) {
            ProfileSummariesHelper.getInstance(this);
            ProfileSummariesHelper.getInstance(this).loadData(this);
        } else if (type.equalsIgnoreCase("profile_summaries_loaded")) {
            AssociationHelper.getInstance(this);
            AssociationHelper.getInstance(this).loadData(this);
        } else if (type.equalsIgnoreCase("association_loaded")) {
            ConversationsHelper.getInstance(this);
            ConversationsHelper.getInstance(this).loadData(this);
        } else if (type.equalsIgnoreCase("conversations_loaded")) {
            ChatMessagesHelper.getInstance(this);
            ChatMessagesHelper.getInstance(this).loadData(this);
        } else if (type.equalsIgnoreCase("chat_messages_loaded")) {
            NotificationHelper.getInstance(this);
            mDataLoaded = true;

            startApi();
        }
    }

    /**
     * Called from the progress-bar end, from request failures and when there is no connectivity.
     * It acts only once the photos are ready. With token "0" it draws the animated grid and starts
     * the 2000 ms background fade-out, whose end is handled in onAnimationEnd; other tokens go to
     * the menu.
     */
    private void startDrawing() {
        if (mImageDownloadingFinished) {
            if (RalnoRiaPreferences.getToken(this).equalsIgnoreCase("0")) {
                drawColumns(true);
                mFadeOutAnimation.setDuration(2000);
                mBackgroundView.startAnimation(mFadeOutAnimation);
            } else {
                switchToMenu();
            }
        }
    }

    /**
     * The result comes back in onActivityResult under LOGIN_FB and leads to doThirdPartyLogin. The
     * location extra is passed as false.
     */
    public void moveToFacebook() {
        Intent intent = new Intent(this, FbActivity.class);
        intent.putExtra("location", false);
        startActivityForResult(intent, AppConstants.LOGIN_FB);
    }

    /**
     * Mirrors moveToFacebook; the result arrives under LOGIN_GOOGLE_PLUS and also leads to
     * doThirdPartyLogin.
     */
    public void moveToGooglePlus() {
        Intent intent = new Intent(this, GPlusActivity.class);
        intent.putExtra("location", false);
        startActivityForResult(intent, AppConstants.LOGIN_GOOGLE_PLUS);
    }

    /**
     * Recreates the login request if it is missing and sends the third-party login without a
     * profile id. Without connectivity it shows a toast and sends nothing.
     */
    public void doThirdPartyLogin() {
        if (NetworkUtil.getConnectivity(this)) {
            showProgressDialog(R.string.loging_in);

            if (mLoginRequest == null) {
                mLoginRequest = new LoginRequest(this);
                mLoginRequest.setLoginListener(this);
            }

            mLoginRequest.sendThirdPartyRequest(null);
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Example: status 1 gives the online drawable, 2 gives the recently-online drawable, and any
     * other value gives null, which clears the status icon.
     */
    private Drawable getStatusColor(int status) {
        return status == 1 ? mOnlineColor : status == 2 ? mRecentlyOnlineColor : null;
    }

    /**
     * Cross-fades the overlay and the bottom bar over 400 ms, in either direction. The outgoing
     * view is set to GONE only when the overlay animation ends, so it stays visible while it
     * fades.
     */
    private void toggleOverLayView(final boolean show) {
        if (mOverLayView != null) {
            final View bottomView = findViewById(R.id.parent_home_screen_bottom);

            if (show) {
                mOverLayView.setAlpha(0f);
                mOverLayView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setAlpha(0f);
                findViewById(R.id.home_screen_bottom).setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }

            bottomView.animate().alpha(show ? 0f : 1f).setDuration(400).setInterpolator(new LinearInterpolator()).start();
            mOverLayView.animate().alpha(show ? 1f : 0f).setDuration(400).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        mOverLayView.setVisibility(View.GONE);
                    } else {
                        bottomView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Opens the tour for a result; an OK result later finishes the splash through
     * TOUR_REQUEST_CODE. The slide transition is wrapped in try so a failure there does not stop
     * the flow. With no profiles the splash finishes at once.
     */
    public void startMobileJourney() {
        startActivityForResult(SplashActivity.this, TourActivity.class, TOUR_REQUEST_CODE, null);

        try {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPublicProfiles.size() == 0) {
            finish();
        }
    }

    /**
     * Runs its body at most once because it sets the response flag itself. If the first stage has
     * already ended, it restores the domain text and starts the 0.55 stage. Otherwise that stage
     * end sees the flag and starts it.
     */
    private void continueWithoutProfiles() {
        if (!mGotProfilesApiResponse) {
            mGotProfilesApiResponse = true;

            if (mApiAnimationFinished) {
                ((TextView) findViewById(R.id.domain_brand)).setText(getString(R.string.domain));
                startProgressBarAnimation(0.55f, 5000);
            }
        }
    }

    /**
     * After 1500 ms the text switches to "connecting", but only while no search answer has arrived
     * and the activity is alive.
     */
    private void startConnectingMessageHandler() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsActivityDestroyed && !mGotProfilesApiResponse) {
                    ((TextView) findViewById(R.id.domain_brand)).setText(getString(R.string.connecting));
                }
            }
        }, 1500);
    }

    /**
     * CountDownTimer.start restarts the full 1500 ms, so a timer cancelled in onPause begins a
     * fresh cycle here.
     */
    @Override
    protected void onResume() {
        startTimer();

        mIsPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancelling here together with mIsPaused stops both the pending finish and any restart
        // from an image callback while the activity is in the background.
        stopTimer();

        mIsPaused = true;
        super.onPause();
    }

    private void stopTimer() {
        if (mProfileChangeTimer != null) {
            mProfileChangeTimer.cancel();
        }
    }

    private void startTimer() {
        if (mProfileChangeTimer != null) {
            mProfileChangeTimer.start();
        }
    }

    @Override
    public void onDestroy() {
        stopTimer();
        mIsActivityDestroyed = true;

        super.onDestroy();
    }

    // Timer class to switch profiles
    private class ProfileChangeCountDownTimer extends CountDownTimer {
        /**
         * One generator per timer, used for the random tile picks in restartTimer.
         */
        private Random rand = new Random();

        ProfileChangeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mLastProfilePosition + (mIsTablet ? 12 : 5 + 3) > mPublicProfiles.size()) {
                getPublicUsers();
            }

            if (mPublicProfiles.size() > (mLastProfilePosition + 2)) {
                final String url = UtilityFunctions.getSmallPhotoUrl(SplashActivity.this, mPublicProfiles.get(mLastProfilePosition + 2).photo);

                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!mIsPaused && !mIsActivityDestroyed) {
                            restartTimer();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }

        /**
         * Picks a random tile and fills it with the next profile, then restarts the timer. Tablets
         * with a non-tour fragment on top may pick any row; in every other case the last row is
         * left out.
         */
        private void restartTimer() {
            boolean isBottomRowExists = mIsTablet && !(getTopFragment() instanceof TourFragment);
            int randomViewPosition;
            int randomViewColumnPosition;

            // Getting random column & row position. Make sure we are not selecting a recently used position.
            do {
                // Retries until the key, for example "2#3", is not among the last three refreshed
                // tiles and, on tablets, the tile is not covered by the fragment container.
                randomViewPosition = rand.nextInt(isBottomRowExists ? mRowCount : mRowCount - 1);
                randomViewColumnPosition = rand.nextInt(mColumnCount);
            } while (mLastRandomProfilePosition.contains(randomViewPosition + "#" + randomViewColumnPosition) || mIsTablet
                    && !isProfileVisible(randomViewPosition, randomViewColumnPosition));

            if (gridLayout != null && gridLayout.getChildAt(randomViewPosition) != null) {
                ViewGroup view = (ViewGroup) ((ViewGroup) ((ViewGroup) gridLayout.getChildAt(randomViewPosition))
                        .getChildAt(0)).getChildAt(randomViewColumnPosition);

                // Tiles whose summary overlay is open are skipped, so a summary being read is not
                // replaced. When the history grows past three keys, the oldest one is dropped.
                if (view != null && view.getChildAt(3).getTag() == null) {
                    mLastRandomProfilePosition.add(randomViewPosition + "#" + randomViewColumnPosition);

                    if (mLastRandomProfilePosition.size() > 3) {
                        mLastRandomProfilePosition.remove(0);
                    }

                    setDataOnView(view);
                }
            }

            startTimer();
        }

        /**
         * On tablets only a border band of tiles shows around the centred container. Landscape
         * with an increased margin shows only the left and right column bands. Example: 8 columns
         * and 6 rows in portrait show rows 0 and 5 plus columns 0, 1, 6 and 7. Phones, and cases
         * without a splash fragment on top, count every tile as visible.
         */
        private boolean isProfileVisible(int rowNumber, int columnNumber) {
            if (!mIsTablet)
                return true;

            Fragment fragment = getTopFragment();
            if (fragment == null || !(fragment instanceof SplashBaseFragment))
                return true;

            boolean increaseContainerMargin = ((SplashBaseFragment) fragment).isIncreaseContainerMargin();

            if (increaseContainerMargin && mIsLandscape) {
                int margin = mColumnCount > 6 ? 2 : 1;
                return columnNumber < margin || columnNumber >= mColumnCount - margin;
            }

            int topMargin = mRowCount > 6 ? 2 : 1;
            int rightMargin = mColumnCount > 6 ? 2 : 1;

            return rowNumber < topMargin || rowNumber >= mRowCount - topMargin
                    || columnNumber < rightMargin || columnNumber >= mColumnCount - rightMargin;
        }
    }

    // Parses request responses on a background thread
    private class parseDataTask extends AsyncTask<Void, Void, Void> {
        private String tag;
        private String output;
        /**
         * Set only for session-start replies, and onPostExecute picks its branch by whether this
         * is non-null.
         */
        private JsonModels.UserProfileResponse sessionStartResponse;

        public parseDataTask(String output, String tag) {
            this.output = output;
            this.tag = tag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request tag chooses which Gson model the response text is parsed into.
            if (tag.equalsIgnoreCase("auth:session_start")) {
                sessionStartResponse = new Gson().fromJson(output, JsonModels.UserProfileResponse.class);
            } else {
                JsonModels.ProfileSearchResponse result = new Gson().fromJson(output, JsonModels.ProfileSearchResponse.class);

                // Accepts the page only if it is processed, its first result has status "true" and
                // a result list exists. An empty list is accepted only while no profiles are held
                // yet.
                if (result != null && result.processed.equalsIgnoreCase("true") && result.results != null &&
                        result.results.size() > 0 && result.results.get(0).status.equalsIgnoreCase("true") &&
                        result.results.get(0).output.results != null && (result.results.get(0).output.results.size() > 0 || mPublicProfiles.isEmpty())) {

                    // Profiles are appended here on the background thread, while the UI thread
                    // reads the same list in setDataOnView and the timer, so it is a thread-safe
                    // list.
                    mPublicProfiles.addAll(result.results.get(0).output.results);

                    // Preloading and progress signalling happen only while fewer than 41 profiles
                    // are held, in practice for the first page. Example: a phone's first 25
                    // profiles qualify, but after the second page the list holds 50 and this block
                    // is skipped; a tablet's first 40 qualify, and its next page makes 80.
                    if (mPublicProfiles.size() < 41) {
                        final ConcurrentHashMap<String, Boolean> imageLoadingMap = new ConcurrentHashMap<>();
                        // Preloads from the cursor up to rows times columns inclusive, one more
                        // than a full grid. Example: a 4 by 5 grid with cursor 0 and 25 profiles
                        // loads indexes 0 to 20. Every URL starts as false and any outcome flips
                        // it to true; identical URLs share one entry.
                        for (int i = mLastProfilePosition; i < (mRowCount * mColumnCount) + 1 && i < mPublicProfiles.size(); i++) {
                            final String url = UtilityFunctions.getSmallPhotoUrl(SplashActivity.this, mPublicProfiles.get(i).photo);

                            imageLoadingMap.put(url, false);
                            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    imageLoadingMap.put(imageUri, true);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imageLoadingMap.put(imageUri, true);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    imageLoadingMap.put(imageUri, true);
                                }
                            });
                        }

                        // Marks the answer as received. If the first stage has already ended, the
                        // 0.55 stage is started on the UI thread from here; otherwise that stage
                        // end starts it.
                        mGotProfilesApiResponse = true;
                        if (mApiAnimationFinished) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.domain_brand)).setText(getString(R.string.domain));
                                    startProgressBarAnimation(0.55f, 5000);
                                }
                            });
                        }

                        System.out.println("Map Size :: " + imageLoadingMap.size());
                        if (imageLoadingMap.size() > 0) {
                            // Blocks this background thread until every image requested above has
                            // reported completion, failure or cancellation; only then is
                            // mImageDownloadingFinished set. The map is written from loader
                            // callbacks on other threads, so it is a thread-safe map.
                            while (imageLoadingMap.containsValue(false)) {
                                // Wait until every image has finished loading
                            }
                        }

                        System.out.println("Dowloading finishes");
                        imageLoadingMap.clear();
                        // Set only after the wait above, so startDrawing cannot draw before the
                        // first grid's photos have reported back.
                        mImageDownloadingFinished = true;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before anything else, so the timer can request the next page even when the
            // response was unusable.
            mIsLoading = false;

            if (sessionStartResponse != null) {
                // Only a processed reply whose first result has status "true" updates the profile
                // helper and the stored preferences. The menu opens whether or not that check
                // passed.
                if (sessionStartResponse.processed.equalsIgnoreCase("true") && sessionStartResponse.results != null &&
                        sessionStartResponse.results.size() > 0 && sessionStartResponse.results.get(0).status.equalsIgnoreCase("true")) {

                    MyProfileHelper.getInstance(SplashActivity.this)
                            .setMyProfile(sessionStartResponse.results.get(0).output.profile);
                    MyProfileHelper.getInstance(SplashActivity.this)
                            .setMyProfilePhotos(sessionStartResponse.results.get(0).output.albums);

                    if (sessionStartResponse.results.get(0).output.searchCounts != null) {
                        RalnoRiaPreferences.setOnlineFavoritesCount(SplashActivity.this,
                                sessionStartResponse.results.get(0).output.searchCounts.favorites.count);
                        RalnoRiaPreferences.setOnlineFriendsCount(SplashActivity.this,
                                sessionStartResponse.results.get(0).output.searchCounts.friends.count);
                        RalnoRiaPreferences.setOnlineVisitedYouCount(SplashActivity.this,
                                sessionStartResponse.results.get(0).output.searchCounts.inVisited.count);
                    }

                    if (sessionStartResponse.results.get(0).output.inboxCounts != null) {
                        RalnoRiaPreferences.setUnReadMessagesCount(SplashActivity.this,
                                sessionStartResponse.results.get(0).output.inboxCounts.messagesUnread);
                    }

                    RalnoRiaPreferences.setUserId(SplashActivity.this, sessionStartResponse.results.get(0).output.profile.id + "");
                    RalnoRiaPreferences.setShowAdverts(SplashActivity.this, sessionStartResponse.results.get(0).output.account.adverts);
                    RalnoRiaPreferences.setLongitude(SplashActivity.this, sessionStartResponse.results.get(0).output.account.locationLongitude);

                    RalnoRiaPreferences.setLatitude(SplashActivity.this, sessionStartResponse.results.get(0).output.account.locationLatitude);
                    RalnoRiaPreferences.setMembershipId(SplashActivity.this, sessionStartResponse.results.get(0).output.account.membershipId);

                    RalnoRiaPreferences.setPremium(SplashActivity.this, sessionStartResponse.results.get(0).output.account.premium);
                    RalnoRiaPreferences.setName(SplashActivity.this, sessionStartResponse.results.get(0).output.profile.name);

                    RalnoRiaPreferences.setPic(SplashActivity.this,
                            UtilityFunctions.getSmallPhotoUrl(SplashActivity.this,
                                    sessionStartResponse.results.get(0).output.profile.photo));

                    // An empty string stands in when the reply has no notification endpoint. A
                    // stored registration id that differs from this token is reset to empty.
                    String s = sessionStartResponse.results.get(0).output.notificationEndpoint != null ?
                            sessionStartResponse.results.get(0).output.notificationEndpoint.token : "";

                    if (!RalnoRiaPreferences.getDeviceRegistrationId(SplashActivity.this).equalsIgnoreCase(s))
                        RalnoRiaPreferences.setDeviceRegistrationId(SplashActivity.this, "");

                    showToast(sessionStartResponse.results.get(0).output.greeting);
                }

                switchToMenu();
            } else {
                // Drawing is started by the progress bar callbacks. If the first search gave no
                // usable answer, the progress bar is moved on so it can finish.
                if (mPublicProfiles.size() < 41) {
                    continueWithoutProfiles();
                }
            }
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String output = listener.getJsonResponse().toString();
        new parseDataTask(output, listener.getTag().toString()).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (listener.getTag().toString().equalsIgnoreCase("auth:session_start") || listener.getTag().toString().equalsIgnoreCase("search:public")) {
            mIsLoading = false;

            if (listener.getTag().toString().equalsIgnoreCase("auth:session_start")) {
                mImageDownloadingFinished = true;
            } else {
                continueWithoutProfiles();
            }
            startDrawing();
        }
    }

    @Override
    public <T> void onTokenExpired() {
        // No need to do anything
    }
}
