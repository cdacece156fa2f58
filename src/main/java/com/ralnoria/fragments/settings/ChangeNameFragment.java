/*
 * Settings screen for editing the display name and username. The display name is prefilled from
 * preferences and the username from MyProfileHelper's cached profile, which is loaded first if
 * absent. The save button gets its listener only once a profile exists, because updateNames
 * compares against getMyProfile().username. updateNames sends a profile:update request only when a
 * value changed; the profile returned in the reply is stored back into MyProfileHelper and
 * preferences, and the fields are refreshed from it.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.MyProfileHelper;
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
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameFragment extends BaseFragment implements AppRequest {
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_your_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Change Name");
        setUpToolbar();
        ((EditText) findView(R.id.choose_your_display_name)).setText(RalnoRiaPreferences.getNAme(getActivity()));
        // With no cached profile the data is loaded first, and until that finishes with a profile
        // the save button has no click listener.
        if (MyProfileHelper.getInstance().getMyProfile() == null){
            MyProfileHelper.getInstance().loadData(new DataLoadListener() {
                @Override
                public void onDataLoaded(String lastSyncTime) {
                    // The load may finish after the view is destroyed, so nothing is touched then.
                    if (getView() != null && getActivity() != null){
                        // If loading ends without a profile, the username stays empty and the save
                        // button stays unwired.
                        if (MyProfileHelper.getInstance().getMyProfile() != null){
                            ((EditText) findView(R.id.choose_your_user_name)).setText(MyProfileHelper.getInstance().getMyProfile().username);
                            findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateNames();
                                }
                            });
                        }
                    }
                }
            });
        }
        else {
            ((EditText) findView(R.id.choose_your_user_name)).setText(MyProfileHelper.getInstance().getMyProfile().username);
            findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateNames();
                }
            });
        }
    }

    private void updateNames(){
        // Both values are trimmed before being compared and sent.
        String userName = ((EditText) findView(R.id.choose_your_user_name)).getText().toString().trim();
        String displayName = ((EditText) findView(R.id.choose_your_display_name)).getText().toString().trim();
        String requestBody = "";
        // No request is sent when both values match the stored ones ignoring case; for example,
        // typing "alice" over a stored "Alice" with an unchanged display name sends nothing.
        if (!(userName.equalsIgnoreCase(MyProfileHelper.getInstance().getMyProfile().username) &&
                displayName.equalsIgnoreCase(RalnoRiaPreferences.getNAme(getActivity())))){
            try {
                JSONObject profile = new JSONObject();
                profile.put("name",displayName);
                profile.put("username",userName);
                JSONObject json = new JSONObject();
                JSONObject input = new JSONObject();
                JSONArray array = new JSONArray();
                // The operation is
                // {"type":"profile:update","input":{"profile":{"name","username"},"returnProfile":true}},
                // which createNew then wraps in the outer body.
                input.put("profile",profile);
                // Asks the server to send the updated profile back; onRequestCompleted reads it
                // from output.profile.
                input.put("returnProfile",true);
                json.put("type","profile:update");
                json.put("input",input);
                array.put(json);
                requestBody = JSONBodyBuilder.createNew(array,getActivity()).toString();
                sendRequest(requestBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendRequest(String requestBody) {
        if(NetworkUtil.getConnectivity(getActivity())){
            showProgressDialog(R.string.updating_profile);
            // The tag is never read in the callbacks, since only one request kind exists here.
            UserRequestApi.getInstance().sendRequest(requestBody,"tag_request",this,getActivity());
        }else
            showToast(R.string.error_network);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        if (getActivity() != null){
            String json = listener.getJsonResponse().toString();
            JsonModels.ProfileUpdateResponse data = new Gson().fromJson(json,JsonModels.ProfileUpdateResponse.class);
            if(getActivity() == null || data == null) {
                // Do Nothing
            } else {
                if(data.processed.equalsIgnoreCase("true")){
                    if(data.results!= null && data.results.size()>0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            // The server's copy becomes the cache and the stored name, so the next
                            // unchanged-check in updateNames compares against the saved values.
                            MyProfileHelper.getInstance(getActivity()).setMyProfile(data.results.get(0).output.profile);
                            RalnoRiaPreferences.setName(getActivity(),data.results.get(0).output.profile.name);
                            ((EditText) findView(R.id.choose_your_user_name)).setText(MyProfileHelper.getInstance().getMyProfile().username);
                            ((EditText) findView(R.id.choose_your_display_name)).setText(MyProfileHelper.getInstance().getMyProfile().name);
                            // The overall status can be "true" while the username alone was
                            // rejected; its saved flag and error report that, and the error is
                            // shown.
                            if (data.results.get(0).output.updated != null){
                                if (data.results.get(0).output.updated.username != null && !data.results.get(0).output.updated.username.saved){
                                    showToast(data.results.get(0).output.updated.username.error);
                                }
                            }
                        }
                        else if (data.results.get(0).debug != null) {
                            showToast(data.results.get(0).debug);
                        }
                    }
                } else if(data.debug!=null){
                    showToast(data.debug);
                }
            }
            // Closes the dialog opened in sendRequest whatever the parse result was, as long as
            // the fragment is attached.
            hideProgressDialog();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (getActivity() != null){
            hideProgressDialog();
            // The failure path shows only a generic update-failed message.
            showToast(getResources().getString(R.string.error_profile_update));
        }
    }



    @Override
    public <T> void onTokenExpired() {
        // The hosting activity must be a MenuActivity for this cast to succeed.
        if (getActivity() != null)
            ((MenuActivity) getActivity()).finishAndSwitch();
    }

    private void setUpToolbar(){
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

    public String getActionBarTitle() {
        // The title is entry 4 of the inherited SETTINGS_LIST.
        return SETTINGS_LIST[4];
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
