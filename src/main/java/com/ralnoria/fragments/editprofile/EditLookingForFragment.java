/*
 * Edits the "looking for" part of the profile: an introduction text, minimum and maximum age,
 * activity chips and gender checkboxes. Once the profile is available, initViews fills the widgets
 * from its lookingFor data. It passes activitiesLookingFor to the chip builder, and the checkbox
 * listeners keep genderLooking in step with the boxes. On continue, buildLookingFor gathers the
 * text, both age positions and the two lists into one object. The parent EditProfileFragment
 * receives it under "lookingFor".
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.EditProfileHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.FlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLookingForFragment extends BaseFragment {

    private Spinner minAgeLooking;
    private Spinner maxAgelooking;
    private ArrayList<String> activitiesLookingFor;
    private ArrayList<String> genderLooking;

    /**
     * Age labels shared by both spinners. Index 0 is "Any" and index i holds i + 17, so index 1 is
     * "18" and index 82 is "99".
     */
    private String[] ageLooking;

    private EditText mIntroLookingFor;

    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_looking_for, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile : Looking For");
        activitiesLookingFor = new ArrayList<String>();
        genderLooking = new ArrayList<String>();
        // The 83 slots hold "Any" plus the ages 18 through 99.
        ageLooking = new String[83];
        ageLooking[0] = "Any";
        for (int i = 1; i < ageLooking.length; i++) {
            ageLooking[i] = (i + 17) + "";
        }
        // The getView() check stops initViews from running against a view destroyed before the
        // profile load finished.
        if (MyProfileHelper.getInstance().getMyProfile() == null) {
            MyProfileHelper.getInstance().loadData(new DataLoadListener() {
                @Override
                public void onDataLoaded(String type) {
                    if (getView() != null) {
                        initViews();
                    }
                }
            });
        } else {
            initViews();
        }
        mToolbar = (Toolbar)findView(R.id.toolbar);
        mToolbar.setTitle(getActivity().getString(R.string.looking_for));
        //The following code is to add the back button if the current device is a phone.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
        {
            mToolbar.setNavigationIcon(R.drawable.ic_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MenuActivity) getActivity()).onBackPressed();
                }
            });
        }
    }

    private void initViews() {
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = getParentFrag();
                if (frag != null && frag instanceof EditProfileFragment) {
                    JSONObject profile = new JSONObject();
                    try {
                        // The body has the shape {"lookingFor": {...}}. A JSONException prints its
                        // trace and skips the parent call.
                        profile.put("lookingFor", buildLookingFor());
                        ((EditProfileFragment) frag).buildUpdateJsonBody(profile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mIntroLookingFor = (EditText) getView().findViewById(R.id.intro_looking);
        // The introduction is shown as stored and sent back trimmed by buildLookingFor.
        mIntroLookingFor.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.introduction);
        minAgeLooking = (Spinner) getView().findViewById(R.id.spinner_age_minimum);
        maxAgelooking = (Spinner) getView().findViewById(R.id.spinner_age_maximum);
        // lookingFor.age is read as [min, max]; a missing entry selects "Any".
        ArrayList<String> age = MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.age;
        // Example: a stored age of ["25"] selects "25" for the minimum and "Any" for the maximum.
        setAgeSpinnerAdapter(minAgeLooking, age != null && age.size() > 0 ? age.get(0) : null);
        setAgeSpinnerAdapter(maxAgelooking, age != null && age.size() > 1 ? age.get(1) : null);
        buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getLookingForActivities(), (FlowLayout) getView().findViewById(R.id.characteristics_looking_for), MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.activities, activitiesLookingFor);
        setLookingForCheckBox(EditProfileHelper.getInstance(getActivity()).getInterestedLooking(), MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.gender, (LinearLayout) getView().findViewById(R.id.interested_in_looking));
    }

    /**
     * A missing value becomes "Any". Matching against the labels ignores case, so "25" selects
     * index 8. A value outside the list, such as "17", matches nothing and leaves the spinner on
     * its first item, "Any".
     */
    private void setAgeSpinnerAdapter(Spinner spinner, String selected) {
        if (selected == null)
            selected = "Any";
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.edit_profile_spinner_item, ageLooking);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(spinnerArrayAdapter);
        for (int i = 0; i < ageLooking.length; i++) {
            if (ageLooking[i].equalsIgnoreCase(selected))
                spinner.setSelection(i);
        }
    }

    private void buildEditProfileRects(SortedListHashMap<String, String> map, FlowLayout view, ArrayList<String> input, ArrayList<String> output) {
        UtilityFunctions.buildEditProfileRects(getActivity(), map, view, input, output);
    }

    /**
     * Age is sent as labels, not numbers. For example, minimum "Any" and maximum "30" give
     * ["Any","30"].
     */
    private JSONObject buildLookingFor() {
        JSONObject obj = new JSONObject();
        // The stored introduction goes in as the old value; the trimmed text is both the new value
        // and the value to write.
        putInObject(obj,
                MyProfileHelper.getInstance(getActivity()).getMyProfile().lookingFor.introduction,
                mIntroLookingFor.getText().toString().trim(),
                "introduction", mIntroLookingFor.getText().toString().trim());
        putInArray(obj, "activities", activitiesLookingFor);
        JSONArray age = new JSONArray();
        // Spinner positions index straight into ageLooking, the same array both adapters were
        // built from.
        age.put(ageLooking[minAgeLooking.getSelectedItemPosition()]);
        age.put(ageLooking[maxAgelooking.getSelectedItemPosition()]);
        try {
            obj.put("age", age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray gender = new JSONArray();
        // genderLooking holds option keys taken from checkbox tags, not the labels shown.
        for (int i = 0; i < genderLooking.size(); i++) {
            gender.put(genderLooking.get(i));
        }
        try {
            obj.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private JSONObject putInObject(JSONObject ob, String oldString, String newString, String key, String value) {
        return UtilityFunctions.putInObject(ob, oldString, newString, key, value);
    }

    private JSONObject putInArray(JSONObject ob, String key, ArrayList<String> list) {
        return UtilityFunctions.putInArray(ob, key, list);
    }

    /**
     * Builds one checkbox per option, in map order, into the given row. Width 0 with weight 1
     * makes all boxes share the row equally. Each box's text is the label and its tag is the key
     * at the same position. The stored gender list is matched against labels, while genderLooking
     * collects keys.
     */
    private void setLookingForCheckBox(SortedListHashMap<String, String> map, final ArrayList<String> selected, LinearLayout view) {
        String[] result = map.getValues().toArray(new String[0]);
        final LinearLayout.LayoutParams paramsSmall = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsSmall.weight = 1.0f;
        for (int i = 0; i < result.length; i++) {
            final int pos = i;
            View v = getActivity().getLayoutInflater().inflate(R.layout.checkbox, null);
            CheckBox cb = ((CheckBox) v.findViewById(R.id.check_box));
            cb.setLayoutParams(paramsSmall);
            cb.setText(result[i]);
            cb.setTag(map.getKeyAt(pos));
            // The box is checked before its listener is attached, so setChecked(true) does not add
            // the key a second time.
            if (selected.contains(result[i])) {
                genderLooking.add(map.getKeyAt(pos));
                cb.setChecked(true);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking removes one occurrence of the tag's key from the list.
                        genderLooking.add((String) buttonView.getTag());
                    } else {
                        genderLooking.remove((String) buttonView.getTag());
                    }
                }
            });
            view.addView(v);
        }
    }

    /**
     * Returns null, so this screen gives MenuActivity no AddShowListener.
     */
    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
