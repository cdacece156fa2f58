package com.ralnoria.billingutils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for subscriptions: whether the user owns one, and
 * buying one. A purchase is passed on only when its data carries the store's signature under the
 * app's licence key (the Base64 X.509 RSA key of config.json, kept in the preferences); a purchase
 * whose signature fails, or any purchase while there is no key, counts as no purchase.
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

    private final Context mContext;
    private final String mPackageName;
    private final IInAppBillingService mService;

    public IabHelper(Context context) {
        mContext = context;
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
     * Buys the subscription sku and tells listener the purchase, or null when there is none or
     * its signature fails.
     */
    public void launchSubscriptionPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        Bundle result = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_SUBS, "");
        Purchase purchase = null;
        String data = result.getString(IInAppBillingService.INAPP_PURCHASE_DATA);
        if (result.getInt(IInAppBillingService.RESPONSE_CODE)
                == IInAppBillingService.BILLING_RESPONSE_RESULT_OK
                && isSigned(data, result.getString(IInAppBillingService.INAPP_DATA_SIGNATURE))) {
            try {
                purchase = new Purchase(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onIabPurchaseFinished(purchase);
    }

    /**
     * True when signature (Base64) is the SHA1withRSA signature of data under the app's licence
     * key; false while there is no key.
     */
    private boolean isSigned(String data, String signature) {
        String base64Key = RalnoRiaPreferences.getBase64Key(mContext);
        if (TextUtils.isEmpty(base64Key) || data == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT))));
            verifier.update(data.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
