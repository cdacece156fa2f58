/*
 * Manages links between the account and Facebook or Google sign-in. On view creation it fetches
 * the linked third-party accounts and keeps at most one per provider, in mAccountFacebook and
 * mAccountGplus. setViews then swaps the progress bar for the content and shows each provider's
 * name and a connect or disconnect label. Each button either launches FbActivity or GPlusActivity
 * for a result, or sends a remove request with the account id. After sign-in, onActivityResult
 * sends the credentials held by MyProfileHelper as an add request. onRequestCompleted routes each
 * reply by its tag and updates the two cached accounts, which the buttons and setViews read.
 */
package com.ralnoria.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.FbActivity;
import com.ralnoria.activities.GPlusActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookConnectFragment extends BaseFragment implements AppRequest {

    /**
     * Null means no linked account for that provider. The button handlers use this to choose
     * between connecting and disconnecting, and setViews uses it to choose the labels.
     */
    private JsonModels.TPAccount mAccountFacebook;
    private JsonModels.TPAccount mAccountGplus;

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on these two and sends
     * the same add request for either one.
     */
    private final int REQUEST_CODE_FACEBOOK = 200;
    private final int REQUEST_CODE_GOOGLE_PLUS = 201;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whether anything is sent depends on connectivity and on MyProfileHelper holding
        // third-party credentials, not on resultCode. If either is missing, no request is sent and
        // no dialog appears.
        if ((requestCode == REQUEST_CODE_FACEBOOK || requestCode == REQUEST_CODE_GOOGLE_PLUS) && NetworkUtil.getConnectivity(getActivity())) {
            if (MyProfileHelper.getInstance() != null && MyProfileHelper.getInstance().getThirdPartyCredentials() != null) {
                showProgressDialog(R.string.connecting);
                JSONObject json = JSONBodyBuilder.buildAuthAdd(MyProfileHelper.getInstance().getThirdPartyCredentials());
                JSONArray array = new JSONArray();
                array.put(json);
                String body = JSONBodyBuilder.createNew(array, getActivity()).toString();

                // The add tag has no provider suffix; the reply handler learns the provider from
                // the thirdParty field of the returned account.
                UserRequestApi.getInstance().sendRequest(body, "account:third_party_auth_add", this, getActivity());
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facebook_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Facebook Connect");
        setUpToolbar();
        // Until the list reply calls setViews, the progress bar and content keep the states the
        // layout gives them.
        getThirdPartyList();

        findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccountFacebook == null) {
                    Intent intent = new Intent(getActivity(), FbActivity.class);
                    intent.putExtra("location", true);
                    startActivityForResult(intent, REQUEST_CODE_FACEBOOK);
                }  else
                    disconnect(mAccountFacebook.id, "facebook");
            }
        });

        findView(R.id.save_settings_gplus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccountGplus == null) {
                    Intent intent = new Intent(getActivity(), GPlusActivity.class);
                    intent.putExtra("location", true);
                    startActivityForResult(intent, REQUEST_CODE_GOOGLE_PLUS);
                }  else
                    disconnect(mAccountGplus.id, "google");
            }
        });
    }

    /**
     * The tag is "account:third_party_auth_remove@" plus the provider, for example
     * "account:third_party_auth_remove@facebook", so the reply handler can clear the right cached
     * account. When offline, nothing is sent and no message is shown.
     */
    private void disconnect(int id, String tag) {
        if (NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.disconnecting);
            JSONObject json = JSONBodyBuilder.buildAuthRemove(id);
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();

            UserRequestApi.getInstance().sendRequest(body, "account:third_party_auth_remove@"+tag, this, getActivity());
        }
    }

    private void getThirdPartyList() {
        if (NetworkUtil.getConnectivity(getActivity())) {
            // When offline, the page closes at once through backFragment, because it has nothing
            // to show without the list.
            JSONObject json = JSONBodyBuilder.buildGetTPAList(0, 10);
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();

            UserRequestApi.getInstance().sendRequest(body, "account:third_party_auth_list", this, getActivity());
        } else {
            backFragment();
        }
    }

    /**
     * Nothing is shown here; the add and remove paths open their own progress dialogs before
     * sending, and the list load relies on the layout's progress bar.
     */
    @Override
    public <T> void onRequestStarted(final BaseTask<T> listener) {
    }

    @Override
    public <T> void onRequestCompleted(final BaseTask<T> listener) {
        if (getActivity() != null && getView() != null) {
            final String output = listener.getJsonResponse().toString();

            // Handles the list reply, which is matched on the same literal that getThirdPartyList
            // passes as its tag.
            if (listener.getTag() == "account:third_party_auth_list") {
                JsonModels.DefaultResponse<JsonModels.TPAResult> data =
                        new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.TPAResult>>() {}.getType());

                // Any reply that is unprocessed, empty or failed closes the page through
                // backFragment.
                if (data != null && data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            // The scan keeps the last account of each provider, so with two
                            // Facebook entries the later one wins, and other providers are
                            // ignored. A provider absent from the list keeps whatever value its
                            // field already held.
                            for (JsonModels.TPAccount account : data.results.get(0).output.accounts) {
                                if (account.thirdParty.contentEquals("facebook"))
                                    mAccountFacebook = account;
                                if (account.thirdParty.contentEquals("google"))
                                    mAccountGplus = account;
                            }

                            setViews();
                        } else
                            backFragment();
                    } else
                        backFragment();
                } else
                    backFragment();
            }

            if (listener.getTag().toString().equalsIgnoreCase("account:third_party_auth_add")) {
                hideProgressDialog();
                JsonModels.DefaultResponse<JsonModels.TPAResult> data =
                        new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.TPAResult>>() {}.getType());

                if (data != null && data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            // Any provider other than facebook is stored as the Google account.
                            if (data.results.get(0).output.account.thirdParty.equalsIgnoreCase("facebook"))
                                mAccountFacebook = data.results.get(0).output.account;
                            else
                                mAccountGplus = data.results.get(0).output.account;
                            setViews();
                        }
                    }
                }
            }
            // contains is used because the remove tag has the provider appended after the '@'.
            if (listener.getTag().toString().contains("account:third_party_auth_remove")) {
                hideProgressDialog();
                // Remove replies are parsed with the non-generic DefaultResponseRemove class
                // instead of a TypeToken.
                JsonModels.DefaultResponseRemove data =
                        new Gson().fromJson(output, JsonModels.DefaultResponseRemove.class);

                if (data != null && data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            // The provider comes from the tag suffix, not from the reply; any
                            // remove tag without "facebook" clears the Google account.
                            if (listener.getTag().toString().contains("facebook")) {
                                mAccountFacebook = null;
                            } else {
                                mAccountGplus = null;
                            }
                            setViews();
                        }
                    }
                }
            }
        }
    }

    @Override
    public <T> void onRequestFailed(final BaseTask<T> listener) {
        if (getActivity() != null) {
            // Every failure shows the network toast. A failed list load also closes the page,
            // while a failed add or remove only closes its progress dialog.
            showToast(R.string.error_network);
            if (listener.getTag().toString() == "account:third_party_auth_list") {
                backFragment();
            }
            if (listener.getTag().toString().equalsIgnoreCase("account:third_party_auth_add") || listener.getTag().toString().contains("account:third_party_auth_remove")) {
                hideProgressDialog();
            }
        }
    }

    @Override
    public <T> void onTokenExpired() {
        if (getActivity() != null) {
            // An expired token here only returns to the settings list through backFragment; it
            // does not call finishAndSwitch as the other two pages do.
            backFragment();
        }
    }

    private void backFragment() {
        if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
            ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
    }

    /**
     * Each call redraws both provider sections from the cached accounts, so it is run after any
     * change to either field.
     */
    private void setViews() {
        if (getView() != null) {
            findView(R.id.progress_bar).setVisibility(View.GONE);
            findView(R.id.content).setVisibility(View.VISIBLE);

            if (mAccountFacebook == null) {
                findView(R.id.facebook_profile_label).setVisibility(View.GONE);
                findView(R.id.facebook_profile).setVisibility(View.GONE);
                ((TextView) findView(R.id.save_settings)).setText(getString(R.string.connect_facebook));
            } else {
                findView(R.id.facebook_profile_label).setVisibility(View.VISIBLE);
                findView(R.id.facebook_profile).setVisibility(View.VISIBLE);
                ((TextView) findView(R.id.facebook_profile)).setText(UtilityFunctions.isEmpty(mAccountFacebook.name) ? "" : mAccountFacebook.name);
                ((TextView) findView(R.id.save_settings)).setText(getString(R.string.disconnect_facebook));
            }

            if (mAccountGplus == null) {
                findView(R.id.gplus_profile_label).setVisibility(View.GONE);
                findView(R.id.gplus_profile).setVisibility(View.GONE);
                ((TextView) findView(R.id.save_settings_gplus)).setText(getString(R.string.connect_gplus));
            } else {
                findView(R.id.gplus_profile_label).setVisibility(View.VISIBLE);
                findView(R.id.gplus_profile).setVisibility(View.VISIBLE);
                ((TextView) findView(R.id.gplus_profile)).setText(UtilityFunctions.isEmpty(mAccountGplus.name) ? "" : mAccountGplus.name);
                ((TextView) findView(R.id.save_settings_gplus)).setText(getString(R.string.disconnect_gplus));
            }
        }
    }

    private void setUpToolbar() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);

        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        // The title is read directly from SETTINGS_LIST at index 8, since this page has no
        // getActionBarTitle of its own.
        mToolbar.setTitle(SETTINGS_LIST[8]);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
            }
        });
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
