/*
 * Shows one chat conversation with the profile held by the ChatMessagesHelper singleton, and
 * handles sending, selecting, deleting, archiving, blocking and reporting for it.
 * onActivityCreated binds the views, builds the network requests and registers the fragment as the
 * helper's data listener. From then on, fetched messages arrive through onGetLatestChatData,
 * onGetEarlierChatData or noData, which refresh the adapter and toggle the progress and empty
 * views. Sent messages are built locally and stored through the helper. The selection set is
 * shared with the adapter and the delete request. onDestroyView nulls almost every field, so the
 * asynchronous callbacks check for null views or fields before acting.
 */
package com.ralnoria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.ChatPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.MessagingActivity;
import com.ralnoria.adapters.ChatListAdapter;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.ArchiveRequest;
import com.ralnoria.networkrequests.AssociationRequest;
import com.ralnoria.networkrequests.ChatMessagesRequest;
import com.ralnoria.networkrequests.MessageDeleteRequest;
import com.ralnoria.networkrequests.ProfileReportBlockRequest;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * The fragment is the single listener object for the helper, list, toolbar, refresh layout and
 * network requests, so every asynchronous result for this screen comes back into one of the
 * callback methods below.
 */
public class ChatFragment extends BaseFragment implements ChatMessagesHelper.GetChatDataListener, View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ProfileReportBlockRequest.ReportBlockListener, MenuActivity.PhotoMessagingListener, AbsListView.OnScrollListener, Toolbar.OnMenuItemClickListener, AssociationRequest.AssociationListener, ArchiveRequest.ConversationMoveListener {

    private ListView mListView;
    private ChatListAdapter mAdapter;
    private EditText mEditText;
    private MenuItem mDelete, mMoveTo, mBlock;
    /**
     * Created with the chat profile id, so it only ever fetches messages for the conversation that
     * was open when the view was set up.
     */
    private ChatMessagesRequest mChatMessagesRequest;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Keys are adapter positions of selected messages, and the value is always true; an empty map
     * means the list is not in selection mode.
     */
    private SortedListHashMap<Integer, Boolean> mSelectedIds;
    /**
     * Bound to the chat profile id at creation; it sends the whole selection map when messages are
     * deleted.
     */
    private MessageDeleteRequest mDelRequest;
    private ConversationsHelper mConversationsHelper;
    private ArchiveRequest mAddRequest;
    private ChatMessagesHelper mHelper;
    private DisplayImageOptions mDisplayOptions;
    private boolean mIsScrolling = false;
    private Toolbar mToolbar;
    private ProfileReportBlockRequest mProfileReportBlockRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.chat_screen, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // disabled bottom menu visibility
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).hideBottomBar();
        }
        // image loader view resume
        ImageLoader.getInstance().resume();
        mToolbar = (Toolbar) findView(R.id.toolbar);
        // chat helper instance
        mHelper = ChatMessagesHelper.getInstance(getActivity());
        // Without a chat profile none of the setup below runs, so every field except mToolbar and
        // mHelper stays null and the screen closes.
        if (mHelper.getChatProfile() == null) { // if chat profile is null close current fragment
            getActivity().onBackPressed();
        } else {
            mProfileReportBlockRequest = new ProfileReportBlockRequest(getActivity(), this);
            // The back arrow is only added on phones; on tablets the isTablet resource is true and
            // the toolbar keeps no navigation icon.
            if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
                mToolbar.setNavigationIcon(R.drawable.ic_back);
            }
            mToolbar.setTitle(getActionBarTitle());
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared helper's chat profile before leaving, as onBackPressed
                    // does, so the singleton no longer refers to this conversation.
                    ChatMessagesHelper.getInstance().clearChatProfile();
                    closeKeyboard();
                    // When nested in a MessagesFragment, that parent handles going back; otherwise
                    // the activity's own back handling runs.
                    if (getParentFrag() != null && getParentFrag() instanceof MessagesFragment) {
                        ((MessagesFragment) getParentFrag()).back();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            // swipe refresh layout for loading earlier items
            mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
            // A pull-down gesture calls onRefresh, which loads messages older than the first one
            // in the list.
            mSwipeRefreshLayout.setOnRefreshListener(this);

            ((MenuActivity) getActivity()).setPhotoMessagingListener(this);
            mConversationsHelper = ConversationsHelper.getInstance(getActivity());
            // list to store selected items while deleting
            mSelectedIds = new SortedListHashMap<Integer, Boolean>(null);

            // delete request for chat profile id
            mDelRequest = new MessageDeleteRequest(getActivity(), mHelper.getChatProfile().getId());
            // archive request to move conversation
            mAddRequest = new ArchiveRequest(getActivity());
            // message list for the chat profile
            mChatMessagesRequest = new ChatMessagesRequest(getActivity(), mHelper.getChatProfile().getId());

            // The adapter receives this fragment and the same selection map, so selection changes
            // made here show up after notifyDataSetChanged.
            mListView = (ListView) findView(R.id.chat_list);
            mAdapter = new ChatListAdapter(
                    getActivity(),
                    this,
                    mSelectedIds
            );
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(this);

            // Must run after mListView is assigned, because findViews turns on the list's
            // long-click listener.
            findViews(); // find views and set listeners

            // set listener to get chat messages data change callbacks
            mHelper.setGetChatDataListener(this);
            // scroll list view to bottom when chat opens
            scrollChatListToBottom();

            // get latest messages from server
            if (mHelper.getChatMessages().size() == 0) {
                // do normal fetch
                mChatMessagesRequest.send(0, false);
            } else {
                // list has messages so do updated time fetch
                findView(R.id.progress_bar).setVisibility(View.GONE);
                // Cached messages are already on screen, so the spinner is hidden and only
                // messages newer than getSinceTime are requested, flagged as an update fetch.
                mChatMessagesRequest.send(mHelper.getSinceTime(), true);
            }

            // Runs after findViews; it reads the chat profile's archived and blocked state to
            // title the menu items.
            inflateMenu();

            // When ProfileHelper's profile list is not empty, its last entry gets notCallVisited
            // set to true; moveToProfile appends entries to the end of that same list.
            if (ProfileHelper.getInstance(getActivity()).getProfiles().size() > 0) {
                ProfileHelper.getInstance(getActivity()).getProfiles().get((ProfileHelper.getInstance(getActivity()).getProfiles().size() - 1)).notCallVisited = true;
            }
        }

    }

    /**
     * Asks for messages newer than the helper's since time. It does nothing after onDestroyView
     * has nulled the request, or while a request is still running, so fetches never overlap.
     */
    public void getLatest() {
        if (mChatMessagesRequest != null && !mChatMessagesRequest.isLoading()) {
            mChatMessagesRequest.send(mHelper.getSinceTime(), true);
        }
    }

    private void inflateMenu() {
        mToolbar.inflateMenu(R.menu.chat);
        mDelete = mToolbar.getMenu().findItem(R.id.action_delete);
        mMoveTo = mToolbar.getMenu().findItem(R.id.action_move_to);
        mBlock = mToolbar.getMenu().findItem(R.id.action_block);
        // An archived value equal to "true", in any letter case, offers moving to the inbox; any
        // other value offers archiving. An isBlocked of 0 offers blocking; any other value offers
        // unblocking.
        mMoveTo.setTitle(mHelper.getChatProfile().getArchived().equalsIgnoreCase("true") ? R.string.move_to_inbox : R.string.move_to_archive);
        mBlock.setTitle(mHelper.getChatProfile().getIsBlocked() == 0 ? R.string.block_profile : R.string.unblock_profile);
        mToolbar.setOnMenuItemClickListener(this);

    }

    @Override
    public void onRefresh() {
        // Older messages are fetched only when no request is running, the list has messages, and
        // the helper's before time differs from the profile's first message time. The request is
        // based on the created time of the message at index 0, the top of the list. In any other
        // case the spinner is stopped at once, for example when the before time already equals the
        // first message time.
        if (!mChatMessagesRequest.isLoading()) {
            if (mHelper.getChatMessages().size() > 0 && mHelper.getBeforeTime() != mHelper.getChatProfile().getFirstMessageTime()) {
                // send the beforetime for getting earlier messages
                mHelper.fetchData(mHelper.getChatProfile().getId(), mHelper.getChatMessages().get(0).created);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetLatestChatData(int size, boolean isSend) {
        // The response can arrive after the view or activity is gone, so nothing happens unless
        // both still exist.
        if (getView() != null && getActivity() != null) {
            if (getParentFrag() != null && getParentFrag() instanceof MessagesFragment) {
                ((MessagesFragment) getParentFrag()).onRefresh();
            }
            // When exactly 30 messages arrived, another since-time request goes out straight away.
            // A smaller batch ends this chain.
            if (size == 30 && mChatMessagesRequest != null) {
                mChatMessagesRequest.send(mHelper.getSinceTime(), true);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();

            }
            // The spinner is hidden once any response arrives, and the empty view is shown only
            // when the adapter holds no rows.
            if(getView() != null && mAdapter != null) {
                findView(R.id.progress_bar).setVisibility(View.GONE);
                findView(R.id.chat_empty_view).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
            // A running pull refresh is only stopped, so the user keeps their place among older
            // messages. Otherwise the list jumps to the bottom only when isSend is true.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) { // if swipe layout is refreshing then disable it
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                // scroll list view to bottom after sending
                if (isSend) {
                    scrollChatListToBottom();
                }
            }
        }
    }

    private void setUnreadCount() {
        ((MenuActivity) getActivity()).setUnreadCount();
        if (getParentFrag() != null && getParentFrag() instanceof MessagesFragment) {
            ((MessagesFragment) getParentFrag()).setUnreadCount();
        }
    }

    @Override
    public void onGetEarlierChatData(boolean fromDB, int size) {
        if (getActivity() != null) {
            // When the local database held no earlier messages, the server is asked for messages
            // before the helper's before time. This only happens when no request is already
            // running, and the adapter is not refreshed in this branch.
            if (mChatMessagesRequest != null && size == 0 && fromDB && !mChatMessagesRequest.isLoading()) { // when no recent items are there in db, fetch data from web server
                mChatMessagesRequest.send(mHelper.getBeforeTime(), false);
            } else { // list has recent items from db
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Earlier messages that come from a pull refresh leave the scroll position alone;
                // all other loads jump to the newest message.
                if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                    scrollChatListToBottom();
                }
            }
            if(getView() != null) {
                findView(R.id.progress_bar).setVisibility(View.GONE);
                findView(R.id.chat_empty_view).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
            // Always ends a running pull refresh, whichever branch ran above.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Called when a fetch yields nothing. It stops the refresh spinner and hides the progress
     * view, and the empty view appears only if the adapter is also empty.
     */
    @Override
    public void noData() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if(getView() != null) {
            findView(R.id.progress_bar).setVisibility(View.GONE);
            findView(R.id.chat_empty_view).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects the last adapter row, for example position 11 when there are 12 messages. It does
     * nothing when the helper holds no messages or the list view is already gone.
     */
    private void scrollChatListToBottom() {
        if (mHelper.getChatMessages().size() > 0 && mListView != null) {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * Passing true enters selection mode: Delete is shown, Move is hidden, and taps toggle
     * selection. Passing false restores normal mode and stops item taps from doing anything.
     */
    private void setItemClickListener(boolean value) {
        if (mDelete != null) {
            mDelete.setVisible(value);
        }

        if (mMoveTo != null) {
            mMoveTo.setVisible(!value);
        }

        if (value) {
            mListView.setOnItemClickListener(this);
        } else {
            mListView.setOnItemClickListener(null);
        }
    }

    /**
     * Long-click is only active outside selection mode. onItemLongClick and onItemClick swap it
     * with the click listener whenever that mode changes.
     */
    private void setItemLongClickListener(boolean value) {
        if (value) {
            mListView.setOnItemLongClickListener(this);
        } else {
            mListView.setOnItemLongClickListener(null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header photo and the name both open the other profile.
            case R.id.image_chat_screen:
            case R.id.name_chat_screen:
                moveToProfile();
                break;
            case R.id.chat_attach:
                // The attachment menu is anchored to the attach button and offers either an
                // unlockable photo set or messaging photos.
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_send_unlockable:
                                showAlertDialogUnlockable();
                                break;
                            case R.id.action_send_messaging:
                                // The photo picker opens only if the user's own profile has a
                                // non-empty messaging photo list. isPhotoSelected, the
                                // PhotoMessagingListener callback set in onActivityCreated, later
                                // sends the photos whose isSelected flag is set.
                                if (MyProfileHelper.getInstance().getMyProfilePhotos() != null && MyProfileHelper.getInstance().getMyProfilePhotos().messaging != null && MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos != null && MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.size() != 0) {
                                    if (mEditText != null) {
                                        mEditText.setText("");
                                    }
                                    if (getActivity() != null) {
                                        startActivityForResult(getActivity(), MessagingActivity.class, REQUEST_CODE_MESSAGING_PHOTO_SEND, null);
                                    }
                                } else {
                                    showToast(R.string.error_no_messaging_photos);
                                }
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.attachment);
                popupMenu.show();
                break;
            case R.id.send:
                String text = UtilityFunctions.getTextForView(mEditText);
                // Only non-empty text is sent, as a personal message. An empty field just shows a
                // prompt.
                if (text.equalsIgnoreCase("")) {
                    showToast(R.string.enter_message);
                } else {
                    sendMessage(text, false);
                }
                break;
        }
    }

    private void showAlertDialogUnlockable() {
        // Asks for confirmation only if the user's own unlockable photo list is non-empty;
        // otherwise an error toast is shown.
        if (MyProfileHelper.getInstance().getMyProfilePhotos() != null && MyProfileHelper.getInstance().getMyProfilePhotos().unlockable != null && MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos != null && MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos.size() != 0) {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.send_unlockable_confirmation));
                builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditText.setText("");
                        // Empty text together with isUnlockable makes sendMessage attach the whole
                        // unlockable photo list.
                        sendMessage("", true);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed by tapping outside it or pressing back, so the
                // user must answer Yes or No.
                builder.setCancelable(false);
                builder.create().show();
            }

        } else {
            showToast(R.string.error_no_unlockable_photos);
        }
    }

    /**
     * Builds a local message so it can be listed right away, then stores it through the helper.
     * Empty text means a photo message: isUnlockable chooses the unlockable set, and otherwise the
     * selected messaging photos are sent.
     */
    private void sendMessage(String text, boolean isUnlockable) {
        // The time is in seconds: a clock reading of 1,000,123 ms gives a created time of 1000.
        int time = (int) (System.currentTimeMillis() / 1000);
        /*new message object to show in list immediately */
        MessagesJsonModels.Message message = new MessagesJsonModels.Message();
        // The millisecond clock is narrowed to int, which keeps only its low 32 bits.
        message.id = (int) System.currentTimeMillis();
        message.chatProfileId = mHelper.getChatProfile().getId();
        message.status = 0;
        message.created = time;
        message.body = text;
        // The stored user id is parsed as a number, so a non-numeric value throws
        // NumberFormatException before anything is stored.
        message.profileId = Integer.parseInt(RalnoRiaPreferences.getUserId(getActivity()));
        message.read = true;
        message.attachments = new ArrayList<>();
        if (text.equalsIgnoreCase("")) {
            message.type = isUnlockable ? "notification:unlockable:granted" : "notification:photos";
            if (isUnlockable) {
                message.attachments = MyProfileHelper.getInstance().getMyProfilePhotos().unlockable.photos;
            } else {
                // Only photos flagged isSelected are attached, and each flag is cleared. For
                // example, with 5 photos of which 2 are selected, the message carries 2
                // attachments and all 5 end up unselected.
                for (int i = 0; i < MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.size(); i++) {
                    if (MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.get(i).isSelected) {
                        message.attachments.add(MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.get(i));
                        MyProfileHelper.getInstance().getMyProfilePhotos().messaging.photos.get(i).isSelected = false;
                    }
                }
            }
        } else {
            message.type = "message:personal";
        }

        mEditText.setText("");

        // With no stored and no unsent messages, this is the first message of the chat. A
        // conversation record built from the chat profile, with its first, last and updated times
        // all set to the send time, is inserted through ConversationsHelper before the message
        // itself.
        if (mHelper.getChatMessages().size() == 0 && mHelper.getCurrentUnsentChatMessages().size() == 0) {
            MessagesJsonModels.Conversations conversation = new MessagesJsonModels.Conversations();
            conversation.archived = "false";
            conversation.createdManually = 1;
            conversation.first = time;
            conversation.last = time;
            conversation.updated = time;
            conversation.lastMessage = new MessagesJsonModels.LastMessage();
            conversation.lastMessage.body = text;
            conversation.lastMessage.profileId = Integer.parseInt(RalnoRiaPreferences.getUserId(getActivity()));
            conversation.profileId = mHelper.getChatProfile().getId();
            conversation.profileSummary = new JsonModels.ProfileSummaries();
            conversation.profileSummary.id = mHelper.getChatProfile().getId();
            conversation.profileSummary.premium = mHelper.getChatProfile().getPremium();
            conversation.profileSummary.cover = new JsonModels.Cover();
            conversation.profileSummary.cover.small = new JsonModels.Image();
            conversation.profileSummary.cover.large = new JsonModels.Image();
            conversation.profileSummary.cover.small.path = mHelper.getChatProfile().getCover();
            conversation.profileSummary.cover.large.path = mHelper.getChatProfile().getCover();
            conversation.profileSummary.age = mHelper.getChatProfile().getAge();
            conversation.profileSummary.distance = mHelper.getChatProfile().getDistance();
            conversation.profileSummary.name = mHelper.getChatProfile().getName();
            conversation.profileSummary.online = mHelper.getChatProfile().getOnline();
            // The updated value is stored as it stands.
            conversation.profileSummary.updated = String.valueOf(mHelper.getChatProfile().getUpdated());
            conversation.profileSummary.photo = new JsonModels.Photo();
            conversation.profileSummary.photo.image = new JsonModels.Image();
            conversation.profileSummary.photo.thumbnail = new JsonModels.Image();
            conversation.profileSummary.photo.image.path = mHelper.getChatProfile().getPhotoImage();
            conversation.profileSummary.photo.id = mHelper.getChatProfile().getPhotoId();
            conversation.profileSummary.photo.thumbnail.path = mHelper.getChatProfile().getPhotoThumb();
            conversation.createdManually = 1;

            ArrayList<MessagesJsonModels.Conversations> data = new ArrayList<MessagesJsonModels.Conversations>();
            data.add(conversation);
            mConversationsHelper.insertBulkConversations(data, true);
        }

        // insert the message object in database
        mHelper.insertMessage(message);
    }

    public void moveToProfile() {
        // If there is no chat profile, or it is not an open profile, the screen just goes back
        // instead of building a new profile entry.
        if (mHelper == null || mHelper.getChatProfile() == null || !mHelper.getChatProfile().isOpenProfile()) {
            ((MenuActivity) getActivity()).onBackPressed();
            return;
        }
        // Copies the chat profile's summary fields into a new ProfileSummaries with fromChat set.
        // It is then appended to ProfileHelper's list, which the selected menu item displays.
        JsonModels.ProfileSummaries data = new JsonModels.ProfileSummaries();
        data.id = mHelper.getChatProfile().getId();
        data.online = mHelper.getChatProfile().getOnline();
        data.age = mHelper.getChatProfile().getAge();
        data.username = mHelper.getChatProfile().getUser_name();
        JsonModels.Cover cover = new JsonModels.Cover();
        cover.large = new JsonModels.Image();
        cover.small = new JsonModels.Image();
        cover.large.path = mHelper.getChatProfile().getCover();
        cover.small.path = mHelper.getChatProfile().getCover();
        data.cover = cover;
        JsonModels.Photo photo = new JsonModels.Photo();
        photo.thumbnail = new JsonModels.Image();
        photo.image = new JsonModels.Image();
        photo.thumbnail.path = mHelper.getChatProfile().getPhotoThumb();
        photo.image.path = mHelper.getChatProfile().getPhotoImage();
        photo.id = mHelper.getChatProfile().getPhotoId();
        data.photo = photo;
        data.updated = mHelper.getChatProfile().getProfileLastUpdated();
        data.name = mHelper.getChatProfile().getName();
        data.distance = mHelper.getChatProfile().getDistance();
        data.premium = mHelper.getChatProfile().getPremium();
        data.fromChat = true;

        ProfileHelper.getInstance(getActivity()).getProfiles().add(data);

        ((MenuActivity) getActivity()).selectItem(6, false, null); // open the added profile
    }

    /**
     * Starts the photo viewer with the tapped item and list positions in the bundle, under the
     * keys itemPosition and listPosition, and slides it in from the bottom.
     */
    public void openPhotos(int itemPosition, int listPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("itemPosition", itemPosition);
        bundle.putInt("listPosition", listPosition);
        SwitchActivity(getActivity(), ChatPhotoViewActivity.class, bundle);
        // If setting the transition throws, the exception is printed and not rethrown.
        try {
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A long press marks the row and switches into selection mode. Returning true consumes the
     * gesture, so no click is also delivered for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedIds.add(position, true);
        mAdapter.notifyDataSetChanged();
        setItemLongClickListener(false);
        setItemClickListener(true);
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a selected row unselects it, and unselecting the last one leaves selection mode.
        // Tapping an unselected row adds it to the selection.
        if (mSelectedIds.getByKey(position) != null) {
            mSelectedIds.removeKey(position);
            if (mSelectedIds.size() == 0) {
                setItemClickListener(false);
                setItemLongClickListener(true);
            }
        } else {
            mSelectedIds.add(position, true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Needs a non-null chat profile; the name is added after a fixed English prefix.
     */
    public String getActionBarTitle() {
        return "Conversation with " + mHelper.getChatProfile().getName();
    }

    private void findViews() {

        ((TextView) findView(R.id.name_chat_screen)).setText(mHelper.getChatProfile().getName());

        // The age line is filled only when the profile has a non-empty age; otherwise the field is
        // set to an empty string.
        String text = null;
        if (!UtilityFunctions.isEmpty(mHelper.getChatProfile().getAge()))
            text = getActivity().getString(R.string.age) + " " + mHelper.getChatProfile().getAge();

        ((TextView) findView(R.id.age_chat)).setText(text == null ? "" : text);
        ((TextView) findView(R.id.user_name_chat_screen)).setText(UtilityFunctions.isEmpty(mHelper.getChatProfile().getUser_name()) ? "" : "@" + mHelper.getChatProfile().getUser_name());
        ((TextView) findView(R.id.distance_chat_screen)).setText(getDistanceString(mHelper.getChatProfile().getDistance()));

        String message = String.format(getActivity().getString(R.string.chat_empty_message), mHelper.getChatProfile().getName());
        ((TextView) findView(R.id.chat_empty_error_message)).setText(message);
        mEditText = (EditText) findView(R.id.chat_edittext);
        // An isActive of 0 disables the input field and explains why in its hint, so no new text
        // can be typed for that profile.
        if (mHelper.getChatProfile().getIsActive() == 0) {
            // profile not available
            mEditText.setEnabled(false);
            mEditText.setHint(R.string.profile_not_available);
        } else {
            mEditText.setEnabled(true);
            mEditText.setHint("Write a message..");
        }

        findView(R.id.send).setOnClickListener(this);
        findView(R.id.chat_attach).setOnClickListener(this);
        findView(R.id.image_chat_screen).setOnClickListener(this);
        findView(R.id.name_chat_screen).setOnClickListener(this);

        // The list starts in normal mode, with long-press selection enabled and item taps ignored.
        setItemLongClickListener(true);

        // Image loader
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(100, true, false, false)).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // An empty thumbnail path passes an empty URI, so the loader shows its empty-URI
        // placeholder. A non-empty path is appended to the stored image base URL.
        ImageLoader.getInstance().displayImage(
                UtilityFunctions.isEmpty(mHelper.getChatProfile().getPhotoThumb()) ? "" : RalnoRiaPreferences.getImageBaseUrl(getActivity()) + mHelper.getChatProfile().getPhotoThumb(),
                (ImageView) findView(R.id.image_chat_screen),
                mDisplayOptions
        );
    }


    // show delete confirmation dialog
    private void buildAlertDialog() {
        // Builds a non-cancelable confirmation dialog for deleting the selected messages.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.delete_message))
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mSelectedIds != null && mSelectedIds.size() > 0) {
                            // The whole selection map is sent with the reason "spam". The reply
                            // arrives asynchronously, so onDeleted first checks that the activity
                            // and view still exist.
                            mDelRequest.send(mSelectedIds, "spam", new MessageDeleteRequest.OnDeleteListener() {
                                @Override
                                public void onDeleted() {
                                    if (getActivity() != null && getView() != null) {
                                        showToast(R.string.message_deleted_alert);
                                        if (mSelectedIds != null) {
                                            mSelectedIds.clear();
                                        }
                                        setItemClickListener(false);
                                        setItemLongClickListener(true);
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                            scrollChatListToBottom();
                                            // When no rows remain, the conversation is deleted as
                                            // well. The second argument is true when the archived
                                            // value equals "false". The parent list is told to
                                            // reload, and the screen closes.
                                            if (mAdapter.getCount() == 0) {
                                                // all messages of the conversation were deleted, so delete the blank chat
                                                ConversationsHelper.getInstance(getActivity()).deleteConversation(
                                                        mHelper.getChatProfile().getId(),
                                                        mHelper.getChatProfile().getArchived().equalsIgnoreCase("false")
                                                );
                                                if (getParentFrag() != null && getParentFrag() instanceof MessagesFragment) {
                                                    ((MessagesFragment) getParentFrag()).onConversationLoaded();
                                                }
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the shared chat profile on every back press before the base class handles it,
     * matching the toolbar's back arrow.
     */
    @Override
    public boolean onBackPressed() {
        closeKeyboard();
        ChatMessagesHelper.getInstance().clearChatProfile();
        return super.onBackPressed();
    }

    @Override
    public void isPhotoSelected() {
        sendMessage("", false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records whether the list is moving: idle clears the flag, and touch scrolling or
        // flinging sets it.
        switch (scrollState) {
            case SCROLL_STATE_IDLE: // 0
                mIsScrolling = false;
                break;

            case SCROLL_STATE_TOUCH_SCROLL: // 1
            case SCROLL_STATE_FLING: // 2
                mIsScrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every toolbar action needs a chat profile and a network connection; without a connection
        // only an error toast is shown.
        if (mHelper.getChatProfile() != null) {
            if (NetworkUtil.getConnectivity(getActivity())) {
                switch (menuItem.getItemId()) {
                    case R.id.action_report:
                        showReportDialog(mHelper.getChatProfile().getName(), mHelper.getChatProfile().getId(), mHelper.getChatProfile().getIsBlocked() == 1);
                        break;
                    case R.id.action_block:
                        if (mHelper.getChatProfile().getIsBlocked() == 1) {
                            unBlockProfile();
                        } else {
                            showBlockProfileDialog();
                        }
                        break;
                    case R.id.action_move_to:
                        // The loader stays visible until onConversationMoved reports the result,
                        // and the current archived value is sent so the request knows which way to
                        // move the conversation.
                        showLoader();
                        mAddRequest.send(mHelper.getChatProfile().getId(), mHelper.getChatProfile().getArchived(), this);
                        break;
                    case R.id.action_delete:
                        buildAlertDialog();
                        break;
                }
            } else {
                showToast(getResources().getString(R.string.error_network));
            }
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * Unblocking sends the block request with a null reason. onReportBlock flips the local state
     * once the server replies and closes the progress dialog.
     */
    private void unBlockProfile() {
        if (NetworkUtil.getConnectivity(getActivity())) {
            mProfileReportBlockRequest.sendBlock(mHelper.getChatProfile().getId(), null);
            showProgressDialog(R.string.please_wait);
        } else {
            showToast(R.string.error_network);
        }
    }

    /**
     * Asks for an optional free-text reason inside a padded layout, then sends the block request.
     * Connectivity is checked again on confirm because the network can drop while the dialog is
     * open.
     */
    public void showBlockProfileDialog() {
        AlertDialog.Builder mBlockDialog = new AlertDialog.Builder(getActivity());
        mBlockDialog.setTitle(getString(R.string.dialog_title_block));
        mBlockDialog.setMessage(getString(R.string.dialog_message_block));

        final EditText input = new EditText(getActivity());

        // The reason field takes free text input.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        ll.setPadding(
                getResources().getDimensionPixelSize(R.dimen.padding_large),
                getResources().getDimensionPixelSize(R.dimen.padding_medium),
                getResources().getDimensionPixelSize(R.dimen.padding_large),
                0
        );
        ll.addView(input);
        mBlockDialog.setView(ll);

        mBlockDialog.setPositiveButton(getString(R.string.block), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (NetworkUtil.getConnectivity(getActivity())) {
                    dialog.cancel();
                    String reason = UtilityFunctions.getTextForView(input);
                    mProfileReportBlockRequest.sendBlock(mHelper.getChatProfile().getId(), reason);
                    showProgressDialog(R.string.please_wait);
                } else {
                    showToast(R.string.error_network);
                }
            }
        });
        mBlockDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = mBlockDialog.create();
        alertDialog.show();
    }

    @Override
    public void onReportBlock(boolean isBlockRequest, boolean status) {
        hideProgressDialog();
        if (status) {
            if (isBlockRequest) {
                // A successful block request toggles the local flag, so the same path serves both
                // block and unblock. For example, an isBlocked of 1 becomes 0, the menu then
                // offers blocking, and ProfileHelper is updated with false.
                mHelper.getChatProfile().setIsBlocked(mHelper.getChatProfile().getIsBlocked() == 0 ? 1 : 0);

                mBlock.setTitle(mHelper.getChatProfile().getIsBlocked() == 0 ? R.string.block_profile : R.string.unblock_profile);
                ProfileHelper.getInstance(getActivity()).updateBlock(mHelper.getChatProfile().getId(), mHelper.getChatProfile().getIsBlocked() == 1);
                // When the chat profile is not an open profile, MenuActivity is told as well, so
                // its profile screen can reflect the new block state.
                if (!mHelper.getChatProfile().isOpenProfile()) {
                    ((MenuActivity) getActivity()).changeBlockOnProfile();
                }
            }
            // For a block request the message follows the new flag; any other successful request
            // is treated as a report.
            showToast(isBlockRequest ? mHelper.getChatProfile().getIsBlocked() == 1 ? "successfully blocked" : "successfully unblocked" : "successfully reported");
        } else {
            showToast("failed");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view-bound objects and requests. Callbacks that arrive later find these fields
        // null, and most of them check for that; mHelper is kept.
        mListView = null;
        mAdapter = null;
        mEditText = null;
        mDelete = mMoveTo = mBlock = null;
        mChatMessagesRequest = null;
        mSwipeRefreshLayout = null;
        mSelectedIds = null;
        mDelRequest = null;
        mConversationsHelper = null;
        mAddRequest = null;
        mDisplayOptions = null;
        mIsScrolling = false;
        mToolbar = null;
        mProfileReportBlockRequest = null;
        super.onDestroyView();

        System.gc();
    }

    @Override
    public void onLimitReached(String message) {
        // Both limit callbacks show the limit error screen with the server's message.
        switchToLimitError(true, message);
    }

    @Override
    public void onFinishAssociationService(boolean onPreview, int id, boolean success, JsonModels.Association association, MessagesJsonModels.Conversations conversations, MessagesJsonModels.Message message) {

    }

    @Override
    public void onAssociationLimitReached(String message, int limitType) {
        switchToLimitError(true, message);
    }


    @Override
    public void onConversationMoved(boolean status, boolean movedToInbox) {
        // The menu title flips after a successful move: a conversation moved to the inbox then
        // offers archiving, and one moved to the archive offers the inbox. A failure keeps the old
        // title.
        hideLoader();
        showToast(status ? movedToInbox ? R.string.move_to_inbox_alert : R.string.move_to_archive_alert : R.string.conversation_move_failed);
        if (status) {
            mMoveTo.setTitle(movedToInbox ? R.string.move_to_archive : R.string.move_to_inbox);
        }
    }

    /**
     * Builds a report dialog with a reason spinner, a comment box and a block checkbox. The
     * checkbox is hidden when the profile is already blocked.
     */
    private void showReportDialog(String name, final int id, boolean isBlocked) {
        final Dialog mDialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
        mDialog.setContentView(R.layout.dialog_report);
        mDialog.setCanceledOnTouchOutside(true);

        TextView mTextView = (TextView) mDialog.findViewById(R.id.report_title);
        mTextView.setText(String.format(getResources().getString(R.string.dialog_title_report), name));

        mDialog.findViewById(R.id.block).setVisibility(isBlocked ? View.GONE : View.VISIBLE);

        Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.edit_profile_spinner_item, getActivity().getResources().getStringArray(R.array.report_profile_spinner_items));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(spinnerArrayAdapter);

        mDialog.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.report_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner spinner = (Spinner) mDialog.findViewById(R.id.reason_for_reporting);
                // Spinner position 0 counts as no reason chosen. A valid report sends the selected
                // reason text, the trimmed comment and the checkbox state.
                if (spinner.getSelectedItemPosition() == 0) {
                    showToast("select reason");
                } else {
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        mDialog.dismiss();
                        showProgressDialog(R.string.reporting);
                        mProfileReportBlockRequest.sendReport(id, (String) spinner.getSelectedItem(), ((EditText) mDialog.findViewById(R.id.comment)).getText().toString().trim(), ((CheckBox) mDialog.findViewById(R.id.block)).isChecked());
                    } else {
                        showToast(R.string.error_network);
                    }
                }
            }
        });
        mDialog.show();
    }
}
