/*
 * Hosts the app's main screen. A DashBoardFragment stays in dashboard_frame while selectItem and
 * switchContent swap other screens into content_frame on a back stack, and onBackPressed,
 * moveToSearch and clearBackStack unwind that stack. When the activity is launched from a
 * notification, onCreate first chains the helper loads through onDataLoaded and only then runs
 * inflateActivity; any other launch inflates at once. Every server call made here goes through
 * UserRequestApi with this activity as listener, and ParseResponseTask routes each reply by its
 * tag to contracts, purchase, location, push registration or logout handling. Fields such as
 * isUpdatingLocation and contractsList, and the membership request body kept in preferences, carry
 * state between a request and its reply.
 */
package com.ralnoria.activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.adapters.SideMenuListAdapter;
import com.ralnoria.billingutils.Purchase;
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.EditProfileHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.fragments.DashBoardFragment;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.fragments.FriendsFavouritesFragment;
import com.ralnoria.fragments.MessagesFragment;
import com.ralnoria.fragments.MyProfileFragment;
import com.ralnoria.fragments.ProfileFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.ConversationsRequest;
import com.ralnoria.networkrequests.ProfileOptionsRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.PlayServicesLocationTracker;
import com.ralnoria.utils.Sentry;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.actioncontentview.ActionsContentView;
import com.ralnoria.widget.WidgetProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MenuActivity class is the main screen of the app which contains all the main fragments of the app
 * in its container.
 *
 * @see com.ralnoria.fragments.DashBoardFragment , com.ralnoria.fragments.ChatFragment , com.ralnoria.fragments.ProfileFragment
 */
public class MenuActivity extends BaseActivity
        implements View.OnClickListener, PlayServicesLocationTracker.OnLocationChangedListener, AppRequest, MyProfileHelper.OnReviewPromptListener, ActionsContentView.OnActionsContentListener, NotificationHelper.NotificationArrivedListener, BaseActivity.OnSubscribedListener, DataLoadListener {

    /**
     * Registered through setPhotoMessagingListener. onActivityResult calls it when a messaging
     * photo request returns OK and the result carries no hasLimit flag.
     */
    public interface PhotoMessagingListener {
        public void isPhotoSelected();
    }

    /**
     * Tags that mark contract and purchase requests. ParseResponseTask and onRequestFailed compare
     * them case-insensitively with the tag of the finished task, so the tag sent must match the
     * one checked.
     */
    private final String GET_CONTRACTS_TAG = "get_contracts_tag";
    private final String MAKE_PURCHASE_TAG = "make_purchase_tag";
    private DrawerLayout mDrawerLayout;
    private boolean mIsTablet;
    private ActionsContentView mActionsContentView;
    private GoogleCloudMessaging gcm;
    /**
     * Created in inflateActivity only when adverts are shown. startCountDownTimer and
     * stopCountDownTimer check it for null, so without adverts no ad timer runs.
     */
    private AdCountDownTimer mAdCountDownTimer;
    /**
     * Looked up again from the front fragment each time the timer finishes, so it belongs to
     * whichever screen is visible at that moment.
     */
    private AddShowListener mAddShowListener;
    private InterstitialAd interstitial;
    /**
     * Holds the DashBoardFragment placed in dashboard_frame. The forwarding methods check it for
     * null because it is only set once addDashBoardFragment has run.
     */
    private DashBoardFragment mMyProfileFragment;
    private SideMenuListAdapter menuListAdapter;
    /**
     * True while a location update request is in flight. It is set only when the request is
     * actually sent, and cleared by storeLocation, by an unsuccessful reply or by onRequestFailed.
     * So at most one update is outstanding, and fixes that arrive meanwhile are dropped.
     */
    private boolean isUpdatingLocation = false;
    private PlayServicesLocationTracker mLocationTracker;
    /**
     * Last fix accepted by onLocationChange. It is static, so every instance of this activity
     * shares it, and storeLocation reads it when the server confirms the update.
     */
    private static Location mLocation;
    /**
     * Read from preferences in initPush and replaced by the id returned from GCM registration. It
     * is written back to preferences only when the server confirms notification_add_request, so a
     * failed send leaves no stored id and registration runs again on the next start.
     */
    private String mRegistrationId;

    private MyProfileHelper mMyProfileHelper;
    private PhotoMessagingListener mPhotoMessagingListener;
    /**
     * Set from a contracts reply only when that reply holds at least one contract. Its first entry
     * feeds initInApp and the purchase body built in onSubscribed.
     */
    private ArrayList<JsonModels.Contract> contractsList;
    /**
     * Guard used by clearBackStack, so a nested call made while fragments are being popped does
     * nothing.
     */
    private boolean isClearingBackStack = false;
    /**
     * Source label from the last onUpgradeClick call. onInAppSetUp reports it to analytics and
     * falls back to source:reattempting when no upgrade click has set it.
     */
    private String labelType = null;

    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; any other result code goes straight to the super
        // call at the end.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.PROFILE_PHOTO_SET_REQUEST_CODE: {
                    setProfilePic();
                    break;
                }
                case AppConstants.LIMIT_ERROR_REQUEST_CODE: {
                    // A limit error result starts the upgrade flow, which fetches contracts and
                    // records the limit label as the analytics source.
                    onUpgradeClick("limit:{membership_limit_reference");
                    break;
                }
                case AppConstants.REQUEST_CODE_MESSAGING_PHOTO_SEND: {
                    // A photo send result with hasLimit true means the user reached a membership
                    // limit. In that case the upgrade flow runs instead of telling the listener
                    // that a photo was picked.
                    if (data.getBooleanExtra("hasLimit", false)) {
                        onUpgradeClick("limit:{membership_limit_reference");
                    } else {
                        if (mPhotoMessagingListener != null){
                            mPhotoMessagingListener.isPhotoSelected();
                        }
                    }
                    break;
                }
            }
        }
        // The super call runs for every result, handled or not, so the base class still receives
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        setStatusBarTint();
        // The activity is both the context and the location listener. onStart rebuilds the tracker
        // if it is missing before starting it.
        mLocationTracker = new PlayServicesLocationTracker(this, this);
        MyProfileHelper.getInstance(this).finishTutorial();
        // A notification launch may reach this screen before the helpers hold any data. So a
        // progress dialog is shown and loadAllData starts the chain in onDataLoaded, which ends in
        // inflateActivity; moveFromPush later closes the dialog.
        if (getIntent() != null && getIntent().getBooleanExtra("key_from_notification", false)) {
            showProgressDialog(R.string.please_wait);
            loadAllData();
        } else {
            inflateActivity();
        }
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Search : Home");
    }

    /**
     * Finishes setting up the screen once data is available. It wires the profile and notification
     * listeners, places the dashboard and prepares adverts. It also fetches conversations when
     * they were never loaded, starts push registration and resends any stored purchase body.
     */
    private void inflateActivity() {
        mMyProfileHelper = MyProfileHelper.getInstance(MenuActivity.this);
        NotificationHelper.getInstance(this).setNotificationArrivedListener(this);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        if (!mIsTablet) {
            // On phones the bottom menu starts pushed down by the action bar height, out of view.
            // onPushArrived slides it up and back, and hideBottomBar restores this same offset.
            findViewById(R.id.bottom_menu).setTranslationY(getActionBarHeight());
        }
        mMyProfileHelper.setOnReviewPromptListener(this);
        // The review counters are reset to zero each time the screen is inflated.
        mMyProfileHelper.setAppReviewCounts(0, 0, 0);
        // Passing true always builds a new dashboard instance and drops any earlier one.
        addDashBoardFragment(true);
        // Accounts that show adverts get an interstitial every AD_SHOW_TIME while this screen is in front.
        if (RalnoRiaPreferences.isShowAdverts(this)) {
            loadInterstitialAds();
            // The timer is built here but started only through startCountDownTimer, which onResume
            // and the timer's own onFinish call.
            mAdCountDownTimer = new AdCountDownTimer(AppConstants.AD_SHOW_TIME, AppConstants.AD_SHOW_TIME);
        }
        // Conversations are fetched in the background only when the preferences say they were
        // never loaded.
        if (!RalnoRiaPreferences.isConversationLoaded(this))
            new ConversationsRequestTask().execute();
        initPush();
        // Resends a purchase body that an earlier onSubscribed left in preferences when the server
        // confirmation never arrived. With no stored body it does nothing.
        upgradeMembershipOnServer();
    }

    /**
     * Starts only the first step of the load chain. MyProfileHelper reports to onDataLoaded, which
     * then loads each following helper in turn.
     */
    private void loadAllData() {
        // load my profile
        ProfileHelper.getInstance(this);
        MyProfileHelper.getInstance(this);
        MyProfileHelper.getInstance().loadData(this);
    }

    /**
     * @see android.app.Activity#onNewIntent(Intent)
     */

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while this activity already exists arrives here and is routed the
        // same way as a launch intent.
        moveFromPush(intent);
    }

    /**
     * Sets up the Side Navigation Drawer
     *
     * @param mToolbar Toolbar object for Side Navigation Drawer
     */

    public void setUpSideNavigationDrawer(Toolbar mToolbar) {
        // Builds the side menu for two layouts. Tablets use ActionsContentView, whose content
        // spacing is the screen width minus the drawer width, for example 1280 - 320 = 960 pixels.
        // Phones use a DrawerLayout driven by an ActionBarDrawerToggle. Both paths then handle the
        // launching intent and fetch profile options.
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        menuListAdapter = new SideMenuListAdapter(this);
        mDrawerList.setAdapter(menuListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        if (mIsTablet) {
            mActionsContentView = (ActionsContentView) findViewById(R.id.action_content_view);
            mActionsContentView.setActionsSpacingWidth(getActionBarHeight());
            mActionsContentView
                    .setSpacingWidth(getResources().getDisplayMetrics().widthPixels
                            - (int) getResources().getDimension(R.dimen.drawer_width));

            findViewById(R.id.settings).setOnClickListener(this);
            mActionsContentView.setOnActionsContentListener(this);
            // On tablets the toolbar's navigation icon opens and closes the action panel directly;
            // no DrawerLayout is involved.
            mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionsContentView.toggleActions();
                }
            });
        } else {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // On phones the settings view is looked up inside drawer_view, the same view that
            // closeDrawer and toggleDrawer open and close.
            findViewById(R.id.drawer_view).findViewById(R.id.settings)
                    .setOnClickListener(this);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                    Gravity.START);

            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                    mDrawerLayout, mToolbar, R.string.drawer_open,
                    R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {

                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {

                }
            };
            // A scrim colour of 0 leaves the content undimmed while the drawer is open.
            mDrawerLayout.setScrimColor(0);
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_back);
            // When the toggle shows the back icon instead of the drawer icon, tapping the toolbar
            // navigation runs onBackPressed.
            mDrawerToggle
                    .setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // syncState matches the toggle icon to the drawer's current open or closed state.
            mDrawerToggle.syncState();

        }
        // The launching intent is handled here, after the drawer exists, because the screens it
        // opens go through selectItem, which closes the drawer first.
        moveFromPush(getIntent());
        // Profile options are requested in the background each time the drawer is set up.
        new ProfileOptionsRequestTask().execute();
    }

    /**
     * Starts Registration Service for GCM.
     */
    private void initPush() {
        // Registration starts only when Play Services are available and no registration id is
        // stored; a stored id is reused as it is.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            mRegistrationId = RalnoRiaPreferences.getDeviceRegistrationId(this);
            if (mRegistrationId.equalsIgnoreCase("")) {
                new RegisterInBackgroundTask().execute();
            }
        } else {
            System.out.println("No valid Google Play Services APK found.");
        }
    }

    /**
     * Make request to fetch all the contracts from the server
     */

    public void onUpgradeClick(String label) {
        // The label is stored before the request so that onInAppSetUp can report where the upgrade
        // started.
        labelType = label;
        if (NetworkUtil.getConnectivity(this)) {
            showLoader();
            // The reply arrives in onRequestCompleted. ParseResponseTask stores the contracts and
            // calls initInApp when at least one is returned, and it hides the loader whether or
            // not contracts came back.
            UserRequestApi.getInstance().sendRequest(
                    JSONBodyBuilder.buildGetContracts(this),
                    GET_CONTRACTS_TAG, this, this);
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Loads interstitial ads
     */

    private void loadInterstitialAds() {
        // The ad is requested as soon as it is built, so one can be ready when the first timer
        // round ends.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("/6499/example/interstitial");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each closed ad triggers a new load, so isLoaded can be true again for the next
                // round.
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    /**
     * displays interstitial ads
     *
     * @param shouldShow whether the ad should be shown
     */

    public void displayInterstitialAds(boolean shouldShow) {
        // Ads are never shown over an open drawer. mDrawerLayout is only set on phones.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(findViewById(R.id.drawer_view)))
            return;
        // Shows the ad only when asked to and only once it has finished loading. Otherwise nothing
        // happens and the next timer round tries again.
        if (shouldShow) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dashboard is told about configuration changes. Tablets also recompute the content
        // spacing, because the screen width changes with orientation.
        if (mMyProfileFragment != null) {
            mMyProfileFragment.onMainConfigurationChanged();
        }
        if (mIsTablet) {

            mActionsContentView
                    .setSpacingWidth(getResources().getDisplayMetrics().widthPixels
                            - (int) getResources().getDimension(R.dimen.drawer_width));
        }

    }

    private void addDashBoardFragment(boolean isAdd) {
        // With isAdd false an existing dashboard is reused, and a new one is built only when none
        // exists.
        if (isAdd || mMyProfileFragment == null) {
            mMyProfileFragment = new DashBoardFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.dashboard_frame, mMyProfileFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, where commit would throw.
        ft.commitAllowingStateLoss();

    }

    public void hideBottomBar() {
        // Tablets never move the bottom menu, so there is nothing to hide.
        if (mIsTablet) {
            return;
        }
        if (findViewById(R.id.bottom_menu) != null)
            findViewById(R.id.bottom_menu).setTranslationY(getActionBarHeight());
    }

    /**
     * Briefly slides in the bottom menu to show the updated unread count.
     */

    public void onPushArrived() {
        if (this == null) {
            return;
        }
        // Slides the bottom menu up over 300 ms. When that animation ends, the chat badge is set
        // from the stored unread count and the menu slides back down after a 2000 ms pause.
        findViewById(R.id.bottom_menu).animate().translationY(0).setStartDelay
                (0).setInterpolator(new DecelerateInterpolator())
                .setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((TextView) findViewById(R.id.count_chat)).setText(getFormattedBadgeCount(RalnoRiaPreferences.getUnReadMessagesCount(MenuActivity.this)));
                // The listener is cleared on the return animation. ViewPropertyAnimator keeps the
                // last listener it was given, so leaving it in place would rerun this end callback
                // after every slide.
                findViewById(R.id.bottom_menu).animate().translationY(getActionBarHeight())
                        .setInterpolator(new DecelerateInterpolator()).setDuration(300).setStartDelay(2000)
                        .setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Routes a notification intent. A visit notification, where key_is_visited_notification is
     * true or absent, clears the stack and opens position 5. A message notification goes to a
     * MessagesFragment that is already showing, or else opens a fresh MessagesFragment with the
     * sender id and the same-user flag.
     */
    private void moveFromPush(Intent intent) {
        if (this == null || intent == null) {
            return;
        }
        if (intent.getBooleanExtra("key_from_notification", false)) {
            if (intent.getBooleanExtra("key_is_visited_notification", true)) {
                clearBackStack();
                if (NetworkUtil.getConnectivity(this)) {
                    // The last visit search time is reset to 0 only while a network connection is
                    // available.
                    RalnoRiaPreferences.setLastVisitedYouSearchTime(this, 0L);
                }
                selectItem(5, false, null);

            } else {
                boolean isSameUser = intent.getBooleanExtra("key_is_same_user_notification", false);
                // A missing user id reads as 0.
                int id = intent.getIntExtra("key_user_id", 0);
                Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // An open MessagesFragment handles the notification itself, and the back stack is
                // left as it is.
                if (lastFragment instanceof MessagesFragment) {
                    ((MessagesFragment) lastFragment).moveFromPush(isSameUser, id);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_is_same_user_notification", isSameUser);
                bundle.putInt("key_user_id", id);
                selectItem(2, true, bundle);
            }
            // Closes the progress dialog that onCreate shows for notification launches.
            hideProgressDialog();

        }
    }

    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */

    @Override
    public void onClick(View v) {
        // Maps side menu views to selectItem positions: chat is 2 with a stack reset, search 1,
        // friends 3, favourites 4, notifications 5 and settings 9.
        switch (v.getId()) {
            case R.id.chat_side_menu:
                selectItem(2, true, null);

                break;
            case R.id.search_side_menu:
                selectItem(1,false,null);
                break;
            case R.id.friends_side_menu:
                selectItem(3, false, null);

                break;
            case R.id.favourite_side_menu:
                selectItem(4,false,null);

                break;
            case R.id.notification_side_menu:
                selectItem(5, false, null);
                break;

            case R.id.settings:
                // The settings button also toggles the drawer; on phones that toggle runs 50 ms
                // later.
                toggleDrawer();
                selectItem(9, false, null);
                break;
            default:
                break;

        }
    }

    /**
     * On tablets it only closes an open action panel. On phones the open-or-close decision is
     * posted to a Handler on the calling thread and runs 50 ms later, so it reads the drawer state
     * after the current click has been processed.
     */
    private void toggleDrawer() {
        if (mIsTablet) {

            if (mActionsContentView.isActionsShown()) {
                mActionsContentView.toggleActions();
            }
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mDrawerLayout.isDrawerOpen(findViewById(R.id.drawer_view))) {
                        mDrawerLayout.closeDrawer(findViewById(R.id.drawer_view));
                    } else {
                        mDrawerLayout.openDrawer(findViewById(R.id.drawer_view));
                    }
                }
            }, 50);


        }
    }

    /**
     * @see com.ralnoria.datahelpers.MyProfileHelper.OnReviewPromptListener#promptForReview()
     */

    @Override
    public void promptForReview() {
        if(this == null)
            return;
        // The preference flag is turned off before the dialog is shown, so the prompt appears at
        // most once until something sets the flag again.
        if (!RalnoRiaPreferences.isPromptForReview(this)) {
            return;
        }
        if (this == null) {
            return;
        }
        RalnoRiaPreferences.setPromptForReview(this, false);
        // Received messages are counted on the push service's thread; the dialog belongs to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showReviewDialog(1);
            }
        });

    }

    /**
     * Opens the link in a browser through startActivityForResult. The request code matches no case
     * in onActivityResult, so the result is ignored.
     */
    private void openUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivityForResult(launchBrowser, 21343);
    }

    /**
     * Runs a three-step dialog chain by position. Position 1 asks for a review: yes moves to
     * position 3 and no moves to position 2. Yes on position 2 opens the feedback URL, and yes on
     * position 3 opens the store page built from the app package; no on either of these only
     * dismisses the dialog.
     */
    private void showReviewDialog(final int pos) {
        if (this == null) {
            return;
        }
        // A BadTokenException, thrown when the activity window is no longer valid, is caught and
        // the dialog is skipped.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(pos == 1 ? R.string.message_review_app
                    : pos == 2 ? R.string.message_feedback_app
                    : R.string.message_feedback_prompt));

            alert.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            if (pos == 1) {
                                showReviewDialog(3);
                            } else {
                                openUrl(pos == 3 ? "https://play.google.com/store/apps/details?id="
                                        + UtilityFunctions.getAppPackage(MenuActivity.this)
                                        : AppConstants.APP_FEEDBACK_URL);
                            }

                        }
                    });

            alert.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            if (pos == 1) {
                                showReviewDialog(2);
                            }
                        }
                    });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * @see com.ralnoria.views.actioncontentview.ActionsContentView.OnActionsContentListener#onContentStateInAction(ActionsContentView, boolean)
     */

    @Override
    public void onContentStateInAction(ActionsContentView v, boolean isContentShowing) {

    }

    /**
     * @see com.ralnoria.views.actioncontentview.ActionsContentView.OnActionsContentListener#onScroll(ActionsContentView, float)
     */

    @Override
    public void onScroll(ActionsContentView v, float value) {
        // Passes the tablet panel's scroll value to the side menu adapter.
        if (menuListAdapter != null) {
            menuListAdapter.onDrawerSlide(value);
        }
    }

    /**
     * @see com.ralnoria.views.actioncontentview.ActionsContentView.OnActionsContentListener#onContentStateChanged(ActionsContentView, boolean)
     */

    @Override
    public void onContentStateChanged(ActionsContentView v, boolean isShown) {
    }

    /**
     * @see com.ralnoria.datahelpers.NotificationHelper.NotificationArrivedListener#onNotificationArrived(int)
     */

    @Override
    public void onNotificationArrived(final int id) {
        // All work is posted to the UI thread. The latest conversations are fetched only if
        // conversations were loaded before and no conversation request is running. The badges are
        // then refreshed, and an open MessagesFragment reloads its chat only when the notification
        // id equals the current chat profile's id.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RalnoRiaPreferences.isConversationLoaded(MenuActivity.this)
                        && !ConversationsRequest.getInstance(MenuActivity.this).isLoading()) {
                    ConversationsRequest.getInstance(MenuActivity.this).sendLatest();
                }
                setUnreadCount();
                Fragment fragment = getSupportFragmentManager().findFragmentById(
                        R.id.content_frame);
                if (ChatMessagesHelper.getInstance() != null &&
                        ChatMessagesHelper.getInstance().getChatProfile() != null &&
                        ChatMessagesHelper.getInstance().getChatProfile().getId() == id) {
                    if (fragment != null && fragment instanceof MessagesFragment) {
                        ((MessagesFragment) fragment).refreshChat();
                    }
                }
            }
        });
    }

    /**
     * @see com.ralnoria.datahelpers.NotificationHelper.NotificationArrivedListener#onUpdateBadges()
     */

    @Override
    public void onUpdateBadges() {
        // The badge refresh is posted to the UI thread because it updates views and fragments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MenuActivity.this.setUnreadCount();
            }
        });
    }

    /**
     * Chains the loading of ProfileSummariesHelper, AssociationHelper, ConversationsHelper
     * and ChatMessagesHelper data, then inflates the activity
     */

    @Override
    public void onDataLoaded(String tag) {
        // now profile summaries
        if (tag.equalsIgnoreCase("my_profile_loaded")) {
            ProfileSummariesHelper.getInstance(this);
            ProfileSummariesHelper.getInstance(this).loadData(this);
        }
        // now association
        else if (tag.equalsIgnoreCase("profile_summaries_loaded")) {
            AssociationHelper.getInstance(this);
            AssociationHelper.getInstance(this).loadData(this);
        }
        // now conversations
        else if (tag.equalsIgnoreCase("association_loaded")) {
            ConversationsHelper.getInstance(this);
            ConversationsHelper.getInstance(this).loadData(this);
        }
        // now chat
        else if (tag.equalsIgnoreCase("conversations_loaded")) {
            ChatMessagesHelper.getInstance(this);
            ChatMessagesHelper.getInstance(this).loadData(this);
        } else if (tag.equalsIgnoreCase("chat_messages_loaded")) {
            NotificationHelper.getInstance(this);
            // This last step inflates the screen. A tag that matches none of these branches is
            // ignored, and a step that never reports leaves the screen uninflated.
            inflateActivity();
        }
    }

    /**
     * AsyncTask for Conversations
     */

    private class ConversationsRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the conversation request on a background thread, and only when online; nothing
            // else happens once it finishes.
            if (NetworkUtil.getConnectivity(MenuActivity.this)) {
                ConversationsRequest.getInstance(MenuActivity.this).send();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }
    }

    /**
     * AsyncTask for Profile Options
     */

    private class ProfileOptionsRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (NetworkUtil.getConnectivity(MenuActivity.this)) {
                // The request object is created on the background thread, only when online, and is
                // not kept.
                new ProfileOptionsRequest(MenuActivity.this, null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }
    }

    /**
     * @see com.ralnoria.activities.BaseActivity.OnSubscribedListener#onInAppSetUp(boolean)
     */

    @Override
    public void onInAppSetUp(boolean isSubscribed) {
        // Starts the monthly purchase only when no purchase body is waiting to be sent and the
        // user is not yet subscribed. Before that it logs the checkout with the stored label.
        if (RalnoRiaPreferences.getMembershipRequestBody(MenuActivity.this).equalsIgnoreCase("") &&
                !isSubscribed) {
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership", "upgrade-checkout",
                    labelType != null ? labelType : "source:reattempting", 0);
            onMobileMonthlyButtonClicked();
        }
    }


    /**
     * @see com.ralnoria.activities.BaseActivity.OnSubscribedListener#onSubscribed(Purchase)
     */

    @Override
    public void onSubscribed(Purchase purchase) {
        if (purchase != null) {
            // The purchase is paired with the first contract and wrapped in a one-element array.
            // The body is saved before it is sent, so if the send fails or the app stops,
            // upgradeMembershipOnServer resends it on the next inflate. Only a successful purchase
            // reply that includes an account clears it.
            JSONObject json = JSONBodyBuilder.buildMakePurchase(purchase,
                    contractsList.get(0));
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(
                    array, this).toString();
            RalnoRiaPreferences.setMembershipRequestBody(this, body);
            upgradeMembershipOnServer();
        } else {
            // fields to google analytics
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership", "upgrade-undeliverable",
                    "google-play", 0);
        }
    }

    /**
     * Make request to subscribe membership
     *
     * @see #MAKE_PURCHASE_TAG
     */

    private void upgradeMembershipOnServer() {
        // Sends the stored purchase body when one exists and the device is online; otherwise the
        // body stays stored for a later call. The request body is also sent to Sentry together
        // with the user id.
        String body = RalnoRiaPreferences.getMembershipRequestBody(MenuActivity.this);
        if (!body.equalsIgnoreCase("") &&
                NetworkUtil.getConnectivity(MenuActivity.this)) {
            showLoader();
            Sentry.captureMessage("USER ID :: " +
                    RalnoRiaPreferences.getUserId(MenuActivity.this) + "\n" + "server payment request \n" + body);
            UserRequestApi.getInstance().sendRequest(
                    body,
                    MAKE_PURCHASE_TAG, this, this);
        }
    }

    /**
     * AsyncTask for Register
     */

    private class RegisterInBackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds a status message that doInBackground sets and onPostExecute prints on the UI
         * thread.
         */
        String msg = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // initPush sets gcm before this task starts; it is fetched again here only if it
                // is still null.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(MenuActivity.this);
                }
                // register blocks on the network, which is why it runs in doInBackground. An
                // IOException here skips the server request and leaves the stored id unchanged.
                mRegistrationId = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + mRegistrationId;

                // The server request is sent from the background thread, and only when online.
                if (NetworkUtil.getConnectivity(MenuActivity.this)) {
                    sendRegisterRequest();
                }
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            System.out.println(msg + "\n");
            super.onPostExecute(aVoid);

        }
    }

    /**
     * utility function to register on GCM
     */

    private void sendRegisterRequest() {
        // Sends the registration id as a one-element array. The reply, tagged
        // notification_add_request, saves the id to preferences only on success.
        JSONObject json = JSONBodyBuilder.buildNotificationEndPoint(mRegistrationId, true);
        JSONArray array = new JSONArray();
        array.put(json);
        UserRequestApi.getInstance().sendRequest(
                JSONBodyBuilder.createNew(array, this).toString(),
                "notification_add_request", this, this);
    }

    /**
     * Initialises in app
     */

    private void initInApp() {
        // Called only after contractsList has been filled with at least one contract.
        initInApp(this, contractsList.get(0));
    }

    /**
     * Closes the keyboard and the drawer, then picks a screen by position. Positions 1, 3, 4 and 5
     * build no fragment; they switch the dashboard tab through moveToSearch with 0, 4, 5 and 1.
     * The other positions build a fragment that switchContent adds to the back stack. For example,
     * position 9 from the settings button clears the stack and shows SettingsFragment, which
     * slides in on phones.
     */
    public void selectItem(int pos, boolean isResetStack, Bundle bundle) {
        closeKeyboard();
        closeDrawer();
        BaseFragment fragment = null;
        Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean mSlideAnimation = false;
        switch (pos) {
            case 0:
                // If EditProfileFragment is already on top it stays as it is, and nothing is shown
                // while profile options are not loaded.
                if (lastFragment != null && lastFragment instanceof EditProfileFragment) {
                    break;
                }
                if (MyProfileHelper.getInstance(this).getMyProfileOptions() != null) {
                    clearBackStack();
                    if (!mIsTablet) {
                        mSlideAnimation = true;
                    } else {
                        mSlideAnimation = false;
                    }
                    fragment = new EditProfileFragment();
                    fragment.setArguments(bundle);
                }
                break;
            case 1:
                moveToSearch(0);
                break;
            case 2:
                // A MessagesFragment that is already the only stack entry is kept.
                if(getSupportFragmentManager().getBackStackEntryCount() == 1 && lastFragment != null && lastFragment instanceof MessagesFragment){
                    break;
                }
                // With a stack reset, the chat profile held by ChatMessagesHelper is cleared as
                // well.
                if (isResetStack) {
                    clearBackStack();
                    if (ChatMessagesHelper.getInstance() != null) {
                        ChatMessagesHelper.getInstance().clearChatProfile();
                    }
                }
                fragment = new MessagesFragment();
                fragment.setArguments(bundle);
                break;
            case 3:
                moveToSearch(4);
                break;
            case 4:
                moveToSearch(5);
                break;
            case 5:
                // Visitor badges are cleared and redrawn before the dashboard switches tab.
                if (RalnoRiaPreferences.getOnlineVisitedYouCount(this) > 0) {
                    RalnoRiaPreferences.clearOnlineVisitedYouCount(this);
                    setBadgeCount();
                }
                moveToSearch(1);

                break;
            case 6:
                if (!mIsTablet) {
                    mSlideAnimation = true;
                } else {
                    mSlideAnimation = false;
                }
                fragment = new ProfileFragment();
                break;
            case 7:
                // ChatFragment always slides in, on tablets as well.
                mSlideAnimation = true;
                fragment = new ChatFragment();
                break;
            case 8:
                fragment = new FriendsFavouritesFragment();
                fragment.setArguments(bundle);
                break;
            case 9:
                // If SettingsFragment is already on top it stays as it is.
                if (lastFragment != null && lastFragment instanceof SettingsFragment) {
                    break;
                }
                clearBackStack();

                if (!mIsTablet) {
                    mSlideAnimation = true;
                } else {
                    mSlideAnimation = false;
                }
                fragment = new SettingsFragment();
                fragment.setArguments(bundle);
                break;
            case 10:
                fragment = new MyProfileFragment();
                break;

            default:
                break;
        }
        // A null fragment means the position was handled by moveToSearch, was skipped above, or
        // matches no case.
        if (fragment != null) {
            switchContent(fragment, mSlideAnimation);

        }
    }

    /**
     * The flag guards against re-entry: popping fragments can call back into code that clears the
     * stack again. An IllegalStateException, which popping can throw after state is saved, is
     * caught; if it is thrown, the flag is reset so later calls still run.
     */
    public void clearBackStack() {
        try {
            if (!isClearingBackStack) {
                isClearingBackStack = true;
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStackImmediate(
                            null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // If entries still remain after the inclusive immediate pop, one more pop is
                // queued to run later.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack();
                isClearingBackStack = false;
            }
        } catch (IllegalStateException e) {
            isClearingBackStack = false;
            e.printStackTrace();
        }
    }

    /**
     * shows the logout dialog
     */

    public void showLogoutDialog() {

        // Confirming sends the logout request. The local sign-out in finishAndSwitch runs only
        // after a successful server reply.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.logout));
        alert.setMessage(getString(R.string.dialog_message_logout));

        alert.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        logout();
                        dialog.dismiss();

                    }
                });

        alert.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    private void logout() {
        // When offline, only a toast is shown and nothing is cleared.
        if (NetworkUtil.getConnectivity(this)) {
            UserRequestApi.getInstance().sendRequest(
                    JSONBodyBuilder.buildLogout(this),
                    "tag_request_logout", this, this);
            showLoader();
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Switches to a new fragment using a FragmentTransaction
     *
     * @param fragment New fragment to be replaced
     * @param isSlide  Flag determines whether to use animation or not
     */
    public void switchContent(BaseFragment fragment, boolean isSlide) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Custom animations are set only for the new fragment's entry and its later pop; on pop,
        // ProfileFragment uses its own exit animation.
        if (isSlide) {
            ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0,
                    fragment instanceof ProfileFragment ? R.anim.slide_out_bottom_profile : R.anim.slide_out_bottom);
        }
        // The class name is the tag, and every switch adds a back stack entry. Back therefore
        // returns to the previous content or, from the first entry, leaves content_frame empty so
        // the dashboard shows.
        ft.replace(R.id.content_frame, fragment, fragment.getClass().getName());
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }

    /**
     * @see com.ralnoria.utils.PlayServicesLocationTracker.OnLocationChangedListener#onLocationChange(Location)
     */

    @Override
    public void onLocationChange(Location location) {
        // A fix is used only when no update is in flight, the fix is not null and
        // isDisplacedSignificant accepts it. It is stored in mLocation before the request is sent.
        if (!isUpdatingLocation) {
            if (location != null) {
                if (isDisplacedSignificant(location)) {
                    mLocation = location;
                    sendLocationUpdateRequest();
                }
            }
        }
    }

    /**
     * Make request to update location on server
     */

    private void sendLocationUpdateRequest() {
        if (mLocation != null && !isUpdatingLocation) {
            JSONObject jsonLocation = JSONBodyBuilder.buildLocationUpdate(mLocation);
            JSONArray arrayLocation = new JSONArray();
            arrayLocation.put(jsonLocation);
            String body = JSONBodyBuilder.createNew(
                    arrayLocation, this).toString();
            // When offline the flag stays false, so the next significant fix tries again.
            if (NetworkUtil.getConnectivity(this)) {
                isUpdatingLocation = true;
                UserRequestApi.getInstance().sendRequest(body,
                        "location_update_request", this, this);
            }
        }
    }

    private void storeLocation() {
        // The coordinates are stored as strings once the server confirms. Clearing the flag lets
        // the next significant fix be sent.
        RalnoRiaPreferences.setLongitude(this, mLocation.getLongitude() + "");
        RalnoRiaPreferences.setLatitude(this, mLocation.getLatitude() + "");
        isUpdatingLocation = false;
    }

    /**
     * Shows the DashBoard Fragment with the specified position
     *
     * @param position the position to do
     * @see com.ralnoria.fragments.DashBoardFragment#moveToSearch(int)
     */
    public void moveToSearch(int position) {
        // Does nothing until the dashboard exists. It empties the support back stack and pops once
        // more if the platform fragment manager reports entries. It then removes whatever is still
        // in content_frame so the dashboard shows, and asks the dashboard to switch to the given
        // tab.
        if (mMyProfileFragment != null) {
            clearBackStack();
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.content_frame);
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            if(fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // The fragment is looked up again because the pops above may have changed what
                // sits in content_frame.
                ft.remove(fm.findFragmentById(R.id.content_frame));
                ft.commitAllowingStateLoss();
            }
            mMyProfileFragment.moveToSearch(position);
        }

    }

    /**
     * @return true if an open drawer was closed
     */
    public boolean closeDrawer() {
        // Returns whether a drawer was closed; onBackPressed stops there when it was.
        if (mIsTablet) {
            if (mActionsContentView != null && mActionsContentView.isActionsShown()) {
                mActionsContentView.toggleActions();
                return true;
            }
        } else {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(findViewById(R.id.drawer_view))) {
                mDrawerLayout.closeDrawer(findViewById(R.id.drawer_view));
                return true;
            }
        }
        return false;
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(Bundle)
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }

    /**
     * Pops out the fragment arranged on top of the fragment stack
     *
     * @see com.ralnoria.fragments.BaseFragment
     */

    @Override
    public void onBackPressed() {
        // Back is handled in order. An open drawer closes first, then the content fragment may
        // consume the press, then the back stack or content is unwound. With no content, the
        // dashboard may consume the press before the activity finishes.
        if (closeDrawer()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        if (fragment != null && fragment instanceof BaseFragment
                && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        // Leaving a chat or messages screen clears the chat profile held by ChatMessagesHelper.
        if (fragment != null && (fragment instanceof ChatFragment || fragment instanceof MessagesFragment)) {
            ChatMessagesHelper.getInstance().clearChatProfile();
        }


        if (fragment != null) {
            // Content that has no back stack entry is removed directly, with a slide-out on phones
            // for the edit profile, chat and settings screens.
            if (fm.getBackStackEntryCount() == 0) {

                FragmentTransaction ft = fm.beginTransaction();
                if (!mIsTablet && (fragment instanceof EditProfileFragment || fragment instanceof ChatFragment
                        || fragment instanceof SettingsFragment)) {
                    ft.setCustomAnimations(0, R.anim.slide_out_bottom);
                }
                ft.remove(fm.findFragmentById(R.id.content_frame));
                ft.commitAllowingStateLoss();
            } else {
                    if (fm != null) {
                        // When the last entry is popped while the dashboard's profile slider panel
                        // is expanded, doPanelExpandWork runs first.
                        if (fm.getBackStackEntryCount() == 1
                                && mMyProfileFragment != null
                                && mMyProfileFragment.getProfileSlider() != null
                                && mMyProfileFragment.getProfileSlider()
                                .isPanelExpanded()) {
                            mMyProfileFragment.doPanelExpandWork();

                        }
                        fm.popBackStackImmediate();
                    }
            }
        } else {
            // With no content fragment, the dashboard gets its own chance to handle Back.
            fragment = fm.findFragmentById(R.id.dashboard_frame);
            if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            } else {
                // The activity finishes when the platform fragment manager reports no back stack
                // entries.
                finish();
            }
        }
    }


    /**
     * @see android.app.Activity#onStart()
     */

    @Override
    protected void onStart() {
        // The tracker is started before super.onStart, and is rebuilt first if it is missing.
        if (mLocationTracker == null) {
            mLocationTracker = new PlayServicesLocationTracker(this, this);
        }
        mLocationTracker.onStart();
        super.onStart();
    }

    /**
     * @see android.app.Activity#onResume()
     */

    @Override
    protected void onResume() {
        // Starting the timer restarts it from its full duration, so after each resume the next
        // advert waits a full AD_SHOW_TIME. onPause cancels it, so no advert fires while the
        // screen is in the background.
        startCountDownTimer();
        if (mLocationTracker != null) {
            mLocationTracker.onResume();
        }
        super.onResume();
    }

    /**
     * @see android.app.Activity#onPause()
     */

    @Override
    protected void onPause() {
        stopCountDownTimer();
        if (mLocationTracker != null) {
            mLocationTracker.onPause();
        }
        super.onPause();
    }

    public void setPhotoMessagingListener(PhotoMessagingListener mListener) {
        mPhotoMessagingListener = mListener;
    }

    /**
     * @see android.app.Activity#onDestroy()
     */

    @Override
    public void onDestroy() {
        // Both onStop and onDestroy stop the tracker.
        if (mLocationTracker != null) {
            mLocationTracker.onStop();
        }
        super.onDestroy();
    }

    /**
     * @see android.app.Activity#onStop()
     */

    @Override
    protected void onStop() {
        if (mLocationTracker != null) {
            mLocationTracker.onStop();
        }
        super.onStop();
    }

    /**
     * Refreshes the profile picture in the side menu and the dashboard
     */

    private void setProfilePic() {
        // Redraws the side menu and the dashboard picture after a new profile photo has been set.
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
        if (mMyProfileFragment != null) {
            mMyProfileFragment.setProfilePic();
        }
    }

    /**
     * Updates the badges on the widget, the Side Navigation Drawer and Fragments
     */

    public void setBadgeCount() {
        // Asks the widget's update service to refresh. The fragment badges below are updated on
        // phones only.
        startService(new Intent(
                MenuActivity.this,
                WidgetProvider.UpdateService.class));
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
        if (!mIsTablet) {
            if (mMyProfileFragment != null) {
                mMyProfileFragment.setBadgeCount();
            }
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (frag != null && frag instanceof MessagesFragment) {
                ((MessagesFragment) frag).setUnreadCount();
            }
        }
    }

    /**
     * Refreshes the widget and the side menu. On phones, the first matching screen then consumes
     * the push: the dashboard when no content is shown, an open MessagesFragment, or an open
     * ChatFragment, which suppresses it. Otherwise the bottom menu slides in briefly.
     */
    public void setUnreadCount() {
        startService(new Intent(MenuActivity.this, WidgetProvider.UpdateService.class));
        if (menuListAdapter != null) {
            menuListAdapter.notifyDataSetChanged();
        }
        if (!mIsTablet) {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (frag == null && mMyProfileFragment != null && mMyProfileFragment.onPushArrived()) {
                return;
            }
            if (frag instanceof MessagesFragment && ((MessagesFragment) frag).onPushArrived()) {
                return;
            }
            if (frag instanceof ChatFragment) {
                return;
            }
            onPushArrived();
        }
    }

    /**
     * Builder Google Analytics events upon User Logut
     */


    public void finishAndSwitch() {
        // fields to google analytics
        GoogleAnalyticsTrackerUtils.buildTimingWithCustomDimension("User sessions", System.currentTimeMillis()
                - RalnoRiaPreferences
                .getSessionStartTime(this), getString(R.string.app_name), "");

        // fields to google analytics
        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("account", "log-out", "", 0);
        // The session timing above reads the session start time from preferences, so it is logged
        // before the preferences and helper data are cleared here.
        clearBackStack();
        RalnoRiaPreferences.clear(this);
        ChatMessagesHelper.getInstance(this).clearData();
        ConversationsHelper.getInstance(this).clearData();
        MyProfileHelper.getInstance(this).clearData();
        ProfileHelper.getInstance(this).clearData();
        if (EditProfileHelper.getInstance() != null) {
            EditProfileHelper.getInstance().clearData();
        }
        ProfileSummariesHelper.getInstance(this).clearData();
        AssociationHelper.getInstance().clearData();
        // SplashActivity is started before this activity finishes.
        SwitchActivity(this, SplashActivity.class, null);
        ConversationsRequest.getInstance(this).resetTimes();
        finish();
    }

    public void changeBlockOnProfile() {
        if (mMyProfileFragment != null) {
            mMyProfileFragment.changeBlockOnProfile();
        }
    }

    public void clearSearchCache() {
        if (mMyProfileFragment != null) {
            mMyProfileFragment.clearSearchCache();
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {

    }

    /**
     * Parses the response of a finished request in the background
     *
     * @see com.ralnoria.network.BaseTask#getJsonResponse()
     * @see com.ralnoria.network.BaseTask#getTag()
     */

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        // The response is turned into a string here and parsed on a background thread by
        // ParseResponseTask.
        String json = task.getJsonResponse().toString();
        new ParseResponseTask(json, task.getTag()).execute();
    }

    /**
     * Parses a finished request's reply with Gson off the UI thread, then acts on it on the UI
     * thread. Contract and purchase replies are parsed into the contracts model. Every other tag
     * uses LocationResponse, whose processed and status fields decide success for location, push
     * registration and logout.
     */
    private class ParseResponseTask extends AsyncTask<Void, Void, Void> {
        private String response;
        private String tag;
        private JsonModels.DefaultResponse<JsonModels.ContractsObject> contractsData;
        private JsonModels.LocationResponse data;

        public ParseResponseTask(String response, String tag) {
            this.response = response;
            this.tag = tag;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (tag.equalsIgnoreCase(GET_CONTRACTS_TAG)
                    || tag.equalsIgnoreCase(MAKE_PURCHASE_TAG)) {


                contractsData = new Gson()
                        .fromJson(
                                response,
                                new TypeToken<JsonModels.DefaultResponse<JsonModels.ContractsObject>>() {
                                }.getType());
            } else {
                data = new Gson().fromJson(response,
                        JsonModels.LocationResponse.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (tag.equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
                Sentry.captureMessage("USER ID :: " + RalnoRiaPreferences.getUserId(MenuActivity.this) + "\n" +
                        "server payment response " + "\n" +
                        (response != null ? response : ""));
            }
            // Success means that processed and the first result's status both equal the string
            // true, compared case-insensitively.
            if (data != null
                    && data.processed.equalsIgnoreCase("true")
                    && data.results.get(0).status.equalsIgnoreCase("true")) {
                if (tag.equalsIgnoreCase("location_update_request")) {
                    storeLocation();
                    return;
                }

                if (tag.equalsIgnoreCase("notification_add_request")) {
                    System.out.println("device registered on server");
                    RalnoRiaPreferences.setDeviceRegistrationId(MenuActivity.this, mRegistrationId);
                    return;
                }
                if (tag.equalsIgnoreCase("tag_request_logout")) {
                    hideLoader();
                    finishAndSwitch();
                    return;
                }
            }
            // An unsuccessful location reply clears the flag so that a later fix can be sent.
            if (tag.equalsIgnoreCase("location_update_request")) {
                isUpdatingLocation = false;
                return;
            }
            // An unsuccessful logout reply only hides the loader, and the user stays signed in.
            if (tag.equalsIgnoreCase("tag_request_logout")) {
                hideLoader();
                return;
            }


            if (tag.equalsIgnoreCase(GET_CONTRACTS_TAG)
                    || tag.equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
                // Every level is checked: processed is true, there is at least one result, its
                // status is true and an output is present.
                if (contractsData != null
                        && contractsData.processed.equalsIgnoreCase("true")
                        && contractsData.results != null
                        && contractsData.results.size() > 0
                        && contractsData.results.get(0).status
                        .equalsIgnoreCase("true")
                        && contractsData.results.get(0).output != null) {
                    if (tag.equalsIgnoreCase(GET_CONTRACTS_TAG)) {
                        if (contractsData.results.get(0).output.contracts != null
                                && contractsData.results.get(0).output.contracts
                                .size() > 0) {
                            contractsList = contractsData.results.get(0).output.contracts;
                            //we have procured the product ids for the app, now initiate InApp
                            initInApp();
                        }
                    }
                    if (tag.equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
                        if (contractsData.results.get(0).output.account != null) {
                            clearSearchCache();
                            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("Account Upgrading",
                                    "purchase request success from server",
                                    "In Upgrade Dialog", 0);
                            // The stored body is cleared only here, after the server returns an
                            // account, so it is not resent. The account's advert, membership and
                            // premium values are saved.
                            RalnoRiaPreferences.setMembershipRequestBody(MenuActivity.this, "");
                            RalnoRiaPreferences.setShowAdverts(MenuActivity.this, contractsData.results.get(0).output.account.adverts);
                            RalnoRiaPreferences.setMembershipId(MenuActivity.this, contractsData.results.get(0).output.account.membershipId);
                            RalnoRiaPreferences.setPremium(MenuActivity.this, contractsData.results.get(0).output.account.premium);
                            // google analytics
                            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership", "upgrade-complete",
                                    "google-play", 0);
                        }
                    }
                }
                // The loader is hidden for every contracts or purchase reply, whether it succeeded
                // or not.
                hideLoader();
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {

        // Failed location update, let the next significant fix attempt it again
        if (task.getTag().equalsIgnoreCase("location_update_request")) {
            isUpdatingLocation = false;

        }
        // A failed logout only hides the loader, and the user stays signed in.
        if (task.getTag().equalsIgnoreCase("tag_request_logout")) {
            hideLoader();
        }
        // A failed purchase send is logged as undeliverable. The body stays stored for
        // upgradeMembershipOnServer to resend.
        if (task.getTag().toString().equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
            // fields to google analytics
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership", "upgrade-undeliverable",
                    "google-play", 0);
        }

    }

    @Override
    public <T> void onTokenExpired() {
        // An expired token signs the user out locally without sending a logout request.
        finishAndSwitch();
    }

    private class AdCountDownTimer extends CountDownTimer {

        AdCountDownTimer(int startTime, int interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // The timer restarts first, so the cycle continues even when the front screen supplies
            // no listener.
            startCountDownTimer();
            // The screen in front shows the ad, if it takes one: the content, or the dashboard under it.
            Fragment front = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The content fragment, or the dashboard when content_frame is empty, is cast to
            // BaseFragment to obtain its listener.
            mAddShowListener = ((BaseFragment) (front != null ? front : mMyProfileFragment)).getAddShowListener();
            if (mAddShowListener != null) {
                mAddShowListener.showAdd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

    /**
     * Starts the Count Down Timer for Interstitial Ads
     */

    public void startCountDownTimer() {
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.start();
        }
    }

    /**
     * Pauses the Count Down Timer for Interstitial Ads
     */

    public void stopCountDownTimer() {
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
        }
    }

    /**
     * Fragments supply this through getAddShowListener, and it is called each time the advert
     * timer finishes.
     */
    public interface AddShowListener {
        void showAdd();
    }

    /**
     * Drawer Item Click Listener for the Side Navigation Drawer
     */

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The list position is used directly as the selectItem position, with the back stack
            // reset.
            toggleDrawer();
            selectItem(position, true, null);
        }

    }
}
