/*
 * Collects a closing reason from a spinner, trimmed free-text feedback and a recommend checkbox.
 * When the remove button is tapped, these are sent as an account-removal request. A successful
 * response logs an analytics event labelled with the chosen reason and calls finishAndSwitch on
 * the hosting MenuActivity. A rejected response shows the server's debug text, and a transport
 * failure shows a network error.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveAccountFragment extends BaseFragment implements AppRequest {

    /**
     * Captured when the request is sent so the success handler can label the analytics event; it
     * stays null until a request goes out.
     */
    private String reason = null;
    private Toolbar mToolbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remove_account, container,
                false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on each view creation so a reason from an earlier view is not reused.
        reason = null;

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Remove Account");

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

        findView(R.id.remove_your_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});

		// Items come from the remove_account_spinner_items array. The closed spinner uses the
		// platform item layout and the drop-down uses item_spinner.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
				getActivity(), android.R.layout.simple_spinner_item,
				getActivity().getResources().getStringArray(R.array.remove_account_spinner_items));
		spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
		((Spinner) findView(R.id.reason_for_closing))
				.setAdapter(spinnerArrayAdapter);

	}

	/**
	 * Offline, only a toast appears and reason keeps its previous value.
	 */
	private void sendRequest() {
		if (NetworkUtil.getConnectivity(getActivity())) {
			JSONObject jsonBody = JSONBodyBuilder.buildRemoveAccount(
					(String) ((Spinner) findView(R.id.reason_for_closing))
							.getSelectedItem(),
					((EditText) findView(R.id.your_feed_back)).getText()
							.toString().trim(),
					((CheckBox) findView(R.id.would_you_recommend_this_site_to_Friends))
							.isChecked());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonBody);
			String str = JSONBodyBuilder.createNew(jsonArray, getActivity())
					.toString();

            // Read again from the same spinner, so it matches the value placed in the body.
            reason = (String) ((Spinner) findView(R.id.reason_for_closing)).getSelectedItem();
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
		return SETTINGS_LIST[7];
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener) {
		showProgressDialog(R.string.please_wait);
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener) {
		hideProgressDialog();
		String output = listener.getJsonResponse().toString();
		Gson gson = new Gson();
		// Parsed with the LocationResponse model; only processed, results, status and debug are
		// read here.
		JsonModels.LocationResponse data = gson.fromJson(output, JsonModels.LocationResponse.class);
		if (data != null) {
			if (data.processed.equalsIgnoreCase("true")) {
				if (data.results != null && data.results.size() > 0) {
					if (data.results.get(0).status.equalsIgnoreCase("true")) {
                        // Event category "account", action "close", label the reason or an empty
                        // string, value 0.
                        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("account", "close", reason != null ? reason : "", 0L);
                        ((MenuActivity) getActivity()).finishAndSwitch();
                    } else if (data.results.get(0).debug != null) {
						showToast(data.results.get(0).debug);
					}
				}
			} else if (data.debug != null) {
				showToast(data.debug);
			}
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> listener) {
		// A transport failure always shows the generic network error, unlike a rejected response,
		// which shows the server's debug text.
		hideProgressDialog();
		showToast(R.string.error_network);
	}

	@Override
	public <T> void onTokenExpired() {
		if (getActivity() != null) {
			((MenuActivity) getActivity()).finishAndSwitch();
		}

	}

}
