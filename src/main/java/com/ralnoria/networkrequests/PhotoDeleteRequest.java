/*
 * Deletes profile photos on the server and replaces the locally stored album list with the one the
 * server returns. makeRequest copies each key of the given map into a JSON array, builds a
 * one-item batch body, keeps it in mRequestBody and sends it, so onTokenExpired can resend the
 * identical body. The reply is parsed with Gson on a background AsyncTask. Its onPostExecute, on
 * the main thread, updates MyProfileHelper and reports success or failure to the listener set
 * through setPhotoDeleteListener.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoDeleteRequest implements AppRequest, NetworkConstants {
    /**
     * Only written by makeRequest; send and onTokenExpired read it, so makeRequest must run before
     * either.
     */
    private String mRequestBody;
    private Context mContext;
    private PhotoDeleteRequest.PhotoDeleteListener mListener;

    public PhotoDeleteRequest(Context context) {
        this.mContext = context;
    }

    public void makeRequest(SortedListHashMap<Integer, Boolean> photoArray) {
        JSONArray array = new JSONArray();

        for(int i = 0; i < photoArray.size(); ++i) {
            // The keys are sent exactly as given; the Boolean values are ignored.
            array.put(photoArray.getKeyAt(i));
        }

        JSONObject json = JSONBodyBuilder.buildPhotoDelete(array);
        JSONArray batch = new JSONArray();
        batch.put(json);

        this.mRequestBody = JSONBodyBuilder.createNew(batch, this.mContext).toString();
        this.send();
    }

    private void send() {
        UserRequestApi.getInstance().sendRequest(this.mRequestBody, "tag_request", this, this.mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        // Without a context the reply is dropped and the listener is not told.
        if(this.mContext != null) {
            String output = task.getJsonResponse().toString();
            PhotoDeleteRequest.parseDataTask mTask = new PhotoDeleteRequest.parseDataTask(output);
            // Parsing runs off the main thread; the result is applied in onPostExecute.
            mTask.execute(new Void[0]);
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        if(this.mListener != null) {
            this.mListener.onPhotoDeleted(false);
        }

    }

    @Override
    public <T> void onTokenExpired() {
        this.send();
    }

    /**
     * The listener is read only when a callback fires, so it can be set after makeRequest as long
     * as that happens before the reply arrives.
     */
    public void setPhotoDeleteListener(PhotoDeleteRequest.PhotoDeleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Non-static so onPostExecute can reach the outer context and listener.
     */
    private class parseDataTask extends AsyncTask<Void, Void, Integer> {
        JsonModels.MyProfileResponse data;
        String output;

        public parseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            this.data = new Gson().fromJson(this.output, JsonModels.MyProfileResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(this != null && this.data != null) {
                if(this.data.processed.equalsIgnoreCase("true")) {
                    // An empty results array falls through with neither a toast nor a listener
                    // call.
                    if(this.data.results != null && this.data.results.size() > 0) {
                        if(this.data.results.get(0).status.equalsIgnoreCase("true")) {
                            // On success the stored photos are overwritten with the album list
                            // from the reply, so the local copy matches the server after the
                            // delete.
                            MyProfileHelper.getInstance(PhotoDeleteRequest.this.mContext).setMyProfilePhotos(this.data.results.get(0).output.albums);
                            if(PhotoDeleteRequest.this.mListener != null) {
                                PhotoDeleteRequest.this.mListener.onPhotoDeleted(true);
                            }
                        } else {
                            if(this.data.results.get(0).debug != null) {
                                Toast.makeText(PhotoDeleteRequest.this.mContext, this.data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                            }
                            if(PhotoDeleteRequest.this.mListener != null) {
                                PhotoDeleteRequest.this.mListener.onPhotoDeleted(false);
                            }
                        }
                    }
                } else {
                    // A rejected batch shows the top-level debug text, if any, and reports
                    // failure.
                    if(this.data.debug != null) {
                        Toast.makeText(PhotoDeleteRequest.this.mContext, this.data.debug, Toast.LENGTH_SHORT).show();
                    }
                    if(PhotoDeleteRequest.this.mListener != null) {
                        PhotoDeleteRequest.this.mListener.onPhotoDeleted(false);
                    }
                }
            }

            super.onPostExecute(result);
        }
    }

    public interface PhotoDeleteListener {
        void onPhotoDeleted(boolean success);
    }
}
