/*
 * Sets up process-wide state when the app starts. It stores itself in a static field for code that
 * has no Context, configures the shared image loader, creates the analytics tracker, and then
 * creates each data helper singleton in a fixed order. Services and receivers reach this state
 * through the static accessors, and tracker() creates the tracker again if it is null.
 */
package com.ralnoria;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.ssl.SecureImageDownloader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class RalnoRiaApplication extends Application implements NetworkConstants, AppConstants {



	/**
	 * References to the helper singletons created in onCreate.
	 */
	private MyProfileHelper mMyProfileHelper;
	private ProfileSummariesHelper mProfileSummariesHelper;
	private AssociationHelper mAssociationHelper;
	private ConversationsHelper mConversationsHelper;
	private ChatMessagesHelper mChatMessagesHelper;
	private NotificationHelper mNotificationHelper;
	/**
	 * Null until onCreate runs; the GCM service constructor and the analytics setup both read it.
	 */
	private static Application sApp;
	private static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before startAnalytics, which reads the application through this field.
		sApp = this;

		initImageLoader();
		startAnalytics();

		mMyProfileHelper = com.ralnoria.datahelpers.MyProfileHelper.getInstance(this);
		mProfileSummariesHelper = com.ralnoria.datahelpers.ProfileSummariesHelper.getInstance(this);
		mAssociationHelper = com.ralnoria.datahelpers.AssociationHelper.getInstance(this);
		mConversationsHelper = ConversationsHelper.getInstance(this);
		mChatMessagesHelper = com.ralnoria.datahelpers.ChatMessagesHelper.getInstance(this);
		mNotificationHelper = com.ralnoria.datahelpers.NotificationHelper.getInstance(this);

		
		
	}
	public static Application getApp() {
		return sApp;
	}

	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(new ColorDrawable(getResources().getColor(R.color.image_loader)))
				.showImageOnLoading(new ColorDrawable(getResources().getColor(R.color.image_loader))).cacheOnDisk(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		// The memory cache is one eighth of the memory class in bytes; a 64 MB class gives
		// 8,388,608 bytes.
		int cacheSize = 1024 * 1024 * memoryClass / 8;
		// The disk cache is limited to 25 MB (26214400 bytes). LIFO ordering loads the most
		// recently requested images first. Each image is kept in memory at one size only.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(cacheSize).imageDownloader(new SecureImageDownloader(this, 5000, 20000))
				.diskCacheSize(26214400)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	public static Tracker tracker() {
		if(tracker == null){
			startAnalytics();
		}
		return tracker;
	}
	private static void startAnalytics(){
		tracker = GoogleAnalytics.getInstance(getApp()).newTracker("UA-XXXXXXXX-X");
		// The stored user id is set as the tracker's app id only when it is not "0".
		if(!RalnoRiaPreferences.getUserId(sApp).equalsIgnoreCase("0")){
			tracker.setAppId(RalnoRiaPreferences.getUserId(sApp));
		}
		// Exception reporting and automatic activity tracking are off, and advertising-id
		// collection is on.
		tracker.enableExceptionReporting(false);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);

	}
		
	
}
