/*
 * One page of the legalities pager. When its view is created it requests the legal document named
 * by the "type" argument, and when the response arrives it renders the document's HTML in a
 * WebView and hides the dots progress bar. With no arguments nothing is requested. With no
 * network, a failure, token expiry or a response without a document, a network-error toast is
 * shown. Unlike the splash screens, it parses the response with Gson directly in the callback
 * instead of in an AsyncTask.
 */
package com.ralnoria.fragments.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.fragments.BaseFragment;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.networkrequests.UserRequestApi;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.views.DotsProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Page of the legalities pager that loads and displays one legal document
 */
public class LegalitiesChildFragment extends BaseFragment implements AppRequest {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments there is no request and no message, and the progress bar stays as the
        // layout defines it.
        if (getArguments() != null) {
            if (NetworkUtil.getConnectivity(getActivity())) {
                DotsProgressBar progressBar = (DotsProgressBar) findView(R.id.progress_bar);
                // The throbber is drawn in black; it stays visible until a successful response
                // hides it.
                progressBar.setThrobberColor(getActivity().getResources().getColor(android.R.color.black));
                String type = getArguments().getString("type");

                // The request body is built from the "type" argument, and "tag_request" is the tag
                // given to UserRequestApi.
                String body = JSONBodyBuilder.buildTermsAndPrivacyPolicy(getActivity(), type);
                UserRequestApi.getInstance().sendRequest(body, "tag_request", this, getActivity());
            } else {
                showNetworkError();
            }
        }
    }

    /**
     * The toast appears only while the fragment has an activity and a view, so callbacks that
     * arrive after the view is gone show nothing.
     */
    private void showNetworkError() {
        if (getActivity() != null && getView() != null) {
            showToast(R.string.error_network);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        // Responses that arrive after the view or activity is gone are dropped without being
        // parsed.
        if (getView() != null && getActivity() != null) {

            String output = listener.getJsonResponse().toString();
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the full generic type
            // DefaultResponse<PrivacyTerms> at runtime, so Gson fills results with PrivacyTerms
            // objects instead of generic maps.
            Type type = new TypeToken<JsonModels.DefaultResponse<JsonModels.PrivacyTerms>>() {
            }.getType();
            JsonModels.DefaultResponse<JsonModels.PrivacyTerms> data = gson.fromJson(output, type);
            // Every check has to pass: a non-null parse, processed equal to "true" ignoring case,
            // a non-empty results list, and a first result with an output. If any check fails, the
            // network-error toast is shown.
            if (data != null && "true".equalsIgnoreCase(data.processed) && data.results != null && data.results.size() > 0 && data.results.get(0).output != null) {
                WebView wv = (WebView) findView(R.id.web_view);
                WebSettings settings = wv.getSettings();
                wv.setVisibility(View.VISIBLE);
                DotsProgressBar progressBar = (DotsProgressBar) findView(R.id.progress_bar);
                progressBar.setVisibility(View.GONE);
                // The HTML document string is loaded with its UTF-8 charset declared in the MIME
                // type; the WebView was made visible and the progress bar hidden just before.
                wv.loadData(data.results.get(0).output.document, "text/html; charset=UTF-8", null);
            } else {
                showNetworkError();
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        showNetworkError();
    }

    @Override
    public <T> void onTokenExpired() {
        showNetworkError();
    }

    /**
     * This page supplies no listener to the menu activity.
     */
    @Override
    public MenuActivity.AddShowListener getAddShowListener() {
        return null;
    }
}
