/*
 * Builds the JSON request bodies this app sends to its server API. Each builder puts
 * command-specific fields into an "input" object and sets a "type" string that names the server
 * operation. Most builders return that single command as a JSONObject. Others wrap it in a
 * JSONArray, pass it through createNew to get a {"queries": [...]} envelope, and return the
 * serialized string. The login-style builders share the same album list, search-count list and
 * device description, all built fresh by private helpers. Every JSONException is printed and
 * swallowed, so a caller can get back an object with no "input" and no "type". buildSessionStart
 * reads and then overwrites the stored last-session time, so each call shifts the value the next
 * call sends.
 */
package com.ralnoria.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.ralnoria.billingutils.Purchase;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.dataobjects.ThirdPartyCredentials;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so any builder can be called from any thread without
 * setup.
 */
public class JSONBodyBuilder implements NetworkConstants {
	public static JSONObject createNew(JSONArray queries, Context context) {
		// Wraps a batch of commands under "queries". Every String-returning builder below ends
		// here, so a batch of one still has this shape.
		JSONObject object = new JSONObject();
		try {
			object.put("queries", queries);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Logs in with email and password. Passing a profileId switches the command to an undelete of
	 * that profile: "42" gives "auth:undelete", while null gives "auth:log_in_password" and leaves
	 * the key out.
	 */
	public static JSONObject buildLogin(String email, String password, Context context, String profileId, Location location) {
		JSONObject jObject = new JSONObject();
		JSONObject obj = new JSONObject();
		try {

			obj.put("email", email);
			obj.put("password", password);
			if (profileId != null) {
				obj.put("profileId", profileId);
			}
			obj.put("client", "app-android");
			// If the package lookup throws NameNotFoundException, control jumps to the catch.
			// Nothing after this line is added, "input" is never attached, and the method returns
			// an empty object.
			obj.put("clientVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			obj.put("returnProfile", true);
			obj.put("persistToken", true);
			obj.put("returnProfileSummary", false);
			obj.put("returnInboxCounts", true);
            obj.put("returnArchiveCounts", true);
			obj.put("returnArchiveCounts", true);
			// buildSearchCounts and buildMyAlbums return a new array on each call, so this request
			// does not share arrays with any other request.
			obj.put("returnSearchCounts", buildSearchCounts());
			obj.put("profileSummaryExtraData", new JSONArray());
			// Location keys are sent only when a fix exists. Without one, the server receives no
			// accuracy and no coordinates at all.
			if (location != null) {
				obj.put("locationAccuracy", "medium");
				obj.put("latitude", location.getLatitude());
				obj.put("longitude", location.getLongitude());
			}
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("device", getDeviceCapabilities(context));
			jObject.put("input", obj);
			jObject.put("type", profileId != null ? "auth:undelete" : "auth:log_in_password");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return jObject;

	}

	/**
	 * Completes registration with the verification code the user entered. It asks for the same
	 * profile, album and search-count data as login but sends no location and no inbox or archive
	 * counts.
	 */
	public static JSONObject buildAuthVerify(String profileId, String code,Context c) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			obj.put("code", code);
			obj.put("client", "app-android");
			obj.put("clientVersion",
					c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
			obj.put("returnProfile", true);
			obj.put("persistToken", true);
			obj.put("returnProfileSummary", false);
			obj.put("profileSummaryExtraData", new JSONArray());
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("returnSearchCounts",buildSearchCounts());
			obj.put("device", getDeviceCapabilities(c));
			jobj.put("input", obj);
			jobj.put("type", "auth:register_verify");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	public static JSONObject buildThirdPartyVerify(final Context c) {

		// Credentials come from the profile helper rather than from parameters, so they must have
		// been stored before this call. This line is outside the try, and a null result throws
		// NullPointerException at the first getter, which no catch here handles.
		ThirdPartyCredentials creds = MyProfileHelper.getInstance(c).getThirdPartyCredentials();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("thirdPartyUserRef", creds.getThirdPartyUserRef());
			obj.put("code", creds.getCode());
			obj.put("thirdParty", creds.getThirdParty());
			obj.put("profileId", creds.getProfileId());
			obj.put("client", "app-android");
			obj.put("clientVersion",
					c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
			obj.put("returnProfile", true);
			obj.put("returnProfileSummary", false);
			obj.put("profileSummaryExtraData", new JSONArray());
			obj.put("returnSearchCounts",buildSearchCounts());
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("device", getDeviceCapabilities(c));
			jobj.put("input", obj);
			jobj.put("type", "auth:third_party_verify");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return jobj;
	}
	
	
	/**
	 * Registers a new account from form values. The "medium" accuracy is always sent, even when
	 * location is null and no coordinates follow.
	 */
	public static JSONObject buildSignUp(String name, String email,
			String password, String gender, String sexualType, String dob,
			Location location, Context context) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("nameDisplay", name);
			obj.put("email", email);
			obj.put("password", password);

			obj.put("client", "app-android");
			obj.put("clientVersion",
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			obj.put("dob", dob);
			obj.put("gender", gender);
			obj.put("sexuality", sexualType);
			obj.put("locationAccuracy", "medium");
			
			if(location!=null){
				obj.put("latitude", location.getLatitude());
				obj.put("longitude", location.getLongitude());
			}

			obj.put("device", getDeviceCapabilities(context));
			jobj.put("input", obj);
			jobj.put("type", "auth:register");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return jobj;
	}
	
	
	public static JSONObject buildThirdParty(Context c,String profileId){
		// Reads the same stored credentials as buildThirdPartyVerify and carries the same
		// precondition that they already exist.
		ThirdPartyCredentials creds = MyProfileHelper.getInstance(c).getThirdPartyCredentials();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("thirdParty", creds.getThirdParty());
			obj.put("thirdPartyUserRef", creds.getThirdPartyUserRef());

			obj.put("persistToken", true);
			// A non-null profileId turns this into the undelete variant, chosen again at the
			// "type" line below.
			if(profileId!=null){
				obj.put("profileId", profileId);
			}
			// For each optional profile field, a value that UtilityFunctions.isEmpty rejects is
			// replaced by the four-letter string "null". The key is therefore always present, and
			// it is never a JSON null.
			if (!UtilityFunctions.isEmpty(creds.getThirdPartyUserName())) {
				obj.put("thirdPartyUserName", creds.getThirdPartyUserName());
			}else{
				obj.put("thirdPartyUserName", "null");
			}
			if (!UtilityFunctions.isEmpty(creds.getDob())) {
				obj.put("dob", creds.getDob());
			}else{
				obj.put("dob", "null");
			}
			if (!UtilityFunctions.isEmpty(creds.getNameDisplay())) {
				obj.put("nameDisplay", creds.getNameDisplay());
			}else{
				obj.put("nameDisplay", "null");
			}
			if (!UtilityFunctions.isEmpty(creds.getEmail())) {
				obj.put("email", creds.getEmail());
			}else{
				obj.put("email","null");
			}

			obj.put("locationAccuracy", "medium");
			// Only latitude is tested. Longitude is copied whenever latitude is non-empty, so the
			// two always travel together.
			if (!UtilityFunctions.isEmpty(creds.getLocationLatitude())) {
				obj.put("latitude", creds.getLocationLatitude());
				obj.put("longitude", creds.getLocationLongitude());
			}
			if (!UtilityFunctions.isEmpty(creds.getGender())) {
				obj.put("gender", creds.getGender());
			}else{
				obj.put("gender", "null");
			}
			if (!UtilityFunctions.isEmpty(creds.getSexuality())) {
				obj.put("sexuality", creds.getSexuality());
			}else{
				obj.put("sexuality", "null");
			}
			

			obj.put("client", "app-android");
			obj.put("clientVersion",
					c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
			obj.put("returnProfile", true);
			obj.put("returnProfileSummary", false);
			obj.put("profileSummaryExtraData", new JSONArray());
			obj.put("returnSearchCounts",buildSearchCounts());
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("device", getDeviceCapabilities(c));
			jobj.put("input", obj);
			jobj.put("type", profileId!=null ? "auth:third_party_undelete" : "auth:third_party");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return jobj;
	}
	

	/**
	 * Describes the device for the auth commands. The first three keys are empty strings and
	 * "java" is a fixed true, so only the remaining keys vary by device.
	 */
	private static JSONObject getDeviceCapabilities(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("plugins", "");
			obj.put("mimetypes", "");
			obj.put("cookies", "");
			obj.put("java", true);
			obj.put("gmtOffset", UtilityFunctions.getTimeZoneOffset());
			// The density float is turned into a string by concatenation, so a density of 2.0f is
			// sent as "2.0".
			obj.put("pixelDensity", context.getResources().getDisplayMetrics().density + "");

			obj.put("language", UtilityFunctions.getLocale(context));
			obj.put("display", UtilityFunctions.getDisplaySize(context));
			obj.put("deviceName", UtilityFunctions.getDeviceName());
			obj.put("osName", "Android");
			// The OS version is likewise forced to a string, so a numeric 21 is sent as "21".
			obj.put("osVersion", "" + UtilityFunctions.getOsVersion());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	//Search
	public static JSONObject buildSearch(String profileId, String whichCall, String type, int offset, int numItems) {
		// whichCall becomes the outer operation name and type goes inside "input". The same body
		// can therefore drive different search operations, paged by offset and numItems.
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			obj.put("type", type);
			obj.put("offset", offset);
			obj.put("limit", numItems);
			obj.put("returnProfileSummaries", true);
			// Names the extra fields the server should attach to each profile summary in the
			// results.
			JSONArray extraData = new JSONArray();
			extraData.put("cover");
			extraData.put("albumCounts");
			extraData.put("sexuality");
			extraData.put("username");
			extraData.put("activities");
			extraData.put("friend");
			extraData.put("favorite");
			extraData.put("location");

			obj.put("profileSummaryExtraData", extraData);

			jobj.put("input", obj);
			jobj.put("type", whichCall);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Fetches one profile. With isMe true it asks for all four of the user's own albums; otherwise
	 * it asks only for the public and unlockable ones from buildAlbums.
	 */
	public static JSONObject buildProfile(int profileId, boolean isMe) {

		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			obj.put("username", "");

			if (isMe) {
				obj.put("returnAlbums", buildMyAlbums());
			} else {
				obj.put("returnAlbums", buildAlbums());
			}

			obj.put("returnDistance", true);
			obj.put("returnAssociation", true);
			obj.put("returnConversation", true);
			// The visit is not recorded here; buildProfileVisited sends that as a separate
			// command.
			obj.put("markAsVisited", false);

			jobj.put("input", obj);
			jobj.put("type", "profile:profile");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}
	
	
	/**
	 * Marks a single profile as visited. The command takes a list, so the one id is wrapped as
	 * [profileId].
	 */
	public static JSONObject buildProfileVisited(int profileId){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			JSONArray ids = new JSONArray();
			ids.put(profileId);
			
			obj.put("profileIds", ids);
			
			jobj.put("input", obj);
			jobj.put("type", "profile:visited");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jobj;
	}
	
	/**
	 * loc must be non-null, because getLatitude is called before anything else and the
	 * NullPointerException is not caught. Unlike the auth builders, it reports "high" accuracy.
	 */
	public static JSONObject buildLocationUpdate(Location loc){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("latitude",loc.getLatitude());
			obj.put("longitude", loc.getLongitude());
			obj.put("accuracy", "high");
			obj.put("type", "location");
			jobj.put("input",obj);
			jobj.put("type", "geo:location_update");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}

	
	/**
	 * Requests the option lists for profile fields. The result is nested three levels deep,
	 * {"input":{"options":{group:[field names]}}}, with one array per group.
	 */
	public static JSONObject buildProfileOptions(){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		JSONObject obj2 = new JSONObject();
		try{
			
			JSONArray general = new JSONArray();
			general.put("relationship");
			general.put("ethnic");
			general.put("characteristics");
			general.put("sexuality");
			general.put("gender");
			general.put("romantic");
			obj.put("general", general);
			JSONArray lifeStyle = new JSONArray();
			lifeStyle.put("lives");
			lifeStyle.put("faith");
			lifeStyle.put("hasChildren");
			lifeStyle.put("wantsChildren");
			lifeStyle.put("education");
			lifeStyle.put("occupation");
			lifeStyle.put("income");
			lifeStyle.put("political");
			lifeStyle.put("drinks");
			lifeStyle.put("diet");
			lifeStyle.put("smokes");
			lifeStyle.put("drugs");
			obj.put("lifestyle", lifeStyle);
			JSONArray interests = new JSONArray();
			interests.put("music");
			interests.put("sports");
			interests.put("leisure");
			obj.put("interests", interests);
			
			JSONArray lookingFor = new JSONArray();	
			lookingFor.put("activities");
			lookingFor.put("gender");
			obj.put("lookingFor", lookingFor);
			
			JSONArray appearance = new JSONArray();
			appearance.put("body");
			appearance.put("eyeColor");
			appearance.put("hairColor");
			appearance.put("tattoos");
			appearance.put("piercings");
			obj.put("appearance", appearance);
			
			
			obj2.put("options",obj);
			jobj.put("input",obj2);
			jobj.put("type", "profile:update_options");
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
	}
	
	
	//Messages
	public static JSONObject buildConversations(int timeStamp, String folder, boolean isSince) {
		// Pages through conversations in a folder, 30 at a time. With timeStamp 0 and isSince
		// false there is no filter and the newest come first. With timeStamp 1000 and isSince
		// false it adds filterBefore 1000 in descending order, which gives the next older page.
		// With isSince true it adds filterSince timeStamp in ascending order, even when timeStamp
		// is 0.
		JSONObject jobj = new JSONObject();

		JSONObject obj = new JSONObject();
		try {
			obj.put("folder", folder);
			obj.put("filterUnread", false);
			obj.put("filterVisible", true);

			// The isSince check keeps filterBefore out of a since-query, so the two filters are
			// never sent together.
			if (timeStamp != 0 && !isSince) {
				obj.put("filterBefore", timeStamp);
			}
            
			if (isSince) {
				obj.put("order", "asc");
				obj.put("filterSince", timeStamp);
			}else{
                obj.put("order", "desc");
            }
			
			obj.put("limit", 30);
			obj.put("returnProfileSummaries", true);
			obj.put("returnLastMessage", true);

			JSONArray extraData = new JSONArray();
			extraData.put("sexuality");
			extraData.put("username");
			extraData.put("cover");
			obj.put("profileSummaryExtraData", extraData);

			jobj.put("type", "messaging:conversations");
			jobj.put("input", obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Pages through messages with one profile and marks them read. Here timeStamp 0 means the
	 * latest page: only "order":"desc" is sent and isSince is ignored. A non-zero timeStamp sends
	 * filterSince or filterBefore instead, with no "order" key.
	 */
	public static JSONObject buildMessage(int profileId, int timeStamp, boolean isSince) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			if (timeStamp != 0) {
				if (isSince) {
					obj.put("filterSince", timeStamp);
				} else {
					obj.put("filterBefore", timeStamp);
				}
			}else {
				obj.put("order", "desc");
                
            }

			obj.put("limit", 30);
			obj.put("returnProfileSummaries", false);
			obj.put("returnConversation", false);
			obj.put("markAsRead", true);
			obj.put("returnInboxCounts", true);
			obj.put("returnArchiveCounts", true);
			

			jobj.put("type", "messaging:messages");
			jobj.put("input", obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Sends a chat message. The attachment ids are collected into photoIds, which is always
	 * present and is an empty array when there are no attachments.
	 */
	public static JSONObject buildSendMessage(MessagesJsonModels.Message msg) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", msg.chatProfileId);
			obj.put("body", msg.body);
			obj.put("returnConversation", false);
			obj.put("returnMessages", true);

			JSONArray ids = new JSONArray();
			if (msg.attachments != null && msg.attachments.size() > 0) {
				for (int i = 0; i < msg.attachments.size(); i++) {
					ids.put(msg.attachments.get(i).id);
				}
			}

			obj.put("photoIds", ids);
			
			jobj.put("input", obj);
			jobj.put("type", "messaging:send_message");
			// The message's rowId is sent in the outer "return" field, beside "input" and "type"
			// rather than inside the command's input.
			jobj.put("return", msg.rowId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Generic profile-to-profile action: query is the operation name and type is the action kind
	 * placed inside "input".
	 */
	public static JSONObject buildConnection(String query, String type, int profileID) {

		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();

		try {
			obj.put("type", type);
			obj.put("profileId", profileID);

			jobj.put("input", obj);
			jobj.put("type", query);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;

	}



	/**
	 * Asks for both inbox and archive message counts in a single call.
	 */
	public static JSONObject buildMessagesCount() {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("returnInbox", true);
			obj.put("returnArchive", true);
			jobj.put("input", obj);
			jobj.put("type", "messaging:counts");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * The operation takes no arguments, but an empty "input" object is still attached, so the body
	 * keeps the same shape as every other command.
	 */
	public static JSONObject buildCoverStockOptions() {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();

		try {

			jobj.put("input", obj);
			jobj.put("type", "photo:cover_stock_options");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Marks the given message ids in one conversation as read, without asking for updated counts
	 * or the conversation.
	 */
	public static JSONObject buildMarkAsRead(JSONArray ids, int profileId) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			obj.put("messageIds", ids);
			obj.put("returnConversation", false);
			obj.put("returnInboxCounts", false);
            obj.put("returnArchiveCounts", false);

			jobj.put("input", obj);
			jobj.put("type", "messaging:read");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}


	/**
	 * Fetches summaries for an explicit list of ids in one page: offset is 0 and limit is the list
	 * length, so 3 ids give limit 3. A null array throws at array.length(), which is not caught.
	 */
	public static JSONObject buildProfileSummaries(JSONArray array){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileIds", array);
			obj.put("offset", 0);
			obj.put("limit", array.length());
			JSONArray extraData = new JSONArray();
			extraData.put("premium");
			extraData.put("introduction");
			extraData.put("cover");
			extraData.put("albumCounts");
			extraData.put("username");
			obj.put("extraData", extraData);
			jobj.put("input", obj);
			jobj.put("type", "profile:summaries");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	
	
	/**
	 * Deletes messages in one conversation. With org.json, put with a null value removes the key,
	 * so a null report leaves "report" out of the body entirely.
	 */
	public static JSONObject buildMessagesDelete(JSONArray array,int profileId,String report) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {

			obj.put("messageIds", array);
			obj.put("profileId", profileId);
			obj.put("returnArchiveCounts", false);
			obj.put("returnInboxCounts", false);
			obj.put("returnConversation", false);
			obj.put("report", report);

			jobj.put("input", obj);
			jobj.put("type", "messaging:delete");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Deletes photos and asks for the user's refreshed album list in the same response.
	 */
	public static JSONObject buildPhotoDelete(JSONArray array) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {

			obj.put("photoIds", array);
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("returnProfileSummary", false);
			obj.put("returnProfile", false);
			obj.put("profileSummaryExtraData", new JSONArray());
			jobj.put("input", obj);
			jobj.put("type", "photo:delete");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * archiveType is used directly as the operation name, so the same body serves any archive
	 * operation the caller names.
	 */
	public static JSONObject buildArchive(JSONArray profileIds, String archiveType) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileIds", profileIds);
			obj.put("returnArchiveCounts", false);
			obj.put("returnInboxCounts", false);
			jobj.put("input", obj);
			jobj.put("type", archiveType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

     /**
      * When values is non-null it must hold at least four numbers; a shorter array throws
      * ArrayIndexOutOfBoundsException, which is not caught. JSONArray.put(double) throws for NaN
      * or infinity; that JSONException is caught, and the result then has no "input".
      */
     public static JSONObject buildUploadPhoto(String base64, String folder, boolean setAsMain, double[] values) {
         JSONObject jobj = new JSONObject();
         JSONObject obj = new JSONObject();
         try {
             obj.put("fileData", base64);
             obj.put("matureContent", false);
             obj.put("album", folder);
             obj.put("setAsMain", setAsMain);
             if (values != null) {
                 // crop is sent as [[values[0], values[1]], [values[2], values[3]]]
                 JSONArray crop = new JSONArray();
                 JSONArray topLeft = new JSONArray();
                 topLeft.put(values[0]);
                 topLeft.put(values[1]);
                 JSONArray bottomRight = new JSONArray();
                 bottomRight.put(values[2]);
                 bottomRight.put(values[3]);
                 crop.put(topLeft);
                 crop.put(bottomRight);
                 obj.put("crop", crop);
             }
             obj.put("returnAlbums", buildMyAlbums());
             obj.put("returnProfile", false);
             obj.put("returnProfileSummary", false);
             obj.put("profileSummaryExtraData", new JSONArray());
             // Asks for the profile in its localised form, and the refreshed albums are also
             // requested so the upload shows at once.
             obj.put("returnProfileLocalisation","localised");
             jobj.put("input", obj);
             jobj.put("type", "photo:upload");
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return jobj;
	}


/**
 * Sets the cover to a stock image identified by ref, which is presumably one of the references
 * listed by buildCoverStockOptions. It returns the updated profile.
 */
public static JSONObject buildStockCoverSet(String ref) {
	JSONObject jobj = new JSONObject();
	JSONObject obj = new JSONObject();
	try {
		obj.put("ref", ref);
		obj.put("returnProfileSummary", false);
		obj.put("returnProfile", true);
		obj.put("profileSummaryExtraData", new JSONArray());
		obj.put("returnProfileSummary", false);
		jobj.put("input", obj);
		jobj.put("type", "photo:cover_stock_set");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return jobj;
}

/**
 * Makes the photo with this id the main one of the given album and returns the updated profile.
 */
public static JSONObject buildSetAsMain(int id, String folder) {
	JSONObject jobj = new JSONObject();
	JSONObject obj = new JSONObject();
	try {
		obj.put("photoId", id);
		obj.put("album", folder);
		obj.put("returnProfileSummary", false);
		obj.put("returnProfile", true);
		obj.put("profileSummaryExtraData", new JSONArray());
		obj.put("returnProfileSummary", false);
		jobj.put("input", obj);
		jobj.put("type", "photo:set_main");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return jobj;

}
	

	/**
	 * item is sent as the icebreaker kind inside "input". The response includes the conversation
	 * and the thread is marked read.
	 */
	public static JSONObject buildIceBreaker(String item, int profileId) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {

			obj.put("type", item);
			obj.put("profileId", profileId);

			obj.put("returnConversation", true);
			obj.put("markAsRead", true);
			obj.put("returnMessages", false);

			jobj.put("input", obj);
			jobj.put("type", "messaging:send_icebreaker");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * A null reason means unblock: it sends "messaging:block_remove" with profileIds [profileID].
	 * A non-null reason means block: it sends "messaging:block_add" with a single profileId and
	 * the reason. The two operations therefore take differently shaped input.
	 */
	public static JSONObject buildBlock(int profileID, String reason) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			if (reason != null) {
				obj.put("profileId", profileID);
				obj.put("reason", reason);
			} else {

				JSONArray id = new JSONArray();
				id.put(profileID);
				obj.put("profileIds", id);
			}

			jobj.put("input", obj);
			jobj.put("type", reason == null ? "messaging:block_remove" : "messaging:block_add");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * type is sent as the report category. With block true, the same request also asks for the
	 * profile to be blocked.
	 */
	public static JSONObject buildReport(int profileId, String type, String reason, boolean block) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			obj.put("reason", reason);
			obj.put("category", type);
			obj.put("block", block);

			jobj.put("input", obj);
			jobj.put("type", "profile:report");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Registers or removes a push token for the "GCM" platform; add chooses which.
	 */
	public static JSONObject buildNotificationEndPoint(String regId, boolean add) {
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", regId);
			obj.put("platform", "GCM");
			jobj.put("input", obj);
			jobj.put("type", add ? "notifications:endpoint_add" : "notifications:endpoint_remove");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Batches two commands in one queries envelope: log out first, then remove this device's push
	 * endpoint. The endpoint uses the registration id stored in preferences.
	 */
	public static String buildLogout(Context c) {

		JSONArray array = new JSONArray();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();

		try {

			jobj.put("input", obj);
			jobj.put("type", "auth:log_out");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(jobj);
		array.put(buildNotificationEndPoint(RalnoRiaPreferences.getDeviceRegistrationId(c), false));

		return createNew(array, c).toString();
	}

	/**
	 * Starts a password reset for an email and returns a ready-to-send envelope string.
	 */
	public static String buildResetPasswordRequest(String email) {
		JSONArray array = new JSONArray();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("email", email);
			jobj.put("input", obj);
			jobj.put("type", "auth:reset_password_request");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(jobj);
		return createNew(array, null).toString();
	}

	/**
	 * Asks the server to send a fresh registration verification code to this profile.
	 */
	public static String buildRegisterVerifyRequest(String profileId) {
		JSONArray array = new JSONArray();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("profileId", profileId);
			jobj.put("input", obj);
			jobj.put("type", "auth:register_verify_request");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(jobj);
		return createNew(array, null).toString();
	}
	
	

	/**
	 * Completes a password reset with the emailed code. It requests the same profile, count and
	 * album data as buildLogin, but unlike login it sends no client version or location.
	 */
	public static String buildResetPassword(String email, String code, String newPassword, Context c) {

		JSONArray array = new JSONArray();
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("email", email);
			obj.put("code", code);
			obj.put("password", newPassword);
			obj.put("returnProfile", true);
			obj.put("persistToken", true);
			obj.put("returnProfileSummary", false);
			obj.put("returnInboxCounts", true);
            obj.put("returnArchiveCounts", true);
			obj.put("returnArchiveCounts", true);
			obj.put("returnSearchCounts", buildSearchCounts());
			obj.put("profileSummaryExtraData", new JSONArray());
			obj.put("returnAlbums", buildMyAlbums());
			obj.put("device", getDeviceCapabilities(c));
			jobj.put("input", obj);
			jobj.put("type", "auth:reset_password");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		array.put(jobj);

		return createNew(array, null).toString();
	}
	


	//ARRAY INFO
	private static JSONArray buildMyAlbums() {
		// Lists the four album names fetched for the user's own profile. A new array is built on
		// every call.
		JSONArray album = new JSONArray();
		album.put("messaging");
		album.put("public");
		album.put("unlockable");
		album.put("cover");
		return album;
	}


    /**
     * Lists the two album names fetched when viewing another user's profile.
     */
    private static JSONArray buildAlbums() {
        JSONArray album = new JSONArray();
        album.put("public");
        album.put("unlockable");
        return album;
    }



	/**
	 * Lists the search counts requested at login. buildSessionStart builds the same four names
	 * inline, in a different order.
	 */
	private static JSONArray buildSearchCounts() {
		JSONArray album = new JSONArray();
		album.put("inVisited");
		album.put("inFavorites");
		album.put("friends");
		album.put("favorites");
		return album;
	}

	/**
	 * Looks up time zones for a place given by country, region and locality ids.
	 */
	public static JSONObject buildAdjustTimeZone(int countryId,int regionId,int localityId){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("countryId", countryId);
			obj.put("regionId", regionId);
			obj.put("localityId", localityId);
			jobj.put("input",obj);
			jobj.put("type","geo:timezones");
				
		}catch(JSONException e){
			e.printStackTrace();
		}
				
		return jobj;
	}
	
	/**
	 * Changes the account's email address to newEmail.
	 */
	public static JSONObject buildUpdateEmail(String newEmail){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("email", newEmail);
			jobj.put("input", obj);
			jobj.put("type", "account:email_address_update");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}
	
	
	/**
	 * Sets a new account password.
	 */
	public static JSONObject buildUpdatePass(String newItem){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("password", newItem);
			jobj.put("input", obj);
			jobj.put("type", "account:password");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
	}
	
	
	/**
	 * The same operation both reads and writes privacy settings. isGetting true sends an empty
	 * "input", which reads them; false sends all three flags together, which writes them.
	 */
	public static JSONObject buildUpdatePrivacy(boolean isGetting,boolean profileIsPublic,boolean showFriends,boolean showFavorites){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			if(!isGetting){
				obj.put("profilePublic", profileIsPublic);
				obj.put("profileShowFriends", showFriends);
				obj.put("profileShowFavorites", showFavorites);
			}
			
			jobj.put("input", obj);
			jobj.put("type", "account:privacy");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
	}
	
	public static JSONObject buildEmailPreference(boolean isGetting,boolean newsletter,boolean personal,boolean messageRequest,boolean notification,boolean reminder,boolean unreadMessages){
		//{"input":{"email":["newsletter","messageNotification","messagePersonal","messageRequest","messagesWaiting","accountReminder"]},"type":"account:correspondence"}
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			// The array's order is fixed by these checks, not by the parameter order. For example,
			// newsletter and reminder true with the rest false gives
			// ["newsletter","accountReminder"]. Read mode leaves "input" empty, as in
			// buildUpdatePrivacy.
			if(!isGetting){
				JSONArray emailArray = new JSONArray();
				if(newsletter){
					emailArray.put("newsletter");
				}
				if(notification){
					emailArray.put("messageNotification");
				}
				if(personal){
					emailArray.put("messagePersonal");
				}
				if(messageRequest){
					emailArray.put("messageRequest");
				}
				if(unreadMessages){
					emailArray.put("messagesWaiting");
				}
				if(reminder){
					emailArray.put("accountReminder");
				}
				obj.put("email", emailArray);
				
			}
				jobj.put("input", obj);
				jobj.put("type", "account:correspondence");
			
		}catch(JSONException e){
			e.printStackTrace();
		}	
		
		
		return jobj;
	}
	
	/**
	 * Closes the account with a reason. A null comment drops the "comment" key, because put with
	 * null removes it.
	 */
	public static JSONObject buildRemoveAccount(String reason,String comment,boolean recommend){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("reason", reason);
			obj.put("comment", comment);
			obj.put("recommend", recommend);
			
			jobj.put("input", obj);
			jobj.put("type", "account:remove");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}
	
	/**
	 * Links a third-party login to the existing account. The display name, not
	 * getThirdPartyUserName, is sent as thirdPartyUserName, with the string "null" when it is
	 * empty.
	 */
	public static JSONObject buildAuthAdd(ThirdPartyCredentials creds){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("thirdParty", creds.getThirdParty());
			obj.put("thirdPartyUserRef", creds.getThirdPartyUserRef());
			if (!UtilityFunctions.isEmpty(creds.getNameDisplay())) {
				obj.put("thirdPartyUserName", creds.getNameDisplay());
			}else{
				obj.put("thirdPartyUserName","null");
			}
			jobj.put("input", obj);
			jobj.put("type", "account:third_party_auth_add");
		}catch(JSONException e){
			e.printStackTrace();
		}
	return jobj;
}
	
	
	/**
	 * Unlinks the third-party account with this id.
	 */
	public static JSONObject buildAuthRemove(int id){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("thirdPartyAccountId", id);
			
			jobj.put("input", obj);
			jobj.put("type", "account:third_party_auth_remove");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}
	/**
	 * Lists linked third-party accounts, one page at a time.
	 */
	public static JSONObject buildGetTPAList(int offset,int limit){
		//{"input":{"offset":0,"limit":10},"type":"account:third_party_auth_list"}
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("offset", offset);
			obj.put("limit", limit);
			
			jobj.put("input", obj);
			jobj.put("type", "account:third_party_auth_list");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}
	
	/**
	 * Opens a session for an already logged-in user. When a location exists, it also saves the
	 * coordinates to preferences as strings before adding them to the body.
	 */
	public static JSONObject buildSessionStart(Context context,Location mLocation){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			if(mLocation!=null){
			RalnoRiaPreferences.setLatitude(context, ""+mLocation.getLatitude());
			RalnoRiaPreferences.setLongitude(context, ""+mLocation.getLongitude());
			obj.put("locationAccuracy", "medium");
			obj.put("latitude", mLocation.getLatitude());
			obj.put("longitude",mLocation.getLongitude() );
			System.out.println("got Location in session start");
			}
			
			obj.put("returnAlbums",buildMyAlbums());
			obj.put("returnNotificationEndpoint", true);
			obj.put("device", getDeviceCapabilities(context));
			
			obj.put("returnProfile", true);
			obj.put("returnProfileSummary", false);
			obj.put("profileSummaryExtraData", new JSONArray());
			obj.put("returnInboxCounts", true);
			obj.put("returnArchiveCounts", true);
			
			JSONArray array = new JSONArray();
			array.put("favorites");
			array.put("friends");
			array.put("inFavorites");
			array.put("inVisited");
			obj.put("returnSearchCounts",array);
			// The stored time must be read before the next line overwrites it.
			// searchCountsFilterSince therefore carries the previous session's start in
			// milliseconds, and two calls in a row give the second one the first call's time.
			obj.put("searchCountsFilterSince",RalnoRiaPreferences.getLastSessionStartTime(context));
			RalnoRiaPreferences.setLastSessionStartTime(context, ""+System.currentTimeMillis());
			
			jobj.put("input", obj);
			jobj.put("type", "auth:session_start");
		}catch(JSONException e){
			e.printStackTrace();
		}
	return jobj;
		
	}
	
	/**
	 * Reports a store purchase to the server. The status is a boolean derived from the purchase
	 * state: state 0 gives true, any other gives false. The raw purchase JSON is sent as a string
	 * under "data".
	 */
	public static JSONObject buildMakePurchase(Purchase purchase,JsonModels.Contract contract){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("processor", "google-play");
			obj.put("processorSubscriptionReference", purchase.getOrderId());
			obj.put("processorTransactionReference", purchase.getToken());
			obj.put("billingContractId", contract.id);
			obj.put("currency", contract.currency);
			// contract.reoccurring must be non-null, because a NullPointerException here is not
			// caught.
			obj.put("value", contract.reoccurring.cost);
			obj.put("status",purchase.getPurchaseState()== 0);		
			obj.put("data", purchase.getOriginalJson());
			jobj.put("input", obj);
			jobj.put("type", "membership:payment");
			
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
	}
	
	/**
	 * Lists blocked profiles, one page at a time.
	 */
	public static JSONObject buildGetBlockedProfileList(int offset,int limit){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("offset", offset);
			obj.put("limit", limit);
			
			jobj.put("input", obj);
			jobj.put("type", "messaging:block_list");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jobj;
		
	}
	
	/**
	 * Fetches the membership contracts offered for the "google-play" processor, already wrapped in
	 * a queries envelope.
	 */
	public static String buildGetContracts(Context context){
		
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("processor", "google-play");
			
		
			jobj.put("input", obj);
			jobj.put("type", "membership:contracts");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		JSONArray array = new JSONArray();
		array.put(jobj);
		return createNew(array,context).toString();
	}
	
	/**
	 * Fetches the payment history 30 entries at a time, starting from offset.
	 */
	public static String buildGetPayments(Context c,int offset){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("offset", offset);
			obj.put("limit", 30);
			jobj.put("input", obj);
			jobj.put("type", "membership:payments");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		JSONArray array = new JSONArray();
		array.put(jobj);
		return createNew(array,c).toString();
	}
	
	/**
	 * Picks between the two legal documents with a flag; the String overload below accepts any
	 * document type.
	 */
	public static String buildTermsAndPrivacyPolicy(Context c,boolean isPrivacy){
		//Terms "service:legalities","type":"termsOfService","format":"html"
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("type", isPrivacy ? "privacyPolicy" : "termsOfService");
			obj.put("format", "html");
			jobj.put("input", obj);
			jobj.put("type", "service:legalities");
		}catch(JSONException e){
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(jobj);
		return createNew(array,c).toString();
		
	}

	/**
	 * Passes type through unchecked, so callers can request legal documents other than the two
	 * named in the boolean overload.
	 */
	public static String buildTermsAndPrivacyPolicy(Context c,String type){
		//Terms "service:legalities","type":"termsOfService","format":"html"
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			obj.put("type", type);
			obj.put("format", "html");
			jobj.put("input", obj);
			jobj.put("type", "service:legalities");
		}catch(JSONException e){
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(jobj);
		return createNew(array,c).toString();

	}
	
	
	/**
	 * Fetches the membership quota. The operation needs no arguments, so "input" is empty.
	 */
	public static String buildQuota(Context c){
		JSONObject jobj = new JSONObject();
		JSONObject obj = new JSONObject();
		try{
			jobj.put("input", obj);
			jobj.put("type","membership:quota");
		}catch(JSONException e){
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(jobj);
		return createNew(array,c).toString();
		
	}

    /**
     * Searches public profiles without a profileId. Coordinates are sent only when known, and each
     * summary asks only for location as extra data.
     */
    public static JSONObject buildPublicSearch(Location mLocation,int offset, int numItems) {
        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("offset", offset);
            obj.put("limit", numItems);

            if(mLocation!=null){
                obj.put("longitude", mLocation.getLongitude());
                obj.put("latitude", mLocation.getLatitude());
            }

            obj.put("returnProfileSummaries", true);
            JSONArray extraData = new JSONArray();
            extraData.put("location");

            obj.put("profileSummaryExtraData", extraData);

            jobj.put("input", obj);
            jobj.put("type", "search:public");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }


}
