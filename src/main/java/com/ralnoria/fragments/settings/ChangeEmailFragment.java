/*
 * Settings screen that shows the stored email address and sends a request to change it. Pressing
 * save validates the typed address, first that it is non-empty and then that isEmailValid accepts
 * it, then checks connectivity, shows the loader and sends a single email-update operation. The
 * reply is parsed into a DefaultResponse; a successful first result shows a confirmation toast and
 * a failure shows the server's debug text. The loader is hidden on either completion or failure,
 * and token expiry hands off to MenuActivity.finishAndSwitch.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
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
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeEmailFragment extends BaseFragment implements AppRequest {
    private Toolbar mToolbar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_email_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Change Email");
        ((TextView) findView(R.id.current_email_address)).setText(RalnoRiaPreferences.getEmail(getActivity()));
        findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        mToolbar = (Toolbar) findView(R.id.toolbar);
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
            }
        });
    }

    private void sendRequest() {
        // The empty check runs before the format check, so blank input gets its own message rather
        // than the invalid-address one.
        String mEmailAddressText = UtilityFunctions.getTextForView((TextView) findView(R.id.enter_new_email_address));
        if (UtilityFunctions.isEmpty(mEmailAddressText))
            showToast(R.string.error_email_address);
        else if (!isEmailValid(mEmailAddressText))
            showToast(R.string.error_valid_email_address);
        else {
            if (NetworkUtil.getConnectivity(getActivity())) {
                // The loader is shown here because onRequestStarted does nothing;
                // onRequestCompleted and onRequestFailed hide it.
                showLoader();
                JSONObject json = JSONBodyBuilder.buildUpdateEmail(mEmailAddressText);
                JSONArray array = new JSONArray();
                array.put(json);
                String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
                // The empty tag is never read, since this fragment sends only one kind of request.
                UserRequestApi.getInstance().sendRequest(body, "", this, getActivity());
            } else
                showToast(R.string.error_network);
        }
    }

    public String getActionBarTitle() {
        // The title is entry 1 of the inherited SETTINGS_LIST.
        return SETTINGS_LIST[1];
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String output = listener.getJsonResponse().toString();
        // Only processed, results, status and debug are read, so the type argument's own fields
        // play no part here.
        JsonModels.DefaultResponse<JsonModels.LocationResultObject> data = new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.LocationResultObject>>() {
        }.getType());
        // Toasts are shown only while the response parsed and the fragment is still attached.
        if (data != null && getActivity() != null) {
            if (data.processed.equalsIgnoreCase("true")) {
                if (data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true"))
                        showToast(getActivity().getString(R.string.message_change_email));
                    else if (data.results.get(0).debug != null)
                        Toast.makeText(getActivity(), data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                }
            } else if (data.debug != null)
                Toast.makeText(getActivity(), data.debug, Toast.LENGTH_SHORT).show();
        }
        // Runs even when parsing returned null or the fragment is detached, so the loader never
        // stays up after a completed request.
        hideLoader();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        // The loader is hidden here only while attached, and no error message is shown.
        if (getActivity() != null)
            hideLoader();
    }

    @Override
    public <T> void onTokenExpired() {
        if (getActivity() != null)
            ((MenuActivity) getActivity()).finishAndSwitch();
    }

}
