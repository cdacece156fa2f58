/*
 * Mutable bean holding a conversation together with profile fields of the other participant, with
 * one getter and setter per field and no other logic. Nothing is validated, so unset values stay
 * at Java defaults: 0 for ints, 0.0 for distance, false for isOpenProfile and null for Strings.
 * Several flag-like values (online, isBlocked, isHidden, isActive, createdManually) are ints,
 * while premium and archived are Strings. Callers must compare each one in the form it is stored
 * here.
 */
package com.ralnoria.dataobjects;

public class ConversationsData {
	
	private int id;
	private int updated;
	private String archived;
	private int attachments;
	private int createdManually;
	
	private int unread;
	/**
	 * The snake_case fields keep their underscores in their accessor names, as in getLast_message
	 * and getUser_name.
	 */
	private String last_message;
	private String name;
	private String user_name;
	private int online;
	private String premium;
	private String profileLastUpdated;
	/**
	 * Age is held as a String, not a number, so any numeric comparison needs parsing by the
	 * caller.
	 */
	private String age;
	private float distance;
	private String photoThumb;
	private String photoImage;
	private String cover;
	private String date;
	private String sex;
	private String sexuality;
	private int isActive;

	/**
	 * These message times and chatSince are plain ints, and this class does no conversion of them.
	 */
	private int firstMessageTime;
	private int lastMessageTime;
	private int chatSince;
	private int isBlocked;
	private int isHidden;
	private int photoId;
	private int lastMessageSenderId;
	/**
	 * Boolean field whose getter is isOpenProfile and whose setter is setOpenProfile, following
	 * the JavaBean naming for booleans.
	 */
	private boolean isOpenProfile;
	
	public int getFirstMessageTime() {
		return firstMessageTime;
	}

	public void setFirstMessageTime(int firstMessageTime) {
		this.firstMessageTime = firstMessageTime;
	}

	public int getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(int lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public int getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(int isBlocked) {
		this.isBlocked = isBlocked;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	
	public int getLastMessageSenderId() {
		return lastMessageSenderId;
	}

	public void setLastMessageSenderId(int lastMessageSenderId) {
		this.lastMessageSenderId = lastMessageSenderId;
	}

	public boolean isOpenProfile() {
		return isOpenProfile;
	}

	public void setOpenProfile(boolean isOpenProfile) {
		this.isOpenProfile = isOpenProfile;
	}

	public String getPremium() {
		return premium;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public int getChatSince() {
		return chatSince;
	}

	public void setChatSince(int chatSince) {
		this.chatSince = chatSince;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public String getArchived() {
		return archived;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public int getAttachments() {
		return attachments;
	}

	public void setAttachments(int attachments) {
		this.attachments = attachments;
	}

	public int getCreatedManually() {
		return createdManually;
	}

	public void setCreatedManually(int createdManually) {
		this.createdManually = createdManually;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getLast_message() {
		return last_message;
	}

	public void setLast_message(String last_message) {
		this.last_message = last_message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getProfileLastUpdated() {
		return profileLastUpdated;
	}

	public void setProfileLastUpdated(String profileLastUpdated) {
		this.profileLastUpdated = profileLastUpdated;
	}

	/* Age details */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getPhotoThumb() {
		return photoThumb;
	}

	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}

	public String getPhotoImage() {
		return photoImage;
	}

	public void setPhotoImage(String photoImage) {
		this.photoImage = photoImage;
	}
	
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * The sex and sexuality accessors list the setter before the getter, but this order has no
	 * effect on behaviour.
	 */
	public void setSex(String sex){
		this.sex = sex;
	}
	
	public String getSex(){
		return sex;
	}

	public void setSexuality(String sexuality) {
		this.sexuality = sexuality;
	}
	
	public String getSexuality() {
		return sexuality;
	}

	public void setIsActive(int isActive){
		this.isActive = isActive;
	}
	
	public int getIsActive(){
		return isActive;
	}
}
