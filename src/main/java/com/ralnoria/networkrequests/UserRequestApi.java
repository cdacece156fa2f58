/*
 * Sends every request body through one lazily created shared instance, onto the queue from
 * RequestManager. sendRequest ignores empty bodies. Otherwise it builds an APIRequest for the
 * saved base URL, adds token, client, signature and language headers, queues the request and tells
 * the caller it started. Network errors come back through VolleyErrorListener, which turns a 401
 * status into onTokenExpired and anything else into onRequestFailed on the same caller.
 */
package com.ralnoria.networkrequests;

import android.content.Context;

import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.APIRequest;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.network.RequestManager;
import com.ralnoria.utils.HashGenerationException;
import com.ralnoria.utils.UtilityFunctions;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserRequestApi implements NetworkConstants {

	private RequestQueue mRequestQueue;
	private static UserRequestApi sInstance;

	public  static UserRequestApi getInstance() {
		// Created on the first call and reused afterwards.
		if(sInstance==null){
			sInstance = new UserRequestApi();
		}
		return sInstance;
	}


	public void sendRequest(String jsonbody,String tag,AppRequest listener,Context mContext){

		if(!UtilityFunctions.isEmpty(jsonbody)){
			
			// The queue is looked up again on each call with the caller's context.
			mRequestQueue = RequestManager.getInstance(mContext); 

			VolleyErrorListener mErrorListner = new VolleyErrorListener();

			System.out.println("Request Body ::"+jsonbody);

			APIRequest apiRequest = new APIRequest(RalnoRiaPreferences.getApiBaseUrl(mContext),jsonbody,mErrorListner,tag,listener);

			//Get the saved token
			String token = RalnoRiaPreferences.getToken(mContext);

			// A saved token of "0" means there is no token, so the header is left off.
			if(!token.equalsIgnoreCase("0")){
				apiRequest.setHeader("Ralnoria-Token",token);
			}
			apiRequest.setHeader("Ralnoria-Client", RalnoRiaPreferences.getApiClientKey(mContext)+"/1.0"); 

			try {
				// The signature is the MD5 hex of the body, a colon and the client secret; if
				// hashing fails, the request still goes out without this header.
				apiRequest.setHeader("Ralnoria-Signature", getHashString(jsonbody+":"+RalnoRiaPreferences.getApiClientSecret(mContext)));
			} catch (HashGenerationException e) {
				e.printStackTrace();
			}
			apiRequest.setHeader("Accept-Language", "en-gb,en;q=0.8");

			// Each request gets its own error listener bound to that request and caller, so errors
			// are routed back to the right AppRequest.
			mErrorListner.setRequestLister(mContext, apiRequest,listener);
			mRequestQueue.add(apiRequest);
			// Called straight after queuing, before any reply.
			listener.onRequestStarted(apiRequest);

		}
	}


	class VolleyErrorListener implements Response.ErrorListener{

		AppRequest listener;
		BaseTask<?> task;
		Context mContext;

		void setRequestLister(Context context,BaseTask<?> task,AppRequest listener){

			this.listener = listener;
			this.task = task;
			this.mContext = context;

		}

		@Override
		public void onErrorResponse(VolleyError error) {

			// Only a 401 with a network response counts as an expired token; timeouts and other
			// statuses go to onRequestFailed.
			if(error!=null && error.networkResponse!=null && error.networkResponse.statusCode==401){

				if(listener!=null){
					listener.onTokenExpired();
				}

			}
			else{
				listener.onRequestFailed(task);
			}

		}

	}



	private String getHashString(String text) throws HashGenerationException {
		String result = null;
		try {
			// The digest is taken over the UTF-8 bytes; both checked exceptions are wrapped in
			// HashGenerationException.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] arrayBytes = md5.digest(text.getBytes("UTF-8"));

			result = convertByteArrayToHexString(arrayBytes);
		}catch (NoSuchAlgorithmException e) {
			throw new HashGenerationException("Could not generate hash from String", e);
		} catch (UnsupportedEncodingException e) {
			throw new HashGenerationException("Could not generate hash from String", e);
		}
		return result;
	}

	/**
	 * Converts a byte array to a lowercase hex string
	 */
	private String convertByteArrayToHexString(byte[] arrayBytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < arrayBytes.length; i++)
		{
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
			// 0x0A gives 266, then "10a", then "0a", a zero-padded pair for every byte.
			stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
		}       
		return stringBuffer.toString();
	}


}
