/*
 * Runs the setup wizard step that edits the user's name, introduction, general details and
 * appearance, then saves them to the server. Views are not bound when the layout is created. They
 * are bound in onSpinnerDataLoaded, after EditProfileHelper reports that the option lists are
 * ready, and each field is pre-filled from the stored profile in MyProfileHelper. Continue reads
 * the bound views through buildGeneral and buildAppearance into one "profile:update" request and
 * sends it with this fragment as the AppRequest callback. A successful response replaces the
 * stored profile and name and moves the wizard to the step that MyProfileHelper picks after this
 * one. Any other response shows its debug text as a toast.
 */
package com.ralnoria.fragments.setupwizard;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.datahelpers.EditProfileHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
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

public class GeneralDetailsWizardFragment extends BaseFragment implements EditProfileHelper.OnSpinnerDataLoadListener,
        AppRequest {

    /**
     * These stay null until onSpinnerDataLoaded binds them, and Continue treats a null displayName
     * as "not ready".
     */
    private EditText displayName, introGeneral;
    private Spinner relationshipGeneral, ethnicityGeneral, romanticGeneral,
            bodyShapeGeneral, eyeGeneral, hairGeneral, tottoosGeneral, piercingsGeneral, heightGeneral;
    /**
     * Holds the chosen characteristics: it is handed over as the input list in
     * buildEditProfileRects and later written out by buildGeneral.
     */
    private ArrayList<String> characteristicsGeneral;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_general_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Setup Wizard : General details");
        showToast(R.string.toast_setup_general);
        initToolbar();
        characteristicsGeneral = new ArrayList<>();
        // Registers for the load callback, since the spinners cannot be filled until their option
        // lists exist.
        EditProfileHelper.getInstance(getActivity()).setOnSpinnerDataLoadListener(this);
        ((Button)findView(R.id.btn_continue)).setText(getString(R.string.continiue));
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before onSpinnerDataLoaded has bound the views, so the builders
                // never read null fields.
                if (displayName == null) {
                    return;
                }
                // The body holds one entry: type "profile:update" with input {profile: {general,
                // name, appearance}, returnProfile: true}.
                JSONArray array = new JSONArray();
                JSONObject profile = new JSONObject();
                try {
                    profile.put("general", buildGeneral());
                    profile.put("name", displayName.getText().toString().trim());
                    profile.put("appearance", buildAppearance());
                    JSONObject json = new JSONObject();
                    JSONObject input = new JSONObject();
                    input.put("profile", profile);
                    input.put("returnProfile", true);
                    json.put("type", "profile:update");
                    json.put("input", input);
                    array.put(json);
                } catch (JSONException e) {
                    // After a JSON error the stack trace is printed, and whatever the array holds
                    // at that point is still sent.
                    e.printStackTrace();
                }
                String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
                sendRequest(body);
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setTitle(R.string.general_details);
        // Inflate a menu to be displayed in the toolbar
        mToolbar.inflateMenu(R.menu.wizard);
        // Set an OnMenuItemClickListener to handle menu item clicks
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_skip:
                        if(getActivity()!=null && getActivity() instanceof SetUpWizardActivity)
                            ((SetUpWizardActivity)getActivity()).skipSetUp();
                        break;
                }
                // Returning false leaves the click not marked as consumed.
                return false;
            }
        });
    }
    /**
     * Method for request sending
     * @param body Json request
     */
    public void sendRequest(String body) {
        // Offline, only a toast appears. Online, the dialog is shown before sending and is closed
        // in onRequestCompleted or onRequestFailed.
        if (NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.updating_profile);
            // Sent under the tag "tag_request", with this fragment receiving the started,
            // completed, failed and token-expired callbacks.
            UserRequestApi.getInstance().sendRequest(body, "tag_request", this, getActivity());
        } else {
            showToast(R.string.error_network);
        }

    }

    @Override
    public void onSpinnerDataLoaded() {
        // The callback can arrive after the fragment has lost its view or activity, and binding
        // would then fail.
        if (getView() == null || getActivity() == null) {
            return;
        }
        displayName = (EditText) findView(R.id.your_name_general);
        introGeneral = (EditText) findView(R.id.intro_general);
        heightGeneral = (Spinner) findView(R.id.spinner_height);
       
        // Both text fields start with the values from the stored profile.
        introGeneral.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().general.introduction);
        displayName.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().name);
        relationshipGeneral = (Spinner) findView(R.id.spinner_relationship);
        ethnicityGeneral = (Spinner) findView(R.id.spinner_ethnicity);
        romanticGeneral = (Spinner) findView(R.id.spinner_romantic);
        bodyShapeGeneral = (Spinner) findView(R.id.spinner_body_shape);
        eyeGeneral = (Spinner) findView(R.id.spinner_eye_color);
        hairGeneral = (Spinner) findView(R.id.spinner_hair_color);
        tottoosGeneral = (Spinner) findView(R.id.spinner_tattoos);
        piercingsGeneral = (Spinner) findView(R.id.spinner_piercings);


        // Each spinner gets its option map from EditProfileHelper, and the stored profile value is
        // passed as the current selection.
        setSpinnerAdapter(relationshipGeneral, EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().general.relationship);
        setSpinnerAdapter(ethnicityGeneral, EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().general.ethnic);
        setSpinnerAdapter(romanticGeneral, EditProfileHelper.getInstance(getActivity()).getRomanticGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().general.romantic);
       
        setSpinnerAdapter(bodyShapeGeneral, EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.body);
        setSpinnerAdapter(eyeGeneral, EditProfileHelper.getInstance(getActivity()).getEyeGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.eyeColor);
        setSpinnerAdapter(hairGeneral, EditProfileHelper.getInstance(getActivity()).getHairGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.hairColor);
        setSpinnerAdapter(tottoosGeneral, EditProfileHelper.getInstance(getActivity()).getTottoosGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.tattoos);
        setSpinnerAdapter(piercingsGeneral, EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.piercings);

        // Builds the characteristic boxes from the option map and the stored selections,
        // collecting choices into characteristicsGeneral.
        buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getGeneralCharacteristics(),
                (FlowLayout) findView(R.id.characteristics_general_details),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().general.characteristics,
                characteristicsGeneral);
       
        // Runs last, after heightGeneral has been bound above.
        setHeightSpinnerAdapter();
    }
    /**
     * Populates spinner with the values
     * @param spinner which is being populate with values
     * @param hashMap containing the map of value to be populated
     * @param currentVal containing the current value
     */
    private void setSpinnerAdapter(Spinner spinner, SortedListHashMap<String, String> hashMap, String currentVal) {
        // Delegates to the shared utility so all wizard spinners are filled the same way.
        UtilityFunctions.setSpinnerAdapter(getActivity(), spinner, hashMap, currentVal);
    }
    /**
     * set height spinner values (picking table from Java code)
     */ 
    private void setHeightSpinnerAdapter() {
        // 87 slots: one "Ask me" entry plus the 86 heights from 120 to 205 cm inclusive.
        String heightsArray[] = new String[87];
        int count = 0;
        int selection = 0;
        // The stored height is matched as a plain centimetre string such as "170".
        String height = MyProfileHelper.getInstance().getMyProfile().appearance.height;
        heightsArray[count] = "Ask me";
        count++;
        for (int i = 120; i <= 205; i++, count++) {
            // Both parts are truncated. For i = 170: 170 / 30.48 = 5.58 gives 5 ft, and 170 / 2.54
            // = 66.93 minus 60 gives 6 in, so the label is "170cm (5'6")".
            int foot = (int) (i / 30.48);
            int inch = (int) ((i / 2.54) - (foot * 12));
            heightsArray[count] = i + "cm" + " (" + foot + "'" + inch + "\")";
            // On a match, selection becomes count, which equals i − 119. A null, empty or
            // out-of-range stored height leaves selection at 0, the "Ask me" entry.
            if (height != null && !height.equalsIgnoreCase("") && height.equalsIgnoreCase(i + "")) {
                selection = count;
            }
        }
        android.widget.ArrayAdapter<String> spinnerArrayAdapter = new android.widget.ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, heightsArray);
        // The closed spinner uses the platform item layout, and the open list uses the app's
        // item_spinner.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        heightGeneral.setAdapter(spinnerArrayAdapter);
        heightGeneral.setSelection(selection);
    }
    /**
     * Populates characteristics into reactangular boxes
     */
    private void buildEditProfileRects(SortedListHashMap<String, String> hashMap,
                                       FlowLayout layout, ArrayList<String> apList,
                                       ArrayList<String> inputList) {
        // Delegates to the shared utility, which receives the option map, the target layout, the
        // stored selections and the list to collect into.
        UtilityFunctions.buildEditProfileRects(getActivity(), hashMap, layout, apList, inputList);
    }
    /**
     * Forms the general json model data
     */
    private JSONObject buildGeneral() {
        JSONObject general = new JSONObject();
        // Arguments are the stored value, the current value, the JSON key and the value to write;
        // the utility decides what ends up in the object.
        putInObject(general, MyProfileHelper.getInstance().getMyProfile().general.introduction,
                introGeneral.getText().toString().trim(), "introduction",
                introGeneral.getText().toString().trim());
        // For spinner fields, get at the selected position is passed as the current value and
        // getKeyAt at that position as the value to write.
        putInObject(general, MyProfileHelper.getInstance().getMyProfile().general.ethnic,
                EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral().
                        get(ethnicityGeneral.getSelectedItemPosition()), "ethnic",
                EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral().
                        getKeyAt(ethnicityGeneral.getSelectedItemPosition()));
        putInObject(general, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.romantic,
                EditProfileHelper.getInstance(getActivity()).getRomanticGeneral().
                        get(romanticGeneral.getSelectedItemPosition()), "romantic",
                EditProfileHelper.getInstance(getActivity()).getRomanticGeneral().
                        getKeyAt(romanticGeneral.getSelectedItemPosition()));
        putInObject(general, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.relationship,
                EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral().
                        get(relationshipGeneral.getSelectedItemPosition()), "relationship",
                EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral().
                        getKeyAt(relationshipGeneral.getSelectedItemPosition()));
        // Writes the characteristics collected through the boxes under "characteristics".
        putInArray(general, "characteristics", characteristicsGeneral);
        return general;
    }
    /**
     * Forms json data for appearance
     */
    private JSONObject buildAppearance() {
        JSONObject object = new JSONObject();
        // position 0 is "Ask me", position 1 is 120cm
        putInObject(object, MyProfileHelper.getInstance().getMyProfile().appearance.height,
                (heightGeneral.getSelectedItemPosition() - 1) + 120 + "", "height",
                heightGeneral.getSelectedItemPosition() > 0 ? (heightGeneral.getSelectedItemPosition() - 1) + 120 + "" : "askMe");
        putInObject(object, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.body,
                EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral().
                        get(bodyShapeGeneral.getSelectedItemPosition()), "body",
                EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral().
                        getKeyAt(bodyShapeGeneral.getSelectedItemPosition()));
        putInObject(object, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.eyeColor,
                EditProfileHelper.getInstance(getActivity()).getEyeGeneral().
                        get(eyeGeneral.getSelectedItemPosition()), "eyeColor",
                EditProfileHelper.getInstance(getActivity()).getEyeGeneral().
                        getKeyAt(eyeGeneral.getSelectedItemPosition()));
        putInObject(object, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.hairColor,
                EditProfileHelper.getInstance(getActivity()).getHairGeneral().
                        get(hairGeneral.getSelectedItemPosition()), "hairColor",
                EditProfileHelper.getInstance(getActivity()).getHairGeneral().
                        getKeyAt(hairGeneral.getSelectedItemPosition()));
        putInObject(object, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.tattoos,
                EditProfileHelper.getInstance(getActivity()).getTottoosGeneral().
                        get(tottoosGeneral.getSelectedItemPosition()), "tattoos",
                EditProfileHelper.getInstance(getActivity()).getTottoosGeneral().
                        getKeyAt(tottoosGeneral.getSelectedItemPosition()));
        putInObject(object, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.piercings,
                EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral().
                        get(piercingsGeneral.getSelectedItemPosition()), "piercings",
                EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral().
                        getKeyAt(piercingsGeneral.getSelectedItemPosition()));

        return object;
    }

    /**
     * AppRequest override methods
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        // The raw JSON response is parsed into ProfileUpdateResponse with Gson.
        String jsonString = task.getJsonResponse().toString();
        Gson gson = new Gson();
        JsonModels.ProfileUpdateResponse responseModel = gson
                .fromJson(jsonString, JsonModels.ProfileUpdateResponse.class);
        if (responseModel != null) {
            // Success needs three checks in turn: processed is "true", results is non-empty, and
            // the first result's status is "true". An empty results list shows nothing.
            if (responseModel.processed.equalsIgnoreCase("true")) {
                if (responseModel.results != null && responseModel.results.size() > 0) {
                    if (responseModel.results.get(0).status.equalsIgnoreCase("true")) {
                        // Uses the profile the server returned because the request set
                        // returnProfile, and keeps the saved name in preferences in step with it.
                        MyProfileHelper.getInstance(getActivity()).
                                setMyProfile(responseModel.results.get(0).output.profile);
                        RalnoRiaPreferences.setName(getActivity(),
                                responseModel.results.get(0).output.profile.name);
                        // The next step is chosen by MyProfileHelper rather than fixed here, and
                        // only a wizard host can switch panes.
                        if(getActivity()!=null && getActivity() instanceof SetUpWizardActivity)
                            ((SetUpWizardActivity)getActivity()).switchPaneFragment(MyProfileHelper.getInstance().
                                    getWizardFragmentAfterGeneral(),true);
                    } else {
                        if (responseModel.results.get(0).debug != null)
                            showToast(responseModel.results.get(0).debug);
                    }
                }

            } else {
                // A request that was not processed shows its top-level debug text, if any.
                if (responseModel.debug != null)
                    showToast(responseModel.debug);
            }
        }
        // Closes the dialog after every branch above, including a null parsed model.
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        hideProgressDialog();
        // Any transport failure shows the same generic profile-update error.
        showToast(getResources().getString(R.string.error_profile_update));
    }

    @Override
    public <T> void onTokenExpired() {

    }
    /**
     * Json put string value
     * @param mainObject main object
     * @param oldString previous value
     * @param currentString current value
     * @param realString new value to be added
     */
    private JSONObject putInObject(JSONObject mainObject, String oldString, String currentString, String key,
                                   String realString) {
        // Thin wrapper so the builders above share the utility's rule for adding a field.
        return UtilityFunctions.putInObject(mainObject, oldString, currentString, key, realString);
    }
    /**
     * Build JSonObject for list of Strings
     * @param mainObject main object
     * @param list list of strings
     */
    private JSONObject putInArray(JSONObject mainObject, String key, ArrayList<String> list) {
        // Writes the given list under the key through the shared utility.
        return UtilityFunctions.putInArray(mainObject, key, list);
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        // This step provides no add-show listener.
        return null;
    }

}
