package com.ralnoria.network;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley request that carries the caller's tag, the AppRequest to call back and, once delivered,
 * the JSON reply of the server.
 */
public abstract class BaseTask<T> extends Request<T> {

    protected AppRequest request;
    private JSONObject mJsonResponse;

    public BaseTask(int method, String url, Response.ErrorListener errorListener, String tag,
                    AppRequest request) {
        super(method, url, errorListener);
        this.request = request;
        setTag(tag);
    }

    /**
     * The tag given to the constructor, which tells the callers' requests apart.
     */
    @Override
    public String getTag() {
        return (String) super.getTag();
    }

    public JSONObject getJsonResponse() {
        return mJsonResponse;
    }

    public void setJsonResponse(JSONObject jsonResponse) {
        mJsonResponse = jsonResponse;
    }
}
