/*
 * Lets the user change their password. The save button calls sendRequest, which checks the typed
 * old password against the stored hash on the device and then sends the new password through
 * UserRequestApi, with this fragment as the AppRequest callback. onRequestCompleted parses the
 * reply with Gson into a DefaultResponse. When both the envelope and its first result report
 * "true", it stores the new password in RalnoRiaPreferences and shows a confirmation toast. The
 * toolbar's back arrow asks a parent SettingsFragment to leave the page by calling
 * clickActionOnList(-1).
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class ChangePasswordFragment extends BaseFragment implements AppRequest{

    private Toolbar mToolbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_your_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Change Password");

        findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        mToolbar = (Toolbar) findView(R.id.toolbar);
        // The back icon is only added when isTablet is false; the navigation click listener below
        // is attached in both cases.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the parent is a SettingsFragment; passing -1 to clickActionOnList
                // is how the settings pages in this package return to the list.
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
            }
        });

        ((EditText)findView(R.id.choose_your_display_name)).setTypeface(((TextView)findView(R.id.save_settings)).getTypeface());
        ((EditText)findView(R.id.choose_your_user_name)).setTypeface(((TextView)findView(R.id.save_settings)).getTypeface());
    }

    private void sendRequest() {
        // The old password is read from the view with id choose_your_display_name, and the new one
        // from choose_your_user_name.
        String oldPass = UtilityFunctions.getTextForView((TextView) findView(R.id.choose_your_display_name));

        // The old password is hashed with hashPassword and compared with the value from
        // getPassword, so a mismatch stops the flow before any network call is made.
        if (!RalnoRiaPreferences.getPassword(getActivity()).contentEquals(RalnoRiaPreferences.hashPassword(getActivity(), oldPass)))
            showToast("Old Password is incorrect");
            else {
            String pass = UtilityFunctions.getTextForView((TextView) findView(R.id.choose_your_user_name));
            // Only emptiness is checked here; no length or strength rule is applied to the new
            // password.
            if (UtilityFunctions.isEmpty(pass))
                showToast("Enter a valid password");
            else if (NetworkUtil.getConnectivity(getActivity())) {
                showLoader();
                // The body is a JSON array holding one update-password object, wrapped by
                // createNew. The tag is empty because this fragment sends only this one kind of
                // request.
                JSONObject json = JSONBodyBuilder.buildUpdatePass(pass);
                JSONArray array = new JSONArray();
                array.put(json);
                String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
                UserRequestApi.getInstance().sendRequest(body, "", this, getActivity());
            } else
                showToast(R.string.error_network);
        }

    }


    public String getActionBarTitle() {
        return SETTINGS_LIST[3];
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public <T> void onRequestStarted(final BaseTask<T> listener) {
        showProgressDialog(R.string.please_wait);
    }

    @Override
    public <T> void onRequestCompleted(final BaseTask<T> listener) {
        // Returns when the fragment is detached or has no view, because the findView and toast
        // calls below need both.
        if (getActivity() == null || getView() == null)
            return;
        final String output = listener.getJsonResponse().toString();
        JsonModels.DefaultResponse<JsonModels.LocationResultObject> data =
                new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.LocationResultObject>>() {
                }.getType());

        // The password is saved only when processed and the first result's status are both "true".
        // Otherwise the server's debug text is shown if present, and an empty results list shows
        // nothing at all.
        if (data != null) {
            if (data.processed.equalsIgnoreCase("true")) {
                if (data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true")) {
                        // The new password is read from the field again at completion time, so the
                        // value stored is whatever the field holds when the reply arrives.
                        RalnoRiaPreferences.setPassword(getActivity(), UtilityFunctions.getTextForView((TextView) findView(R.id.choose_your_user_name)));
                        showToast(R.string.message_password_change);
                    } else {
                        if (data.results.get(0).debug != null)
                            Toast.makeText(getActivity(), data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (data.debug != null)
                    Toast.makeText(getActivity(), data.debug, Toast.LENGTH_SHORT).show();
            }
        }
        hideLoader();
    }

    @Override
    public <T> void onRequestFailed(final BaseTask<T> listener) {
        hideLoader();
    }

    @Override
    public <T> void onTokenExpired() {
        // On an expired token the host activity, cast to MenuActivity, is asked to
        // finishAndSwitch.
        if (getActivity() != null) {
            ((MenuActivity)getActivity()).finishAndSwitch();
        }
    }
}
