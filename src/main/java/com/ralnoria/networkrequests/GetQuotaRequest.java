/*
 * Requests the account quota as soon as it is constructed and reports the outcome once to a
 * GetQuotaListener. The constructor posts the request only when there is connectivity; otherwise
 * it shows a network-error toast and keeps no context or listener. The completion callback parses
 * the response on a background task and delivers the quota, or null, on the main thread.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GetQuotaRequest implements AppRequest, NetworkConstants {

    private Context mContext;
    private GetQuotaListener mListener;

    /**
     * API to get the quota
     * @param context Calling context
     */
    public GetQuotaRequest(Context context, GetQuotaListener listener) {
        // Context and listener are stored only on this path, so when offline the failure and
        // token-expiry callbacks below do nothing.
        if (NetworkUtil.getConnectivity(context)) {
            mContext = context;
            mListener = listener;
            UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.buildQuota(context), "tag_request", this, context);
        } else
            Toast.makeText(context, context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String output = listener.getJsonResponse().toString();
        new ParseDataTask(output).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (mContext != null && mListener != null) {
            // A plain failure reports isTokenExpired as false and passes no quota.
            mListener.onGetQuota(false, null);
        }
    }

    @Override
    public <T> void onTokenExpired() {
        if (mContext != null && mListener != null) {
            // Token expiry is the only path that passes true as the first argument.
            mListener.onGetQuota(true, null);
        }
    }

    private class ParseDataTask extends AsyncTask<Void, Void, Void> {

        private JsonModels.DefaultResponse<JsonModels.QuotaObject> data;
        private String response;

        public ParseDataTask(String response) {
            this.response = response;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A TypeToken is needed because DefaultResponse is generic; a bare class literal would
            // lose the QuotaObject type argument to erasure.
            data = new Gson().fromJson(response, new TypeToken<JsonModels.DefaultResponse<JsonModels.QuotaObject>>() {
            }.getType());
            return null;
        }

        @Override
        protected void onPostExecute(Void quota) {
            super.onPostExecute(quota);
            // The quota is passed on only when every level of the response is present and both
            // processed and the first result's status read "true" in any case; any other shape
            // yields null. The first argument is false on both branches.
            if (data != null && data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0 && data.results.get(0).status.equalsIgnoreCase("true") &&
                    data.results.get(0).output != null && data.results.get(0).output.quota != null) {
                mListener.onGetQuota(false, data.results.get(0).output.quota);
            } else {
                mListener.onGetQuota(false, null);
            }
        }
    }

    public interface GetQuotaListener {
        void onGetQuota(boolean isTokenExpired, JsonModels.Quota quota);
    }
}
