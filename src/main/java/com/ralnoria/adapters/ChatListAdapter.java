/*
 * Renders a two-person conversation as chat bubbles and incoming request rows. Rows come from
 * ChatMessagesHelper: saved messages first, then unsent ones, with positions past the saved list
 * mapped into the unsent list. getItemViewType picks one of four layouts from the sender and
 * message type, getView inflates and binds that layout, and addAttachment lays image thumbnails
 * out two per line. A ConnectionClick per row opens the profile or photos through ChatFragment
 * and, for accept or ignore on a request row, sends an association request, then rewrites the
 * stored message and profile data when the reply arrives. The selection map mIds, shared with the
 * caller, decides which rows are highlighted.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.networkrequests.AssociationRequest;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * Adapter used to show messages in a conversation between two users
 *
 */
public class ChatListAdapter extends BaseAdapter implements NetworkConstants {

    /**
     * View type codes 0 to 3; getViewTypeCount returns 4, so every code returned by
     * getItemViewType has to stay below that.
     */
    private final int MESSAGE_PERSONAL_LEFT = 0;
    private final int MESSAGE_PERSONAL_RIGHT = 1;
    private final int MESSAGE_FRIEND_REQUEST_LEFT = 2;
    private final int MESSAGE_FRIEND_UNLOCKABLE_REQUEST_LEFT = 3;

    private Context mContext;
    private ChatFragment fragment;
    /**
     * Own thumbnail URL for right-hand rows; it stays empty when my profile has no thumbnail,
     * which the display options show as the no-photo glyph.
     */
    private String mProfilePicUrl = "";
    private String IMAGE_BASE_URL;
    /**
     * Id of the other participant, read once here; a message whose profileId equals it is drawn on
     * the left, and association requests are sent for this id.
     */
    private int otherId;
    private DisplayImageOptions mDisplayOptions;
    private ChatMessagesHelper mHelper;
    /**
     * Selected positions, owned by the caller; a non-null value for a position draws that row with
     * the overlay colour.
     */
    private SortedListHashMap<Integer, Boolean> mIds;
    private int mOverlayColor, mTransparentColor;

    public ChatListAdapter(Context ctx, ChatFragment fm, SortedListHashMap<Integer, Boolean> ids) {
        mContext = ctx;
        mIds = ids;
        fragment = fm;
        IMAGE_BASE_URL = RalnoRiaPreferences.getImageBaseUrl(mContext);
        mHelper = ChatMessagesHelper.getInstance(mContext);
        otherId = mHelper.getChatProfile().getId();

        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)))
                .showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
                .showImageOnFail(R.drawable.ic_no_photo_glyph)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false)).cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Colour int 0 is fully transparent, used for rows that are not selected.
        mTransparentColor = 0;
        // Selection overlay: the brand colour passed through getAlphaColor with a factor of 0.8.
        mOverlayColor = UtilityFunctions.getAlphaColor(mContext.getResources().getColor(R.color.brand_color), 0.8f);

        // Each step from profile to photo to thumbnail is checked for null before the path is
        // read.
        if (MyProfileHelper.getInstance().getMyProfile() != null && MyProfileHelper.getInstance().getMyProfile().photo != null
                && MyProfileHelper.getInstance().getMyProfile().photo.thumbnail != null) {
            mProfilePicUrl = IMAGE_BASE_URL + MyProfileHelper.getInstance().getMyProfile().photo.thumbnail.path;
        }
    }

    @Override
    public int getCount() {
        // Example: 5 saved and 2 unsent messages give 7 rows, and position 6 reads unsent index 1.
        return mHelper.getChatMessages().size() + mHelper.getCurrentUnsentChatMessages().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A newly inflated row gets a ConnectionClick here; a recycled request row gets a new one
     * below, so its avatar and button listeners follow the position it currently shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Stays null when a row is recycled; the binding step below then builds a listener for the
        // current position.
        ConnectionClick click = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            ViewHolderCommon view = null;

            // Left-hand chat row: the avatar opens the other profile, and the same listener is
            // later handed to the attachment thumbnails.
            if (type == MESSAGE_PERSONAL_LEFT) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_left, parent, false);
                view = new ViewHolderChat();
                view.message = (TextView) convertView.findViewById(R.id.left_message);
                view.time = (TextView) convertView.findViewById(R.id.left_time);
                view.attachment = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
                click = new ConnectionClick(position, false);
                view.pic = (ImageView) convertView.findViewById(R.id.left_user_pic);
                view.pic.setOnClickListener(click);
                // The avatar is loaded only at inflation; every left row shows the same chat
                // profile, so a recycled row already holds the right picture.
                ImageLoader.getInstance().displayImage(
                        UtilityFunctions.isEmpty(mHelper.getChatProfile().getPhotoThumb()) ? "" : (IMAGE_BASE_URL + mHelper.getChatProfile().getPhotoThumb()), view.pic,
                        mDisplayOptions);

                convertView.setTag(view);
            }

            if (type == MESSAGE_PERSONAL_RIGHT) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_right, parent, false);

                view = new ViewHolderChat();
                view.message = (TextView) convertView.findViewById(R.id.right_message);
                view.attachment = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
                view.time = (TextView) convertView.findViewById(R.id.right_time);
                view.pic = (ImageView) convertView.findViewById(R.id.right_user_pic);
                // This listener is not set on the right-hand avatar; it only reaches the
                // attachment thumbnails through addAttachment.
                click = new ConnectionClick(position, false);
                ImageLoader.getInstance().displayImage(mProfilePicUrl, view.pic, mDisplayOptions);
                convertView.setTag(view);
            }

            if (type == MESSAGE_FRIEND_REQUEST_LEFT) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_request_left, parent, false);
                view = new ViewHolderRequest();
                view.message = (TextView) convertView.findViewById(R.id.request_message_left);
                view.time = (TextView) convertView.findViewById(R.id.request_time_left);
                view.pic = (ImageView) convertView.findViewById(R.id.request_user_pic_left);
                ((ViewHolderRequest) view).loader = (ProgressBar) convertView.findViewById(R.id.loader);

                // true marks a friend request, so accept and ignore send "friend"; the unlockable
                // row below passes false and sends "unlockable".
                click = new ConnectionClick(position, true);
                view.pic.setOnClickListener(click);

                ((ViewHolderRequest) view).accept = (Button) convertView.findViewById(R.id.request_accept_left);
                ((ViewHolderRequest) view).accept.setOnClickListener(click);
                ((ViewHolderRequest) view).ignore = (Button) convertView.findViewById(R.id.request_reject_left);
                ((ViewHolderRequest) view).ignore.setOnClickListener(click);

                ImageLoader.getInstance().displayImage(
                        UtilityFunctions.isEmpty(mHelper.getChatProfile().getPhotoThumb()) ? "" : (IMAGE_BASE_URL + mHelper.getChatProfile().getPhotoThumb()), view.pic,
                        mDisplayOptions);

                convertView.setTag(view);
            }

            if (type == MESSAGE_FRIEND_UNLOCKABLE_REQUEST_LEFT) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_unlockable_request_left, parent, false);
                view = new ViewHolderRequest();
                view.message = (TextView) convertView.findViewById(R.id.request_message_left);
                view.time = (TextView) convertView.findViewById(R.id.request_time_left);
                ((ViewHolderRequest) view).loader = (ProgressBar) convertView.findViewById(R.id.loader);
                view.pic = (ImageView) convertView.findViewById(R.id.request_user_pic_left);

                click = new ConnectionClick(position, false);
                view.pic.setOnClickListener(click);

                ((ViewHolderRequest) view).accept = (Button) convertView.findViewById(R.id.request_accept_left);
                ((ViewHolderRequest) view).accept.setOnClickListener(click);
                ((ViewHolderRequest) view).ignore = (Button) convertView.findViewById(R.id.request_reject_left);
                ((ViewHolderRequest) view).ignore.setOnClickListener(click);

                ImageLoader.getInstance().displayImage(
                        UtilityFunctions.isEmpty(mHelper.getChatProfile().getPhotoThumb()) ? "" : (IMAGE_BASE_URL + mHelper.getChatProfile().getPhotoThumb()), view.pic,
                        mDisplayOptions);

                convertView.setTag(view);
            }
        }

        try {
            MessagesJsonModels.Message message;
            // Same split as getCount: positions below the saved count read saved messages, the
            // rest read unsent ones.
            if (position < mHelper.getChatMessages().size()) {
                message = mHelper.getChatMessages().get(position);
            } else {
                message = mHelper.getCurrentUnsentChatMessages().get(position - mHelper.getChatMessages().size());
            }

            // Convert it to the holder
            ViewHolderCommon view = (ViewHolderCommon) convertView.getTag();

            // Personal messages and any type containing the friend or unlockable request markers
            // are fully opaque; any other type is faded to 0.6.
            view.message.setAlpha(
                    message.type.equalsIgnoreCase("message:personal") || message.type.contains("request:friend") || message.type.contains("request:unlockable") ? 1.0f
                            : 0.6f);

            view.message.setText(message.body);
            // Status 1 shows the formatted creation time; any other status shows "sending".
            if (message.status == 1)
                view.time.setText(UtilityFunctions.getTime("" + message.created));
            else
                view.time.setText("sending");
            // The time is full opacity only for an exact personal message type, so request times
            // are faded even though their text is not.
            view.time.setAlpha(message.type.equalsIgnoreCase("message:personal") ? 1.0f : 0.6f);

            // Highlight the selected messages
            if (mIds.getByKey(position) != null)
                convertView.setBackgroundColor(mOverlayColor);
            else
                convertView.setBackgroundColor(mTransparentColor);

            // Request rows get new listeners on every recycled bind, since the buttons act on the
            // message at the captured position.
            if (view instanceof ViewHolderRequest) {

                if (click == null) {
                    click = new ConnectionClick(position, type == MESSAGE_FRIEND_REQUEST_LEFT);
                    view.pic.setOnClickListener(click);
                    ((ViewHolderRequest) view).accept.setOnClickListener(click);
                    ((ViewHolderRequest) view).ignore.setOnClickListener(click);
                }
                // isLoading, set by ConnectionClick while a request is in flight, swaps the accept
                // and ignore buttons for the progress bar.
                if (message.isLoading) {
                    ((ViewHolderRequest) view).accept.setVisibility(View.GONE);
                    ((ViewHolderRequest) view).ignore.setVisibility(View.GONE);
                    ((ViewHolderRequest) view).loader.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolderRequest) view).accept.setVisibility(View.VISIBLE);
                    ((ViewHolderRequest) view).ignore.setVisibility(View.VISIBLE);
                    ((ViewHolderRequest) view).loader.setVisibility(View.GONE);
                }
            } else {

                // A recycled chat row gets a new listener so its thumbnails open photos for the
                // position now shown.
                if (click == null) {
                    click = new ConnectionClick(position, false);
                }
                // If the message was sent successfully, link the images
                if (message.status == 0)
                    click = null;
                addAttachment(((ViewHolderChat) view).attachment, message.attachments, click);
            }
        } catch (IndexOutOfBoundsException e){ }

        return convertView;
    }

    /**
     * Place the attachments(images) in the message dynamically, and also attach a click listener to open photo viewer
     *
     * @param lay         - Vehicle that holds images
     * @param attachments - array of images
     * @param click       - image preview listener
     */
    private void addAttachment(LinearLayout lay, ArrayList<JsonModels.Photo> attachments, ConnectionClick click) {
        if (lay != null) {
            // A recycled row still holds the previous message's thumbnails, so the container is
            // emptied before adding new ones.
            lay.removeAllViews();
            if (attachments != null && attachments.size() > 0) {
                // Each pass fills one two-image line and consumes two attachments, since i is
                // advanced again inside. Example: 3 attachments give two lines, indexes 0 and 1,
                // then 2 with the second slot invisible.
                for (int i = 0; i < attachments.size(); ++i) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View lay1 = inflater.inflate(R.layout.item_chat_attachment, lay, false);
                    ImageView image1 = (ImageView) lay1.findViewById(R.id.attachment1);
                    ImageView image2 = (ImageView) lay1.findViewById(R.id.attachment2);

                    ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + attachments.get(i).thumbnail.path, image1, mDisplayOptions);
                    // The attachment index is stored as the tag; onClick reads it to open the
                    // photo viewer at that image.
                    image1.setTag(i);
                    image1.setOnClickListener(click);

                    ++i;
                    if (i < attachments.size()) {
                        image2.setTag(i);
                        image2.setOnClickListener(click);
                        image2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + attachments.get(i).thumbnail.path, image2);
                    } else {
                        // INVISIBLE rather than GONE keeps the second slot's space, so a lone
                        // image keeps its place in the line.
                        image2.setVisibility(View.INVISIBLE);
                    }
                    lay.addView(lay1);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Right-hand personal is the default, also returned when the position lies outside both
        // lists.
        int type = MESSAGE_PERSONAL_RIGHT;
        try {
            String messageType;
            int profileId;
            if (position < mHelper.getChatMessages().size()) {
                messageType = mHelper.getChatMessages().get(position).type;
                profileId = mHelper.getChatMessages().get(position).profileId;
            } else {
                messageType = mHelper.getCurrentUnsentChatMessages().get(position - mHelper.getChatMessages().size()).type;
                profileId = mHelper.getCurrentUnsentChatMessages().get(position - mHelper.getChatMessages().size()).profileId;
            }
            // Only the other participant's messages go left: "request:friend" gives 2,
            // "request:unlockable" gives 3, anything else 0. Example: profileId equal to otherId
            // with type "request:unlockable" returns 3.
            type = otherId == profileId ? (messageType.equalsIgnoreCase("request:friend") ? MESSAGE_FRIEND_REQUEST_LEFT
                    : (messageType.equalsIgnoreCase("request:unlockable") ? MESSAGE_FRIEND_UNLOCKABLE_REQUEST_LEFT : MESSAGE_PERSONAL_LEFT)) : MESSAGE_PERSONAL_RIGHT;
        } catch (IndexOutOfBoundsException e){ }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    private class ViewHolderCommon {
        LinearLayout attachment;
        ImageView pic;
        TextView message;
        TextView time;
    }

    private class ViewHolderChat extends ViewHolderCommon {
    }

    private class ViewHolderRequest extends ViewHolderCommon {
        Button ignore;
        Button accept;
        ProgressBar loader;
    }

    /**
     * Class to manage click events in list and pass it to necessary call-back. Handles
     * request properly in case of limit reached and also
     * multiple clicks are avoided in single click
     */
    private class ConnectionClick implements android.view.View.OnClickListener, AssociationRequest.AssociationListener {

        private boolean isFriendRequest;
        /**
         * Row position fixed at construction; it indexes the saved message list when accept or
         * ignore is handled.
         */
        private int pos;
        /**
         * One request object per listener; its isInProgress check turns repeated taps into a
         * single send.
         */
        private AssociationRequest mRequest;

        public ConnectionClick(int pos, boolean isFriendRequest) {
            this.pos = pos;
            this.isFriendRequest = isFriendRequest;
            mRequest = new AssociationRequest(mContext);
            mRequest.setConnectionListener(this);
        }

        @Override
        public void onClick(View v) {

            // Thumbnails carry their attachment index as tag, which opens the photo viewer; the
            // switch on the view id still runs afterwards.
            if (v.getTag() != null)
                fragment.openPhotos((Integer) v.getTag(), pos);

            switch (v.getId()) {
                case (R.id.left_user_pic):
                case (R.id.request_user_pic_left):
                    fragment.moveToProfile();
                    break;
                case (R.id.request_accept_left):
                    // Accept acts only with connectivity and no request in flight; the saved
                    // message at pos is flagged loading and the list redraws to show the progress
                    // bar before sending.
                    if (NetworkUtil.getConnectivity(mContext)) {

                        if (!mRequest.isInProgress()) {
                            mHelper.getChatMessages().get(pos).isLoading = true;
                            notifyDataSetChanged();
                            // Add the person
                            mRequest.send("profile:association_add", isFriendRequest ? "friend" : "unlockable", otherId, false);
                        }
                    }
                    break;
                case (R.id.request_reject_left):
                    // Ignore follows the same guards as accept and sends the remove action for the
                    // same association kind.
                    if (NetworkUtil.getConnectivity(mContext)) {

                        if (!mRequest.isInProgress()) {
                            mHelper.getChatMessages().get(pos).isLoading = true;
                            notifyDataSetChanged();

                            // Decline the person
                            mRequest.send("profile:association_remove", isFriendRequest ? "friend" : "unlockable", otherId, false);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFinishAssociationService(boolean onSplash, int id, boolean success, JsonModels.Association association,
                MessagesJsonModels.Conversations conversations, MessagesJsonModels.Message message) {

            // On success, while pos still indexes the saved list, the returned message is stored
            // in the database and replaces the request message at the same position; deleting
            // before inserting keeps the replacement in that spot.
            if (success) {
                if (pos < mHelper.getChatMessages().size()) {
                    if (message != null) {
                        mHelper.insertMessageInDatabase(message);
                    }
                    mHelper.deleteMessage(pos);
                    if (message != null) {
                        mHelper.getChatMessages().add(pos, message);
                    }
                    notifyDataSetChanged();
                }
                // Profile data is updated with the returned association and conversations whether
                // or not the row was replaced.
                ProfileHelper.getInstance(mContext).updateProfile(association, id);
                ProfileHelper.getInstance(mContext).updateProfile(conversations, id);
            } else if (pos < mHelper.getChatMessages().size()) {
                mHelper.getChatMessages().get(pos).isLoading = false;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onAssociationLimitReached(String message, int id) {

            // The fragment shows the limit message; clearing the loading flag then brings back the
            // buttons.
            fragment.onLimitReached(message);

            // Stop the progress bar
            mHelper.getChatMessages().get(pos).isLoading = false;
            notifyDataSetChanged();
        }
    }
}
