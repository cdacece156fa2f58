/*
 * Sends a JSON string as a POST body and parses the reply into a JSONObject that is handed to an
 * AppRequest callback. Volley reads getBodyContentType, getBody and getHeaders when it sends the
 * request. It then calls parseNetworkResponse on the raw reply and deliverResponse with the parsed
 * object. deliverResponse stores the object on the task so that the callback can read it back
 * through getJsonResponse.
 */
package com.ralnoria.network;

import com.ralnoria.extras.NetworkConstants;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest extends BaseTask<JSONObject> implements NetworkConstants {

    protected String mRequestBody;
    /**
     * getHeaders returns this same map rather than a copy, so headers must be added with setHeader
     * before Volley sends the request.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public APIRequest(String url, String requestBody,
                      Response.ErrorListener listener, String tag, AppRequest request) {
        super(Method.POST, url, listener, tag, request);
        mRequestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body is sent as no body at all; otherwise the string is encoded as UTF-8 to
            // match the JSON content type.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, "utf-8");
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject jsonObject;
        try {
            // Decodes the bytes with the platform default charset, not with any charset named in
            // the reply headers.
            String jsonString = new String(response.data);
            jsonObject = new JSONObject(jsonString);
            System.out.println("Result ::" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON object becomes an error wrapping the network response, so
            // deliverResponse is not called for it.
            return Response.error(new VolleyError(response));
        }
        // The request's existing cache entry is attached instead of one built from the reply
        // headers.
        return Response.success(jsonObject, getCacheEntry());
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        setJsonResponse(response);
        // With no AppRequest the parsed object is only stored on the task.
        if (request != null) {
            request.<JSONObject>onRequestCompleted(this);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeader(String title, String content) {
        headers.put(title, content);
    }
}
