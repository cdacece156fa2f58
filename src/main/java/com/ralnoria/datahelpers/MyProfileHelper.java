/*
 * Keeps the signed-in user's profile, profile photos, profile options, cover categories and app
 * config in one shared instance, each cached in memory and mirrored as JSON in RalnoRiaPreferences
 * so a getter can rebuild it after the in-memory copy is dropped. The constructor loads the
 * bundled config at once and writes its endpoint and key values into preferences; profile data is
 * read lazily or in bulk by loadData on a background task. The getWizardFragment chain inspects
 * the cached profile to choose the next setup step. It also counts messages and profile views
 * toward a review prompt and forwards tutorial completion to a registered listener.
 */
package com.ralnoria.datahelpers;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.dataobjects.ConfigJsonModel;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.dataobjects.ThirdPartyCredentials;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.fragments.setupwizard.CoverPhotoWizardFragment;
import com.ralnoria.fragments.setupwizard.GeneralDetailsWizardFragment;
import com.ralnoria.fragments.setupwizard.LifestyleWizardFragment;
import com.ralnoria.fragments.setupwizard.LookingForWizardFragment;
import com.ralnoria.fragments.setupwizard.PublicPhotoWizardFragment;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MyProfileHelper implements AppConstants
{

	/**
	 * Single shared instance, created by the first call to getInstance(Context) and kept for the
	 * life of the process.
	 */
	private static MyProfileHelper mHelper;

	private Context                mContext;

	public interface OnTutorialFinishListener
	{
		/**
		 * will call when tutorial finished
		 * 
		 */
		public void finishTutorial();
	}

	public interface OnReviewPromptListener
	{
		/**
		 * will call when the user should be asked to review the app
		 * 
		 */
		public void promptForReview();
	}

	private OnTutorialFinishListener                  mOnTutorialFinishListener;
	private OnReviewPromptListener                    mOnReviewPromptListener;

	private ThirdPartyCredentials                     mThirdPartyCredentials;
	private JsonModels.Profile                        myProfile;
	private JsonModels.Photos                         myProfilePhotos;
	private ProfileOptionsJsonModels.ProfileOptionsOutput myProfileOptions;
	private ArrayList<ProfileOptionsJsonModels.CoverCategories> myCoverCategories;
	private ConfigJsonModel.Config                    mConfig;
	private SortedListHashMap<Integer, Boolean>       mSelectedPhotos;

	/**
	 * Calling getAppConfig last means mConfig is set and its values are written to preferences
	 * before any other method runs, which clearData relies on; profile fields start null and are
	 * filled lazily.
	 */
	public MyProfileHelper(Context context)
	{
		mContext = context;

		myCoverCategories = new ArrayList<ProfileOptionsJsonModels.CoverCategories>();
		mThirdPartyCredentials = new ThirdPartyCredentials();
		mSelectedPhotos = new SortedListHashMap<Integer, Boolean>(null);

		myProfile = null;
		myProfileOptions = null;
		myProfilePhotos = null;
		mConfig = null;

		getAppConfig();
	}

	/**
	 * Only the first call's Context is kept; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static MyProfileHelper getInstance(Context context)
	{
		if (mHelper == null)
		{
			mHelper = new MyProfileHelper(context);
		}
		return mHelper;
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static MyProfileHelper getInstance()
	{
		return mHelper;
	}

	/**
	 * Starts a new background task on each call; the listener is told on the main thread once
	 * profile, options and photos have been restored.
	 */
	public void loadData(DataLoadListener mListener)
	{
		new getDataTask(mListener).execute();
	}

	/**
	 * set a listener that is told when to ask for a review
	 * 
	 * @param listener
	 */
	public void setOnReviewPromptListener(OnReviewPromptListener listener)
	{
		this.mOnReviewPromptListener = listener;
	}

	/**
	 * adds to the stored review counters and prompts for a review once a threshold is reached.
	 * 
	 * @param sentCount
	 * @param recievedCount
	 * @param profileCount
	 */
	public void setAppReviewCounts(int sentCount, int recievedCount, int profileCount)
	{
		// reading the stored counters
		int oldSentCount = RalnoRiaPreferences.getSentMessagesCount(mContext);
		int oldRecievedCount = RalnoRiaPreferences.getRecievedMessagesCount(mContext);
		int oldProfileViewedCount = RalnoRiaPreferences.getViewedProfilesCount(mContext);

		// adding
		oldSentCount += sentCount;
		oldRecievedCount += recievedCount;
		oldProfileViewedCount += profileCount;

		// The stored totals carry across calls; for example stored sent 3 plus sentCount 2 gives
		// 5, which meets the threshold of 5 sent, 10 received or 50 viewed.
		if (oldSentCount >= 5 || oldRecievedCount >= 10 || oldProfileViewedCount >= 50)
		{
			if (mOnReviewPromptListener != null)
			{
				// The counters reset only when a listener exists; without one the totals keep
				// growing and the prompt fires on the first call after a listener is set.
				oldSentCount = oldRecievedCount = oldProfileViewedCount = 0;
				mOnReviewPromptListener.promptForReview();
			}
		}

		// setting all the variables again
		RalnoRiaPreferences.setSentMessagesCount(mContext, oldSentCount);
		RalnoRiaPreferences.setRecievedMessagesCount(mContext, oldRecievedCount);
		RalnoRiaPreferences.setViewedProfilesCount(mContext, oldProfileViewedCount);
	}

	/**
	 * Passing null clears only the in-memory copy, so a later getMyProfile restores the last
	 * profile saved to preferences.
	 */
	public void setMyProfile(JsonModels.Profile myProfile)
	{
		this.myProfile = myProfile;
		if (myProfile != null)
		{
			Gson gson = new Gson();
			String profileData = gson.toJson(myProfile);
			RalnoRiaPreferences.setProfile(mContext, profileData);
		}
	}

	public void setMyProfilePhotos(JsonModels.Photos myProfilePhotos)
	{
		this.myProfilePhotos = myProfilePhotos;
		if (myProfilePhotos != null)
		{
			Gson gson = new Gson();
			String profilePhotos = gson.toJson(myProfilePhotos);
			RalnoRiaPreferences.setProfilePhotos(mContext, profilePhotos);
		}
	}

	/**
	 * The parsed objects are used as given, while the raw json is what getMyProfileOptions and
	 * getMyCoverCategories later parse; a null json leaves the previously stored text in place.
	 */
	public void setMyProfileOptions(ProfileOptionsJsonModels.ProfileOptionsOutput myProfileOptions,
				ArrayList<ProfileOptionsJsonModels.CoverCategories> myCoverCategories, String json)
	{
		this.myProfileOptions = myProfileOptions;
		this.myCoverCategories = myCoverCategories;
		if (json != null)
		{
			RalnoRiaPreferences.setProfileOptions(mContext, json);
		}
	}

	/**
	 * getter to return my profile data, restored from preferences if not in memory
	 * 
	 * @return my profile
	 */
	public JsonModels.Profile getMyProfile()
	{
		// Restores from preferences only when nothing is in memory; if nothing is stored either,
		// null is returned.
		if (myProfile == null)
		{
			String json = RalnoRiaPreferences.getProfile(mContext);
			if (!UtilityFunctions.isEmpty(json))
			{
				Gson gson = new Gson();
				myProfile = gson.fromJson(json, JsonModels.Profile.class);
			}
		}
		return myProfile;
	}

	/**
	 * getter to return my profile photos data, restored from preferences if not in memory
	 * 
	 * @return my profile photos
	 */
	public JsonModels.Photos getMyProfilePhotos()
	{
		if (myProfilePhotos == null)
		{
			String json = RalnoRiaPreferences.getProfilePhotos(mContext);

			if (!UtilityFunctions.isEmpty(json))
			{
				Gson gson = new Gson();
				myProfilePhotos = gson.fromJson(json, JsonModels.Photos.class);
			}
		}
		return myProfilePhotos;
	}

	/**
	 * Method to return my profile options, with categories, restored from preferences if not in memory
	 * 
	 * @return my profile options
	 */
	public ProfileOptionsJsonModels.ProfileOptionsOutput getMyProfileOptions()
	{
		if (myProfileOptions == null)
		{
			String json = RalnoRiaPreferences.getProfileOptions(mContext);
			if (!UtilityFunctions.isEmpty(json))
			{
				Gson gson = new Gson();
				ProfileOptionsJsonModels.ProfileOptionsResponse data = gson.fromJson(json, ProfileOptionsJsonModels.ProfileOptionsResponse.class);

				// Results index 0 holds the options and index 2 holds the cover categories, so at
				// least three results are needed whenever the options carry categories; categories
				// are left as they were otherwise.
				myProfileOptions = data.results.get(0).output;
				if (myProfileOptions.categories != null && myProfileOptions.categories.size() > 0)
				{
					myCoverCategories = data.results.get(2).output.categories;
				}
			}
		}
		return myProfileOptions;
	}

	/**
	 * will return my cover categories list
	 * 
	 * @return my cover categories
	 */
	public ArrayList<ProfileOptionsJsonModels.CoverCategories> getMyCoverCategories()
	{
		// An empty list counts as not loaded, so the stored options are parsed again on each call
		// until categories are found; this also replaces myProfileOptions with the parsed copy.
		if (myCoverCategories == null || myCoverCategories.size() == 0)
		{
			String json = RalnoRiaPreferences.getProfileOptions(mContext);
			if (!UtilityFunctions.isEmpty(json))
			{
				Gson gson = new Gson();
				ProfileOptionsJsonModels.ProfileOptionsResponse data = gson.fromJson(json, ProfileOptionsJsonModels.ProfileOptionsResponse.class);

				if (data != null && data.results != null && data.results.size() > 0)
				{
					myProfileOptions = data.results.get(0).output;
					if (myProfileOptions.categories != null && myProfileOptions.categories.size() > 0)
					{
						myCoverCategories = data.results.get(2).output.categories;
					}
				}
			}
		}
		return myCoverCategories;
	}

	/**
	 * returns the application settings, loaded from the bundled asset on first use
	 * 
	 * @return settings
	 */
	public ConfigJsonModel.Config getAppConfig()
	{
		// Parsed only once; the first domain entries for the API and the CDN, plus the Android API
		// key, secret and store licence key, are copied into preferences, so the asset must
		// contain each of them.
		if (mConfig == null)
		{
			Gson gson = new Gson();
			mConfig = gson.fromJson(UtilityFunctions.loadJSONFromAsset(mContext), ConfigJsonModel.Config.class);

			// now storing the settings in shared preferences as well
			RalnoRiaPreferences.setApiBaseUrl(mContext, mConfig.domains.discreetApi.get(0).name);
			RalnoRiaPreferences.setImageBaseUrl(mContext, mConfig.domains.discreetCdn.get(0).name);
			RalnoRiaPreferences.setApiClientKey(mContext, mConfig.appAndroid.api.key);
			RalnoRiaPreferences.setApiClientSecret(mContext, mConfig.appAndroid.api.secret);
			RalnoRiaPreferences.setBase64Key(mContext, mConfig.appAndroid.googlePlayStore.licenceKey);
		}

		return mConfig;
	}

	/**
	 * get the third party credentials, which we saved in our {@link MyProfileHelper} class
	 * 
	 * @return credentials
	 */
	public ThirdPartyCredentials getThirdPartyCredentials()
	{
		return mThirdPartyCredentials;
	}

	/**
	 * we save the third party credentials in this
	 * 
	 * @param mThirdPartyCredentials
	 */
	public void setThirdPartyCredentials(ThirdPartyCredentials mThirdPartyCredentials)
	{
		this.mThirdPartyCredentials = mThirdPartyCredentials;
	}

	/**
	 * Method to determine which wizard to be shown to user and return the fragment form the funciton
	 * 
	 * @return fragment
	 */
	public BaseFragment getWizardFragment()
	{
		// Reads the photos field directly rather than through getMyProfilePhotos, so photos held
		// only in preferences count only after loadData or the getter has run.
		if (myProfilePhotos == null || myProfilePhotos.public1 == null || myProfilePhotos.public1.photos == null
					|| myProfilePhotos.public1.photos.size() < 1)
		{
			return new PublicPhotoWizardFragment();
		}
		else
		{
			return getWizardFragmentAfterPublic();
		}
	}

	/**
	 * Falls back to preferences once, and shows the general step when no profile or no general
	 * section is available.
	 */
	public BaseFragment getWizardFragmentAfterPublic()
	{
		// If nothing is stored, myProfile stays null and the general step is shown.
		if (myProfile == null || myProfile.general == null)
		{
			getMyProfile();
		}
		if (myProfile == null || myProfile.general == null)
		{
			return new GeneralDetailsWizardFragment();
		}

		// The general step is shown only when every general and appearance field is empty; one
		// filled field, such as height alone, moves on to the lifestyle check, so appearance must
		// be non-null here.
		if (UtilityFunctions.isEmpty(myProfile.general.introduction) && UtilityFunctions.isEmpty(myProfile.general.ethnic)
					&& (myProfile.general.characteristics == null || myProfile.general.characteristics.size() < 1)
					&& UtilityFunctions.isEmpty(myProfile.appearance.height)
					&& UtilityFunctions.isEmpty(myProfile.appearance.body)
					&& UtilityFunctions.isEmpty(myProfile.appearance.eyeColor)
					&& UtilityFunctions.isEmpty(myProfile.appearance.hairColor)
					&& UtilityFunctions.isEmpty(myProfile.appearance.tattoos) && UtilityFunctions
							.isEmpty(myProfile.appearance.piercings))
		{
			return new GeneralDetailsWizardFragment();
		}
		else
		{
			return getWizardFragmentAfterGeneral();
		}
	}

	/**
	 * Called only after myProfile has been checked as non-null; a direct call needs a loaded
	 * profile with lifestyle and interests present.
	 */
	public BaseFragment getWizardFragmentAfterGeneral()
	{

		// Any single lifestyle value or any non-empty interest list counts as done and moves on to
		// the looking-for check.
		if ((UtilityFunctions.isEmpty(myProfile.lifestyle.lives) && UtilityFunctions.isEmpty(myProfile.lifestyle.faith)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.hasChildren)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.wantsChildren)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.education)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.occupation)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.income)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.drinks)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.smokes)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.diet) && UtilityFunctions.isEmpty(myProfile.lifestyle.drugs)
					&& UtilityFunctions.isEmpty(myProfile.lifestyle.political)
					&& (myProfile.interests.leisure == null || myProfile.interests.leisure.size() < 1)
					&& (myProfile.interests.music == null || myProfile.interests.music.size() < 1) && (myProfile.interests.sports == null || myProfile.interests.sports
					.size() < 1)))
		{
			return new LifestyleWizardFragment();
		}
		else
		{
			return getWizardFragmentAfterLifeStyle();
		}
	}

	public BaseFragment getWizardFragmentAfterLifeStyle()
	{
		// An age list whose first entry is null is treated as unset, the same as a missing or
		// empty list.
		if (UtilityFunctions.isEmpty(myProfile.lookingFor.introduction)
					&& (myProfile.lookingFor.activities == null || myProfile.lookingFor.activities.size() < 1)
					&& (myProfile.lookingFor.age == null || myProfile.lookingFor.age.size() < 1 || myProfile.lookingFor.age.get(0) == null))
		{
			return new LookingForWizardFragment();
		}
		else
		{
			return getWizardFragmentAfterLookingFor();
		}
	}

	/**
	 * Returning null signals that every setup step is complete and no wizard screen is needed.
	 */
	public BaseFragment getWizardFragmentAfterLookingFor()
	{
		if (myProfile == null || myProfile.cover == null)
		{
			return new CoverPhotoWizardFragment();
		}
		return null;
	}

	/**
	 * Depends on mConfig already being set by the constructor; preferences holding the profile are
	 * not cleared here, so the lazy getters can restore them afterwards.
	 */
	public void clearData()
	{
		// rewrite the config values to preferences and drop all cached profile data
		RalnoRiaPreferences.setApiBaseUrl(mContext, mConfig.domains.discreetApi.get(0).name);
		RalnoRiaPreferences.setImageBaseUrl(mContext, mConfig.domains.discreetCdn.get(0).name);
		RalnoRiaPreferences.setApiClientKey(mContext, mConfig.appAndroid.api.key);
		RalnoRiaPreferences.setApiClientSecret(mContext, mConfig.appAndroid.api.secret);
		RalnoRiaPreferences.setBase64Key(mContext, mConfig.appAndroid.googlePlayStore.licenceKey);

		// After this, getThirdPartyCredentials returns null until setThirdPartyCredentials is
		// called again.
		mThirdPartyCredentials = null;

		myProfile = null;

		myProfileOptions = null;
		myCoverCategories.clear();

		myProfilePhotos = null;

		mSelectedPhotos.clear();
	}

	/**
	 * Does nothing when no listener is set, so a completion reported before registration is lost.
	 */
	public void finishTutorial()
	{
		if (mOnTutorialFinishListener != null)
		{
			mOnTutorialFinishListener.finishTutorial();
		}
	}

	/**
	 * set a listener that is told when the tutorial is finished.
	 * 
	 */
	public void setOnTutorialFinishListener(OnTutorialFinishListener mOnTutorialFinishListener)
	{
		this.mOnTutorialFinishListener = mOnTutorialFinishListener;
	}

	/**
	 * Runs the lazy getters off the main thread because each may read preferences and parse JSON.
	 */
	private class getDataTask extends AsyncTask<Void, Void, Void>
	{
		private DataLoadListener mListener;

		public getDataTask(DataLoadListener mListener)
		{
			this.mListener = mListener;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Options are read before photos; the three results are independent, so only the final
			// callback depends on all of them.
			getMyProfile();
			getMyProfileOptions();
			getMyProfilePhotos();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (mListener != null)
			{
				// Always reports "my_profile_loaded" once the getters return, whether or not any
				// data was found.
				mListener.onDataLoaded("my_profile_loaded");
			}
		}
	}
}
