/*
 * Sends a photo upload body built by the caller and turns the reply into one of three listener
 * outcomes: success, failure with a message, or a reached photo limit. The body is kept so
 * onTokenExpired can resend it through makeRequest. The reply is parsed with Gson on a background
 * AsyncTask, and on success the album list from the reply is stored in MyProfileHelper.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.google.gson.Gson;

public class PhotoUploadRequest implements AppRequest, NetworkConstants {
    private PhotoUploadRequest.PhotoUploadListener mListener;
    private Context mContext;
    /**
     * Holds the last body given to makeRequest; empty until the first call.
     */
    private String body = "";

    /**
     * The reply handler calls the listener without a null check, so a non-null listener is needed
     * here.
     */
    public PhotoUploadRequest(Context mContext, PhotoUploadRequest.PhotoUploadListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    public void makeRequest(String requestBody) {
        this.body = requestBody;
        UserRequestApi.getInstance().sendRequest(requestBody, "tag_request", this, this.mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        String output = task.getJsonResponse().toString();
        PhotoUploadRequest.ParseUploadResponse request = new PhotoUploadRequest.ParseUploadResponse(output);
        request.execute(new Void[0]);
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        if(this.mListener != null) {
            // A transport failure carries an empty message.
            this.mListener.onPhotoUpload(false, "");
        }

    }

    @Override
    public <T> void onTokenExpired() {
        this.makeRequest(this.body);
    }

    private class ParseUploadResponse extends AsyncTask<Void, Void, Void> {
        JsonModels.UserProfileResponse data;
        private String response;

        public ParseUploadResponse(String output) {
            this.response = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.data = new Gson().fromJson(this.response, JsonModels.UserProfileResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The checks run left to right, so each field is read only after the object holding it
            // is known to be non-null; any failed check gives a failure with an empty message.
            if(PhotoUploadRequest.this.mContext != null && this.data != null && this.data.processed.equalsIgnoreCase("true") && this.data.results != null && this.data.results.size() > 0) {
                if(this.data.results.get(0).status.equalsIgnoreCase("true")) {
                    MyProfileHelper.getInstance(PhotoUploadRequest.this.mContext).setMyProfilePhotos(this.data.results.get(0).output.albums);
                    PhotoUploadRequest.this.mListener.onPhotoUpload(true, "");
                } else if(this.data.results.get(0).error.equalsIgnoreCase("INPUT_INVALID")) {
                    PhotoUploadRequest.this.mListener.onPhotoUpload(false, this.data.results.get(0).data.validationErrors.fileData.get(0));
                } else {
                    // Any other error string is treated as the photo limit being reached.
                    PhotoUploadRequest.this.mListener.onPhotoLimitReached();
                }
            } else {
                PhotoUploadRequest.this.mListener.onPhotoUpload(false, "");
            }

        }
    }

    public interface PhotoUploadListener {
        void onPhotoUpload(boolean success, String message);

        void onPhotoLimitReached();
    }
}
