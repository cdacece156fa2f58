/*
 * Holds plain field-only classes that Gson fills from the server's JSON replies. Most replies
 * share one envelope: a response with processed and debug strings and a results list, where each
 * result carries type, status, debug and an output object, and some also carry error and data
 * fields. The output classes nest smaller records such as Profile, Photo, Account, Quota and
 * Contract. Several classes reuse types from MessagesJsonModels and ProfileOptionsJsonModels. No
 * class has logic, so each field name must match its JSON key unless a SerializedName gives the
 * key.
 */
package com.ralnoria.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Acts only as a namespace: every nested class is static, so each can be created without an
 * enclosing JsonModels instance.
 */
public class JsonModels {

    public static class NotificationEndpoint {
        public int id;
        public String token;
        public String created;
        public String platform;
    }

    public static class Count {
        public String type;
        public int count;
    }

    public static class SearchCounts {
        /**
         * Gson fills each Count from the JSON object under the key of the same name; a key missing
         * from the reply leaves that field null rather than an empty Count.
         */
        public Count friends, inVisited, inFavorites, favorites;
    }

    public static class QuotaLimit {
        public String type;
        public int free, premium, count;
    }

    public static class PrivacyTerms {
        public String title, type, document, format;
    }


    public static class Membership {
        public int id;
        public String start;
        public boolean status;
        public String statusString;
        public boolean autoRenew;
        public boolean cancelled;
        public boolean failing;
        public String processor;
        public String termEnd;
        /**
         * The membership's contract is a nested object, so one Membership carries the full
         * Contract with its oneOff and reoccurring terms rather than just an id.
         */
        public Contract contract;
    }

    public static class BillingPayment {
        public int id;
        public String description;
        public String created;
        public String value;
        public boolean status;
        public String statusString;
        public int membershipId;
        public String processor;
        public String currency;
    }

    public static class PaymentsObject {
        public int offset, limit, total;
        public ArrayList<BillingPayment> payments;

    }

    public static class BillingContractTerm {
        public float cost;
        public float costNormal;
        public float membershipMonths;
        public int membershipDays;
    }

    public static class Contract {
        public int id;
        public String title;
        public String description;
        public String currency;
        public boolean limitedPromotion;
        public BillingContractTerm oneOff;
        public BillingContractTerm reoccurring;
    }

    public static class Account {
        public boolean premium;
        public int profileId;
        /**
         * Coordinates are Strings, and Gson's String adapter also accepts a JSON number and keeps
         * its text, so a value of 51.5 arrives as "51.5" and must be parsed before use.
         */
        public String locationLatitude;
        public String locationLongitude;
        public String emailAddress;
        public String dob;
        public String homeLatitude, homeLongitude;
        public boolean adverts;
        public int membershipId;
    }

    public static class ContractsObject {
        public Account account;
        public ArrayList<Contract> contracts;
        public Membership membership;
    }

    public static class MakePaymentObject {
        public Account account;
        public Membership membership;
    }

    public static class Quota {
        public boolean premium;
        public int dailyCountdown;
        /**
         * Each QuotaLimit is read from the JSON key spelled exactly like the field, underscores
         * included, so searchLimit_inVisited maps to "searchLimit_inVisited" unless the Gson
         * instance sets another naming policy.
         */
        public QuotaLimit searchLimit, searchLimit_inVisited, searchLimit_inFavorites, searchLimit_custom, searchLimit_othersAssociations, searchCount_custom,
                messagingSendPersonal, messagingSendIcebreaker, photosLimit_cover, photosLimit_public, photosLimit_messaging, photosLimit_unlockable,
                profilesView, associationsFriends, associationsFavorites, photosUnlockableRequest, photosUnlockableGrant;
    }

    public static class QuotaObject {
        public Quota quota;
    }

    public static class Association {
        public String unlockable, inUnlockable;
        public String friends;
        public boolean favorite, theirFavorite;
        public String theirUnlockable;
    }

    public static class Image {
        public String path;
        public ArrayList<String> dimensions;
    }

    public static class Photo {
        public int id;
        public Image thumbnail, small, large, image;
        public boolean inUnlockedAlbum, isLocked, isSelected;
        public boolean sentUnlockRequest;
    }

    public static class Cover {
        public int id;
        public String ref;
        public String output;
        public Image small, large;
    }

    public static class LocationObject {
        public int type;
        /**
         * "short" is a Java keyword, so the field is named shortName and this annotation binds it
         * to the JSON key "short"; without the annotation Gson would look for "shortName" and
         * leave the field null.
         */
        @SerializedName("short")
        public String shortName;
        public String name;
        public String code;
    }

    public static class General {
        public String gender, relationship, romantic, sexuality, age, ethnic;
        public ArrayList<String> characteristics;
        public String introduction;
    }

    public static class Appearance {
        public String hairColor, eyeColor, tattoos, piercings, body, height;
    }

    public static class LookingFor {
        public ArrayList<String> activities, age, gender;
        public String introduction;
    }

    public static class Lifestyle {
        public String diet, political, faith, smokes, drinks, drugs, hasChildren, wantsChildren, lives, education, occupation, income;
    }

    public static class Interests {
        public ArrayList<String> leisure, sports, music;
    }

    public static class Profile {
        public int id;
        public String name;
        public String username;
        public String updated;
        /**
         * Here location and home are arrays of LocationObject, while ProfileSummaries.location
         * expects a single object; Gson throws a JsonSyntaxException when the JSON shape differs
         * from the declared type.
         */
        public ArrayList<LocationObject> location;
        public ArrayList<LocationObject> home;
        public Photo photo;
        public Cover cover;

        public General general;
        public Appearance appearance;
        public LookingFor lookingFor;
        public Lifestyle lifestyle;
        public Interests interests;
        public Association association;
    }

    public static class PhotoObject {
        public int total;
        public ArrayList<Photo> photos;
    }

    public static class Photos {
        public PhotoObject cover;
        /**
         * "public" is a Java keyword, so the field is named public1 and the annotation maps it to
         * the JSON key "public".
         */
        @SerializedName("public")
        public PhotoObject public1;
        public PhotoObject messaging;
        public PhotoObject unlockable;
    }

    public static class MyProfileOutput {
        public ProfileOptionsJsonModels.MessageCount inboxCounts, archiveCounts;
        public String token;
        public Photos albums;
        public SearchCounts searchCounts;
        public Profile profile;
        public Account account;
        public String greeting;
    }

    public static class MyProfileResultObject {
        public String type, status;
        public String debug;
        public String error;
        public MyProfileOutput output;
        /**
         * Both output and data are declared, and Gson sets only those whose keys appear in the
         * reply, so whichever one is absent stays null.
         */
        public ErrorContext data;
    }

    public static class MyProfileResponse {
        public String processed, debug;
        public ArrayList<MyProfileResultObject> results;
    }

    public static class ValidationErrors {
        public ArrayList<String> dob;
        public ArrayList<String> email;
        public ArrayList<String> sexuality;
        public ArrayList<String> password;
        public ArrayList<String> fileData;
        public ArrayList<String> nameDisplay;
        public ArrayList<String> code;
    }

    public static class ErrorContext {
        public String message;
        public String profileId;
        public ValidationErrors validationErrors;

    }

    public static class LocationResultObject {
        public String type, status;
        public String debug;
    }

    public static class LocationResponse {
        public String processed, debug;
        public ArrayList<LocationResultObject> results;

    }

    public static class UserProfileVisitedObject {
        public String status, type;
        public String debug;
    }

    public static class AlbumCounts {
        public int unlockable;
        /**
         * Bound to the JSON key "public" for the same keyword reason as Photos.public1; as a
         * primitive it reads 0 when the key is missing.
         */
        @SerializedName("public")
        public int public1;
    }

    public static class ProfileSummaries {
        public int id;
        public int online;
        public Cover cover;
        public Photo photo;
        public boolean favorite;
        public String gender, age;
        public String username;
        public String name;
        public float distance;
        public String updated;
        public boolean active;
        /**
         * Primitive booleans such as this default to false when the key is absent, so a missing
         * value and an explicit false look the same.
         */
        public boolean notCallVisited;
        public LocationObject location;
        public String introduction;
        public String premium;
        public boolean restricted;
        public String friend;
        public String sexuality;
        public ArrayList<String> activities;
        public AlbumCounts albumCounts;
        public boolean fromChat;
    }

    public static class ProfileSearchOutput {
        public String type;
        public int limit, offset, total;
        public ArrayList<ProfileSummaries> results;
    }

    public static class ProfileSearchResultObject {
        public String type, status;
        public ProfileSearchOutput output;
        public String debug;
    }

    public static class ProfileSearchResponse {
        public ArrayList<ProfileSearchResultObject> results;
        public String debug;
        public String processed;
    }

    public static class TimeZone {
        public String name;
        public int id;
        public String abbreviation;
        public String comments;
    }

    public static class TimeZoneObject {
        public ArrayList<TimeZone> timezones;
    }


    public static class ProfileSummariesOutput {
        public ArrayList<ProfileSummaries> profileSummaries;
    }

    public static class ProfileSummariesResultObject {
        public String type, status;
        public ProfileSummariesOutput output;
        public String debug;
    }

    public static class ProfileSummariesResponse {
        public ArrayList<ProfileSummariesResultObject> results;
        public String debug;
        public String processed;
    }

    /**
     * Generic envelope whose output type is chosen by the caller; Gson only builds T when given
     * the full type, for example new TypeToken<DefaultResponse<TPAResult>>(){}.getType(), and with
     * the raw class each output becomes a LinkedTreeMap instead.
     */
    public static class DefaultResponse<T> {
        public String processed, debug;
        public ArrayList<DefaultResultObject<T>> results;
    }

    public static class DefaultResultObject<T> {
        public String type, status;
        public T output;
        public String debug;
    }

    /**
     * Combines fields from several reply shapes (paged results, a full profile with albums, an
     * association, a conversation, a notification endpoint), and Gson sets only the fields whose
     * keys are present, leaving the rest null or zero.
     */
    public static class ProfileOutput {

        public String type;
        public int limit, offset, total;
        public ArrayList<ProfileSummaries> results;
        public Profile profile;
        public Photos albums;
        public Account account;
        public ProfileOptionsJsonModels.MessageCount inboxCounts;
        public ProfileOptionsJsonModels.MessageCount archiveCounts;
        public Association association;
        public NotificationEndpoint notificationEndpoint;
        public String album, greeting;
        public Photo photo;
        /**
         * As a primitive float, distance reads 0.0 when the key is absent, which cannot be told
         * apart from a real zero distance.
         */
        public float distance;
        public MessagesJsonModels.Conversations conversation;
        public String online;
        public SearchCounts searchCounts;
    }

    public static class UserProfileResultObject {
        public String type, status;
        public String debug;
        public String error;
        public ProfileOutput output;
        /**
         * Carries the quota name, message and validation errors as a LimitData object instead of
         * the ErrorContext used by MyProfileResultObject and VerifyResultObject.
         */
        public LimitData data;
    }

    public static class UserProfileResponse {
        public String processed, debug;

        public ArrayList<UserProfileResultObject> results;
    }

    public static class EmailPreferencesResultObject {
        public ArrayList<String> email;
        public String status;
        public String debug;
    }

    public static class UpdateProfile {
        public UserNameUpdate username;
    }

    public static class UserNameUpdate {
        public String error;
        public boolean saved;
    }

    public static class ProfileUpdateResultObject {
        public String type, status;
        public String debug;
        public ProfileUpdateOutput output;
    }

    public static class ProfileUpdateOutput {
        public Profile profile;
        public UpdateProfile updated;
    }

    public static class ProfileUpdateResponse {
        public String processed, debug;
        public ArrayList<ProfileUpdateResultObject> results;
    }

    public static class AssociationOutput {
        public MessagesJsonModels.Conversations conversation;
        public Association association;
        public int profileId;
        public ArrayList<MessagesJsonModels.Message> messages;
    }

    public static class AssociationResultObject {
        public AssociationOutput output;
        public String type, status;
        public String debug;
        public String error;
        public LimitData data;
    }

    public static class AssociationResponse {
        public ArrayList<AssociationResultObject> results;
        public String processed, debug;
    }

    public static class LimitData {
        /**
         * quota is a String here, not a QuotaLimit, so it holds whatever text value the reply
         * gives for that key.
         */
        public String quota, message;
        public ValidationErrors validationErrors;
    }

    public static class PrivacyData {
        public boolean profilePublic;
        public boolean profileShowFavorites;
        public boolean profileShowFriends;
    }

    public static class VerifyOutput {
        public String status;
        public String type;
        public String error;
        public String profileId;
        public String debug;
    }

    public static class VerifyResultObject {
        public String debug;
        public VerifyOutput output;
        public String type, status;
        public ErrorContext data;
    }

    public static class VerifyResponse {
        public String debug;
        public String processed;

        public ArrayList<VerifyResultObject> results;
    }

    /**
     * lastLogIn and connected are long, so they accept whole numbers beyond the int range that the
     * int fields id and count could not hold.
     */
    public static class TPAccount {
        public String name;
        public String ref;
        public long lastLogIn;
        public String thirdParty;
        public long connected;
        public int id;
        public int count;
    }

    /**
     * Holds both a paged accounts list and a single account, so the same class can read a listing
     * or a one-account reply, with the unused one left null.
     */
    public static class TPAResult {
        public int offset;
        public int total;
        public int limit;
        public ArrayList<TPAccount> accounts;
        public TPAccount account;
    }

    /**
     * Mixes paging fields with type and status at the same level, and it is shaped like an output
     * value rather than a result envelope.
     */
    public static class BlockObject {
        public ArrayList<MessagesJsonModels.Block> blocks;
        public int total, limit, offset;
        public String type, status;
    }

    /**
     * Envelope without an output field, so any output key in the reply is skipped and only type,
     * status and debug are kept.
     */
    public static class DefaultResultObjectRemove {
        public String type, status;
        public String debug;
    }

    public static class DefaultResponseRemove {
        public String processed, debug;
        public ArrayList<DefaultResultObjectRemove> results;
    }
}
