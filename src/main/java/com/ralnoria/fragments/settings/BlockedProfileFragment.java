/*
 * Settings screen that lists the user's blocked profiles and lets them unblock one. When the view
 * is created it requests the first page of the block list (offset 0, page size 30). A successful
 * page is appended to mDataList and followed by a profile-summaries request, whose callback gives
 * the summaries and mDataList to the adapter. An unblock runs through removeBlockProfile, which
 * records the row in mRemovePosition and sends an update request; on success the local profile
 * record is marked unblocked and the row is removed. Both request kinds share the AppRequest
 * callbacks and are told apart by their tag.
 */
package com.ralnoria.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.BlockedProfileListAdapter;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.ProfileRefreshRequest;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedProfileFragment extends BaseFragment implements AppRequest, AbsListView.OnScrollListener,ProfileRefreshRequest.GetProfileSummaries {
    private ListView listView;
    private BlockedProfileListAdapter mAdapter;
    /**
     * Tags passed with each request and compared case-insensitively in the callbacks to decide
     * which branch handles a response.
     */
    private final String GET_BLOCK_LIST = "get_block_list";
    private final String UPDATE_BLOCK_LIST = "update_block_list";
    private ArrayList<MessagesJsonModels.Block> mDataList;
    private Toolbar mToolbar;

    /**
     * Index into mDataList of the unblock in flight; -1 means none is pending, and every
     * completion or failure of an update request resets it to -1.
     */
    private int mRemovePosition = -1;

    /**
     * Set true when any request starts and false again on completion, failure or token expiry.
     */
    private boolean isLoading = false;
    /**
     * Holds the total count the server reported with the latest non-empty page.
     */
    private int mTotalProfile = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_profiles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Settings : Block Profile");
        listView = (ListView) getView().findViewById(R.id.list_view);
        mDataList = new ArrayList<>();
        mAdapter = new BlockedProfileListAdapter(getActivity(), this);
        listView.setAdapter(mAdapter);

        mToolbar = (Toolbar) findView(R.id.toolbar);
        // Only phones get the back icon, but the click listener below is attached in both cases.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet))
            mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setTitle(getActionBarTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when the parent is a SettingsFragment, handing control back to it with
                // -1.
                if (getParentFrag() != null && getParentFrag() instanceof SettingsFragment)
                    ((SettingsFragment) getParentFrag()).clickActionOnList(-1);
            }
        });
        // The first page is requested before the scroll listener is attached.
        getBlockedProfilesList(0);
        listView.setOnScrollListener(this);
    }

    private void getBlockedProfilesList(final int offset) {
        if (NetworkUtil.getConnectivity(getActivity())) {
            // The offset and the page size of 30 go into one operation, which createNew wraps as a
            // single-element array; the GET_BLOCK_LIST tag routes the reply in onRequestCompleted.
            JSONObject json = JSONBodyBuilder.buildGetBlockedProfileList(offset,30);
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
            UserRequestApi.getInstance().sendRequest(body, GET_BLOCK_LIST, this, getActivity());
        } else showToast(R.string.error_network);
    }

    public void removeBlockProfile(int position) {
        if (mRemovePosition != -1)
            return;
        if (NetworkUtil.getConnectivity(getActivity())) {
            // Stored before sending so the completion handler knows which row to drop; a second
            // tap before completion is ignored.
            mRemovePosition = position;
            // The position must index mDataList, so adapter rows and mDataList entries have to
            // stay in the same order.
            JSONObject json = JSONBodyBuilder.buildBlock(mDataList.get(position).profileId, null);
            JSONArray array = new JSONArray();
            array.put(json);
            String body = JSONBodyBuilder.createNew(array, getActivity()).toString();
            UserRequestApi.getInstance().sendRequest(body, UPDATE_BLOCK_LIST, this, getActivity());
        } else showToast(R.string.error_network);
    }

    private void sendProfileSummariesRequest(){
        if (NetworkUtil.getConnectivity(getActivity())) {
            showProgressDialog(R.string.please_wait);
            // Sends the whole of mDataList, and the result comes back through onGetProfiels, which
            // closes this dialog.
            new ProfileRefreshRequest().send(getActivity(),mDataList,this);
        } else showToast(R.string.error_network);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {
        if (getActivity() != null) {
            isLoading = true;
            // The blocking dialog appears only while the list is still empty (first load), and
            // update requests show the lighter loader instead.
            if (mDataList.size() == 0)
                showProgressDialog(R.string.please_wait);
            if (listener.getTag().toString().equalsIgnoreCase(UPDATE_BLOCK_LIST))
                showLoader();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        if (getActivity() != null) {
            String output = listener.getJsonResponse().toString();
            // an empty output array on update responses would not map onto BlockObject
            if (listener.getTag().equalsIgnoreCase(UPDATE_BLOCK_LIST))
                output = output.replace(",\"output\":[]", "");
            JsonModels.DefaultResponse<JsonModels.BlockObject> data = new Gson().fromJson(output, new TypeToken<JsonModels.DefaultResponse<JsonModels.BlockObject>>() {
            }.getType());
            // Checked before addAll below, so the first-page dialog is closed before
            // sendProfileSummariesRequest opens its own.
            if (mDataList.size() == 0)
                hideProgressDialog();
            if (data != null) {
                // Success needs the top-level processed flag and the first result's status to both
                // be "true"; otherwise whichever debug text is present is shown.
                if (data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0) {
                        if (data.results.get(0).status.equalsIgnoreCase("true")) {
                            if (listener.getTag().toString().equalsIgnoreCase(GET_BLOCK_LIST)) {
                                // An empty or missing page adds nothing and sends no summaries
                                // request.
                                if (data.results.get(0).output.blocks != null && data.results.get(0).output.blocks.size() > 0) {
                                    mTotalProfile = data.results.get(0).output.total;
                                    mDataList.addAll(data.results.get(0).output.blocks);
                                    sendProfileSummariesRequest();
                                }
                            }
                            if (listener.getTag().toString().equalsIgnoreCase(UPDATE_BLOCK_LIST)) {
                                // The profile id is read through mRemovePosition before the row is
                                // removed and the index is cleared, so this order must hold.
                                ProfileHelper.getInstance(getActivity()).updateBlock(mDataList.get(mRemovePosition).profileId, false);
                                mAdapter.remove(mRemovePosition);
                                mRemovePosition = -1;
                            }
                        } else if (data.results.get(0).debug != null)
                            Toast.makeText(getActivity(), data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                    }
                } else if (data.debug != null)
                    Toast.makeText(getActivity(), data.debug, Toast.LENGTH_SHORT).show();
            }
            isLoading = false;
        }
        // Kept outside the activity check so the pending index is cleared even when the fragment
        // is detached, which lets a later unblock go through.
        if (listener.getTag().toString().equalsIgnoreCase(UPDATE_BLOCK_LIST)) {
            hideLoader();
            mRemovePosition = -1;
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (getActivity() != null){
            isLoading = false;
            hideProgressDialog();
            if (listener.getTag().toString().equalsIgnoreCase(UPDATE_BLOCK_LIST))
                hideLoader();
        }
        // Clears the pending unblock even when detached, for the same reason as in
        // onRequestCompleted.
        if (listener.getTag().toString().equalsIgnoreCase(UPDATE_BLOCK_LIST))
            mRemovePosition = -1;
    }

    @Override
    public <T> void onTokenExpired() {
        // The hosting activity must be a MenuActivity for this cast to succeed.
        if (getActivity() != null)
            ((MenuActivity) getActivity()).finishAndSwitch();
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Callback from ProfileRefreshRequest that pairs the returned summaries with the blocks
     * already held in mDataList.
     */
    @Override
    public void onGetProfiels(ArrayList<JsonModels.ProfileSummaries> profileSummaries) {
        if (getActivity() != null){
            hideProgressDialog();
            // No summaries (null when the request failed) or an empty list leaves the adapter
            // untouched rather than clearing it.
            if (profileSummaries != null && profileSummaries.size() > 0)
                mAdapter.onDataChanged(profileSummaries, mDataList);
        }
    }

    public String getActionBarTitle() {
        // The title is entry 6 of the inherited SETTINGS_LIST.
        return SETTINGS_LIST[6];
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
