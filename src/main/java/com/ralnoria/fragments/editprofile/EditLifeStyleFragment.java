/*
 * Edits the lifestyle and interests sections of the user's profile, inside an EditProfileFragment
 * parent. When the view exists, the cached profile is used at once or loaded first. initViews then
 * fills twelve option spinners with the stored values and builds leisure, music and sports
 * interest chips, passing three list fields to the chip builder. Pressing continue turns the
 * spinner positions into a lifestyle object and the lists into an interests object. Both go to the
 * parent's buildUpdateJsonBody. The toolbar shows a back arrow only on phones.
 */
package com.ralnoria.fragments.editprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class EditLifeStyleFragment extends BaseFragment {

    /**
     * Each spinner is bound in initViews and read by its selected position in buildLifeStyle. That
     * position indexes the same EditProfileHelper map that was handed to setSpinnerAdapter for
     * that spinner.
     */
    private Spinner livesLifestyle;
    private Spinner faithLifestyle;
    private Spinner hasLifestyle;
    private Spinner wantsLifestyle;
    private Spinner educationLifestyle;
    private Spinner occupationLifestyle;
    private Spinner incomeLifestyle;
    private Spinner politicalLifestyle;
    private Spinner drinksLifestyle;
    private Spinner dietLifestyle;
    private Spinner smokesLifestyle;
    private Spinner drugsLifestyle;
    /**
     * The three interest lists are handed to buildEditProfileRects as its output argument.
     * buildInterests sends them as they stand under "leisure", "music" and "sports".
     */
    private ArrayList<String> leisureInterests;
    private ArrayList<String> musicInterests;
    private ArrayList<String> sportsInterests;

    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.edit_lifestyle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Update Profile : Lifestyle Details");
        // The lists are recreated on every view creation, so a rebuilt view starts from empty
        // lists that initViews refills from the profile.
        leisureInterests = new ArrayList<String>();
        musicInterests = new ArrayList<String>();
        sportsInterests = new ArrayList<String>();
        // With no cached profile, initViews waits for the load to finish. The getView() check
        // skips it if the view was destroyed meanwhile, since initViews looks up every widget
        // through getView().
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
        mToolbar.setTitle(getActionBarTitle());

        // On tablets no back arrow is added. The click casts the host to MenuActivity, so this
        // fragment must be hosted by one or the cast throws.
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
        // The continue listener is attached before the lifestyle guard below, so the button
        // responds even when the spinners were never filled.
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = getParentFrag();
                // Only an EditProfileFragment parent receives the update. With any other parent,
                // or none, the click does nothing.
                if (frag != null && frag instanceof EditProfileFragment) {
                    JSONObject profile = new JSONObject();
                    try {
                        // The body has the shape {"interests": {...}, "lifestyle": {...}}. If
                        // either put throws JSONException, the stack trace is printed and
                        // buildUpdateJsonBody is not reached, so nothing is sent.
                        profile.put("interests", buildInterests());
                        profile.put("lifestyle", buildLifeStyle());
                        ((EditProfileFragment) frag).buildUpdateJsonBody(profile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Widgets are found through getView() rather than the view passed to onViewCreated,
        // because this method may run later from the load callback.
        livesLifestyle = (Spinner) getView().findViewById(R.id.spinner_lives);
        faithLifestyle = (Spinner) getView().findViewById(R.id.spinner_faith);
        hasLifestyle = (Spinner) getView().findViewById(R.id.spinner_has_children);
        wantsLifestyle = (Spinner) getView().findViewById(R.id.spinner_wants_children);
        educationLifestyle = (Spinner) getView().findViewById(R.id.spinner_education);
        occupationLifestyle = (Spinner) getView().findViewById(R.id.spinner_occupation);
        incomeLifestyle = (Spinner) getView().findViewById(R.id.spinner_income);
        politicalLifestyle = (Spinner) getView().findViewById(R.id.spinner_political_interests);
        drinksLifestyle = (Spinner) getView().findViewById(R.id.spinner_drinks);
        dietLifestyle = (Spinner) getView().findViewById(R.id.spinner_diet);
        smokesLifestyle = (Spinner) getView().findViewById(R.id.spinner_smokes);
        drugsLifestyle = (Spinner) getView().findViewById(R.id.spinner_drugs);

        // Spinners and interest chips are set up only when the profile has lifestyle data.
        // Otherwise the spinners have no adapter, and buildLifeStyle sends no lifestyle fields
        // on continue.
        if (MyProfileHelper.getInstance(getActivity()).getMyProfile() != null && MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle != null) {
            // Each call pairs a spinner with its option map from EditProfileHelper and the value
            // currently stored in the profile. UtilityFunctions.setSpinnerAdapter uses these to
            // fill the spinner and choose its first selection.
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
            setSpinnerAdapter(politicalLifestyle, EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.political);
            setSpinnerAdapter(drinksLifestyle, EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drinks);
            setSpinnerAdapter(dietLifestyle, EditProfileHelper.getInstance(getActivity()).getDietLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.diet);
            setSpinnerAdapter(smokesLifestyle, EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.smokes);
            setSpinnerAdapter(drugsLifestyle, EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle(),
                    MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drugs);
            // Each chip builder gets the option map, the target FlowLayout, the profile's current
            // interests for that group as input, and the fragment's matching list as output.
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getLeisureInterests(), (FlowLayout) getView().findViewById(R.id.characteristics_leisure), MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.leisure, leisureInterests);
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getMusicInterests(), (FlowLayout) getView().findViewById(R.id.characteristics_music), MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.music, musicInterests);
            buildEditProfileRects(EditProfileHelper.getInstance(getActivity()).getSportsInterests(), (FlowLayout) getView().findViewById(R.id.characteristics_sports), MyProfileHelper.getInstance(getActivity()).getMyProfile().interests.sports, sportsInterests);

        }
    }

    /**
     * Delegates to UtilityFunctions with the host activity as context; the same map must later be
     * indexed by buildLifeStyle.
     */
    private void setSpinnerAdapter(Spinner spinner, SortedListHashMap<String, String> map, String selected) {
        UtilityFunctions.setSpinnerAdapter(getActivity(), spinner, map, selected);
    }

    private void buildEditProfileRects(SortedListHashMap<String, String> map, FlowLayout view, ArrayList<String> input, ArrayList<String> output) {
        UtilityFunctions.buildEditProfileRects(getActivity(), map, view, input, output);
    }

    /**
     * Produces the "lifestyle" object sent on continue. It is empty when the profile has no
     * lifestyle data.
     */
    private JSONObject buildLifeStyle() {
        JSONObject obj = new JSONObject();
        // Spinners are left without an adapter when there is no lifestyle data (see the guard in
        // initViews), so no positions are read in that case.
        if (MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle == null) {
            return obj;
        }
        // For every field, the spinner's selected position indexes the map that filled it:
        // get(position) gives the label and getKeyAt(position) the option key. Example: the third
        // item shown is position 2, so the label and key both come from index 2. putInObject
        // receives these together with the stored profile value and the JSON key. The map order
        // must therefore match the spinner's item order.
        putInObject(obj,
                MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.lives,
                EditProfileHelper.getInstance(getActivity()).getLivesLifestyle().get(livesLifestyle.getSelectedItemPosition()),
                "lives", EditProfileHelper.getInstance(getActivity()).getLivesLifestyle().getKeyAt(livesLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.faith,
                EditProfileHelper.getInstance(getActivity()).getFaithLifestyle().get(faithLifestyle.getSelectedItemPosition()),
                "faith", EditProfileHelper.getInstance(getActivity()).getFaithLifestyle().getKeyAt(faithLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.hasChildren,
                EditProfileHelper.getInstance(getActivity()).getHasLifestyle().get(hasLifestyle.getSelectedItemPosition()),
                "hasChildren", EditProfileHelper.getInstance(getActivity()).getHasLifestyle().getKeyAt(hasLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.wantsChildren,
                EditProfileHelper.getInstance(getActivity()).getWantsLifestyle().get(wantsLifestyle.getSelectedItemPosition()),
                "wantsChildren", EditProfileHelper.getInstance(getActivity()).getWantsLifestyle().getKeyAt(wantsLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.education,
                EditProfileHelper.getInstance(getActivity()).getEducationLifestyle().get(educationLifestyle.getSelectedItemPosition()),
                "education", EditProfileHelper.getInstance(getActivity()).getEducationLifestyle().getKeyAt(educationLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.occupation,
                EditProfileHelper.getInstance(getActivity()).getOccupationLifestyle().get(occupationLifestyle.getSelectedItemPosition()),
                "occupation", EditProfileHelper.getInstance(getActivity()).getOccupationLifestyle().getKeyAt(occupationLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.income,
                EditProfileHelper.getInstance(getActivity()).getIncomeLifestyle().get(incomeLifestyle.getSelectedItemPosition()) ,
                "income", EditProfileHelper.getInstance(getActivity()).getIncomeLifestyle().getKeyAt(incomeLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.political,
                EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle().get(politicalLifestyle.getSelectedItemPosition()) ,
                "political", EditProfileHelper.getInstance(getActivity()).getPoliticalLifestyle().getKeyAt(politicalLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drinks,
                EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle().get(drinksLifestyle.getSelectedItemPosition()),
                "drinks", EditProfileHelper.getInstance(getActivity()).getDrinksLifestyle().getKeyAt(drinksLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.diet,
                EditProfileHelper.getInstance(getActivity()).getDietLifestyle().get(dietLifestyle.getSelectedItemPosition()) ,
                "diet", EditProfileHelper.getInstance(getActivity()).getDietLifestyle().getKeyAt(dietLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.smokes,
                EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle().get(smokesLifestyle.getSelectedItemPosition()),
                "smokes", EditProfileHelper.getInstance(getActivity()).getSmokesLifestyle().getKeyAt(smokesLifestyle.getSelectedItemPosition()));

        putInObject(obj, MyProfileHelper.getInstance(getActivity()).getMyProfile().lifestyle.drugs,
                EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle().get(drugsLifestyle.getSelectedItemPosition()),
                "drugs", EditProfileHelper.getInstance(getActivity()).getDrugsLifestyle().getKeyAt(drugsLifestyle.getSelectedItemPosition()));

        return obj;
    }

    /**
     * Unlike buildLifeStyle, this has no lifestyle guard. The lists are read whether or not
     * initViews built any chips, and they stay empty when it did not.
     */
    private JSONObject buildInterests() {
        JSONObject obj = new JSONObject();
        putInArray(obj, "leisure", leisureInterests);
        putInArray(obj, "music", musicInterests);
        putInArray(obj, "sports", sportsInterests);
        return obj;
    }

    /**
     * Delegates to UtilityFunctions with the stored value, the newly selected label, the JSON key
     * and the option key to write.
     */
    private JSONObject putInObject(JSONObject ob, String oldString, String newString, String key, String value) {
        return UtilityFunctions.putInObject(ob, oldString, newString, key, value);
    }

    private JSONObject putInArray(JSONObject ob, String key, ArrayList<String> list) {
        return UtilityFunctions.putInArray(ob, key, list);
    }

    /**
     * Returns null, so this screen gives MenuActivity no AddShowListener.
     */
    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    /**
     * The title comes from application-level resources, so it does not depend on an attached
     * activity.
     */
    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.lifestyle);
    }
}
