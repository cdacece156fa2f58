/*
 * Keeps the app's session, account, counter and configuration values in one private
 * SharedPreferences file, through pairs of static getters and setters that each look the file up
 * by name and touch exactly one key. Android caches the SharedPreferences instance per file name,
 * so the repeated lookups share one in-memory map rather than rereading the disk each time. Each
 * getter returns a fixed default when its key is absent, so a stored default and a never-set key
 * read the same. The password pair differs: setPassword runs the input through hashPassword, which
 * lazily creates a salt in this same file and derives a PBKDF2 hash, so hashes stay comparable
 * only while that salt survives. clear removes every key at once, including the salt.
 */
package com.ralnoria.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Static accessors over a single SharedPreferences file, "RalnoRiaPreferences.pref", opened with
 * mode 0 (MODE_PRIVATE). Each key is always written and read with one type, which matters because
 * reading a key with a getter of another type throws ClassCastException. Every setter uses
 * commit(), which writes to disk synchronously on the calling thread and returns a success flag
 * that these methods ignore.
 */
public class RalnoRiaPreferences implements AppConstants {

    public static RalnoRiaPreferences mInstance;

    /**
     * An absent token reads as the string "0", not null or empty, so a missing-token check must
     * compare against "0".
     */
    public static String getToken(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("auth_token", "0");
    }
    /**
     * A null token removes the entry, because Android treats putString with null as remove;
     * getToken then reads "0" again.
     */
    public static void setToken(Context context, String token){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("auth_token", token);
        editor.commit();
    }

    /**
     * Unlike the token, email and user id, this key defaults to the empty string, so an
     * unregistered device reads "".
     */
    public static String getDeviceRegistrationId(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("device_registration_id", "");
    }
    public static void setDeviceRegistrationId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("device_registration_id", id);
        editor.commit();
    }

    /**
     * Defaults to "0" when no email has been stored, matching the token's convention rather than
     * the empty-string one.
     */
    public static String getEmail(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("email", "0");
    }
    public static void setEmail(Context context, String email){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("email", email);
        editor.commit();
    }



    /**
     * Holds the salted hash of the password (see hashPassword), never the password itself.
     */
    public static String getPassword(Context context)
    {
        // The stored value is 44 Base64 characters when written by setPassword, and "0" when
        // absent; to check a password, hash the candidate with hashPassword and compare the two
        // strings, which only matches while the same salt is still stored.
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("password", "0");
    }
    /**
     * If no salt exists yet, hashPassword commits one before this method commits the hash, so a
     * first call performs two separate disk writes, salt first. A null pass throws
     * NullPointerException inside hashPassword before anything but the salt is written.
     */
    public static void setPassword(Context context, String pass){
        String hash = hashPassword(context, pass);
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("password", hash);
        editor.commit();
    }

    /**
     * PBKDF2 of the password under a random salt that is made once and kept beside it.
     */
    public static String hashPassword(Context context, String pass){
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        // Reads with a null default so an absent salt can be told apart from any stored value and
        // triggers creation below.
        String salt = session.getString("password_salt", null);
        if (salt == null) {
            // 16 random bytes encode to 24 Base64 characters: six 4-character groups, the last
            // padded with "==".
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // The salt is committed before hashing so that every later call reads and reuses it;
            // without this, each call would make a fresh salt and the same password would hash to
            // a different value each time.
            session.edit().putString("password_salt", salt).commit();
        }
        try {
            // 10000 PBKDF2 iterations and a 256-bit output, so the derived key is 32 bytes.
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            // The 32 derived bytes encode to 44 Base64 characters (eleven 4-character groups),
            // again without line breaks so the result compares as a plain string.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // NoSuchAlgorithmException and InvalidKeySpecException are both
            // GeneralSecurityException, so either surfaces as an unchecked IllegalStateException
            // and callers need no try block.
            throw new IllegalStateException(e);
        }
    }


    /**
     * getLong returns a primitive that is boxed into the Long, so this never returns null; 0 means
     * the time was never stored.
     */
    public static Long getLastSearchNearYouTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_search_near_time", 0);
    }
    /**
     * The Long is unboxed for putLong, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void setLastSearchNearYouTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_search_near_time", time);
        editor.commit();
    }

    /**
     * Same contract as the near-you time: a boxed primitive, never null, 0 when unset.
     */
    public static Long getLastRecentlyJoinedSearchTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_search_joined_time", 0);
    }
    /**
     * A null time throws NullPointerException on unboxing, as in every Long setter here.
     */
    public static void setLastRecentlyJoinedSearchTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_search_joined_time", time);
        editor.commit();
    }

    /**
     * Returns 0 until the matching setter has stored a time.
     */
    public static Long getLastVisitedYouSearchTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_search_visited_time", 0);
    }
    /**
     * Overwrites the stored value; a null argument fails on unboxing.
     */
    public static void setLastVisitedYouSearchTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_search_visited_time", time);
        editor.commit();
    }

    /**
     * Returns 0 until a time is stored under this key.
     */
    public static Long getLastLikedYouSearchTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_search_liked_time", 0);
    }
    /**
     * Overwrites the stored time; null fails on unboxing.
     */
    public static void setLastLikedYouSearchTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_search_liked_time", time);
        editor.commit();
    }

    /**
     * Returns 0 until a time is stored.
     */
    public static Long getLastFriendsSearchTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_friends_search_time", 0);
    }
    /**
     * Same unboxing rule as the other Long setters.
     */
    public static void setLastFriendsSearchTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_friends_search_time", time);
        editor.commit();
    }

    /**
     * Returns 0 until a time is stored.
     */
    public static Long getLastFavouritesSearchTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("last_favourites_search_time", 0);
    }
    /**
     * Same unboxing rule as the other Long setters.
     */
    public static void setLastFavouritesSearchTime(Context context, Long time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("last_favourites_search_time", time);
        editor.commit();
    }

    /**
     * Stored as text with default "0", so numeric use needs parsing and an unset value parses as
     * 0.
     */
    public static String getLongitude(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("longitude", "0");
    }
    public static void setLongitude(Context context, String longt){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("longitude", longt);
        editor.commit();
    }

    /**
     * Same text form and "0" default as longitude; the two are written by separate setters and
     * commits, so they are not updated together.
     */
    public static String getLatitude(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("latitude", "0");
    }
    public static void setLatitude(Context context, String lat){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("latitude", lat);
        editor.commit();
    }




    /**
     * Held as a String with default "0", not as an int like the membership id.
     */
    public static String getUserId(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("user_id", "0");
    }
    public static void setUserId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("user_id", id);
        editor.commit();
    }

    /**
     * Defaults to false, so adverts are off until the setter stores true.
     */
    public static boolean isShowAdverts(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getBoolean("show_adverts", false);
    }
    public static void setShowAdverts(Context context, boolean adverts){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putBoolean("show_adverts", adverts);
        editor.commit();
    }

    /**
     * Defaults to false until a caller records that conversations were loaded.
     */
    public static boolean isConversationLoaded(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getBoolean("is_conversation_loaded", false);
    }
    public static void setConversationLoaded(Context context, boolean isLoaded){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putBoolean("is_conversation_loaded", isLoaded);
        editor.commit();
    }

    /**
     * Defaults to 0; the setter overwrites rather than adds.
     */
    public static int getSentMessagesCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("sent_messages_count", 0);
    }
    public static void setSentMessagesCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("sent_messages_count", count);
        editor.commit();
    }

    /**
     * The key keeps the spelling "recieved", so any other reader of this file must use that exact
     * key.
     */
    public static int getRecievedMessagesCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("recieved_messages_count", 0);
    }
    public static void setRecievedMessagesCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("recieved_messages_count", count);
        editor.commit();
    }

    /**
     * Defaults to 0 and is overwritten, not accumulated.
     */
    public static int getViewedProfilesCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("viewed_profiles_count", 0);
    }
    public static void setViewedProfilesCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("viewed_profiles_count", count);
        editor.commit();
    }

    /**
     * Defaults to 0 and is overwritten by its setter.
     */
    public static int getUnReadMessagesCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("unread_count", 0);
    }
    public static void setUnReadMessagesCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("unread_count", count);
        editor.commit();
    }

    /**
     * Defaults to -1, so an unset membership can be told apart from a stored id of 0.
     */
    public static int getMembershipId(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("membershipid", -1);
    }
    public static void setMembershipId(Context context, int id){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("membershipid", id);
        editor.commit();
    }
    /**
     * Stored as a String under its own key, separate from the long session_start_time written by
     * setSessionStartTime; the two must not be read with each other's getter type.
     */
    public static void setLastSessionStartTime(Context context, String time){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("last_session_start_time", time);
        editor.commit();
    }

    /**
     * Returns "0" when no time string has been stored.
     */
    public static String getLastSessionStartTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("last_session_start_time", "0");
    }

    public static int getOnlineVisitedYouCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("visited_you_online_count", 0);
    }
    /**
     * Adds to the stored total instead of replacing it: stored 3, called with 2, leaves 5. The sum
     * is plain int addition, so it wraps past Integer.MAX_VALUE, and the read and the write are
     * separate steps.
     */
    public static void setOnlineVisitedYouCount(Context context, int count){
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        count = count + session.getInt("visited_you_online_count", 0);
        SharedPreferences.Editor editor = session.edit();
        editor.putInt("visited_you_online_count", count);
        editor.commit();
    }
    /**
     * Writes an explicit 0 rather than removing the key; the getter reads 0 either way.
     */
    public static void clearOnlineVisitedYouCount(Context context){
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        SharedPreferences.Editor editor = session.edit();
        editor.putInt("visited_you_online_count", 0);
        editor.commit();
    }

    /**
     * Defaults to 0.
     */
    public static int getOnlineFriendsCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("friends_online_count", 0);
    }
    /**
     * Plain overwrite, unlike the accumulating visited-you setter.
     */
    public static void setOnlineFriendsCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("friends_online_count", count);
        editor.commit();
    }

    /**
     * Defaults to 0.
     */
    public static int getOnlineFavoritesCount(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getInt("favorites_online_count", 0);
    }
    /**
     * Plain overwrite of the stored count.
     */
    public static void setOnlineFavoritesCount(Context context, int count){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putInt("favorites_online_count", count);
        editor.commit();
    }

    /**
     * Defaults to true, so the first read before any setter call returns true.
     */
    public static boolean isLastTimeProfileUpdateAdvertShown(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getBoolean("last_time_profile_update_advert_shown", true);
    }
    public static void setLastTimeProfileUpdateAdvertShown(Context context, boolean isLoaded){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putBoolean("last_time_profile_update_advert_shown", isLoaded);
        editor.commit();
    }

    /**
     * Also defaults to true until false is stored.
     */
    public static boolean isPromptForReview(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getBoolean("is_prompt_for_review", true);
    }
    public static void setPromptForReview(Context context, boolean prompt){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putBoolean("is_prompt_for_review", prompt);
        editor.commit();
    }

    /**
     * An unset base URL reads as the empty string.
     */
    public static String getApiBaseUrl(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("api_base_url", "");
    }
    public static void setApiBaseUrl(Context context, String url){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("api_base_url", url);
        editor.commit();
    }

    /**
     * An unset image base URL reads as the empty string.
     */
    public static String getImageBaseUrl(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("image_base_url", "");
    }
    public static void setImageBaseUrl(Context context, String url){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("image_base_url", url);
        editor.commit();
    }

    public static String getApiClientKey(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("api_client_key", "");
    }
    /**
     * The key is stored exactly as given, with none of the hashing applied to the password.
     */
    public static void setApiClientKey(Context context, String key){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("api_client_key", key);
        editor.commit();
    }

    public static String getApiClientSecret(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("api_client_secret", "");
    }
    /**
     * Stored as given, like the client key; defaults to "" when absent.
     */
    public static void setApiClientSecret(Context context, String secret){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("api_client_secret", secret);
        editor.commit();
    }

    /**
     * Defaults to false until true is stored.
     */
    public static boolean isPremium(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getBoolean("premium", false);
    }
    public static void setPremium(Context context, boolean premium){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putBoolean("premium", premium);
        editor.commit();
    }

    /**
     * Defaults to the empty string when unset.
     */
    public static String getGlobalGAId(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("ga_global_id", "");
    }
    public static void setGlobalGAId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("ga_global_id", id);
        editor.commit();
    }

    /**
     * Defaults to the empty string when unset.
     */
    public static String getAppGAId(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("ga_app_id", "");
    }
    public static void setAppGAId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("ga_app_id", id);
        editor.commit();
    }

    /**
     * The value is stored and returned as given; no Base64 decoding happens here.
     */
    public static String getBase64Key(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("base_64_public_key", "");
    }
    public static void setBase64Key(Context context, String key){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("base_64_public_key", key);
        editor.commit();
    }

    /**
     * An opaque string, returned as stored, or "" when unset.
     */
    public static String getMembershipRequestBody(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("membership_request_body", "");
    }
    public static void setMembershipRequestBody(Context context, String key){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("membership_request_body", key);
        editor.commit();
    }

    /**
     * Takes no argument: it stamps the wall-clock milliseconds at the moment of the call, so
     * calling it again moves the start time forward.
     */
    public static void setSessionStartTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putLong("session_start_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns a primitive long, unlike the Long getters above; 0 means no start time has been
     * stamped.
     */
    public static long getSessionStartTime(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getLong("session_start_time", 0);
    }

    /**
     * Reads the key written by setName, with "" when unset.
     */
    public static String getNAme(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("name_preferences", "");
    }

    public static void setName(Context context, String name){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("name_preferences", name);
        editor.commit();
    }

    /**
     * Reads the key written by setPic; the setter's parameter is named name but is stored under
     * pic_preferences.
     */
    public static String getPic(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("pic_preferences", "");
    }

    public static void setPic(Context context, String name){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("pic_preferences", name);
        editor.commit();
    }

    /**
     * An opaque profile string, "" until setProfile stores one.
     */
    public static String getProfile(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("profile_preferences", "");
    }

    public static void setProfile(Context context, String profile){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("profile_preferences", profile);
        editor.commit();
    }

    /**
     * Returns "" until setProfileOptions stores a value.
     */
    public static String getProfileOptions(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("profile_options_preferences", "");
    }

    public static void setProfileOptions(Context context, String profileOptions){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("profile_options_preferences", profileOptions);
        editor.commit();
    }

    /**
     * Returns "" until setProfilePhotos stores a value.
     */
    public static String getProfilePhotos(Context context)
    {
        SharedPreferences session = context.getSharedPreferences("RalnoRiaPreferences.pref", 0);
        return session.getString("profile_photos_preferences", "");
    }

    public static void setProfilePhotos(Context context, String profilePhotos){
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.putString("profile_photos_preferences", profilePhotos);
        editor.commit();
    }

    /**
     * Removes every key in the file, password_salt included: afterwards getToken reads "0",
     * getMembershipId -1 and isPromptForReview true, and the next hashPassword call makes a new
     * salt, so a hash computed before the clear will no longer match the same password.
     */
    public static void clear(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("RalnoRiaPreferences.pref", 0).edit();
        editor.clear();
        editor.commit();
    }

}
