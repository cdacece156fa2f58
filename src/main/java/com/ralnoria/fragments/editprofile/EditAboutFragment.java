/*
 * Shows the user's general details and appearance in an editable form: display name, introduction,
 * height, option spinners and a set of characteristic tags. The widgets are filled from the
 * profile cached in MyProfileHelper, loading it first when none is cached, and the option lists
 * come from EditProfileHelper. When the user taps continue, each widget is read back into a
 * JSONObject with "general", "appearance" and "name" entries. That object is handed to the parent
 * EditProfileFragment. Spinner positions are turned back into keys through the same
 * SortedListHashMap that filled them, and height positions are turned back into centimetres.
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnoria.RalnoRiaApplication;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditAboutFragment extends BaseFragment {

    private EditText displayName;
    private EditText introGeneral;
    private Spinner heightGeneral;
    /**
     * Holds the characteristics the user has picked. buildEditProfileRects fills it, and
     * buildGeneral sends it as the "characteristics" array.
     */
    private ArrayList<String> characteristicsGeneral;
    /**
     * The option spinners are bound in initViews, and each build method reads them only by
     * selected position.
     */
    private Spinner relationshipGeneral;
    private Spinner ethnicityGeneral;
    private Spinner romanticGeneral;
    private Spinner bodyShapeGeneral;
    private Spinner eyeGeneral;
    private Spinner hairGeneral;
    private Spinner tottoosGeneral;
    private Spinner piercingsGeneral;
    private Toolbar mToolbar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment framework.
        return inflater.inflate(R.layout.edit_general_details, container, false);
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Records a screen view each time the view is created, so also on recreation.
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile : General Details");
        // A new list each time the view is created, so selections from an earlier view do not
        // carry over into the next update body.
        characteristicsGeneral = new ArrayList<>();
        // initViews reads the loaded profile's fields directly. When no profile is cached yet, it
        // runs only from the load callback, so the views are filled once the data arrives, if the
        // screen is still shown.
        if (MyProfileHelper.getInstance().getMyProfile() == null) {
            MyProfileHelper.getInstance().loadData(new DataLoadListener() {
                @Override
                public void onDataLoaded(String type) {
                    if (getView() != null) {
                        EditAboutFragment.this.initViews();
                    }
                }
            });
        } else {
            initViews();
        }
        mToolbar = (Toolbar) findView(R.id.toolbar);
        mToolbar.setTitle(getActionBarTitle());
        // Only phone layouts get a back arrow. It casts the host to MenuActivity, so this fragment
        // must be hosted there on phones.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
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
        // The listener is set before the fields below are assigned, but it reads them only on a
        // click, after initViews has finished.
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Fragment frag = getParentFrag();
                // A parent that is not an EditProfileFragment makes the click do nothing, because
                // there is nowhere to send the body.
                if (frag == null || !(frag instanceof EditProfileFragment)) {
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("general", buildGeneral());
                    profile.put("appearance", buildAppearance());
                    // The name is trimmed, so a name that is all spaces is sent as an empty
                    // string.
                    profile.put("name", displayName.getText().toString().trim());
                    ((EditProfileFragment) frag).buildUpdateJsonBody(profile);
                } catch (JSONException e) {
                    // If a put throws, the trace is printed and buildUpdateJsonBody is not called
                    // for this click.
                    e.printStackTrace();
                }
            }
        });
        displayName = (EditText) findView(R.id.your_name_general);
        introGeneral = (EditText) findView(R.id.intro_general);
        heightGeneral = (Spinner) findView(R.id.spinner_height);
        // Requires a cached profile; onViewCreated calls initViews only once getMyProfile() is
        // non-null.
        introGeneral.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().general.introduction);
        displayName.setText(MyProfileHelper.getInstance(getActivity()).getMyProfile().name);
        relationshipGeneral = (Spinner) getView().findViewById(R.id.spinner_relationship);
        ethnicityGeneral = (Spinner) getView().findViewById(R.id.spinner_ethnicity);
        romanticGeneral = (Spinner) getView().findViewById(R.id.spinner_romantic);
        bodyShapeGeneral = (Spinner) getView().findViewById(R.id.spinner_body_shape);
        eyeGeneral = (Spinner) getView().findViewById(R.id.spinner_eye_color);
        hairGeneral = (Spinner) getView().findViewById(R.id.spinner_hair_color);
        tottoosGeneral = (Spinner) getView().findViewById(R.id.spinner_tattoos);
        piercingsGeneral = (Spinner) getView().findViewById(R.id.spinner_piercings);
        // Each spinner gets its option map and the profile's current value as the placeholder.
        // buildGeneral and buildAppearance later index that same map by selected position.
        setSpinnerAdapter(relationshipGeneral, EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().general.relationship);
        setSpinnerAdapter(ethnicityGeneral, EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().general.ethnic);
        setSpinnerAdapter(romanticGeneral, EditProfileHelper.getInstance(getActivity()).getRomanticGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().general.romantic);
        setSpinnerAdapter(bodyShapeGeneral, EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.body);
        setSpinnerAdapter(eyeGeneral, EditProfileHelper.getInstance(getActivity()).getEyeGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.eyeColor);
        setSpinnerAdapter(hairGeneral, EditProfileHelper.getInstance(getActivity()).getHairGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.hairColor);
        setSpinnerAdapter(tottoosGeneral, EditProfileHelper.getInstance(getActivity()).getTottoosGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.tattoos);
        setSpinnerAdapter(piercingsGeneral, EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral(), MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.piercings);
        // Draws one tag per option in the FlowLayout, marks the profile's current characteristics,
        // and collects the picks into characteristicsGeneral.
        buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getGeneralCharacteristics(), (FlowLayout) getView().findViewById(R.id.characteristics_general_details), MyProfileHelper.getInstance(getActivity()).getMyProfile().general.characteristics, characteristicsGeneral);
        setHeightSpinnerAdapter();
    }

    private void setSpinnerAdapter(Spinner spinner, SortedListHashMap<String, String> items, String placeholder) {
        UtilityFunctions.setSpinnerAdapter(getActivity(), spinner, items, placeholder);
    }

    // Index 0 is "Ask me"; index n holds the height 119 + n cm.
    private void setHeightSpinnerAdapter() {
        int position = 0;
        // 87 slots: one for "Ask me" plus one for each of the 86 values from 120 to 205 cm. The
        // array size and the loop bounds must change together.
        String[] items = new String[87];
        int nextIndex = 0;
        String placeholder = MyProfileHelper.getInstance().getMyProfile().appearance.height;
        // Labels start at index 1, since index 0 is taken by "Ask me".
        int index = 0 + 1;
        items[0] = "Ask me";
        int cm = 120;
        while (cm <= 205) {
            // Both feet and inches are truncated, not rounded. For 180 cm: 180/30.48 = 5.90 gives
            // 5 feet, and 180/2.54 − 60 = 10.87 gives 10 inches, so the label is 180cm (5'10").
            int feet = (int) (((double) cm) / 30.48d);
            int inches = (int) ((((double) cm) / 2.54d) - ((double) (feet * 12)));
            nextIndex = index + 1;
            items[index] = cm + "cm (" + feet + "'" + inches + "\")";
            // Matches only when the stored height is a non-empty string equal, ignoring case, to
            // the bare number, e.g. "180" selects index 61. Any other stored value, such as
            // "askMe" or null, leaves position at 0.
            if (!(placeholder == null || placeholder.equalsIgnoreCase("") || !placeholder.equalsIgnoreCase("" + cm))) {
                position = index;
            }
            cm++;
            index = nextIndex;
        }
        // simple_spinner_item draws the closed spinner, while item_spinner draws each row of the
        // open list.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        heightGeneral.setAdapter(spinnerArrayAdapter);
        // With no match, position stays 0, so the spinner opens on "Ask me".
        heightGeneral.setSelection(position);
    }

    private void buildEditProfileRects(SortedListHashMap<String, String> items, FlowLayout parent, ArrayList<String> itemsSelected, ArrayList<String> outputList) {
        UtilityFunctions.buildEditProfileRects(getActivity(), items, parent, itemsSelected, outputList);
    }

    private JSONObject buildGeneral() {
        JSONObject ob = new JSONObject();
        // For the introduction, the trimmed text is passed both as the new string and as the
        // value; the stored introduction goes in as the old string.
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.introduction, introGeneral.getText().toString().trim(), "introduction", introGeneral.getText().toString().trim());
        // get(position) supplies the option's label as the new string and getKeyAt(position) its
        // key as the value. This relies on the spinner's rows being in the same order as the map's
        // entries.
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.ethnic, EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral().get(ethnicityGeneral.getSelectedItemPosition()), "ethnic", EditProfileHelper.getInstance(getActivity()).getEthnicityGeneral().getKeyAt(ethnicityGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.romantic, EditProfileHelper.getInstance(getActivity()).getRomanticGeneral().get(romanticGeneral.getSelectedItemPosition()), "romantic", EditProfileHelper.getInstance(getActivity()).getRomanticGeneral().getKeyAt(romanticGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().general.relationship, EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral().get(relationshipGeneral.getSelectedItemPosition()), "relationship", EditProfileHelper.getInstance(getActivity()).getRelationshipGeneral().getKeyAt(relationshipGeneral.getSelectedItemPosition()));
        // Sends the current contents of characteristicsGeneral, which may be empty if nothing is
        // picked.
        putInArray(ob, "characteristics", characteristicsGeneral);
        return ob;
    }

    private JSONObject buildAppearance() {
        JSONObject ob = new JSONObject();
        // Turns the spinner position back into centimetres using the layout from
        // setHeightSpinnerAdapter: position n is 119 + n cm. For example, position 61 gives 180.
        // This must stay in step with the label loop's start value of 120. Position 0, "Ask me",
        // is sent as no height.
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.height, heightGeneral.getSelectedItemPosition() - 1 + 120 + "", "height", heightGeneral.getSelectedItemPosition() > 0 ? (heightGeneral.getSelectedItemPosition() - 1 + 120) + "" : "askMe");
        // The body, eye, hair, tattoo and piercing spinners follow the same label-and-key lookup
        // as the general spinners in buildGeneral.
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.body, EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral().get(bodyShapeGeneral.getSelectedItemPosition()), "body", EditProfileHelper.getInstance(getActivity()).getBodyShapeGeneral().getKeyAt(bodyShapeGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.eyeColor, EditProfileHelper.getInstance(getActivity()).getEyeGeneral().get(eyeGeneral.getSelectedItemPosition()), "eyeColor", EditProfileHelper.getInstance(getActivity()).getEyeGeneral().getKeyAt(eyeGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.hairColor, EditProfileHelper.getInstance(getActivity()).getHairGeneral().get(hairGeneral.getSelectedItemPosition()), "hairColor", EditProfileHelper.getInstance(getActivity()).getHairGeneral().getKeyAt(hairGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.tattoos, EditProfileHelper.getInstance(getActivity()).getTottoosGeneral().get(tottoosGeneral.getSelectedItemPosition()), "tattoos", EditProfileHelper.getInstance(getActivity()).getTottoosGeneral().getKeyAt(tottoosGeneral.getSelectedItemPosition()));
        putInObject(ob, MyProfileHelper.getInstance(getActivity()).getMyProfile().appearance.piercings, EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral().get(piercingsGeneral.getSelectedItemPosition()), "piercings", EditProfileHelper.getInstance(getActivity()).getPiercingsGeneral().getKeyAt(piercingsGeneral.getSelectedItemPosition()));
        return ob;
    }

    /**
     * Delegates to UtilityFunctions with the same arguments. The callers here ignore the returned
     * object and rely on ob being filled in place.
     */
    private JSONObject putInObject(JSONObject ob, String oldString, String newString, String key, String value) {
        return UtilityFunctions.putInObject(ob, oldString, newString, key, value);
    }

    private JSONObject putInArray(JSONObject ob, String key, ArrayList<String> list) {
        return UtilityFunctions.putInArray(ob, key, list);
    }

    public MenuActivity.AddShowListener getAddShowListener() {
        // This screen supplies no add/show listener to MenuActivity.
        return null;
    }

    public String getActionBarTitle() {
        // The title is read through the application object rather than getActivity(), so it does
        // not depend on the fragment being attached.
        return RalnoRiaApplication.getApp().getString(R.string.general_details);
    }
}
