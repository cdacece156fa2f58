package com.ralnoria.extras;

import com.ralnoria.datahelpers.MyProfileHelper;

/**
 * All fields in an interface are implicitly public static final, so these act as global constants.
 */
public interface AppConstants
{
    // Key Value Pair used to save all the app preference data
    String      KEY                             = "RalnoRiaPreferences.pref";

    // Preference Name for the camera picture that is captured
    String      TEMP_PHOTO_FILE_NAME            = "temp_photo.jpg";

    /**
     * Log tag shared across the app.
     */
    String      TAG                             = "ralnoria";

    // ID of the currently visible fragment, which is used on appConfiguration change to
    // know which fragment to show up on resume
    String      FRAGMENT_ID                     = "fragment_id";

    // Preference names for the session start time making whether its first time login to app
    String      SESSION_START_TIME              = "session_start_time";
    /**
     * Kept next to SESSION_START_TIME so the earlier session start can be compared with the
     * current one.
     */
    String      LAST_SESSION_START_TIME         = "last_session_start_time";

    // Search time used as a pref (search key) , to make http request based on it
    int         SEARCH_NEAR_YOU                 = 0;
    /**
     * Search kinds run 0 to 5 and are used as preference keys, so each value must stay distinct.
     */
    int         SEARCH_VISITED_YOU              = 1;
    int         SEARCH_LIKED_YOU                = 2;
    int         SEARCH_JUST_JOINED              = 3;
    int         SEARCH_FRIENDS                  = 4;
    int         SEARCH_FAVOURITES               = 5;
    /**
     * Last-run time keys for each search kind. These are compared against SEARCH_TIME to decide
     * when to refresh.
     */
    String      LAST_SEARCH_JOINED_TIME         = "last_search_joined_time";
    String      LAST_SEARCH_VISITED_TIME        = "last_search_visited_time";
    String      LAST_SEARCH_LIKED_TIME          = "last_search_liked_time";
    String      LAST_SEARCH_NEAR_TIME           = "last_search_near_time";
    String      LAST_FRIENDS_SEARCH_TIME        = "last_friends_search_time";
    String      LAST_FAVOURITES_SEARCH_TIME     = "last_favourites_search_time";
    String      LAST_SEARCH_ONLINE_TIME         = "last_search_online_time";


    /**
     * Preference names under which cached objects are stored; changing one orphans any data
     * already saved under the old name.
     */
    String      PREF_PIC                        = "pic_preferences";
    String      PREF_PROFILE_PHOTOS             = "profile_photos_preferences";
    String      PREF_PROFILE                    = "profile_preferences";
    String      PREF_NAME                       = "name_preferences";
    String      PREF_PROFILE_OPTIONS            = "profile_options_preferences";
    String      PREF_COVER_CATEGORIES           = "cover_categories_preferences";

    // PNGP_Id and Token to be used for push notifications
    String      DEVICE_REGISTRATION_ID          = "device_registration_id";
    /**
     * Preference key for the membership id.
     */
    String      MEMBERSHIPID                    = "membershipid";
    String      MEMBERSHIP_REQUEST_BODY         = "membership_request_body";
    String      BUNDLE_DATA                     = "data";



    // Request code , use on result while capturing the caomera pic and loading the
    // gallery photo to be set as profile pic
    int         CAMERA_PIC_REQUEST              = 1002;
    /**
     * Gallery and camera request codes must differ so the result handler can tell them apart.
     */
    int         LOAD_IMAGE_REQUEST              = 1001;
    int         PROFILE_PHOTO_SET_REQUEST_CODE  = 2006;
    int         SET_COVER_REQUEST_CODE          = 8520;

    // Preference keys of the user data stored in preferences
    String      EMAIL                           = "email";
    String      NAME                            = "name";
    String      PASSWORD                        = "password";
    String      COVER_PIC                       = "cover_pic";
    String      PROFILE_PIC                     = "profile_pic";
    String      USER_NAME                       = "user_name";
    String      USER_ID                         = "user_id";
    String      PREMIUM                         = "premium";
    String      AUTH_TOKEN                      = "auth_token";

    // name of the api keys in metadata , used while loding from the manifest values
    String      GCM_SENDER_ID                   = "YOUR_GCM_SENDER_ID";
    /**
     * Metadata names read from the manifest, not the values themselves.
     */
    String      BASE_64_KEY                     = "base_64_public_key";
    String      API_BASE_URL                    = "api_base_url";
    String      IMAGE_BASE_URL                  = "image_base_url";
    String      API_CLIENT_KEY                  = "api_client_key";
    String      API_CLIENT_SECRET               = "api_client_secret";

    // GA Global Id
    String      GLOBAL_GA_ID                    = "YOUR_GA_TRACKING_ID";

    // GA Id used to know account id and the key to save
    String      GA_GLOBAL_ID                    = "ga_global_id";
    String      GA_APP_ID                       = "ga_app_id";

    // Indexes of the GA custom dimensions and metrics
    int         ANALYTICS_CUSTOM_DIMENSION_SERVICE_INDEX        = 1;
    int         ANALYTICS_CUSTOM_DIMENSION_CLIENT_INDEX         = 2;
    int         ANALYTICS_CUSTOM_METRICS_PROFILES_VIEWED_INDEX  = 1;
    int         ANALYTICS_CUSTOM_METRICS_MESSAGES_SEND_INDEX    = 2;
    int         ANALYTICS_CUSTOM_METRICS_MESSAGES_READ_INDEX    = 3;

    // Code returned by Startactivity result for the RENDER CAPTCHA
    int         RC_REQUEST_CODE                 = 2001;

    // Code returned by startActivity result of the storage fragment
    // related to limit error on attempting ti add or remove the favourite
    int         LIMIT_ERROR_REQUEST_CODE        = 2007;

    // Bundle key name used for transaction of data between the parent
    // and the fragment
    String      BUNDLE_KEY_USER_ID              = "key_user_id";

    // Interval after which the GPS location update call will be made
    int         LOCATION_UPDATE_DISTANCE        = 10;
    /**
     * Preference keys for the last known coordinates.
     */
    String      LATITUDE_USER                   = "latitude";
    String      LONGITUDE_USER                  = "longitude";

    // GA Details
    String      APP_FEEDBACK_URL                = MyProfileHelper.getInstance().getAppConfig().domains.main.name+"/corporate";
    String      GA_CATEGORY_TYPE_MEMBERSHIP     = "membership";
    String      GA_CATEGORY_TYPE_ACCOUNT        = "account";
    String      GA_ACTION_TYPE_LOGIN            = "log-in";
    String      GA_ACTION_TYPE_LOGOUT           = "log-out";
    String      GA_ACTION_TYPE_CLOSE            = "close";
    String      GA_ACTION_TYPE_REOPEN           = "reopen";
    String      GA_ACTION_TYPE_LIMIT            = "limit";
    String      GA_ACTION_TYPE_UPGRADE_COMPLETE = "upgrade-complete";
    String      GA_ACTION_TYPE_REGISTER         = "register";
    String      GA_ACTION_TYPE_VERIFY           = "verify";
    String      GA_ACTION_TYPE_UPGRADE_CHECKOUT = "upgrade-checkout";
    String      GA_ACTION_TYPE_UPGRADE_UNDELIVERABLE = "upgrade-undeliverable";
    String      GA_ACTION_TYPE_UPGRADE_CANCELLED= "upgrade-cancelled";
    /**
     * Label values use a "kind:value" form, e.g. "source:settings".
     */
    String      GA_lABEL_TYPE_MEMBERSHIP        = "google-play";
    String      GA_lABEL_TYPE_LIMIT             = "limit:{membership_limit_reference";
    String      GA_lABEL_TYPE_SOURCE_REATTEMPTING = "source:reattempting";
    String      GA_lABEL_TYPE_SOURCE_SETTINGS = "source:settings";
    String      GA_lABEL_TYPE_SOURCE_SEARCH_BANNER = "source:search-banner";
    String      GA_lABEL_TYPE_METHOD_GOOGLE = "method:google";
    String      GA_lABEL_TYPE_METHOD_FACEBOOK = "method:facebook";
    String      GA_lABEL_TYPE_METHOD_MANUAL = "method:manual";



    // Number of Photos a user can add in the gallery
    int         PHOTO_COUNT_PREMIUM             = 30;
    int         PHOTO_COUNT                     = 15;

    // Tag for photos of types UNLOCKABLE, PUBLIC, MESSAGING
    int         GALLERY_PUBLIC                  = 0;
    int         GALLERY_UNLOCKABLE              = 1;
    int         GALLERY_MESSAGING               = 2;

    // fragments managed from this activity
    //Mmenu fragments
    int         FRAGMENT_EDIT_PROFILE           = 0;
    int         FRAGMENT_SEARCH                 = 1;
    int         FRAGMENT_MESSAGES               = 2;
    int         FRAGMENT_FRIENDS                = 3;
    int         FRAGMENT_FAVORITES              = 4;
    int         FRAGMENT_VISITED_YOU            = 5;

    //Setings fragments
    int         FRAGMENT_MANAGE_MEMBERSHIP      = 0;
    int         FRAGMENT_CHANGE_EMAIL           = 1;
    int         FRAGMENT_EMAIL_PREFERENCES      = 2;
    int         FRAGMENT_CHANGE_PASSWORD        = 3;
    int         FRAGMENT_CHANGE_NAME            = 4;
    int         FRAGMENT_PRIVACY_SETTINGS       = 5;
    int         FRAGMENT_USER_PROFILE           = 6;
    int         FRAGMENT_CHAT                   = 7;
    int         FRAGMENT_FACEBOOK_CONNECT       = 8;
    int         FRAGMENT_MEMBERSIP_CANCEL       = 9;
    /**
     * Shares the value 10 with FRAGMENT_LOG_OUT, so these two cannot be told apart by id alone.
     */
    int         FRAGMENT_MY_PROFILE             = 10;
    int         FRAGMENT_LOG_OUT                = 10;
    int         FRAGMENT_BLOCKED_PROFILE        = 6;
    int         FRAGMENT_REMOVE_ACCOUNT         = 7;
    int         FRAGMENT_SETTINGS               = 9;
    int         FRAGMENT_FRIENDS_FAVORITES      = 8;
    int         FRAGMENT_MEMBERSHIP_BENEFITS    = 11;
    int         FRAGMENT_UPGRADE_NOW            = 12;
    int         FRAGMENT_MEMBERSHIP_ACTIVITY        = 13;


    /**
     * Request code for the crop step that runs after a gallery or camera image returns.
     */
    int         REQUEST_CODE_CROP_IMAGE         = 3;        // code used in cropping image , called by on on result of gallery or camera image found .. we call corrsponding crop setimage

    // Vriouls keys of the shared preferences to be saved while in the Edit Profile Fragment
    String      ASSOCIATION_LOADED              = "association_loaded";
    String      PROFILE_SUMMARIES_LOADED        = "profile_summaries_loaded";
    String      CHAT_MESSAGES_LOADED            = "chat_messages_loaded";
    String      CONVERSATIONS_LOADED            = "conversations_loaded";
    String      CONVERSATION_LOADED             = "is_conversation_loaded";
    String      MY_PROFILE_LOADED               = "my_profile_loaded";
    String      VISITED_YOU_ONLINE_COUNT        = "visited_you_online_count";
    String      FRIENDS_ONLINE_COUNT            = "friends_online_count";
    String      FAVORITES_ONLINE_COUNT          = "favorites_online_count";

    // Preference keys of the profile view and message counters
    String      VIEWED_PROFILES_COUNT           = "viewed_profiles_count";
    String      SENT_MESSAGES_COUNT             = "sent_messages_count";
    String      RECIEVED_MESSAGES_COUNT         = "recieved_messages_count";
    String      UNREAD_COUNT                    = "unread_count";

    // Profile Views Review Limit
    int         PROFILE_VIEWED_LIMIT_REVIEW     = 50;
    /**
     * Height range in pixels, from 120 to 205.
     */
    int         MAXIMUM_HEIGHT                  = 205; //pixels
    int         MINIMUM_HEIGHT                  = 120; //pixels

    // Limit on the number of sent messages to prompt for in order to show
    // Rate this app prompt
    int         SENT_MESSAGES_LIMIT_REVIEW      = 5;

    // limit on the number of recieved messages to prompt for in order to show
    // Rate this app prompt
    int         RECIEVED_MESSAGES_LIMIT_REVIEW  = 10;
    /**
     * Preference flag recording whether the review prompt should still be shown.
     */
    String      IS_PROMPT_FOR_REVIEW            = "is_prompt_for_review";

    // REquest key for verify email as response
    int         THIRD_PARTY_CREDENTIALS_FORM     = 124;
    /**
     * These strings name the login provider; the int codes separate the provider results.
     */
    String      LOGIN_TYPE_GPLUS                = "google";
    String      LOGIN_TYPE_FACEBOOK             = "facebook";
    int         LOGIN_FB                        = 123;
    int         LOGIN_GOOGLE_PLUS               = 122;

    // Notification request code and parameters
    String      NOTIFICATION_TYPE_VISITED = "visited";
    String      KEY_IS_VISITED_NOTIFICATION = "key_is_visited_notification";
    String      KEY_IS_SAME_USER_NOTIFICATION = "key_is_same_user_notification";
    String      KEY_FROM_NOTIFICATION = "key_from_notification";
    int         REQUEST_CODE_VIEW_GALLERY_PHOTO = 1003;
    int         REQUEST_CODE_MESSAGING_PHOTO_SEND = 1005;
    /**
     * Result codes for a file send; 9000 is also used by PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    int         FILE_SEND_SUCCESS              = 9000;
    int         FILE_SEND_FAILURE              = 9001;
    String      NOTIFICATION_BUNDLE_DN_ASSOCIATIONS = "DN_associations";
    String      NOTIFICATION_BUNDLE_DN_CONVERSATION = "DN_conversation";
    String      NOTIFICATION_BUNDLE_DN_INBOX_COUNTS = "DN_inboxCounts";// this is a string format json object and not an array
    String      NOTIFICATION_TYPE_MESSAGES = "messages";
    String      NOTIFICATION_BUNDLE_DN_MESSAGE = "DN_messages";// this is a string format json object and not an array it contains js object with 'message' object as first parameter of all messages
    String      NOTIFICATION_TYPE_ASSOCIATION_ONLINE = "association_online";
    String      NOTIFICATION_BUNDLE_DN_PROFILE_SUMMARY = "DN_profileSummary";
    String      NOTIFICATION_STRING_DN_MESSAGE = "message";
    String      NOTIFICATION_STRING_DN_FROM = "from";
    String      NOTIFICATION_STRING_DN_NOTIFICATION_TYPE = "DN_notificationType";
    String      NOTIFICATION_STRING_DN_COLLAPSE_KEY = "collapse_key";
    String      NOTIFICATION_STRING_DN_INBOX_UNREAD_MESSAGES = "DN_inboxUnreadMessages";
    String      NOTIFICATION_BUNDLE_DN_SEARCH_COUNTS = "DN_searchCounts";

    // Delay After which the public profile advert is shown .. when profile photos are uploaded.
    int         PUBLIC_PROFILE_CHANGE_TIME      = 1500;

    // Interval Of appearing ads in milli second
    int         AD_SHOW_TIME                    = 20000;

    // 5 minutes as standrd time
    int         SEARCH_TIME                     = 300000;
    String      AD_UNIT_ID                      = "/6499/example/interstitial";


    // app review related
    String      APP_REVIEW_URL                  = "https://play.google.com/store/apps/details?id=";

    // email pattern for matching
    String      EMAIL_PATTERN                   = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    // Last time the profile update advert was shown
    String      LAST_TIME_PROFILE_UPDATE_ADVERT_SHOWN = "last_time_profile_update_advert_shown";

    /**
     * Same value as FILE_SEND_SUCCESS; tell the two apart by which request produced the result.
     */
    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Show Ads
    String SHOW_ADVERTS = "show_adverts";

    // Strings for the settings listext

    String[]    SETTINGS_LIST                   = {
                                                        "Manage Membership",
                                                        "Change Email",
                                                        "Email Preferences",
                                                        "Change Password",
                                                        "Change Name",
                                                        "Privacy Settings",
                                                        "Blocked Profiles",
                                                        "Remove Account",
                                                        "Third Party Accounts",
                                                        "Membership Cancel",
                                                        "Logout"
                                                 };
    /**
     * Digit flags stored as strings.
     */
    String ONE = "1";
    String ZERO = "0";
}
