package com.ralnoria.billingutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase, read from the purchase data the billing service returns. The
 * original JSON is kept as it came, to be handed to the backend.
 */
public class Purchase {

    private String mOrderId;
    private int mPurchaseState;
    private String mToken;
    private String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * 0 purchased, 1 cancelled, 2 refunded.
     */
    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
