/*
 * Holds Gson-mapped classes for messaging replies: sending a message, listing conversations, and
 * the message, last-message and block records inside them. They use the same results envelope as
 * JsonModels and borrow its LimitData, Photo and ProfileSummaries types, while JsonModels points
 * back to Conversations, Message and Block.
 */
package com.ralnoria.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessagesJsonModels {
    public static class MessageSendResponse {
        public ArrayList<MessageSendResultObject> results;
        public String debug;
        public String processed;
    }

    public static class MessageSendResultObject {
        public String type;
        public String status;
        public String error;
        /**
         * "return" is a Java keyword, so the field is named return1 and the annotation maps it to
         * the JSON key "return"; it reads 0 when that key is absent.
         */
        @SerializedName("return")
        public int return1;
        public JsonModels.LimitData data;
        public String debug;
        public MessageSendOutput output;
    }

    public static class MessageSendOutput {
        public ArrayList<Message> messages;
        public int profileId;
    }

    public static class Conversations {
        public int profileId;
        public int updated;
        public boolean hidden;
        /**
         * These counters are primitive ints, so any key missing from the reply leaves its counter
         * at 0.
         */
        public int createdManually, attachments, unread, total, first, last, sent;
        public String archived;
        public JsonModels.ProfileSummaries profileSummary;
        public LastMessage lastMessage;
        public Block block;
    }

    public static class Attachments {
        public ArrayList<JsonModels.Photo> attachments;
    }

    public static class Message {
        public int chatProfileId;
        public int profileId;
        public int id;
        public int created;
        public String body;
        public ArrayList<JsonModels.Photo> attachments;
        public String type;
        public int rowId;
        public boolean read;
        public int status;
        public boolean isLoading;
    }

    public static class LastMessage {
        public int chatProfileId;
        public int profileId;
        public int created;
        public String type;
        public int rowId, id;
        /**
         * read is a String here but a boolean in Message, so the two records cannot be copied
         * field for field without converting it.
         */
        public String read, body;
        public int status;
        public ArrayList<JsonModels.Photo> attachments;
    }

    public static class Block {
        public int profileId;
        public String added;
        public String reason;
    }

    public static class ConversationsOutput {
        /**
         * Paging and filter values are Strings, and Gson keeps a numeric JSON value as its text,
         * so a limit of 20 arrives as "20" and must be parsed before any arithmetic.
         */
        public String offset, order, limit, filterUnread, filterBefore, filterSince, folder, total;
        public ArrayList<Conversations> conversations;
        public ProfileOptionsJsonModels.MessageCount inboxCounts;
        public int profileId;
        public ArrayList<Message> messages;
    }

    public static class ConversationsResponse {
        public ArrayList<ConversationsResultObject> results;
        public String debug;
        public String processed;
    }

    public static class ConversationsResultObject {
        public String type, status;
        public String debug;
        public ConversationsOutput output;
    }
}
