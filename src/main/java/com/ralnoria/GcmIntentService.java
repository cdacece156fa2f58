/*
 * Receives Google Cloud Messaging intents on the IntentService worker thread and sorts them by GCM
 * message type. For data messages it parses the JSON extras with Gson, choosing the path by a
 * notification-type key. Profile-visit pushes post a single-profile notification with id 102.
 * Message pushes update counters, store the message through the shared notification helper, may
 * refresh conversations, and rebuild an inbox-style notification with id 101 from every stored
 * entry. Online-association pushes only update stored counts. Each intent handled without an
 * exception ends by releasing the wake lock held by the broadcast receiver that started the
 * service.
 */
package com.ralnoria;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.dataobjects.NotificationData;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.networkrequests.ConversationsRequest;
import com.ralnoria.widget.WidgetProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public class GcmIntentService extends IntentService implements AppConstants, NetworkConstants {

	/**
	 * Application context taken from the static accessor in the constructor, so the application's
	 * onCreate must already have set it.
	 */
	private Context mContext;
	/**
	 * Shared helper whose stored notification list drives the inbox notification's lines, title
	 * and count.
	 */
	private NotificationHelper mHelper;

	public GcmIntentService() {
		super("GcmIntentService");
		mContext = RalnoRiaApplication.getApp();
		mHelper = NotificationHelper.getInstance(mContext);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// An empty or missing extras bundle skips all processing, but the wake lock is still
		// released below.
		if (extras != null && !extras.isEmpty()) {

			// Send-error and deleted types pass iserror as true, which sendNotification ignores,
			// so nothing is posted for them.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification(extras, true);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

				sendNotification(extras, true);

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Either condition is enough: a stored token other than "0" or a non-empty
				// registration id lets the message through.
				if (!RalnoRiaPreferences.getToken(mContext).equalsIgnoreCase("0")
						|| !RalnoRiaPreferences.getDeviceRegistrationId(mContext).equalsIgnoreCase("")) {
					sendNotification(extras, false);

					System.out.println("Received: " + extras.toString());
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Parses the GCM payload by notification type and posts the matching notification.
	private void sendNotification(Bundle extras, boolean iserror) {

		// Only non-error bundles that carry a notification type are handled; any other bundle
		// leaves every counter and notification untouched.
		if (extras != null && !iserror) {
			String notificationType = extras.getString("DN_notificationType");
			if (notificationType != null) {
				JsonModels.ProfileSummaries profileNotification;
				JsonModels.SearchCounts searchCountsData;

				MessagesJsonModels.Message bodyMessageNotification;
				ProfileOptionsJsonModels.MessageCount messageCounts;

				// The profile summary is parsed for every type; if the key is absent, Gson returns
				// null for the null string.
				String profileSummary = extras.getString("DN_profileSummary");
				profileNotification = new Gson().fromJson(profileSummary, JsonModels.ProfileSummaries.class);
				if (notificationType.equalsIgnoreCase("visited")) {
					// The visited count is set to 1, not incremented, so repeated visits still
					// store 1.
					RalnoRiaPreferences.setOnlineVisitedYouCount(mContext, 1);

					generateNormalNotification(profileNotification);

				} else if (notificationType.equalsIgnoreCase("association_online")) {
					String searchCountData = extras.getString("DN_searchCounts");
					if (searchCountData != null) {
						searchCountsData = new Gson().fromJson(searchCountData, JsonModels.SearchCounts.class);
						if (searchCountsData != null) {
							// Each online count is written only when its section is present in the
							// payload; missing sections keep their previous stored values.
							if(searchCountsData.favorites!=null){
							RalnoRiaPreferences.setOnlineFavoritesCount(mContext,
									searchCountsData.favorites.count);
							}
							if(searchCountsData.friends!=null){
							RalnoRiaPreferences.setOnlineFriendsCount(mContext, searchCountsData.friends.count);
							}
							if(searchCountsData.inVisited!=null){
							RalnoRiaPreferences.setOnlineVisitedYouCount(mContext,
									searchCountsData.inVisited.count);
							}
						}
					}
				} else if (notificationType.equalsIgnoreCase("messages")) {

					// When the profile helper exists, the count change goes through it; otherwise
					// the stored received-message count is incremented by one directly.
					if (MyProfileHelper.getInstance() != null) {
						MyProfileHelper.getInstance().setAppReviewCounts(0, 1, 0);
					} else {
						RalnoRiaPreferences.setRecievedMessagesCount(mContext,
								RalnoRiaPreferences.getRecievedMessagesCount(mContext) + 1);
					}

                     String bodyMessageNotificationData = extras.getString("DN_messages");
					 // Drops the first and last characters before parsing, so a value like [{...}]
					 // becomes {...} and parses as a single Message.
					 bodyMessageNotificationData=bodyMessageNotificationData.substring(1,bodyMessageNotificationData.length()-1);
					bodyMessageNotification = new Gson().fromJson(bodyMessageNotificationData, MessagesJsonModels.Message.class);
					String messageCount = extras.getString("DN_inboxCounts");
					messageCounts = new Gson().fromJson(messageCount, ProfileOptionsJsonModels.MessageCount.class);
					generateMessageNotification(bodyMessageNotification, messageCounts, profileNotification);

				}
				// Badges are refreshed for any non-null notification type, including types that
				// match none of the branches above.
				NotificationHelper.getInstance(mContext).updateBadges();
			}
		}
	}

	/**
	 * Downloads and decodes the image synchronously on the calling thread, which here is the
	 * service's worker thread. It returns null on an IOException or when the stream cannot be
	 * decoded, and the connection is disconnected in every case.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			return myBitmap;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return myBitmap;
	}

	private void generateMessageNotification(MessagesJsonModels.Message bodyMessageNotification, ProfileOptionsJsonModels.MessageCount messageCounts, JsonModels.ProfileSummaries profileNotification) {
		// Without a sender profile no notification is built or stored.
		if (profileNotification == null) {
			return;
		}
		// The thumbnail URL is the stored image base URL followed by the thumbnail path, or null
		// when the profile has no thumbnail.
		NotificationData mNotification = new NotificationData(bodyMessageNotification.id, profileNotification.id, profileNotification.name, profileNotification.photo != null && profileNotification.photo.thumbnail != null ? RalnoRiaPreferences.getImageBaseUrl(mContext)+ profileNotification.photo.thumbnail.path : null, bodyMessageNotification.body,bodyMessageNotification.type);

		// The unread count is only stored when the sender's chat is not currently open with messages loaded.
		if (ChatMessagesHelper.getInstance() != null
				&& (profileNotification != null
				&& ChatMessagesHelper.getInstance().getChatProfile() != null
				&& ChatMessagesHelper.getInstance().getChatProfile().getId() == profileNotification.id
				&& ChatMessagesHelper.getInstance().getChatMessages() != null
				&& ChatMessagesHelper.getInstance().getChatMessages().size() > 0)) {
		} else {
			// The unread count comes from the inbox counts payload. It is skipped only when the
			// open chat belongs to this sender and already has messages loaded.
			RalnoRiaPreferences.setUnReadMessagesCount(mContext, messageCounts.messagesUnread);
		}
		// The widget update service is started for every message, whether or not the insert below
		// succeeds.
		mContext.startService(new Intent(mContext, WidgetProvider.UpdateService.class));
		// A conversation refresh is requested only when the insert succeeds, the app config is
		// loaded, conversations were loaded before, and no conversation request is already
		// running.
		if (mHelper.insertNotification(mNotification)) {
			if (MyProfileHelper.getInstance() != null
					&& MyProfileHelper.getInstance().getAppConfig() != null) {

				if (RalnoRiaPreferences.isConversationLoaded(mContext)  && !ConversationsRequest.getInstance(mContext).isLoading()) {
					ConversationsRequest.getInstance(mContext).sendLatest();
				}
			}
		}

		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.InboxStyle inboxStyle;
		inboxStyle = new NotificationCompat.InboxStyle();
		android.support.v4.app.NotificationCompat.Builder mBuilder;
		// Checks whether all pending notifications come from the same profile.
		boolean sameProfile = true;
		// Compares each adjacent pair from the end. The first mismatch sets the flag to false, and
		// the outer check then stops further comparisons. For profile ids [7, 7, 9] the first step
		// compares 9 with 7 and ends with false; zero or one entries leave it true.
		for (int i = (mHelper.getSize() - 1); i >= 0; i--) {
			if (sameProfile) {
				if (i > 0) {
					if (mHelper.getNotifications().get(i).getProfileId() == mHelper.getNotifications().get(i - 1).getProfileId()) {
						sameProfile = true;
					} else {
						sameProfile = false;
					}
				}
			}
		}


		android.graphics.Bitmap bmp = null;
		String title;
		// With one entry or a single sender, the title is the sender's name and the sender's
		// thumbnail is downloaded as the large icon; otherwise the title is the app name and there
		// is no large icon.
		if ((mHelper.getSize() == 1) || sameProfile) {
			if (profileNotification.photo != null && profileNotification.photo.thumbnail != null)
				bmp = getBitmapFromURL(RalnoRiaPreferences.getImageBaseUrl(mContext)+ profileNotification.photo.thumbnail.path);
			title = mNotification.getName();
		} else {
			title = mContext.getString(R.string.app_name);
		}
		inboxStyle.setBigContentTitle(title);

		for (int i = (mHelper.getSize() - 1); i >= 0; i--) {
			// Lines run from the last stored entry to the first. The sender's name prefix, as in
			// "Sam: hi", is added only when the entries come from several senders.
			inboxStyle.addLine((sameProfile ? "" : (mHelper.getNotifications().get(i).getName() + ": "))
					+ mHelper.getNotifications().get(i).getBody());

		}
		String contentText;
		// Several entries give a count such as "3 messages", one entry gives its body, and an
		// empty list gives an empty string.
		if (mHelper.getSize() > 1){
			contentText=mHelper.getSize() + " messages";
		} else if(mHelper.getSize() > 0){
			contentText=mHelper.getNotifications().get(0).getBody();
		}else {
			contentText="";
		}

		mBuilder = new android.support.v4.app.NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_tut_1)
				.setContentTitle(title)
				.setColor(mContext.getResources().getColor(R.color.brand_color))
				.setContentText(contentText);

		if (bmp != null)
			mBuilder.setLargeIcon(bmp);
		mBuilder.setStyle(inboxStyle);

		Notification notification = mBuilder.build();
		// Green LED blinking 500 ms on and 500 ms off, high priority, and on Lollipop and later,
		// full content on the lock screen.
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		notification.priority = Notification.PRIORITY_HIGH;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notification.visibility = Notification.VISIBILITY_PUBLIC;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The sound is the bundled user_message raw resource, addressed by an android.resource URI
		// built from the package name.
		notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.user_message);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.user_message));

		// The extras tell MenuActivity that it was opened from a message notification, whether all
		// entries share one sender, and which sender the latest message came from.
		Intent notificationIntent = new Intent(mContext, MenuActivity.class);
		notificationIntent.putExtra("key_is_visited_notification", false);
		notificationIntent.putExtra("key_is_same_user_notification", sameProfile);
		notificationIntent.putExtra("key_from_notification", true);
		notificationIntent.putExtra("key_user_id", mNotification.getProfileId());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and each new message
		// overwrites its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		// The fixed id 101 makes each message replace the previous message notification instead of
		// adding another.
		mNotificationManager.notify(101, notification);

	}

	@SuppressWarnings("deprecation")
	private void generateNormalNotification(JsonModels.ProfileSummaries profileNotification) {

		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String notificationText = mContext.getResources().getString(R.string.visited_notification_text);
		// The visitor's name is inserted into the visited-text resource's format string.
		notificationText = String.format(notificationText, profileNotification.name);
		String distance = "";

		// A distance of zero or less leaves out the distance part. Exactly 0.5 km shows "< 500m",
		// and 12.7 km is truncated to "12km". Larger values use locale grouping, so 1500.3 km
		// becomes "1,500km" in English.
		if (profileNotification.distance > 0) {

			if (profileNotification.distance < 1) {
				// Exactly 0.5 km is shown as "< 500m"; other values under 1 km become metres,
				// e.g. 0.25 becomes "250m".
				if (profileNotification.distance == 0.5) {
					distance = "< " + (int) (profileNotification.distance * 1000) + "m";
				} else {
					distance = ((int) (profileNotification.distance * 1000) + "m");
				}
			} else {
				distance = (NumberFormat.getIntegerInstance().format((int) profileNotification.distance) + "km");
			}
				distance=", " +distance+ mContext.getString(R.string.from_you);
		}
			// The body reads as the age label, the age, the gender, and then the optional distance
			// part.
			String bodyText=profileNotification.gender + distance;
			  bodyText = mContext.getString(R.string.age) + " "+ profileNotification.age + ", "+ bodyText;
		android.graphics.Bitmap bmp=null;
		if(profileNotification.photo!=null && profileNotification.photo.thumbnail !=null)
		 bmp = getBitmapFromURL(RalnoRiaPreferences.getImageBaseUrl(mContext)+profileNotification.photo.thumbnail.path);
		android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_tut_1)
				.setColor(mContext.getResources().getColor(R.color.brand_color))
				.setContentTitle(notificationText)
				.setContentText(bodyText);

		if(bmp!=null)
			mBuilder.setLargeIcon(bmp);
		Notification notification = mBuilder.build();
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		notification.priority = Notification.PRIORITY_HIGH;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notification.visibility = Notification.VISIBILITY_PUBLIC;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.profile_visited);
		mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.profile_visited));
		Intent notificationIntent = new Intent(mContext, MenuActivity.class);
		notificationIntent.putExtra("key_is_visited_notification", true);
		notificationIntent.putExtra("key_from_notification", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 102 differs from the message notification's 0, so the two pending intents
		// stay separate and keep their own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 102, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;

		// Id 102 keeps visit notifications apart from the message notification with id 101, so
		// each visit replaces only the previous visit notification.
		mNotificationManager.notify(102, notification);
	}

}
