/*
 * Stand-in for DraleTia.util.IabHelper, the client of the Play Store's billing service, which
 * can't be had here. It answers unpaid: its purchase screen (PurchaseScreen) comes back cancelled.
 * The store's side is data: catalogue, set by a test or a run, and owned, the store's records of
 * the user's purchases, which only a test fills (directly or with a paid result that it gives).
 * A purchase counts only with a valid signature of its data (SHA1withRSA) for the app's public key.
 * Its listeners are called on the main thread.
 */
package DraleTia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper
{
    /** The store's catalogue, by sku. */
    public static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<String, SkuDetails>();

    /** The store's records of the user's purchases, by sku. */
    public static final Map<String, Purchase>   owned     = new ConcurrentHashMap<String, Purchase>();

    /** Extras of the purchase screen's request and result. */
    public static final String ITEM_ID              = "ITEM_ID";
    public static final String DEVELOPER_PAYLOAD    = "DEVELOPER_PAYLOAD";
    public static final String INAPP_PURCHASE_DATA  = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final int BILLING_UNAVAILABLE    = 3;
    private static final int ITEM_NOT_OWNED         = 8;
    private static final int BAD_RESPONSE           = -1002;
    private static final int VERIFICATION_FAILED    = -1003;
    private static final int USER_CANCELLED         = -1005;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Handler   mHandler    = new Handler(Looper.getMainLooper());

    private String          mPublicKey;

    private PublicKey       mKey;

    private boolean         mSetupDone  = false;

    private boolean         mDisposed   = false;

    private boolean         mDebugLog   = false;

    private int             mRequestCode;

    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The context goes unused in this stub, whereas the Play Store's IabHelper uses it to bind the
     * billing service in startSetup.
     */
    public IabHelper(Context ctxIn, String base64PublicKeyIn)
    {
        mPublicKey = base64PublicKeyIn;
    }

    public void setPublicKey(String base64PublicKeyIn)
    {
        mPublicKey = base64PublicKeyIn;
    }

    public void enableDebugLogging(boolean enableIn)
    {
        mDebugLog = enableIn;
    }

    public void startSetup(final OnIabSetupFinishedListener listenerIn)
    {
        checkNotDisposed();
        IabResult result;
        if (mPublicKey == null || mPublicKey.isEmpty())
        {
            result = new IabResult(BILLING_UNAVAILABLE, "Billing setup failed: no public key");
        }
        else
        {
            try
            {
                mKey = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(mPublicKey)));
                mSetupDone = true;
                result = new IabResult(0, "Setup successful.");
            }
            catch (Exception e)
            {
                result = new IabResult(BILLING_UNAVAILABLE, "Billing setup failed: invalid public key: " + e);
            }
        }
        logDebug("Setup finished: " + result.getMessage());
        final IabResult finalResult = result;
        post(new Runnable() { public void run() { listenerIn.onIabSetupFinished(finalResult); } });
    }

    public void queryInventoryAsync(boolean querySkuDetailsIn, List<String> moreSkusIn,
                                    final QueryInventoryFinishedListener listenerIn)
    {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        for (Purchase p : owned.values())
        {
            if (verify(p.getOriginalJson(), p.getSignature()))
            {
                inv.mPurchaseMap.put(p.getSku(), p);
            }
        }
        if (querySkuDetailsIn)
        {
            for (String sku : moreSkusIn)
            {
                final SkuDetails details = catalogue.get(sku);
                if (details != null)
                {
                    inv.mSkuMap.put(sku, details);
                }
            }
        }
        logDebug("Inventory: " + inv.mSkuMap.keySet() + ", owned " + inv.mPurchaseMap.keySet());
        post(new Runnable() { public void run() {
            listenerIn.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv); } });
    }

    public void launchPurchaseFlow(Activity actIn, String skuIn, int requestCodeIn,
                                   OnIabPurchaseFinishedListener listenerIn, String extraDataIn)
    {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Launching buy intent for " + skuIn + ". Request code: " + requestCodeIn);
        mRequestCode = requestCodeIn;
        mPurchaseListener = listenerIn;
        // This stub starts its own PurchaseScreen with startActivityForResult, whereas the Play
        // Store's IabHelper starts the store's buy intent.
        actIn.startActivityForResult(new Intent(actIn, PurchaseScreen.class)
                .putExtra(ITEM_ID, skuIn).putExtra(DEVELOPER_PAYLOAD, extraDataIn), requestCodeIn);
    }

    public boolean handleActivityResult(int requestCodeIn, int resultCodeIn, Intent dataIn)
    {
        if (requestCodeIn != mRequestCode || mPurchaseListener == null)
        {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        if (resultCodeIn != Activity.RESULT_OK || dataIn == null)
        {
            result = new IabResult(USER_CANCELLED, "User canceled.");
        }
        else
        {
            final String json = dataIn.getStringExtra(INAPP_PURCHASE_DATA);
            final String signature = dataIn.getStringExtra(INAPP_DATA_SIGNATURE);
            try
            {
                if (!verify(json, signature))
                {
                    result = new IabResult(VERIFICATION_FAILED, "Signature verification failed.");
                }
                else
                {
                    purchase = new Purchase(json, signature);
                    owned.put(purchase.getSku(), purchase);
                    result = new IabResult(0, "Success");
                }
            }
            catch (JSONException e)
            {
                result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase result: " + result.getMessage());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchaseIn, final OnConsumeFinishedListener listenerIn)
    {
        checkSetupDone("consume");
        final IabResult result = consume(purchaseIn);
        post(new Runnable() { public void run() { listenerIn.onConsumeFinished(purchaseIn, result); } });
    }

    public void consumeAsync(final List<Purchase> purchasesIn, final OnConsumeMultiFinishedListener listenerIn)
    {
        checkSetupDone("consume");
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase p : purchasesIn)
        {
            results.add(consume(p));
        }
        post(new Runnable() { public void run() { listenerIn.onConsumeMultiFinished(purchasesIn, results); } });
    }

    public void dispose()
    {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    private IabResult consume(final Purchase purchaseIn)
    {
        logDebug("Consuming sku: " + purchaseIn.getSku() + ", token: " + purchaseIn.getToken());
        if (owned.values().removeIf(p -> p.getToken().equals(purchaseIn.getToken())))
        {
            return new IabResult(0, "Successful consume of sku " + purchaseIn.getSku());
        }
        return new IabResult(ITEM_NOT_OWNED, "Error consuming sku " + purchaseIn.getSku() + ": not owned");
    }

    private boolean verify(String jsonIn, String signatureIn)
    {
        try
        {
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(mKey);
            sig.update(jsonIn.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signatureIn));
        }
        catch (Exception e)
        {
            Log.e("IabHelper", "Purchase verification failed: " + e);
            return false;
        }
    }

    /** Delivers a result on the main thread, unless disposed meanwhile. */
    private void post(final Runnable runIn)
    {
        mHandler.post(new Runnable() { public void run() { if (!mDisposed) runIn.run(); } });
    }

    private void checkNotDisposed()
    {
        if (mDisposed)
        {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void checkSetupDone(String operationIn)
    {
        checkNotDisposed();
        if (!mSetupDone)
        {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operationIn);
        }
    }

    private void logDebug(String msgIn)
    {
        if (mDebugLog)
        {
            Log.d("IabHelper", msgIn);
        }
    }
}
