package com.ralnoria.dataobjects;

/**
 * One pushed message as shown in the notifications: who sent it, with what photo, and its text
 * and type. Immutable.
 */
public class NotificationData {

    private final int id;
    private final int profileId;
    private final String name;
    private final String photo;
    private final String body;
    private final String type;

    public NotificationData(int id, int profileId, String name, String photo, String body, String type) {
        this.id = id;
        this.profileId = profileId;
        this.name = name;
        this.photo = photo;
        this.body = body;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }
}
