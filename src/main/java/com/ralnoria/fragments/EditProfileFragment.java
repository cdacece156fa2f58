/*
 * Runs the screen where users edit their own profile. It first loads the profile, then asks
 * EditProfileHelper for spinner data, and only then places a list of edit sections as a child
 * fragment. Taps on the sections go through switchPaneFragment: on tablets it swaps the detail
 * pane next to the list, and on phones it pushes one screen onto the child back stack. Edits are
 * wrapped into a "profile:update" command and posted, and onRequestCompleted stores the returned
 * profile and name and shows a toast. mIsTablet, set in onCreateView, picks the layout branch in
 * each later step.
 */
package com.ralnoria.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.DataLoadListener;
import com.ralnoria.datahelpers.EditProfileHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.editprofile.CoverPhotosFragment;
import com.ralnoria.fragments.editprofile.EditAboutFragment;
import com.ralnoria.fragments.editprofile.EditLifeStyleFragment;
import com.ralnoria.fragments.editprofile.EditLookingForFragment;
import com.ralnoria.fragments.editprofile.EditProfileListFragment;
import com.ralnoria.fragments.editprofile.GalleryFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.PhotoDeleteRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends BaseFragment implements EditProfileHelper.OnSpinnerDataLoadListener, AppRequest,
        PhotoDeleteRequest.PhotoDeleteListener {

    /**
     * Photo quota that other fragments set and read through the accessors; nothing else in this
     * class reads it.
     */
    private JsonModels.Quota mPhotoQuota;

    private boolean mIsTablet;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStatusBarTint(getResources().getColor(R.color.brand_color));
        // Cached from a resource flag; it picks the container ids in onSpinnerDataLoaded and the
        // branch in switchPaneFragment.
        mIsTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        return inflater.inflate(R.layout.edit_profile_new, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The own profile must be loaded before spinner data is requested; only the
        // "my_profile_loaded" event moves the chain on, and other event types are ignored.
        MyProfileHelper.getInstance(getActivity()).loadData(new DataLoadListener() {
            @Override
            public void onDataLoaded(String type) {
                if (type.equalsIgnoreCase("my_profile_loaded")) {
                    loadSpinnerData();
                }
            }
        });
    }

    private void loadSpinnerData() {
        // Registering the listener is all that happens here; the section list appears only when
        // the helper calls onSpinnerDataLoaded.
        EditProfileHelper.getInstance(getActivity()).setOnSpinnerDataLoadListener(this);
    }

    @Override
    public boolean onBackPressed() {
        closeKeyboard();
        // On tablets both panes stay on screen, so back goes to the base class; on phones a pushed
        // section is popped first, and false lets the activity handle back once the child stack is
        // empty.
        if (getResources().getBoolean(R.bool.isTablet)) {
            return super.onBackPressed();
        } else {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onSpinnerDataLoaded() {
        // The callback can arrive after the fragment is detached or its view destroyed, when there
        // is no container to fill.
        if (getActivity() == null || getView() == null) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        EditProfileListFragment fragment = new EditProfileListFragment();
        fragment.setParentFragment(this);
        // On tablets the list has its own pane; on phones it fills the single container that
        // section screens later replace.
        ft.replace(mIsTablet ? R.id.pane_list_container : R.id.pane_fragment_container, fragment,
                fragment.getClass().getName());
        ft.commitAllowingStateLoss();

        // Tablets open the About section beside the list at once; on phones any arguments at all
        // send the user straight to the gallery, which gets an empty Bundle.
        if (mIsTablet) {
            switchPaneFragment(new EditAboutFragment());
        } else if (getArguments() != null) {
            GalleryFragment frag = new GalleryFragment();
            frag.setArguments(new Bundle());
            switchPaneFragment(frag);
        }
    }

    public void switchPaneFragment(BaseFragment fragment) {
        if (mIsTablet) {
            closeKeyboard();
            fragment.setParentFragment(this);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.pane_fragment_container, fragment, fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        } else {
            // On phones only one section screen is pushed at a time: while the back stack has an
            // entry, the call does nothing.
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                fragment.setParentFragment(this);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);
                ft.replace(R.id.pane_fragment_container, fragment, fragment.getClass().getName());
                // The back stack entry lets onBackPressed return to the list, playing the reverse
                // slide animations.
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }
    }

    public void sendRequest(String requestBody) {
        // Without a connection only a toast shows; otherwise the progress dialog stays until
        // onRequestCompleted or onRequestFailed hides it.
        if (NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.updating_profile);
            UserRequestApi.getInstance().sendRequest(requestBody, "tag_request", this, getActivity());
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Builds {"type":"profile:update","input":{"profile":...,"returnProfile":true}} as the only
     * element of an array, which JSONBodyBuilder turns into the final body; returnProfile asks the
     * server to send back the profile that onRequestCompleted stores.
     */
    public void buildUpdateJsonBody(JSONObject profile) {
        JSONObject command = new JSONObject();
        JSONObject input = new JSONObject();
        JSONArray inputArray = new JSONArray();
        try {
            input.put("profile", profile);
            input.put("returnProfile", true);
            command.put("type", "profile:update");
            command.put("input", input);
            inputArray.put(command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = JSONBodyBuilder.createNew(inputArray, getActivity()).toString();
        sendRequest(requestBody);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.general_tab:
                switchPaneFragment(new EditAboutFragment());
                break;
            case R.id.lifestyle_tab:
                switchPaneFragment(new EditLifeStyleFragment());
                break;
            case R.id.looking_for_tab:
                switchPaneFragment(new EditLookingForFragment());
                break;
            case R.id.cover_photos_tab:
                switchPaneFragment(new CoverPhotosFragment());
                break;
            case R.id.photos_tab:
                switchPaneFragment(new GalleryFragment());
                break;
            // Preview does not use a child pane; it asks the hosting MenuActivity to select item
            // 10.
            case R.id.preview_tab:
                ((MenuActivity) getActivity()).selectItem(10,
                        false, null);
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    public void setPhotoQuota(JsonModels.Quota quota) {
        mPhotoQuota = quota;
    }

    public JsonModels.Quota getPhotoQuota() {
        return mPhotoQuota;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        if (getActivity() == null) {
            return;
        }
        // The reply is checked at two levels: the top-level processed flag, then the status of the
        // first result. Success updates the shared profile and the saved name, and a failure at
        // either level shows its debug text if there is any.
        String json = listener.getJsonResponse().toString();
        Gson gson = new Gson();
        JsonModels.ProfileUpdateResponse data = gson.fromJson(json, JsonModels.ProfileUpdateResponse.class);
        if (getActivity() != null && data != null) {
            if (data.processed.equalsIgnoreCase("true")) {
                if (data.results != null && data.results.size() > 0) {
                    if (data.results.get(0).status.equalsIgnoreCase("true")) {
                        // Updates the profile in MyProfileHelper
                        MyProfileHelper.getInstance(getActivity()).setMyProfile(data.results.get(0).output.profile);
                        // Persists the updated name
                        RalnoRiaPreferences.setName(getActivity(), data.results.get(0).output.profile.name);
                        showToast(getResources().getString(R.string.profile_update_success));
                    } else {
                        if (data.results.get(0).debug != null) {
                            showToast(data.results.get(0).debug);
                        }
                    }
                }
            } else {
                if (data.debug != null) {
                    showToast(data.debug);
                }
            }
        }
        // Reached on every path after the activity check, so the dialog from sendRequest closes
        // whether the update worked or not.
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (getActivity() != null) {
            hideProgressDialog();
            showToast(getResources().getString(R.string.error_profile_update));
        }
    }

    @Override
    public <T> void onTokenExpired() {
        // An expired token makes the hosting MenuActivity finish and switch away, leaving this
        // screen.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).finishAndSwitch();
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public void onPhotoDeleted(boolean success) {

    }

    public String getActionBarTitle() {
        return RalnoRiaApplication.getApp().getString(R.string.your_profile);
    }

    @Override
    public void onDestroyView() {
        // Clears the shared helper's data as this view goes; the no-argument getInstance may
        // return null, so the call is guarded.
        if (EditProfileHelper.getInstance() != null) {
            EditProfileHelper.getInstance().clearData();
       }
        super.onDestroyView();
    }
}
