/*
 * Shows one setup-wizard step where the user picks twelve lifestyle values from spinners and
 * interests from three tag layouts, then saves them as a single profile:update request. The
 * spinners are bound only after EditProfileHelper reports its option maps loaded
 * (onSpinnerDataLoaded calls initViews), and each starts at the value held in the cached profile
 * from MyProfileHelper. Continue turns the selected positions and the three interest lists into
 * JSON and sends it through UserRequestApi, with this fragment as the callback. On success
 * onRequestCompleted stores the returned profile and asks SetUpWizardActivity to switch to the
 * next pane; the progress dialog shown by sendRequest is hidden again in the completed and failed
 * callbacks.
 */
package com.ralnoria.fragments.setupwizard;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.datahelpers.EditProfileHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.FlowLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifestyleWizardFragment extends BaseFragment implements EditProfileHelper.OnSpinnerDataLoadListener, AppRequest {

    /**
     * These stay null until initViews runs, and the Continue handler treats a null livesLifestyle
     * as "options not loaded yet".
     */
    private Spinner livesLifestyle, faithLifestyle, hasLifestyle, wantsLifestyle, educationLifestyle, occupationLifestyle, incomeLifestyle, politicalLifestyle,
            drinksLifestyle, dietLifestyle, smokesLifestyle, drugsLifestyle;
    /**
     * Created empty in onViewCreated, passed as the output lists to buildEditProfileRects, and
     * read by buildInterests when Continue is tapped.
     */
    private ArrayList<String> leisureInterests, musicInterests, sportsInterests;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_lifestyle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs a screen view each time the view is created, including when it is recreated.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Setup Wizard : Lifestyle details");
        showToast(R.string.toast_setup_lifestyle);
        initToolbar();
        // The lists are created before the listener is registered a few lines below, so they
        // already exist when initViews hands them to buildEditProfileRects.
        leisureInterests = new ArrayList<>();
        musicInterests = new ArrayList<>();
        sportsInterests = new ArrayList<>();
        // Binding waits for this callback, so a Continue tap made before the helper's data arrives
        // finds the spinners still null.
        EditProfileHelper.getInstance(getActivity()).setOnSpinnerDataLoadListener(this);
        ((Button)findView(R.id.btn_continue)).setText(getString(R.string.continiue));
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard buildLifeStyle would call getSelectedItemPosition on null
                // spinners; instead an early tap does nothing and sends no request.
                if (livesLifestyle == null) {
                    return;
                }
                // The body is an array holding one operation: {type: "profile:update", input:
                // {profile: {interests, lifestyle}, returnProfile: true}}. JSONBodyBuilder then
                // wraps it before sending.
                JSONArray array = new JSONArray();
                JSONObject profile = new JSONObject();
                try {
                    profile.put("interests", buildInterests());
                    profile.put("lifestyle", buildLifeStyle());
                    JSONObject json = new JSONObject();
                    JSONObject input = new JSONObject();
                    input.put("profile", profile);
                    // onRequestCompleted reads the updated profile from results[0].output.profile,
                    // so this flag and that read go together.
                    input.put("returnProfile", true);
                    json.put("type", "profile:update");
                    json.put("input", input);
                    array.put(json);
                } catch (JSONException e) {
                    // If a put throws, array.put(json) is skipped and the request is still sent,
                    // carrying an empty array.
                    e.printStackTrace();
                }
                String requestBody = JSONBodyBuilder.createNew(array, getActivity()).toString();
                sendRequest(requestBody);
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setTitle(R.string.lifestyle_details);
        mToolbar.inflateMenu(R.menu.wizard);
        // Only the skip item is handled; any other item falls through the switch.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_skip:
                        // The instanceof test also covers a null activity. Under any other host
                        // activity, skip does nothing.
                        if (getActivity() != null && getActivity() instanceof SetUpWizardActivity) {
                            ((SetUpWizardActivity)getActivity()).skipSetUp();
                        }
                        break;
                }
                // Returns false for every item, skip included.
                return false;
            }
        });
    }

    /**
     * With no connectivity only a toast is shown. No dialog is opened, so none needs hiding.
     * Otherwise the dialog goes up before the request is queued, and onRequestCompleted or
     * onRequestFailed closes it.
     */
    public void sendRequest(String requestBody) {
        if (NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.updating_profile);
            UserRequestApi.getInstance().sendRequest(requestBody, "tag_request", this, getActivity());
        } else {
            showToast(R.string.error_network);
        }
    }

    private void initViews() {
        // The load callback can arrive when the fragment has no view or activity; in that case
        // nothing is bound and the spinners stay null.
        if (getView() != null && getActivity() != null) {
            livesLifestyle = (Spinner) findView(R.id.spinner_lives);
            faithLifestyle = (Spinner) findView(R.id.spinner_faith);
            hasLifestyle = (Spinner) findView(R.id.spinner_has_children);
            wantsLifestyle = (Spinner) findView(R.id.spinner_wants_children);
            educationLifestyle = (Spinner) findView(R.id.spinner_education);
            occupationLifestyle = (Spinner) findView(R.id.spinner_occupation);
            incomeLifestyle = (Spinner) findView(R.id.spinner_income);
            politicalLifestyle = (Spinner) findView(R.id.spinner_political_interests);
            drinksLifestyle = (Spinner) findView(R.id.spinner_drinks);
            dietLifestyle = (Spinner) findView(R.id.spinner_diet);
            smokesLifestyle = (Spinner) findView(R.id.spinner_smokes);
            drugsLifestyle = (Spinner) findView(R.id.spinner_drugs);

            // Each spinner gets the matching EditProfileHelper map plus the current profile value
            // as its preselection. buildLifeStyle later indexes the same getter with the spinner
            // position, so each spinner must stay paired with the same map in both places.
            setSpinnerAdapter(livesLifestyle, EditProfileHelper.getInstance(getActivity()).getLivesLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.lives);
            setSpinnerAdapter(faithLifestyle, EditProfileHelper.getInstance(getActivity()).getFaithLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.faith);
            setSpinnerAdapter(hasLifestyle, EditProfileHelper.getInstance(getActivity()).getHasLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.hasChildren);
            setSpinnerAdapter(wantsLifestyle, EditProfileHelper.getInstance(getActivity()).getWantsLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.wantsChildren);
            setSpinnerAdapter(educationLifestyle, EditProfileHelper.getInstance(getActivity()).getEducationLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.education);
            setSpinnerAdapter(occupationLifestyle, EditProfileHelper.getInstance(getActivity()).getOccupationLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.occupation);
            setSpinnerAdapter(incomeLifestyle, EditProfileHelper.getInstance(getActivity()).getIncomeLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.income);
            setSpinnerAdapter(politicalLifestyle, EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle(), MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.political);
            setSpinnerAdapter(drinksLifestyle, EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drinks);
            setSpinnerAdapter(dietLifestyle, EditProfileHelper.getInstance(getActivity()).getDietLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.diet);
            setSpinnerAdapter(smokesLifestyle, EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.smokes);
            setSpinnerAdapter(drugsLifestyle, EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drugs);

            // Each interest group passes the option map, its FlowLayout, the profile's current
            // values as input, and the fragment's list as output.
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getLeisureInterests(), (FlowLayout) findView(R.id.characteristics_leisure),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.leisure, leisureInterests);
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getMusicInterests(), (FlowLayout) findView(R.id.characteristics_music),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.music, musicInterests);
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getSportsInterests(), (FlowLayout) findView(R.id.characteristics_sports),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.sports, sportsInterests);
        }
    }

    private void setSpinnerAdapter(Spinner spinner, SortedListHashMap<String, String> map, String selected) {
        // A thin wrapper that only supplies the activity as context.
        UtilityFunctions.setSpinnerAdapter(getActivity(), spinner, map, selected);
    }

    private void buildEditProfileRects(SortedListHashMap<String, String> map, FlowLayout view, ArrayList<String> input, ArrayList<String> output) {
        // A thin wrapper that only supplies the activity as context. The output list is the same
        // object buildInterests reads later.
        UtilityFunctions.buildEditProfileRects(getActivity(), map, view, input, output);
    }

    /**
     * Lists the twelve lifestyle fields in the spinner order set up by initViews. Each field is
     * read by the spinner's selected position from the same EditProfileHelper map that filled the
     * spinner. That position therefore indexes both the shown value and its key. Continue calls
     * this only after initViews has bound the spinners.
     */
    private JSONObject buildLifeStyle() {
        JSONObject obj = new JSONObject();
        // Arguments per field: the cached profile value, the map value at the selected position,
        // the JSON field name, and the map key at that same position. For example, if the lives
        // spinner is at position 2, both get(2) and getKeyAt(2) are read from getLivesLifestyle().
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.lives, EditProfileHelper.getInstance(getActivity()).getLivesLifestyle().get(livesLifestyle.getSelectedItemPosition()), "lives", EditProfileHelper.getInstance(getActivity()).getLivesLifestyle().getKeyAt(livesLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.faith, EditProfileHelper.getInstance(getActivity()).getFaithLifestyle().get(faithLifestyle.getSelectedItemPosition()), "faith", EditProfileHelper.getInstance(getActivity()).getFaithLifestyle().getKeyAt(faithLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.hasChildren, EditProfileHelper.getInstance(getActivity()).getHasLifestyle().get(hasLifestyle.getSelectedItemPosition()), "hasChildren", EditProfileHelper.getInstance(getActivity()).getHasLifestyle().getKeyAt(hasLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.wantsChildren, EditProfileHelper.getInstance(getActivity()).getWantsLifestyle().get(wantsLifestyle.getSelectedItemPosition()), "wantsChildren", EditProfileHelper.getInstance(getActivity()).getWantsLifestyle().getKeyAt(wantsLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.education, EditProfileHelper.getInstance(getActivity()).getEducationLifestyle().get(educationLifestyle.getSelectedItemPosition()), "education", EditProfileHelper.getInstance(getActivity()).getEducationLifestyle().getKeyAt(educationLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.occupation, EditProfileHelper.getInstance(getActivity()).getOccupationLifestyle().get(occupationLifestyle.getSelectedItemPosition()), "occupation", EditProfileHelper.getInstance(getActivity()).getOccupationLifestyle().getKeyAt(occupationLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.income, EditProfileHelper.getInstance(getActivity()).getIncomeLifestyle().get(incomeLifestyle.getSelectedItemPosition()), "income", EditProfileHelper.getInstance(getActivity()).getIncomeLifestyle().getKeyAt(incomeLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.political, EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle().get(politicalLifestyle.getSelectedItemPosition()), "political", EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle().getKeyAt(politicalLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drinks, EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle().get(drinksLifestyle.getSelectedItemPosition()), "drinks", EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle().getKeyAt(drinksLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.diet, EditProfileHelper.getInstance(getActivity()).getDietLifestyle().get(dietLifestyle.getSelectedItemPosition()), "diet", EditProfileHelper.getInstance(getActivity()).getDietLifestyle().getKeyAt(dietLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.smokes, EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle().get(smokesLifestyle.getSelectedItemPosition()), "smokes", EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle().getKeyAt(smokesLifestyle.getSelectedItemPosition()));
        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drugs, EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle().get(drugsLifestyle.getSelectedItemPosition()), "drugs", EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle().getKeyAt(drugsLifestyle.getSelectedItemPosition()));
        return obj;
    }

    /**
     * The three lists are filled by the FlowLayouts set up in buildEditProfileRects.
     */
    private JSONObject buildInterests() {
        JSONObject obj = new JSONObject();
        // The lists are sent as they stand at tap time, so an unchanged group is sent with
        // whatever buildEditProfileRects left in it.
        putInArray(obj, "leisure", leisureInterests);
        putInArray(obj, "music", musicInterests);
        putInArray(obj, "sports", sportsInterests);
        return obj;
    }

    /**
     * The parameter names shift against the call sites: "key" receives the JSON field name such as
     * "lives", and "value" receives the map key of the selected option.
     */
    private JSONObject putInObject(JSONObject ob, String oldString, String newString, String key, String value) {
        return UtilityFunctions.putInObject(ob, oldString, newString, key, value);
    }

    private JSONObject putInArray(JSONObject ob, String key, ArrayList<String> list) {
        // Delegates without change; the field name and the list go straight to
        // UtilityFunctions.putInArray.
        return UtilityFunctions.putInArray(ob, key, list);
    }

    @Override
    public void onSpinnerDataLoaded() {
        initViews();
    }

    /**
     * Left empty because sendRequest already shows the progress dialog before the request starts.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String json = listener.getJsonResponse().toString();
        // The whole response is mapped with Gson into ProfileUpdateResponse. A null result skips
        // every branch below except hiding the dialog.
        JsonModels.ProfileUpdateResponse data = new Gson().fromJson(json, JsonModels.ProfileUpdateResponse.class);
        if (data != null) {
            // processed is compared as the string "true", ignoring case. Only the first entry of
            // results is examined, matching the single operation sent by Continue.
            if (data.processed.equalsIgnoreCase("true")) {
                // A processed response with no results shows no message; only the dialog is
                // hidden.
                if (data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true")) {
                        // The returned profile replaces the cached one before the pane switch, and
                        // MyProfileHelper then chooses which wizard fragment follows this one.
                        MyProfileHelper.getInstance(getActivity()).setMyProfile(data.results.get(0).output.profile);
                        if (getActivity() != null && getActivity() instanceof SetUpWizardActivity) {
                            ((SetUpWizardActivity)getActivity()).switchPaneFragment(MyProfileHelper.getInstance().getWizardFragmentAfterLifeStyle(), true);
                        }
                    } else {
                        // A failed operation shows its own debug text, if any; otherwise it fails
                        // silently and the user stays on this step.
                        if (data.results.get(0).debug != null) {
                            showToast(data.results.get(0).debug);
                        }
                    }
                }
            } else {
                // When the request as a whole was not processed, the top-level debug text is shown
                // instead.
                if (data.debug != null) {
                    showToast(data.debug);
                }
            }
        }
        // Reached on every branch above, so the dialog from sendRequest is closed whether or not
        // the update succeeded.
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        // On failure the dialog is closed and a generic error is shown. Nothing is retried, and
        // Continue can be tapped again to resend.
        hideProgressDialog();
        showToast(getResources().getString(R.string.error_profile_update));
    }

    @Override
    public <T> void onTokenExpired() {

    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
