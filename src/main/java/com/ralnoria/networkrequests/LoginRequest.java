/*
 * Signs a user in by password, third-party account or verification code, saves the returned
 * session and profile data, and tells a LoginListener how it went. Each send method posts a
 * request under its own tag and records an analytics action and label. onRequestCompleted parses
 * the response on a background task, and onPostExecute branches on that tag and on the server's
 * error code. A successful result stores the profile, photos, token and account values before
 * success is reported. Callbacks are delivered only once a listener has been set with
 * setLoginListener.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.RalnoRiaApplication;
import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.LocationHelper;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRequest implements AppRequest,NetworkConstants,AppConstants {


	private Context mContext;
	private LoginListener mListener;
    /**
     * Analytics label and action for the event sent after a response. Each send method overwrites
     * them, so they describe the most recent request; resetPassword leaves them unchanged.
     */
    private String label=null;
    private String action=null;


	public LoginRequest(Context context) {
		this.mContext=context;

	}

	/**
	 * Sends request to login user
	 */
	public void send(String email,String password,String profileId) {
		// The last known location from LocationHelper goes into the login body.
		JSONObject json=JSONBodyBuilder.buildLogin(email,password,mContext,profileId, LocationHelper.getInstance(mContext).getLastLocation());
		JSONArray arrayProfile=new JSONArray();
		arrayProfile.put(json);
		// The wrapper is built with a null context here and in the other request builders in this
		// class, except resetPassword, which builds its body directly.
		String body=JSONBodyBuilder.createNew(arrayProfile,null).toString();
		UserRequestApi.getInstance().sendRequest(body, "tag_request_auth_register", this, mContext);
        label="method:manual";
        action="log-in";
	}

    /**
     * Sends request to change user password
     */
    public void resetPassword(String emailAddress, String newPassword, String code) {
        String body = JSONBodyBuilder.buildResetPassword(emailAddress,code,newPassword,mContext);
        // The reset body is sent as built, without the one-element array, under the tag
        // auth:reset_password. onPostExecute has no branch for that tag, so its errors take the
        // generic paths.
        UserRequestApi.getInstance().sendRequest(body, "auth:reset_password", this, mContext);
    }

	/**
	 * Sends request to verify login
	 */
	public void sendVerifyRequest(String profileId, String code) {
		JSONObject jsonObject = JSONBodyBuilder.buildAuthVerify(profileId, code, mContext);
		JSONArray arrayProfile = new JSONArray();
		arrayProfile.put(jsonObject);
		String body = JSONBodyBuilder.createNew(arrayProfile, null).toString();
		UserRequestApi.getInstance().sendRequest(body, "tag_request_auth_verify", this, mContext);
        action="verify";
        label="method:manual";

	}

	/**
	 * Sends request to login as third party
	 */
	public void sendThirdPartyRequest(String profileId) {
		// When no third-party credentials or provider are stored, nothing is sent and action and
		// label keep their previous values.
		if(MyProfileHelper.getInstance(mContext).getThirdPartyCredentials()!=null && MyProfileHelper.getInstance(mContext).getThirdPartyCredentials().getThirdParty() !=null) {
			JSONObject json = JSONBodyBuilder.buildThirdParty(mContext,profileId);
			JSONArray arrayProfile = new JSONArray();
			arrayProfile.put(json);
			String body = JSONBodyBuilder.createNew(arrayProfile, null).toString();
			UserRequestApi.getInstance().sendRequest(body, "tag_request_third_party", this, mContext);
            // A provider of "facebook" in any case gives method:facebook; every other provider is
            // labelled method:google.
            label=MyProfileHelper.getInstance(mContext).getThirdPartyCredentials().getThirdParty().equalsIgnoreCase("facebook") ? "method:facebook":"method:google";
            action="log-in";
		}
	}

	/**
	 * Sends request to verify 3rd party login
	 */
	public void sendThirdPartyVerifyRequest() {
		JSONObject json = JSONBodyBuilder.buildThirdPartyVerify(mContext);
		JSONArray arrayProfile = new JSONArray();
		arrayProfile.put(json);
		String body = JSONBodyBuilder.createNew(arrayProfile, null).toString();
		UserRequestApi.getInstance().sendRequest(body, "tag_request_third_party_verify", this, mContext);
        // Unlike sendThirdPartyRequest, this sends even without stored credentials, and then
        // labels the event method:google.
        label=(MyProfileHelper.getInstance(mContext).getThirdPartyCredentials()!=null &&
                MyProfileHelper.getInstance(mContext).getThirdPartyCredentials().getThirdParty() !=null &&
                MyProfileHelper.getInstance(mContext).getThirdPartyCredentials().getThirdParty().equalsIgnoreCase("facebook")) ? "method:facebook":"method:google";
        action="verify";
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> listener) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> listener) {
		// With no context the response is dropped and no listener callback is made.
		if (mContext!=null){
			String output=listener.getJsonResponse().toString();
			// The tag sent with the request comes back here and selects the error handling in
			// onPostExecute.
			new parseDataTask(output, listener.getTag()).execute();
		}
	}


	@Override
	public <T> void onRequestFailed(BaseTask<T> listener) {
		// A network failure reports a plain unsuccessful login; onTokenExpired reports nothing.
		if (mListener!=null)
			mListener.isLoginSuccess(false);

	}

	/**
	 * Parses a login-family response off the main thread and applies it on the main thread; output
	 * is the raw JSON and tag is the tag of the request it answers.
	 */
	private class parseDataTask extends AsyncTask<Void, Void, Integer> {
		JsonModels.MyProfileResponse data;
		String output,tag;

		public parseDataTask(String output, String tag){
			this.output = output;
			this.tag = tag;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			data = new Gson().fromJson(output, JsonModels.MyProfileResponse.class);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (this!=null && data!=null) {
				if (data.processed!=null && data.processed.equalsIgnoreCase("true")) {
					if (data.results!=null && data.results.size()>0) {
						// A true status means the session belongs to this user: profile and photos
						// go to MyProfileHelper, and the token, id and account fields go to
						// preferences before any callback.
						if (data.results.get(0).status.equalsIgnoreCase("true")) {
							MyProfileHelper.getInstance(mContext).setMyProfile(data.results.get(0).output.profile);
							MyProfileHelper.getInstance(mContext).setMyProfilePhotos(data.results.get(0).output.albums);
							RalnoRiaPreferences.setToken(mContext, data.results.get(0).output.token);
							RalnoRiaPreferences.setUserId(mContext, data.results.get(0).output.profile.id + "");
							RalnoRiaPreferences.setShowAdverts(mContext, data.results.get(0).output.account.adverts);
							RalnoRiaPreferences.setMembershipId(mContext, data.results.get(0).output.account.membershipId);
							RalnoRiaPreferences.setLongitude(mContext, data.results.get(0).output.account.locationLongitude);
							RalnoRiaPreferences.setLatitude(mContext, data.results.get(0).output.account.locationLatitude);
							RalnoRiaPreferences.setEmail(mContext, data.results.get(0).output.account.emailAddress);
							RalnoRiaPreferences.setPremium(mContext, data.results.get(0).output.account.premium);
							RalnoRiaPreferences.setName(mContext, data.results.get(0).output.profile.name);
							// Only the small-size URL derived from the profile photo is stored.
							RalnoRiaPreferences.setPic(mContext, UtilityFunctions.getSmallPhotoUrl(mContext,data.results.get(0).output.profile.photo));
							if (data.results.get(0).output.inboxCounts!=null)
								RalnoRiaPreferences.setUnReadMessagesCount(mContext, data.results.get(0).output.inboxCounts.messagesUnread);
							// Cleared first, so when searchCounts is absent the visited-you count
							// does not keep a value from an earlier session.
							RalnoRiaPreferences.clearOnlineVisitedYouCount(mContext);
							if (data.results.get(0).output.searchCounts!=null) {
								RalnoRiaPreferences.setOnlineFavoritesCount(mContext,data.results.get(0).output.searchCounts.favorites.count );
								RalnoRiaPreferences.setOnlineFriendsCount(mContext, data.results.get(0).output.searchCounts.friends.count);
								RalnoRiaPreferences.setOnlineVisitedYouCount(mContext, data.results.get(0).output.searchCounts.inVisited.count);
							}
							Toast.makeText(mContext, data.results.get(0).output.greeting, Toast.LENGTH_SHORT).show();
							// The tracker app id and the session start time are set only when a
							// listener is attached, right before success is reported.
							if (mListener!=null) {
                                RalnoRiaApplication.tracker().setAppId(String.valueOf(data.results.get(0).output.profile.id));
								RalnoRiaPreferences.setSessionStartTime(mContext);
                                mListener.isLoginSuccess(true);
                            }
						}else if (data.results.get(0).error!=null && mListener!=null) {
                                // For AUTH_UNVERIFIED, a third-party request stores the returned
                                // profile id in the credentials and reports isUnverified(true,
                                // null, id), while a password login reports isUnverified(false,
                                // null, id). Both return before the analytics event; other tags go
                                // on to the generic handling below.
                                if (data.results.get(0).error.equalsIgnoreCase("AUTH_UNVERIFIED")) {
                                    if (tag.equalsIgnoreCase("tag_request_third_party")) {
                                        if (data.results.get(0).data!=null)
                                            MyProfileHelper.getInstance(mContext).getThirdPartyCredentials().setProfileId(data.results.get(0).data.profileId);
                                        mListener.isUnverified(true, null,data.results.get(0).data!=null ? data.results.get(0).data.profileId:null);
                                        return;
                                    }
                                    else if(tag.equalsIgnoreCase("tag_request_auth_register")){
                                        mListener.isUnverified(false,null,data.results.get(0).data!=null ? data.results.get(0).data.profileId:null);
                                        return;
                                    }
                                }else if(data.results.get(0).error.equalsIgnoreCase("INPUT_INVALID")){
                                    if(tag.equalsIgnoreCase("tag_request_third_party") && data.results.get(0).data!=null){
                                        // A third-party INPUT_INVALID without data falls through
                                        // to the failure callback.
                                        mListener.requireThirdPartyDetails(data.results.get(0).data.validationErrors);
                                        return;
                                    }
                                    else if(tag.equalsIgnoreCase("tag_request_auth_verify")){
                                        // Only the first entry of validationErrors.code is passed.
                                        // When data, validationErrors or code is missing, the code
                                        // argument is null.
                                        mListener.isUnverified(false,(data.results.get(0).data!=null && data.results.get(0).data.validationErrors!=null && data.results.get(0).data.validationErrors.code!=null) ? data.results.get(0).data.validationErrors.code.get(0) : null,data.results.get(0).data!=null ? data.results.get(0).data.profileId:null);
                                        return;
                                    }
                                    else if(tag.equalsIgnoreCase("tag_request_third_party_verify")){
                                        mListener.isUnverified(true,(data.results.get(0).data!=null && data.results.get(0).data.validationErrors!=null && data.results.get(0).data.validationErrors.code!=null) ? data.results.get(0).data.validationErrors.code.get(0) : null,data.results.get(0).data!=null ? data.results.get(0).data.profileId:null);
                                        return;
                                    }
                                    else if(tag.equalsIgnoreCase("tag_request_auth_register")){
                                        Toast.makeText(mContext,data.results.get(0).debug,Toast.LENGTH_SHORT).show();
                                    }
                                }
								// DELETED with a non-empty profile id reports accountDeleted,
								// marked as third party only for tag_request_third_party, and
								// skips the analytics event.
								if (data.results.get(0).error.equalsIgnoreCase("DELETED") && data.results.get(0).data!=null && !UtilityFunctions.isEmpty(data.results.get(0).data.profileId) ) {
									mListener.accountDeleted(data.results.get(0).data.profileId, tag.equalsIgnoreCase("tag_request_third_party"));
									return;
								}
                            // Any remaining error shows the server's message as a long toast, or
                            // the generic login_failed text when the message is empty. With no
                            // data block, no toast is shown.
                            if (data.results.get(0).data!=null){
                                if (UtilityFunctions.isEmpty(data.results.get(0).data.message))
                                    Toast.makeText(mContext,mContext.getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(mContext, data.results.get(0).data.message, Toast.LENGTH_LONG).show();
                            }
							mListener.isLoginSuccess(false);
						}
                        // Reached after success and after any error that did not return early; a
                        // missing action or label is sent as an empty string.
                        GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("account",action!=null?action:"",label!=null?label:"",0);
					}
				}else {
					// Only an unprocessed response shows this toast. A processed response with no
					// results produces no callback.
					Toast.makeText(mContext, mContext.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
					if (mListener!=null)
						mListener.isLoginSuccess(false);
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public <T> void onTokenExpired() {
	}

	/**
	 * Replaces the listener; callbacks for responses that arrive before it is set are skipped.
	 */
	public void setLoginListener(LoginListener mLoginListener) {
		this.mListener=mLoginListener;
		
	}

	public interface LoginListener{
		void isLoginSuccess(boolean isSuccess);
		/**
		 * Receives a verification code only from the verify requests, and null from the login
		 * requests.
		 */
		void isUnverified(boolean isThirdParty,String code,String profileId);
		void requireThirdPartyDetails(JsonModels.ValidationErrors errors);
        void accountDeleted(String profileId, boolean isThirdParty);
	}
}
