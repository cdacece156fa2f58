/*
 * Shows either the terms or the privacy policy as server-supplied HTML in a WebView. onCreate
 * reads the "isPrivacy" extra to pick the title and request body, then sends the request if the
 * device is online. The result comes back through the AppRequest callbacks, with this activity
 * passed as both context and listener. onRequestCompleted parses the response with Gson and
 * reveals the page only when the response is complete. Every other outcome, including offline
 * start, bad data, failure and token expiry, ends in performNetworkError, which shows a toast and
 * closes the screen.
 */
package com.ralnoria.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TermsAndPrivacyPolicyActivity extends BaseActivity implements AppRequest {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // A missing key reads as false through Bundle.getBoolean, so the screen falls back to the
        // terms title and terms request.
        final boolean isPrivacyPolicy = getIntent().getExtras().getBoolean("isPrivacy");
        setStatusBarTint();
        getSupportActionBar().setTitle(getString(isPrivacyPolicy ? R.string.privacy_policy : R.string.terms));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (NetworkUtil.getConnectivity(this)) {
            String body = JSONBodyBuilder.buildTermsAndPrivacyPolicy(this, isPrivacyPolicy);
            // Passing this activity as the callback routes the reply to onRequestCompleted or
            // onRequestFailed below.
            UserRequestApi.getInstance().sendRequest(body, "tag_request", this, TermsAndPrivacyPolicyActivity.this);
        } else {
            performNetworkError();
        }
    }

    /**
     * Shared error exit: the user gets a network error toast and the screen closes instead of
     * staying on an empty page.
     */
    private void performNetworkError() {

        if (TermsAndPrivacyPolicyActivity.this != null) {

            showToast(R.string.error_network);
            finish();

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled as a back press; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        if (TermsAndPrivacyPolicyActivity.this != null) {

            String output = listener.getJsonResponse().toString();
            Gson gson = new Gson();

            // The anonymous TypeToken subclass keeps the nested generic type, which a plain class
            // literal loses through erasure, so Gson can build the PrivacyTerms results.
            Type responseType = new TypeToken<JsonModels.DefaultResponse<JsonModels.PrivacyTerms>>() {
            }.getType();
            JsonModels.DefaultResponse<JsonModels.PrivacyTerms> data = gson.fromJson(output,
                    responseType);
            // Every check must pass before results.get(0) is read. For example, processed "TRUE"
            // passes because the match ignores case, but an empty results list or a null output
            // takes the error path.
            if (data != null && "true".equalsIgnoreCase(data.processed) && data.results != null && data.results.size() > 0 && data.results.get(0).output != null) {
                WebView wv = (WebView) findViewById(R.id.web_view);
                WebSettings ws = wv.getSettings();
                // The web view is shown and the progress bar hidden only on success, so the
                // spinner stays up until the document arrives.
                wv.setVisibility(View.VISIBLE);
                View progressBarLayout = findViewById(R.id.progress_bar);
                progressBarLayout.setVisibility(View.GONE);
                wv.loadData(data.results.get(0).output.document, "text/html; charset=UTF-8", null);
            } else {
                performNetworkError();
            }


        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        performNetworkError();
    }

    @Override
    public <T> void onTokenExpired() {
        performNetworkError();
    }
}
