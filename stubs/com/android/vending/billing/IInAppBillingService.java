package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stands in for the Google Play in-app billing service (IInAppBillingService, billing API
 * version 3), which the app reaches through its billingutils helper. It answers with the bundle
 * keys and response codes of the real service.
 * <p>
 * By default the user is unpaid: no subscription is owned, and a purchase ends the way the real
 * store screen ends when the user cancels it (RESPONSE_CODE 1, no purchase). There is no store
 * screen here, so getBuyIntent gives the outcome of the purchase at once, in the keys the real
 * screen hands back to onActivityResult, instead of a BUY_INTENT to launch.
 */
public class IInAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static Function<String, String> sSigner = null;
    private static final ArrayList<String> sOwnedSkus = new ArrayList<String>();

    /**
     * For tests only: a signer makes a purchase go through (its sku is then owned), its data
     * signed by the signer as the store signs it with the app's key; null, the default, makes
     * every purchase end cancelled and forgets what was bought.
     */
    public static void setPaid(Function<String, String> signer) {
        sSigner = signer;
        if (signer == null) {
            sOwnedSkus.clear();
        }
    }

    /**
     * The skus the user owns; one page, so continuationToken is not read.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>(sOwnedSkus));
        return result;
    }

    /**
     * Buys sku: when unpaid the answer is USER_CANCELED with no purchase; when paid it is OK with
     * the purchase data in the form the real store gives it, and its signature.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        if (sSigner == null) {
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            return result;
        }
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA." + UUID.randomUUID().toString());
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("autoRenewing", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sOwnedSkus.add(sku);
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putString(INAPP_PURCHASE_DATA, purchase.toString());
        result.putString(INAPP_DATA_SIGNATURE, sSigner.apply(purchase.toString()));
        return result;
    }
}
