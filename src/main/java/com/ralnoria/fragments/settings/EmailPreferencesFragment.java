/*
 * Shows and edits which kinds of email the user receives. When the view is created, it sends a
 * read request tagged get_preferences, and the list of enabled email keys in the reply ticks the
 * matching checkboxes. The save button sends the current checkbox states in an update request
 * tagged update_preferences. The same completion handler refreshes the boxes from that reply and,
 * for the update tag only, confirms with a toast. Both requests go through UserRequestApi with
 * this fragment as the callback, and the tag is what tells the two replies apart.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailPreferencesFragment extends BaseFragment implements AppRequest {

    private Toolbar mToolbar;

    /**
     * Request tags passed to sendRequest and read back through BaseTask.getTag in
     * onRequestCompleted, so a read reply can be told apart from an update reply.
     */
    private final String GET_PREFERENCES = "get_preferences";
    private final String UPDATE_PREFERENCES = "update_preferences";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_preferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Email Preferences");
        mToolbar = (Toolbar) findView(R.id.toolbar);
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
                    ((SettingsFragment)getParentFrag()).clickActionOnList(-1);
            }
        });

        findView(R.id.save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        // Loading starts after the toolbar and save button are wired, inside onViewCreated, so the
        // checkboxes exist when setCheckBoxes runs on the reply.
        getEmailPreferences();
    }

    private void getEmailPreferences() {
        if (NetworkUtil.getConnectivity(getActivity())) {
            // Here the first argument is true and all six preference flags are false, while
            // sendRequest passes false first followed by the checkbox states.
            JSONObject json = JSONBodyBuilder.buildEmailPreference(true, false, false, false, false, false, false);
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
            UserRequestApi.getInstance().sendRequest(body, GET_PREFERENCES, this, getActivity());
        } else
            showToast(R.string.error_network);
    }
/*
    messageNotification => the rest,
    messagesWaiting => message waiting notifications
    messagePersonal => someone added you to their friends list
    messageRequest => friend request received
    accountReminder => important account reminders
    newsletter => newsletter
*/
    private void sendRequest() {
        if (NetworkUtil.getConnectivity(getActivity())) {
            // After the leading false, the order is newsletter, someone_added_you,
            // friend_request_notification, personal_message_notification, important_reminders,
            // message_waiting. Reordering these arguments would send each state under a different
            // preference.
            JSONObject json = JSONBodyBuilder.buildEmailPreference(
                    false,
                    ((CheckBox) findView(R.id.receive_newslettters)).isChecked(),
                    ((CheckBox) findView(R.id.someone_added_you)).isChecked(),
                    ((CheckBox) findView(R.id.friend_request_notification)).isChecked(),
                    ((CheckBox) findView(R.id.personal_message_notification)).isChecked(),
                    ((CheckBox) findView(R.id.important_reminders)).isChecked(),
                    ((CheckBox) findView(R.id.message_waiting)).isChecked());
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
            UserRequestApi.getInstance().sendRequest(body, UPDATE_PREFERENCES, this, getActivity());
        } else
            showToast(R.string.error_network);
    }
    /**
     * Each box is ticked only if its key is in the server list, so a key that is missing unticks
     * that box; a list holding just "newsletter" leaves only receive_newslettters checked. Note
     * that personal_message_notification maps to messageNotification, and someone_added_you maps
     * to messagePersonal.
     */
    private void setCheckBoxes(ArrayList<String> emails) {
        ((CheckBox) findView(R.id.receive_newslettters)).setChecked(emails.contains("newsletter"));
        ((CheckBox) findView(R.id.personal_message_notification)).setChecked(emails.contains("messageNotification"));
        ((CheckBox) findView(R.id.friend_request_notification)).setChecked(emails.contains("messageRequest"));
        ((CheckBox) findView(R.id.someone_added_you)).setChecked(emails.contains("messagePersonal"));
        ((CheckBox) findView(R.id.important_reminders)).setChecked(emails.contains("accountReminder"));
        ((CheckBox) findView(R.id.message_waiting)).setChecked(emails.contains("messagesWaiting"));
    }

    @Override
    public <T> void onRequestStarted(final BaseTask<T> listener) {
        showProgressDialog(R.string.please_wait);
    }

    @Override
    public <T> void onRequestCompleted(final BaseTask<T> listener) {
        // The detached path still hides the progress dialog before returning, so the dialog shown
        // in onRequestStarted does not stay on screen.
        if (getActivity() == null || getView() == null) {
            hideProgressDialog();
            return;
        }
        final String output = listener.getJsonResponse().toString();
        JsonModels.DefaultResponse<JsonModels.EmailPreferencesResultObject> data =
                new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.EmailPreferencesResultObject>>(){}.getType());

        if (data != null) {
            if (data.processed.equalsIgnoreCase("true")) {
                if (data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true")) {
                        // A null or empty email list leaves the checkboxes as they already are
                        // instead of clearing them.
                        if (data.results.get(0).output.email != null && data.results.get(0).output.email.size() > 0)
                            setCheckBoxes(data.results.get(0).output.email);
                        // Only the update reply shows the saved toast; the first read refreshes
                        // the boxes without a message.
                        if (listener.getTag().toString().equalsIgnoreCase(UPDATE_PREFERENCES)) {
                            showToast(getActivity().getString(R.string.message_email_preferences_updated));
                        }
                    } else {
                        // When the first result's status is not "true", the server's debug text is
                        // shown if there is any.
                        if (data.results.get(0).debug != null)
                            Toast.makeText(getActivity(), data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (data.debug != null)
                    Toast.makeText(getActivity(), data.debug, Toast.LENGTH_SHORT).show();
            }
        }

        // Each path past the detached check reaches this line, including a null parse result or
        // empty results, so the dialog closes after every completed request.
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(final BaseTask<T> listener) {
        // A failed request only closes the dialog; the checkboxes keep their current states and no
        // message is shown.
        hideProgressDialog();
    }

    @Override
    public <T> void onTokenExpired() {
        // On an expired token the host activity, cast to MenuActivity, is asked to
        // finishAndSwitch.
        if (getActivity() != null) {
            ((MenuActivity)getActivity()).finishAndSwitch();
        }
    }

    public String getActionBarTitle() {
        // The title is SETTINGS_LIST at index 2; the password page uses index 3 and the
        // third-party page uses index 8.
        return SETTINGS_LIST[2];
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
