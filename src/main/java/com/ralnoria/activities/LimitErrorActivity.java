/*
 * Shows a membership limit screen whose message either arrives in the quotaLimit extra, when
 * IS_TYPE is true, or is fetched by sending that extra to the server as a membership:limit_error
 * request. Gson parses the reply into the private LimitModel and LimitObject classes. Only a
 * processed reply whose first result has data reveals the view with its message. Upgrade now
 * returns RESULT_OK; later, a failed or expired request, or an unusable reply returns
 * RESULT_CANCELED.
 */
package com.ralnoria.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitErrorActivity extends BaseActivity implements AppRequest {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_limit_error);
        boolean isType = false;
        // whether the quota limit message was passed in directly
        try {
            // With no extras the activity finishes and onCreate stops there.
            isType = getIntent().getExtras().getBoolean("IS_TYPE");
        } catch (Exception e) {
            finish();
            return;
        }
        if (isType) {
            findViewById(R.id.limit_error_view).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.enjoy_best)).setText(getIntent().getExtras().getString("quotaLimit"));
            // Logs the shown message as the label of a membership limit event.
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership","limit",getIntent().getExtras().getString("quotaLimit"),0);
        } else {
            // When offline, the result is set to cancelled but the activity stays open until a
            // button is pressed.
            if (NetworkUtil.getConnectivity(LimitErrorActivity.this)) {
                sendQuotaLimitRequest();
            } else {
                showToast(R.string.error_network);
                setResult(RESULT_CANCELED);
            }
        }
        findViewById(R.id.upgrade_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Send Quota limit message to server
     */
    private void sendQuotaLimitRequest() {
        String quotaLimit = getIntent().getExtras().getString("quotaLimit");
        JSONObject base = new JSONObject();
        // The request body is an array holding one object with the type and an input that carries
        // quotaLimit.
        JSONArray baseArray = new JSONArray();
        JSONObject body = new JSONObject();
        try {
            body.put("quotaLimit", quotaLimit);
            base.put("input", body);
            base.put("type", "membership:limit_error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseArray.put(base);
        // The activity is both the context and the AppRequest listener, so the reply comes back
        // through onRequestCompleted or one of the failure callbacks.
        UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.createNew(baseArray, this).toString(), "", this, this);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String response = listener.getJsonResponse().toString();
        LimitModel model = new Gson().fromJson(response, LimitModel.class);
        // Any missing level, whether a null model, an unprocessed reply, empty results, or a first
        // result without data, cancels and closes instead of showing a blank message.
        if (model == null || !model.processed || model.results == null || model.results.size() <= 0 || model.results.get(0).data == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            findViewById(R.id.limit_error_view).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.enjoy_best)).setText(model.results.get(0).data.message);
            GoogleAnalyticsTrackerUtils.buildEventWithCustomDimension("membership","limit",model.results.get(0).data.message,0);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public <T> void onTokenExpired() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the server reply.
     */
    private static class LimitModel {
        public boolean processed;
        public ArrayList<LimitObject> results;
    }

    private static class LimitObject {
        public String debug;
        public String type;
        public boolean status;
        public String error;
        public JsonModels.LimitData data;
    }
}
