/*
 * Loads membership contracts from the server, offers the first one as a radio option, runs an
 * in-app purchase for it and then reports the purchase to the server. onActivityCreated sends the
 * contracts request. onRequestCompleted stores contractsList, and setContractsOnView labels the
 * radio button and hands the contract and this listener to MenuActivity.initInApp. onInAppSetUp
 * shows the upgrade button. A tap starts the checkout, and onSubscribed sends the purchase body
 * under a second tag. A successful response clears the saved body and copies the account flags
 * into preferences. Only element 0 of contractsList is ever used.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.BaseActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.billingutils.Purchase;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.Sentry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeMembershipFragment extends BaseFragment implements View.OnClickListener,
        BaseActivity.OnSubscribedListener, AppRequest {

    /**
     * Both requests report back through the same AppRequest callbacks, so the tag returned by
     * task.getTag() tells them apart. It is compared ignoring case.
     */
    private final String GET_CONTRACTS_TAG = "get_contracts_tag";
    private final String MAKE_PURCHASE_TAG = "make_purchase_tag";


    private Toolbar mToolbar;
    /**
     * Set only from a successful contracts response and null until then.
     */
    private ArrayList<JsonModels.Contract> contractsList;


    public UpgradeMembershipFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_membership_upgrade, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Upgrade Membership");
        mToolbar = (Toolbar) findView(R.id.toolbar);

        // On tablets no back icon is set, but the navigation listener below is still attached.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);

        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
                }
            }
        });

        getContractsList();

    }

    private void getContractsList() {
        // When offline, only a toast is shown: contractsList stays null and initInApp is never
        // reached, so onInAppSetUp never makes the upgrade button clickable.
        if (NetworkUtil.getConnectivity(getActivity())) {
            showLoader();
            UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildGetContracts(getActivity()), GET_CONTRACTS_TAG, this, getActivity());
        } else {
            showToast(R.string.error_network);
        }
    }

    private void setContractsOnView() {
        // Any contracts after the first are ignored, both for the label and for the in-app setup.
        if (contractsList.size() > 0 && contractsList.get(0) != null) {
            RadioButton rb = (RadioButton) findView(R.id.radio_button);
            rb.setText(contractsList.get(0).title);
            rb.setTextAppearance(getActivity(), R.style.TextStyleSmall);
            ((MenuActivity) getActivity()).initInApp(this, contractsList.get(0));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upgrade_now:
                // A non-empty stored body means onSubscribed saved a purchase request that no
                // successful server response has cleared yet. While it is set, taps on the button
                // do nothing.
                if (RalnoRiaPreferences.getMembershipRequestBody(getActivity()).equalsIgnoreCase("")) {
                    // Call purchase API
                    if (!((RadioButton) findView(R.id.radio_button)).isChecked()) {
                        showToast(R.string.choose_your_package);
                    } else if (contractsList != null && contractsList.size() > 0 && contractsList.get(0) != null) {
                        // Removing the listener stops a second tap from starting another checkout.
                        // Only onInAppSetUp attaches it again.
                        findView(R.id.upgrade_now).setOnClickListener(null);
                        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                                "membership",
                                "upgrade-checkout",
                                "source:settings",
                                0);
                        ((MenuActivity) getActivity()).onMobileMonthlyButtonClicked();
                    }
                }
                break;
        }
    }

    @Override
    public void onInAppSetUp(boolean isAlreadySubscribed) {
        // When already subscribed, the button keeps whatever visibility and listener it had.
        if (!isAlreadySubscribed) {
            findView(R.id.upgrade_now).setVisibility(View.VISIBLE);
            findView(R.id.upgrade_now).setOnClickListener(this);
        }
    }

    @Override
    public void onSubscribed(Purchase p) {

        // The button is hidden whether or not a purchase was delivered.
        findView(R.id.upgrade_now).setVisibility(View.GONE);

        if (p != null) {
            // Reads contractsList.get(0), so it depends on the contracts response having arrived
            // before the purchase completes.
            JSONObject json = JSONBodyBuilder.buildMakePurchase(p, contractsList.get(0));

            JSONArray array = new JSONArray();
            array.put(json);
            // The single purchase object is wrapped in a JSON array, and createNew turns that
            // array into the request body string.
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();

            if (NetworkUtil.getConnectivity(getActivity())) {
                // The body is saved before sending, which blocks the purchase path in onClick
                // until a successful MAKE_PURCHASE_TAG response clears it. A failed request leaves
                // it set.
                RalnoRiaPreferences.setMembershipRequestBody(getActivity(), body);
                showLoader();
                Sentry.captureMessage("USER ID :: " + RalnoRiaPreferences.getUserId(getActivity())
                        + "\n" + "server payment request " + "\n" + RalnoRiaPreferences.getMembershipRequestBody(getActivity()));

                UserRequestApi.getInstance().sendRequest(body, MAKE_PURCHASE_TAG, this, getActivity());
            } else {
                // Offline, the body is not stored and not sent. The event is still recorded and a
                // toast is shown.
                GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                        "membership",
                        "upgrade-undeliverable",
                        "google-play",
                        0);
                showToast(R.string.error_network);
            }
        } else {
            // A null purchase records the undeliverable event without any toast.
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                    "membership",
                    "upgrade-undeliverable",
                    "google-play",
                    0);
        }

    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        if (getActivity() != null) {
            String output = task.getJsonResponse().toString();
            Gson gson = new Gson();

            // Responses for both tags are parsed into the same ContractsObject type. The contracts
            // branch reads output.contracts and the purchase branch reads output.account.
            JsonModels.DefaultResponse<JsonModels.ContractsObject> data =
                    gson.fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.ContractsObject>>() {
                    }.getType());

            if (task.getTag().toString().equalsIgnoreCase(GET_CONTRACTS_TAG)) {
                // Contracts are taken only when processed and the first result's status both equal
                // "true" ignoring case, and the contract list is non-empty. Otherwise nothing
                // changes except that the loader is hidden.
                if (data != null && data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true") && data.results.get(0).output != null) {
                        if (data.results.get(0).output.contracts != null && data.results.get(0).output.contracts.size() > 0) {
                            contractsList = data.results.get(0).output.contracts;
                            setContractsOnView();
                        }
                    }
                }
            }

            if (task.getTag().toString().equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
                // The raw response is logged with the user id before any checks, so rejected
                // responses are recorded as well.
                Sentry.captureMessage("USER ID :: " + RalnoRiaPreferences.getUserId(getActivity()) + "\n"
                        + "server payment response " + "\n" + (output == null ? "" : output));
                if (data != null && data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true")
                            && data.results.get(0).output != null
                            && data.results.get(0).output.account != null) {
                        ((MenuActivity) getActivity()).clearSearchCache();
                        // Clearing the saved body re-enables the purchase path in onClick. The
                        // adverts, membership id and premium values from the returned account are
                        // then copied into preferences.
                        RalnoRiaPreferences.setMembershipRequestBody(getActivity(), "");
                        RalnoRiaPreferences.setShowAdverts(getActivity(), data.results.get(0).output.account.adverts);
                        RalnoRiaPreferences.setMembershipId(getActivity(), data.results.get(0).output.account.membershipId);
                        RalnoRiaPreferences.setPremium(getActivity(), data.results.get(0).output.account.premium);
                        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                                "membership",
                                "upgrade-complete",
                                "google-play",
                                0);
                    } else {
                        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                                "membership",
                                "upgrade-undeliverable",
                                "google-play",
                                0);
                    }
                } else {
                    GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                            "membership",
                            "upgrade-undeliverable",
                            "google-play",
                            0);
                }
            }

            // Runs for both tags, and for responses that failed every check, as long as the
            // activity is still attached.
            hideLoader();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        // Callbacks that arrive after the view is gone are ignored. Only purchase failures are
        // reported, and any stored membership body stays set.
        if (getActivity() != null && getView() != null) {
            hideLoader();
            if (task.getTag().toString().equalsIgnoreCase(MAKE_PURCHASE_TAG)) {
                GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension(
                        "membership",
                        "upgrade-undeliverable",
                        "google-play",
                        0);
            }
        }
    }

    @Override
    public <T> void onTokenExpired() {
        // On token expiry only the loader is hidden. No request is retried.
        if (getActivity() != null) {
            hideLoader();
        }
    }

    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.upgrade_now);
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
