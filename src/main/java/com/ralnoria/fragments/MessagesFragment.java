/*
 * Shows the user's conversations as a sectioned list, either inbox or archive, and opens a chosen
 * conversation as a child ChatFragment in a pane container. The list data live in the shared
 * ConversationsHelper singleton. The fragment switches that helper's conversation type between
 * "inbox" and "archive" and redraws the MessagesAdapter whenever ConversationsRequest reports new
 * data through the load callbacks. On phones, a bottom menu with badge counts read from
 * RalnoRiaPreferences slides away as the list scrolls down and returns as it scrolls up. Back
 * presses there first close an open chat, then go from archive back to inbox. A long press opens a
 * dialog that blocks or unblocks the profile or moves the conversation, and the outcome arrives in
 * onReportBlock or onConversationMoved.
 */
package com.ralnoria.fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.adapters.MessagesAdapter;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.ConversationsData;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.ArchiveRequest;
import com.ralnoria.networkrequests.ConversationsRequest;
import com.ralnoria.networkrequests.ProfileReportBlockRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.views.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The fragment registers itself as the listener for list clicks, scrolling, pull to refresh,
 * toolbar menu clicks, the block and archive network requests, conversation loads and the
 * activity's ad hook, so all of this flow runs through its own methods.
 */
public class MessagesFragment extends BaseFragment implements AppConstants, ConversationsRequest.ConversationLoadListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
        ProfileReportBlockRequest.ReportBlockListener, SwipeRefreshLayout.OnRefreshListener,
        MenuActivity.AddShowListener, AbsListView.OnScrollListener, Toolbar.OnMenuItemClickListener,
        ArchiveRequest.ConversationMoveListener {

    private PinnedHeaderListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MessagesAdapter mAdapter;

    private ProfileReportBlockRequest mProfileReportBlockRequest;
    /**
     * Conversation whose block state was last requested. onReportBlock flips its flag, so it must
     * be set before sendBlock is called.
     */
    private ConversationsData mBlockData;
    /**
     * Shared conversation store. Its conversation type decides which list the adapter shows and
     * which title the toolbar gets.
     */
    private ConversationsHelper mHelper;
    private ArchiveRequest mAddRequest;

    /**
     * On tablets the bottom menu never hides on scroll, badges are not updated and the chat pane
     * opens without the slide animation.
     */
    private boolean mIsTablet;
    /**
     * True during a touch scroll or fling and false only once the list is idle. showAdd passes its
     * negation to the activity.
     */
    private boolean mIsScrolling = false;
    /**
     * First visible item at the previous onScroll call. Comparing it with the current one tells
     * the scroll direction.
     */
    private int mLastVisiblePosition;
    /**
     * Together with mIsAnimating, this stops onScroll from starting a new slide of the bottom menu
     * while one is still running or when the menu is already in the wanted state.
     */
    private boolean mIsBottomBarHidden = false;
    private boolean mIsAnimating = false;
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        // If the child fragment manager already holds fragments, the pane is replaced with a new
        // ChatFragment without animation, so the chat pane is rebuilt along with the view.
        if(getChildFragmentManager()!=null
                && getChildFragmentManager().getFragments()!=null
                && getChildFragmentManager().getFragments().size()>0){
            switchPaneFragment(new ChatFragment(), false);
        }
        return inflater.inflate(R.layout.messages_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageLoader.getInstance().resume();
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Messaging : Inbox");
        NotificationHelper.getInstance(getActivity()).clear();
        mProfileReportBlockRequest = new ProfileReportBlockRequest(getActivity(), this);
        setHasOptionsMenu(true);
        mHelper = ConversationsHelper.getInstance(getActivity());
        mAddRequest = new ArchiveRequest(getActivity());
        // Each time the view is built, the shared helper is reset to inbox. The title, the list
        // and the push lookup therefore start on the inbox even if archive was chosen before.
        mHelper.setConversationType("inbox");
        mAdapter = new MessagesAdapter(getActivity(),this);
        mToolbar = (Toolbar)findView(R.id.toolbar);
        mListView = (PinnedHeaderListView)getView().findViewById(R.id.list_messages);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.refresh_layout_conversations);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Must come after the toolbar is found and the type is set, because the title is taken
        // from the helper's current type.
        setPaneTitle();
        mToolbar.inflateMenu(R.menu.conversations);
        mToolbar.setOnMenuItemClickListener(this);
        setUnreadCount();
        // Phones only. The bottom padding equal to the action bar height keeps the last rows from
        // sitting under the bottom menu, and the side menu buttons route their clicks to onClick.
        if(!getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mListView.setPadding(0, 0, 0, getActionBarHeight());
            findView(R.id.chat_side_menu).setOnClickListener(this);
            findView(R.id.search_side_menu).setOnClickListener(this);
            findView(R.id.friends_side_menu).setOnClickListener(this);
            findView(R.id.favourite_side_menu).setOnClickListener(this);
            findView(R.id.notification_side_menu).setOnClickListener(this);
        }

        // The request is a singleton, so after this call its load callbacks reach this fragment
        // instance.
        ConversationsRequest.getInstance(getActivity()).setConversationListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnScrollListener(this);

        // Arguments from a push notification can name a conversation to open directly. Missing
        // arguments become false and 0, which makes moveFromPush only refresh.
        moveFromPush(getArguments()==null?false :getArguments().getBoolean("key_is_same_user_notification",false),
                getArguments()==null?0:getArguments().getInt("key_user_id",0));
    }

    /**
     * Searches the inbox sections for the conversation with this id and opens it without a slide.
     * If it is not found, or isSame is false, or id is 0, it refreshes instead. On tablets it also
     * restores the chat pane when a chat profile is already set.
     */
    public void moveFromPush(boolean isSame, int id){
        boolean isFound = false;
        int section = -1;
        int count = -1;

        if(isSame && id!=0){
            for(int i = 0; !isFound && i<mHelper.getSectionCount();i++){
                // A section is scanned row by row only when its conversation list contains the id.
                // Both loops stop as soon as isFound turns true, so the first match wins.
                if(mHelper.getInboxConversations().get(i).getConversationlist().containsKey(id)){
                    for(int j = 0; !isFound && j<mHelper.getCountForSection(i);j++){
                        if(mHelper.getConversationData(i,j).getId()==id){
                            isFound = true;
                            section = i;
                            count = j;
                        }
                    }
                }
            }
        }
        if(isFound && section!=-1 && count!=-1) {
            moveToChat(section, count, false);
        }
        else{
            onRefresh();
            if(mIsTablet && ChatMessagesHelper.getInstance().getChatProfile()!=null){
                switchPaneFragment(new ChatFragment(), false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the list before both references are dropped, and the
        // request objects are released along with the view.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mListView = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mAddRequest = null;
        mToolbar = null;
        mProfileReportBlockRequest = null;
        super.onDestroyView();
        System.gc();
    }

    /**
     * Returns false when the fragment has no activity or view, so the caller can tell the push was
     * not shown here. If the bottom menu is visible (translation 0), only the badges are
     * refreshed. Otherwise the menu slides in over 200 ms, the badges update, and after a 2000 ms
     * delay it slides back out by the action bar height.
     */
    public boolean onPushArrived(){
        if(getActivity()==null || getView()==null){
            return false;
        }
        else {
            if (findView(R.id.bottom_menu).getTranslationY() == 0) {
                setUnreadCount();
            } else {
                findView(R.id.bottom_menu).animate()
                        .translationY(0)
                        .setDuration(200)
                        .setStartDelay(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mIsAnimating = false;
                                // The view may be gone by the time the slide-in ends, so badges
                                // and the hide step run only while it still exists.
                                if(getView()!=null) {
                                    setUnreadCount();
                                    // The hide step sets its listener to null, so its own end does
                                    // not run this callback again and restart the cycle.
                                    findView(R.id.bottom_menu).animate()
                                            .translationY(getActionBarHeight())
                                            .setDuration(200)
                                            .setStartDelay(2000)
                                            .setInterpolator(new DecelerateInterpolator()).setListener(null);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mIsAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
            return true;
        }
    }

    /**
     * Phones only. Fills the four bottom menu badges from the counts stored in preferences.
     */
    public void setUnreadCount(){
        if(!mIsTablet && getView() != null) {
            setBadgeCountOnView((TextView) findView(R.id.count_chat),
                    RalnoRiaPreferences.getUnReadMessagesCount(getActivity()));
            setBadgeCountOnView((TextView) findView(R.id.count_favourites),
                    RalnoRiaPreferences.getOnlineFavoritesCount(getActivity()));
            setBadgeCountOnView((TextView) findView(R.id.count_friends),
                    RalnoRiaPreferences.getOnlineFriendsCount(getActivity()));
            setBadgeCountOnView((TextView) findView(R.id.count_notifications),
                    RalnoRiaPreferences.getOnlineVisitedYouCount(getActivity()));
        }
    }

    @Override
    public void onClick(View v) {
        // Opening notifications resets the visited-you count to 0 and redraws that badge before
        // the click goes on. Every click, including this one, is then handled by
        // MenuActivity.onClick.
        if(v.getId()==R.id.notification_side_menu){
            RalnoRiaPreferences.setOnlineVisitedYouCount(getActivity(),0);
            setBadgeCountOnView((TextView) findView(R.id.count_notifications),
                    RalnoRiaPreferences.getOnlineVisitedYouCount(getActivity()));
        }
        ((MenuActivity)getActivity()).onClick(v);
    }

    /**
     * The parent link is set before the transaction. The fragment is tagged with its class name
     * and replaces whatever the pane holds. commitAllowingStateLoss lets the switch happen even
     * after the activity has saved its state.
     */
    private void switchPaneFragment(BaseFragment fragment, boolean slide) {
        fragment.setParentFragment(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(!mIsTablet && slide) {
            ft.setCustomAnimations( R.anim.fragment_slide_in_bottom,0);
        }
        ft.replace(R.id.pane_fragment_container, fragment, fragment.getClass()
                .getName());
        ft.commitAllowingStateLoss();
    }

    private void setPaneTitle(){
        mToolbar.setTitle(getActionBarTitle());
    }

    /**
     * Uses the application context, so it works even while the fragment has no activity. Any type
     * other than "inbox" (case-insensitive) gives the archive title.
     */
    public String getActionBarTitle() {
        Context mContext = RalnoRiaApplication.getApp();
        return ConversationsHelper.getInstance(mContext).getConversationType()
                .equalsIgnoreCase("inbox")? mContext.getResources().getString(R.string.inbox)
                : mContext.getResources().getString(R.string.archive);
    }

    private void setListSelection(int section, int pos){
        if(mAdapter!=null){
            mAdapter.setSelectedPosition(section,pos);
        }
    }

    /**
     * Clears the adapter selection with -1,-1 before the activity handles back, so no row stays
     * highlighted.
     */
    public void back(){
        setListSelection(-1,-1);
        getActivity().onBackPressed();
    }

    /**
     * Tablets close the keyboard and defer to the base class. On phones an open chat pane is
     * removed with a slide-out and the press is consumed. Failing that, an archive view switches
     * back to inbox and consumes the press. Otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if(mIsTablet){
            closeKeyboard();
            return super.onBackPressed();
        } else {
            Fragment frag = getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
            if (frag != null) {
                // The chat is handed the back press too, so that it clears the shared chat profile.
                ((BaseFragment) frag).onBackPressed();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (!mIsTablet) {
                    ft.setCustomAnimations(0, R.anim.fragment_slide_out_bottom);
                }
                ft.remove(frag);
                ft.commitAllowingStateLoss();
                return true;
            }else if (mHelper.getConversationType().equalsIgnoreCase("archive")){
                ((TextView)findView(R.id.conversation_empty_error_message))
                        .setText(getActivity().
                                getString(R.string.inbox_empty_message));
                mHelper.setConversationType("inbox");
                // The adapter is redrawn after the type change so the empty view check below
                // counts inbox rows.
                mAdapter.onDataChange();
                findView(R.id.empty_view).setVisibility(
                        mAdapter.getCount()>0 ? View.GONE:View.VISIBLE);
                setPaneTitle();
                return true;
            } else {
                return super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int section = mAdapter.getSectionForPosition(position);
            int pos = mAdapter.getPositionInSectionForPosition(position);
            initDialog(mHelper.getConversationData(section,pos));
            return true;
        }catch (IndexOutOfBoundsException e){
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        int section = mAdapter.getSectionForPosition(pos);
        int position = mAdapter.getPositionInSectionForPosition(pos);
        // A negative section or row from the adapter's mapping is ignored, so only real
        // conversation rows open a chat.
        if (position >= 0 && section >= 0) {
            moveToChat(section, position, true);
        }
    }

    /**
     * If the conversation has unread messages, their number is taken off the stored total: for
     * example, a total of 7 with 3 unread here leaves 4. The badges are then updated, the row's
     * unread count is set to 0 and the helper is told. After that, the chat profile is stored, the
     * row is highlighted and the ChatFragment opens.
     */
    private void moveToChat(int section, int count, boolean slide){
        int unread = ConversationsHelper.getInstance(getActivity()).getConversations().get(section)
                .getConversationlist().get(count).getUnread();
        if(unread>0){
            RalnoRiaPreferences.setUnReadMessagesCount(getActivity(),
                    RalnoRiaPreferences.getUnReadMessagesCount(getActivity())-unread);
            setUnreadCount();
            ((MenuActivity)getActivity()).setBadgeCount();
            mAdapter.onDataChange();
            ConversationsHelper.getInstance(getActivity()).getConversations().get(section).
                    getConversationlist().get(count).setUnread(0);
            ConversationsHelper.getInstance(getActivity()).updateUnreadCount(
                    ConversationsHelper.getInstance(getActivity()).getConversations().get(section).
                            getConversationlist().get(count).getId(), false);
        }
        // The chosen section and row go into the shared ChatMessagesHelper, the same holder
        // moveFromPush checks before restoring the chat pane on tablets.
        ChatMessagesHelper.getInstance(getActivity()).setChatProfile(section,count);
        setListSelection(section, count);
        switchPaneFragment(new ChatFragment(), slide);
        GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Messaging : "+
                (mHelper.getConversationType().equalsIgnoreCase("inbox") ?
                "Inbox" :"Archive") +
                " : Conversation");
    }

    @Override
    public void onConversationLoaded() {
        if(getActivity()!=null && getView()!=null && mAdapter!=null) {
            mAdapter.onDataChange();
            if (mAdapter.getCount() > 0) {
                findView(R.id.empty_view).setVisibility(View.GONE);
            }
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onInitialConversationLoaded() {
        if(getActivity()!=null && getView()!=null){
            setListAndViews();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Does nothing while there is no view or the helper's conversations are null. The list or the
     * empty view is chosen from the size of getConversations(), not from the adapter's count.
     */
    private void setListAndViews(){
        if (getView() != null && mHelper.getConversations()!=null) {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            if (mHelper.getConversations().size() > 0) {
                findView(R.id.empty_view).setVisibility(View.GONE);
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
                if(mAdapter!=null) {
                    mAdapter.onDataChange();
                }
            }
            else {
                getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        if(getView()!= null &&
                RalnoRiaPreferences.isConversationLoaded(getActivity())
                && !ConversationsRequest.getInstance(getActivity()).isLoading()){
            ConversationsRequest.getInstance(getActivity()).sendLatest();
        }else if(mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onReportBlock(boolean isBlockReqyest, boolean status) {
        hideProgressDialog();
        if (status) {
            // On success the stored flag flips between 0 and 1: 0 becomes 1 and shows
            // "successfully blocked". The new state is then saved through ProfileHelper.
            mBlockData.setIsBlocked(mBlockData.getIsBlocked() == 0 ? 1 : 0);
            ProfileHelper.getInstance(getActivity()).updateBlock(mBlockData.getId(), mBlockData.getIsBlocked() == 1);
            showToast(mBlockData.getIsBlocked() == 1 ? "successfully blocked" : "successfully unblocked");
        } else {
            showToast("failed");
        }
    }

    /**
     * Updates the badges and asks an open ChatFragment to fetch its latest messages. The
     * instanceof test also rules out an empty pane.
     */
    public void refreshChat(){
        setUnreadCount();
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
        if (frag != null && frag instanceof ChatFragment) {
            ((ChatFragment)frag).getLatest();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(!mIsTablet) {
            if (firstVisibleItem > mLastVisiblePosition && !mIsBottomBarHidden && !mIsAnimating) {
                toggleLocalToolbar(false);
                mIsBottomBarHidden = true;
            } else if ((view.getChildAt(0) == null && !mIsBottomBarHidden) ||
                    (firstVisibleItem < mLastVisiblePosition && mIsBottomBarHidden && !mIsAnimating)) {
                toggleLocalToolbar(true);
                mIsBottomBarHidden = false;
            }
            mLastVisiblePosition = firstVisibleItem;
        }
    }

    /**
     * Slides the bottom menu to 0 or down by the action bar height over 200 ms. mIsAnimating stays
     * true until the slide ends or is cancelled.
     */
    private void toggleLocalToolbar(boolean show){
        mIsAnimating = true;
        findView(R.id.bottom_menu).animate()
                .translationY( show? 0 : getActionBarHeight())
                .setDuration(200)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.action_inbox:
                if (!mHelper.getConversationType().equalsIgnoreCase("inbox")) {
                    ((TextView)findView(R.id.conversation_empty_error_message))
                            .setText(getActivity().getString(R.string.inbox_empty_message));
                    mHelper.setConversationType("inbox");
                    mAdapter.onDataChange();
                    findView(R.id.empty_view).setVisibility(
                            mAdapter.getCount()>0 ? View.GONE:View.VISIBLE);
                    GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Messaging : Inbox");
                }
                break;
            case R.id.action_archive:
                if (!mHelper.getConversationType().equalsIgnoreCase("archive")) {
                    ((TextView)findView(R.id.conversation_empty_error_message))
                            .setText(getActivity().getString(R.string.archive_empty_message));
                    mHelper.setConversationType("archive");
                    mAdapter.onDataChange();
                    findView(R.id.empty_view).setVisibility(
                            mAdapter.getCount()>0 ? View.GONE:View.VISIBLE);
                    GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Messaging : Archive");
                }
                break;
        }
        setPaneTitle();
        setListAndViews();
        return false;
    }

    private void initDialog(final ConversationsData data) {
        final Dialog mDialog = new Dialog(getActivity(),R.style.CustomDialogStyle);
        mDialog.setContentView(R.layout.dialog_archive);
        mDialog.setCanceledOnTouchOutside(true);
        TextView mTextView = (TextView) mDialog.findViewById(R.id.options_move_to_archive);
        // The move label depends on the archived string: "false" (case-insensitive) offers moving
        // to archive, and anything else offers moving to inbox. The block label reads the 0/1
        // blocked flag.
        mTextView.setText(data.getArchived().equalsIgnoreCase("false")? getResources()
                .getString(R.string.move_to_archive) : getResources()
                .getString(R.string.move_to_inbox));
        final TextView mTextView1 = (TextView) mDialog.findViewById(R.id.options_block);
        mTextView1.setText(data.getIsBlocked()==0 ? getResources()
                .getString(R.string.block_profile)
                : getResources().getString(R.string.unblock_profile));
        mTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the dialog only when the network is available. Offline, a
                // toast appears and the dialog stays open.
                if (NetworkUtil.getConnectivity(getActivity())) {
                    mDialog.dismiss();
                    // Stored before the request is sent, so that onReportBlock flips the record
                    // that was requested.
                    mBlockData = data;
                    // The second argument is an empty string when the profile is unblocked and
                    // null when it is blocked.
                    mProfileReportBlockRequest.sendBlock(data.getId(), data.getIsBlocked() == 0 ? "" : null);
                    showProgressDialog(R.string.please_wait);
                } else {
                    showToast(R.string.error_network);
                }
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getConnectivity(getActivity())) {
                    mDialog.dismiss();
                    // Passes the conversation's current archived string. The request and its
                    // callback decide and report which direction the move went.
                    sendMoveRequest(data.getId(), data.getArchived());
                } else {
                    showToast(R.string.error_network);
                }
            }
        });
        mDialog.show();
    }

    /**
     * The loader shown here is hidden in onConversationMoved when the request reports back.
     */
    private void sendMoveRequest(int id, String isArchived){
        showLoader();
        mAddRequest.send(id, isArchived, this);
    }

    @Override
    public void onConversationMoved(boolean status, boolean movedToInbox) {
        hideLoader();
        // Any failure gives the same message. On success, movedToInbox picks between the inbox and
        // archive alerts.
        showToast(status ? movedToInbox ? R.string.move_to_inbox_alert :
                R.string.move_to_archive_alert : R.string.conversation_move_failed);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(getView() != null &&
                RalnoRiaPreferences.isConversationLoaded(getActivity())
                && !ConversationsRequest.getInstance(getActivity()).isLoading()){
            ConversationsRequest.getInstance(getActivity()).sendLatest();
        }
    }

    @Override
    public void showAdd() {
        if(getActivity() != null) {
            ((MenuActivity) getActivity()).displayInterstitialAds(!mIsScrolling);
        }
    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return this;
    }
}
