/*
 * Runs a Facebook login on a loader screen and turns the logged-in user's Graph profile into
 * third-party sign-up credentials stored on MyProfileHelper. onCreate initialises the SDK and a
 * callback manager, then starts login at once. onActivityResult passes the login screen's result
 * to that manager, which calls the registered callback. A successful login requests the user's
 * profile, copies name, email, gender, id and birth date into the credentials, adds the last known
 * location, and returns through backActivityForResult. Cancel, a login error, a missing profile or
 * a missing location each end with finish and no credentials returned.
 */
package com.ralnoria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralnoria.R;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ThirdPartyCredentials;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.LocationHelper;
import com.ralnoria.utils.UtilityFunctions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FbActivity extends BaseActivity{

	private CallbackManager callbackManager;
	private MyProfileHelper mHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_layout);
		LocationHelper.getInstance(this);
		// The SDK is initialised before the callback manager and login manager below are used.
		FacebookSdk.sdkInitialize(this);
		mHelper = MyProfileHelper.getInstance(this);
		GoogleAnalyticsTrackerUtils.buildScreenViewWithCustomDimension("Public : Register : Facebook");
		callbackManager=CallbackManager.Factory.create();	
		loginWithFacebook();

	}

	public void loginWithFacebook(){
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		// The login result comes back through onActivityResult, so registering the callback right
		// after starting login still catches it.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				getProfile(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				Log.e("dd", "facebook login canceled");
				FbActivity.this.finish();
			}

			@Override
			public void onError(FacebookException e) {
				showToast(e.getMessage());
				Log.e("dd", "facebook login failed error");
				FbActivity.this.finish();
			}
		});
	}

	public void getProfile(AccessToken currentAccessToken){
		GraphRequest request = GraphRequest.newMeRequest(
				currentAccessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						// A null user closes this loader screen and returns no credentials.
						if(user!=null){
							System.out.println("Success"+user);
							// A credentials object is created only when none exists; otherwise the
							// existing one is reused and its fields are overwritten below.
							if (mHelper.getThirdPartyCredentials() == null)
								mHelper.setThirdPartyCredentials(new ThirdPartyCredentials());
							// optString yields an empty string for a missing field, so a profile
							// without a birthday stores an empty dob instead of being parsed.
							String dob = user.optString("birthday");
							if(!UtilityFunctions.isEmpty(dob))
								mHelper.getThirdPartyCredentials().setDob(parseDOB(dob));
							else
								mHelper.getThirdPartyCredentials().setDob("");
							
							mHelper.getThirdPartyCredentials().setGender(user.optString("gender"));
							mHelper.getThirdPartyCredentials().setNameDisplay(user.optString("name"));
							mHelper.getThirdPartyCredentials().setEmail(user.optString("email"));
							mHelper.getThirdPartyCredentials().setThirdPartyUserRef(user.optString("id"));
							mHelper.getThirdPartyCredentials().setThirdParty("facebook");
							// Only an already known location is used; no new fix is requested, and
							// without one the screen closes after a toast.
							if (LocationHelper.getInstance(FbActivity.this).getLastLocation() == null)
							{
								showToast("Unable to get your location");
							    finish();
							}
							else {
								// Longitude and latitude are stored as decimal strings.
								mHelper.getThirdPartyCredentials().setLocationLongitude("" + LocationHelper.getInstance(FbActivity.this).getLastLocation().getLongitude());
								mHelper.getThirdPartyCredentials().setLocationLatitude("" + LocationHelper.getInstance(FbActivity.this).getLastLocation().getLatitude());
								System.out.println("done");
								backActivityForResult(FbActivity.this, null);
							}
						} else {
							showToast("Unable to get your profile");
							Log.e("dd", "facebook profile request failed");
							FbActivity.this.finish();
						}
					}
				});
		// Without fields the Graph API answers only id and name.
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,birthday,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}
	// Reorders a MM/DD/YYYY date into YYYY-MM-DD
	private String parseDOB(String dob){
		// Characters 0 and 1 give the month, 3 and 4 the day, and 6 onward the year; a string
		// shorter than six characters throws StringIndexOutOfBoundsException.
		return dob.substring(6) + "-" + dob.substring(0,2) + "-" + dob.substring(3,5);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the login result never reaches the registered FacebookCallback.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
