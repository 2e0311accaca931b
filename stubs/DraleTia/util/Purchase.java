/*
 * Stand-in for DraleTia.util.Purchase: a purchase as the Play Store signs it, its JSON purchase
 * data (orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken) and
 * the store's signature of that data.
 */
package DraleTia.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String    mOriginalJson;

    private final String    mSignature;

    private final JSONObject mData;

    public Purchase(String jsonPurchaseInfoIn, String signatureIn) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfoIn;
        mSignature = signatureIn;
        mData = new JSONObject(jsonPurchaseInfoIn);
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public String getSku()
    {
        return mData.optString("productId");
    }

    public String getOrderId()
    {
        return mData.optString("orderId");
    }

    public long getPurchaseTime()
    {
        return mData.optLong("purchaseTime");
    }

    public int getPurchaseState()
    {
        return mData.optInt("purchaseState");
    }

    public String getDeveloperPayload()
    {
        return mData.optString("developerPayload");
    }

    public String getToken()
    {
        return mData.optString("purchaseToken");
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
