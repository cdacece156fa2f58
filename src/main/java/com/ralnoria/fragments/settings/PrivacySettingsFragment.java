/*
 * Loads and saves three privacy switches: public profile, show friends and show favorites. On view
 * creation it requests the current values, and the save button sends the checkbox states. Both
 * bodies come from JSONBodyBuilder.buildUpdatePrivacy, wrapped in a JSONArray and a createNew
 * envelope. Both responses are parsed as PrivacyData to re-sync the checkboxes, and only responses
 * tagged UPDATE_PRIVACY also show a success toast. A progress dialog stays open for the span of
 * each request.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingsFragment extends BaseFragment implements AppRequest {

	private final String GET_PRIVACY = "get_privacy";
	/**
	 * Compared in onRequestCompleted to tell a save response from the initial load, which is sent
	 * with an empty tag.
	 */
	private final String UPDATE_PRIVACY = "update_privacy";
	private Toolbar mToolbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_settings, container,
                false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Privacy Settings");

        findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});

        mToolbar = (Toolbar) findView(R.id.toolbar);
        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        }
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment) {
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
                }
            }
        });

        getPrivacy();
    }

    /**
     * Reads the three checkboxes at tap time. Offline it only shows a toast and sends nothing.
     */
    private void sendRequest() {
		if (NetworkUtil.getConnectivity(getActivity())) {
    		JSONObject jsonBody = JSONBodyBuilder.buildUpdatePrivacy(false,
					((CheckBox) findView(R.id.public_profile)).isChecked(),
					((CheckBox) findView(R.id.show_your_friends)).isChecked(),
					((CheckBox) findView(R.id.show_your_favorites)).isChecked());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonBody);
    		String str = JSONBodyBuilder.createNew(jsonArray, getActivity()).toString();
            UserRequestApi.getInstance().sendRequest(str, UPDATE_PRIVACY, this, getActivity());
		} else {
			showToast(R.string.error_network);
		}
	}

	private void getPrivacy() {
		if (NetworkUtil.getConnectivity(getActivity())) {
            // Differs from the save body only in the first flag being true and the three settings
            // being false.
            JSONObject jsonBody = JSONBodyBuilder.buildUpdatePrivacy(true, false, false, false);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonBody);
            String str = JSONBodyBuilder.createNew(jsonArray, getActivity()).toString();
            // With an empty tag, the completion handler syncs the checkboxes without showing the
            // success toast.
            UserRequestApi.getInstance().sendRequest(str, "", this, getActivity());
        } else {
			showToast(R.string.error_network);
		}
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}

	public String getActionBarTitle() {
		return SETTINGS_LIST[5];
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener) {
		showProgressDialog(R.string.please_wait);
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener) {
		// The dialog opened in onRequestStarted is still closed before returning when the fragment
		// is detached.
		if (getActivity() == null || getView() == null) {
			hideProgressDialog();
			return;
		}
		String output = listener.getJsonResponse().toString();
		Gson gson = new Gson();
		JsonModels.DefaultResponse<JsonModels.PrivacyData> data = gson.fromJson(output,
				new TypeToken<JsonModels.DefaultResponse<JsonModels.PrivacyData>>() {
				}.getType());
		if (data != null) {
			if (data.processed.equalsIgnoreCase("true")) {
				if (data.results != null && data.results.size() > 0) {
					// A failed result shows the result's debug text, and an unprocessed response
					// shows the top-level debug text. With no debug text nothing appears, but the
					// dialog is still hidden.
					if (data.results.get(0).status.equalsIgnoreCase("true")) {
						// A save response that carries output also overwrites the checkboxes, so
						// the screen shows what the server returned rather than what was tapped.
						if (data.results.get(0).output != null) {
                            ((CheckBox) findView(R.id.public_profile)).setChecked(data.results.get(0).output.profilePublic);
                            ((CheckBox) findView(R.id.show_your_friends)).setChecked(data.results.get(0).output.profileShowFriends);
                            ((CheckBox) findView(R.id.show_your_favorites)).setChecked(data.results.get(0).output.profileShowFavorites);
						}
						// Update successful
						if (listener.getTag().toString().equalsIgnoreCase(UPDATE_PRIVACY)) {
							showToast(getActivity().getString(R.string.message_privacy_updated));
						}
					} else if (data.results.get(0).debug != null) {
						Toast.makeText(getActivity(), data.results.get(0).debug,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (data.debug != null) {
				Toast.makeText(getActivity(), data.debug, Toast.LENGTH_SHORT)
						.show();
			}
		}
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> listener) {
		hideProgressDialog();
	}

	@Override
	public <T> void onTokenExpired() {
		// On an expired token the hosting activity, cast to MenuActivity, is asked to
		// finishAndSwitch.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).finishAndSwitch();
		}

	}
}
