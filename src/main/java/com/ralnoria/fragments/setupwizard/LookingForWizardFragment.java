/*
 * Setup-wizard step for the "looking for" preferences: introduction text, minimum and maximum age,
 * activities and genders. onViewCreated inflates the screen, builds the age list, wires the
 * toolbar and Continue, and registers for EditProfileHelper's load callback. onSpinnerDataLoaded
 * fills every widget from MyProfileHelper's saved profile. Continue turns the on-screen state into
 * a lookingFor object and sends it through UserRequestApi with this fragment as the AppRequest
 * callback. onRequestCompleted stores the returned profile and moves the SetUpWizardActivity to
 * the next pane; a failure shows a toast.
 */
package com.ralnoria.fragments.setupwizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Setup-wizard step that edits the "looking for" part of the profile and sends it as one
 * profile:update request. The fields it reads are filled only after onSpinnerDataLoaded runs, so
 * Continue before that point does nothing.
 */
public class LookingForWizardFragment extends BaseFragment implements EditProfileHelper.OnSpinnerDataLoadListener,AppRequest {

    /**
     * Besides guarding the Continue click, this is dereferenced without a check in
     * buildLookingFor, which relies on that guard having passed.
     */
    private EditText mIntroLookingFor;
    /**
     * Passed to the rect builder as its newSelected list, then sent under the "activities" key by
     * putInArray.
     */
    private ArrayList<String> activitiesLookingFor;
    /**
     * Holds checkbox tags, which are the SortedListHashMap keys, not the labels shown on screen;
     * this is what goes out as the gender array.
     */
    private ArrayList<String> genderLooking;
    private Spinner minAgeLooking;
    private Spinner maxAgelooking;
    /**
     * Shared as the adapter data of both age spinners, so a spinner's selected position indexes
     * straight into it when the request is built.
     */
    private String ageLooking[];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_looking_for, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Setup Wizard : Looking For Details");
        showToast(R.string.toast_setup_looking_for);
        initToolbar();
        // Both lists are recreated on each view creation, so selections from an earlier view are
        // not carried over.
        activitiesLookingFor = new ArrayList<>();
        genderLooking = new ArrayList<>();
        // "Any" followed by ages 18 to 99
        ageLooking = new String[83];
        ageLooking[0] = "Any";
        for (int i = 1; i < ageLooking.length; i++) {
            // Index i maps to age 17 + i, so i = 1 gives "18" and the last index, 82, gives "99".
            ageLooking[i] = (17 + i) + "";
        }
        // The widgets are only populated once this listener fires onSpinnerDataLoaded; until then
        // the fields below stay null.
        EditProfileHelper.getInstance(getActivity()).setOnSpinnerDataLoadListener(this);
        ((Button) findView(R.id.btn_continue)).setText(getString(R.string.continiue));
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIntroLookingFor == null){
                    return;
                }
                // Builds a one-element batch: [{type: "profile:update", input: {profile:
                // {lookingFor: ...}, returnProfile: true}}]; returnProfile asks for the updated
                // profile, which onRequestCompleted stores.
                JSONArray array = new JSONArray();
                JSONObject profile = new JSONObject();
                try {
                    profile.put("lookingFor", buildLookingFor());
                    JSONObject json = new JSONObject();
                    JSONObject input = new JSONObject();
                    input.put("profile",profile);
                    input.put("returnProfile", true);
                    json.put("type","profile:update");
                    json.put("input",input);
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = JSONBodyBuilder.createNew(array,getActivity()).toString();
                sendRequest(requestBody);
            }
        });
    }

    private void initToolbar(){
        Toolbar mToolbar = (Toolbar)findView(R.id.toolbar);
        mToolbar.setTitle(R.string.looking_for);
        mToolbar.inflateMenu(R.menu.wizard);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_skip:
                        if(getActivity() != null && getActivity() instanceof SetUpWizardActivity){
                            ((SetUpWizardActivity)getActivity()).skipSetUp();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the click unconsumed, so other handlers of the item still
                // get it.
                return false;
            }
        });
    }

	/**
	 * The progress dialog is shown only when a request is actually sent; onRequestCompleted or
	 * onRequestFailed hides it. With no connectivity, a toast is shown and nothing is sent.
	 */
	public void sendRequest(String requestBody){
        if(NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.updating_profile);
            UserRequestApi.getInstance().sendRequest(requestBody, "tag_request",this,getActivity());
        }else{
            showToast(R.string.error_network);
        }
    }

    @Override
    public void onSpinnerDataLoaded() {

        // The callback can arrive after the view is destroyed or the fragment detached, and
        // findView and getActivity would not be usable then.
        if(getView() == null || getActivity() == null){
            return;
        }
        mIntroLookingFor = (EditText)findView(R.id.intro_looking);
        mIntroLookingFor.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.introduction);
        minAgeLooking = (Spinner)findView(R.id.spinner_age_minimum);
        maxAgelooking = (Spinner)findView(R.id.spinner_age_maximum);
        // lookingFor.age is read as [min, max]; a missing entry selects "Any".
        ArrayList<String> age = MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.age;
        // With a saved age of ["25"], the minimum spinner selects "25" and the maximum falls back
        // to "Any" because there is no second entry.
        setAgeSpinnerAdapter(minAgeLooking, age != null && age.size() > 0 ? age.get(0) : null);
        setAgeSpinnerAdapter(maxAgelooking, age != null && age.size() > 1 ? age.get(1) : null);
        buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getLookingForActivities(),
                (FlowLayout)findView(R.id.characteristics_looking_for),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.activities,
                activitiesLookingFor);

        // Checkboxes are pre-checked from the saved gender list, and their keys start genderLooking.
        setLookingForCheckBox(EditProfileHelper.getInstance(getActivity()).getInterestedLooking(),
                MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.gender,
                (LinearLayout)findView(R.id.interested_in_looking));
    }

    /**
     * Fills the spinner from ageLooking and selects the entry that matches pref
     * case-insensitively. Null means "Any" (position 0). A value outside the list, such as "17",
     * matches nothing, so setSelection is never called.
     */
    private void setAgeSpinnerAdapter(Spinner spinner, String pref){

        if(pref == null){
            pref = "Any";
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,ageLooking);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(spinnerArrayAdapter);

        // No break is needed: the entries are distinct, so at most one index matches.
        for(int i = 0;i<ageLooking.length;i++){
            if(ageLooking[i].equalsIgnoreCase(pref)){
                spinner.setSelection(i);
            }
        }
    }

    private void setSpinnerAdapter(Spinner spinner, SortedListHashMap<String,String> bodyType,String pref){
        UtilityFunctions.setSpinnerAdapter(getActivity(), spinner, bodyType, pref);
    }

    private void buildEditProfileRects(SortedListHashMap<String,String> values,FlowLayout layout,ArrayList<String> previous,ArrayList<String> newSelected){
        UtilityFunctions.buildEditProfileRects(getActivity(), values, layout, previous, newSelected);
    }

    /**
     * Needs onSpinnerDataLoaded to have run, because it reads the intro field and both age
     * spinners. The introduction goes through putInObject with the saved value as the old string
     * and the trimmed text as the new one. Age is sent as a [min, max] pair of list strings, and
     * gender as the checked keys.
     */
    private JSONObject buildLookingFor(){
        JSONObject obj = new JSONObject();

        putInObject(obj,MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.introduction,
                mIntroLookingFor.getText().toString().trim(),"introduction",mIntroLookingFor.getText().toString().trim());
        putInArray(obj,"activities",activitiesLookingFor);

        JSONArray age = new JSONArray();
        // A minimum spinner at position 8 sends ageLooking[8] = "25", and a maximum at position 0
        // sends "Any".
        age.put(ageLooking[minAgeLooking.getSelectedItemPosition()]);
        age.put(ageLooking[maxAgelooking.getSelectedItemPosition()]);

        try {
            obj.put("age",age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray gender = new JSONArray();

        // The genders checked on screen are sent: the pre-checked ones and those toggled since.
        for(int i = 0;i<genderLooking.size();i++){
            gender.put(genderLooking.get(i));
        }
        try {
            obj.put("gender",gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    private JSONObject putInObject(JSONObject ob,String oldString,String newString,String key,String value){
        return UtilityFunctions.putInObject(ob, oldString, newString, key, value);
    }

    private JSONObject putInArray(JSONObject ob,String key,ArrayList<String> list){
        return UtilityFunctions.putInArray(ob,key,list);
    }

    /**
     * Adds one checkbox per value, each with weight 1 and zero width, so they split the row's
     * width equally. The label is the value and the tag is the key at the same position.
     */
    private void setLookingForCheckBox(SortedListHashMap<String,String> values,ArrayList<String> pref,LinearLayout layout){
        String[] result = values.getValues().toArray(new String[0]);
        LinearLayout.LayoutParams paramsSmall = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSmall.weight = 1;
        for(int i = 0;i<result.length;i++){
            final int pos = i;
            View v = getActivity().getLayoutInflater().inflate(R.layout.checkbox, null);
            CheckBox cb;
            cb = (CheckBox)v.findViewById(R.id.check_box);
            cb.setLayoutParams(paramsSmall);
            cb.setText(result[i]);
            cb.setTag(values.getKeyAt(pos));
            // The saved preference is matched against the display label, but the key is what gets
            // recorded for the request.
            if(pref.contains(result[i])){
                genderLooking.add(values.getKeyAt(pos));
                cb.setChecked(true);
            }
            // The listener is attached after the pre-check, so setChecked(true) above does not add
            // the same key to genderLooking a second time. Unchecking removes one matching key by
            // string equality.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        genderLooking.add((String)buttonView.getTag());
                    }else{
                        genderLooking.remove((String)buttonView.getTag());
                    }
                }
            });
            layout.addView(v);
        }
    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask) {
        // The Gson-parsed response advances the wizard only when processed is "true" and the first
        // result's status is "true". A false flag at either level shows that level's debug text,
        // if any.
        String json = baseTask.getJsonResponse().toString();
        JsonModels.ProfileUpdateResponse data = new Gson().fromJson(json, JsonModels.ProfileUpdateResponse.class);
        if(data != null){
            if(data.processed.equalsIgnoreCase("true")){
                if(data.results != null && data.results.size()>0){
                    if(data.results.get(0).status.equalsIgnoreCase("true")){
                        // The profile returned because of returnProfile replaces the cached one
                        // before the next pane is chosen.
                        MyProfileHelper.getInstance(getActivity()).setMyProfile(data.results.get(0).output.profile);
			            if(getActivity() != null && getActivity() instanceof SetUpWizardActivity){
                            ((SetUpWizardActivity)getActivity()).switchPaneFragment(MyProfileHelper.getInstance().getWizardFragmentAfterLookingFor(),true);
                        }
                    }else{
                        if(data.results.get(0).debug != null){
                            showToast(data.results.get(0).debug);
                        }
                    }
                }
            }else{
                if(data.debug != null){
                    showToast(data.debug);
                }
            }
        }
        // Reached on every path through the parsing above, so the dialog from sendRequest is
        // dismissed whether or not the update succeeded.
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask) {
        // Any transport failure gets the same generic update-error toast, and the wizard stays on
        // this step.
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
