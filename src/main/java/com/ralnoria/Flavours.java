/*
 * Holds two compile-time string constants shared by the rest of the app.
 */
package com.ralnoria;

public class Flavours {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String AUTHORITY_URL = "vnd.ralnoria.gayXchange.android.provider";

}
