/*
 * Stand-in for Samsung IAP's purchase value (not served), read from a paid payment result's
 * RESULT_OBJECT, a JSON object such as {"itemId":"gems"}; only a test gives one.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String mItemId;

    public PurchaseVo(String json) {
        try {
            mItemId = new JSONObject(json).getString("itemId");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getItemId() {
        return mItemId;
    }
}
