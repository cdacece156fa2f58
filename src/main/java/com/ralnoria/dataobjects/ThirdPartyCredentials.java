/*
 * Plain holder for thirteen string fields, with getters and setters. Every field is null until
 * set, and setters store their value exactly as given, without checks or conversion. Callers fill
 * an instance step by step and read the fields back when building a request, so any missing value
 * shows up only at that point.
 */
package com.ralnoria.dataobjects;

/**
 * Sign-up and log-in details taken from a Facebook or Google account (thirdParty is "facebook"
 * or "google"), completed by the user and sent with the third-party requests. Field names are
 * those of the request fields.
 */
public class ThirdPartyCredentials {

    private String thirdParty;
    private String thirdPartyUserRef;
    private String thirdPartyUserName;
    private String thirdPartyUserUrl;
    private String nameDisplay;
    private String email;
    /**
     * The date of birth is kept as free text, and no format is enforced here.
     */
    private String dob;
    private String gender;
    private String sexuality;
    /**
     * Latitude and longitude are strings, not numbers, so any parsing or range check is left to
     * the code that reads them.
     */
    private String locationLatitude;
    private String locationLongitude;
    private String code;
    private String profileId;

    public String getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getThirdPartyUserRef() {
        return thirdPartyUserRef;
    }

    public void setThirdPartyUserRef(String thirdPartyUserRef) {
        this.thirdPartyUserRef = thirdPartyUserRef;
    }

    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    public void setThirdPartyUserUrl(String thirdPartyUserUrl) {
        this.thirdPartyUserUrl = thirdPartyUserUrl;
    }

    public String getNameDisplay() {
        return nameDisplay;
    }

    public void setNameDisplay(String nameDisplay) {
        this.nameDisplay = nameDisplay;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
