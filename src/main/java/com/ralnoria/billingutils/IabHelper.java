package com.ralnoria.billingutils;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for subscriptions: whether the user owns one, and
 * buying one. Purchases are passed on as they come; the backend checks them.
 */
public class IabHelper {

    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabPurchaseFinishedListener {
        /**
         * purchase is null when the purchase did not happen (cancelled or failed).
         */
        void onIabPurchaseFinished(Purchase purchase);
    }

    private final String mPackageName;
    private final IInAppBillingService mService;

    public IabHelper(Context context) {
        mPackageName = context.getPackageName();
        mService = new IInAppBillingService();
    }

    /**
     * True when the user owns the subscription sku.
     */
    public boolean isSubscribed(String sku) {
        Bundle owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_SUBS, null);
        if (owned.getInt(IInAppBillingService.RESPONSE_CODE)
                != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            return false;
        }
        ArrayList<String> skus = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        return skus != null && skus.contains(sku);
    }

    /**
     * Buys the subscription sku and tells listener the purchase, or null when there is none.
     */
    public void launchSubscriptionPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        Bundle result = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_SUBS, "");
        Purchase purchase = null;
        if (result.getInt(IInAppBillingService.RESPONSE_CODE)
                == IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(result.getString(IInAppBillingService.INAPP_PURCHASE_DATA));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onIabPurchaseFinished(purchase);
    }
}
