/*
 * Wraps an in-app billing helper behind one live instance that a host activity drives through
 * static lifecycle hooks and instance methods. Construction registers the instance and creates a
 * helper. draleTia_init stores the listener, public key and payload settings, then starts helper
 * setup; its callback sets mIsSetupSuccessful and runs any inventory query queued before that
 * point. draleTia_queryInventory records which SKUs are consumable and sends the query on the UI
 * thread. The inventory result reports item details, provides or revokes owned nonconsumables, and
 * consumes pending consumables. draleTia_launchPurchaseFlow starts a purchase whose outcome, after
 * payload verification and optional consumption, reaches Listener.onPurchaseFinished, with the
 * static LOCK guarding the shared state on every path.
 */
package DraleTia;

import DraleTia.util.IabHelper;
import DraleTia.util.IabResult;
import DraleTia.util.Inventory;
import DraleTia.util.Purchase;
import DraleTia.util.SkuDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class AndroidBillingV3
{
    /**
     * Single monitor for the static instance and all member state; entry points, helper callbacks
     * and UI-thread runnables each synchronize on it, and Java monitors are reentrant, so nested
     * calls such as queryInventory from the setup callback do not block.
     */
    private static final Object LOCK            = new Object();

    /**
     * The wrapper reached by the static hooks. A new constructor call disposes and replaces it,
     * and onDestroyActivity clears it only when the activity is finishing.
     */
    private static AndroidBillingV3 instance    = null;

    /**
     * Activity used to post work to the UI thread and to parent alert dialogs; null until
     * draleTia_init runs, so queryInventory returns early before then.
     */
    private Activity                mActivity   = null;

    /**
     * Receiver of every result, set only by draleTia_init and called without a null check, so
     * draleTia_init must run before purchases, queries or their callbacks reach it.
     */
    private Listener                mListener   = null;

	/**
	 * Created anew by each onCreateActivityInternal and set to null by dispose; callbacks that
	 * find it null return without acting, which drops results that arrive after disposal.
	 */
	private IabHelper		        mHelper     = null;

	/**
	 * Kept so onCreateActivityInternal can rerun draleTia_init with the same key after the helper
	 * is recreated.
	 */
	private String                  mAppPublicKey
                = "";

    /**
     * Prepended to a SKU to build the developer payload sent with a purchase and expected back on
     * verification; prefix "p_" with SKU "gems" gives "p_gems".
     */
    private String                  mDeveloperPayloadPrefix
                = "";

    /**
     * When true, a purchase with an empty payload passes verification without being compared to
     * prefix plus SKU.
     */
    private boolean                 mSkipCheckIfPayloadIsEmpty
                = false;

    /**
     * Set only by a successful setup callback and cleared by dispose; the query, purchase and
     * consume paths check it, and a purchase attempted while it is false is reported as failed.
     */
    private boolean                 mIsSetupSuccessful          = false;

    /**
     * Non-null only after setup reported failure; the message is shown in a dialog when a purchase
     * is attempted.
     */
    private String                  mSetupFailureMessage        = null;
    
    /**
     * Remembers a query requested before setup finished; the setup callback clears it and runs the
     * query once.
     */
    private boolean                 mIsQueryInventoryRequested  = false;
    
    /**
     * SKUs that are consumed after each purchase before success is reported; filled only by the
     * first draleTia_queryInventory call.
     */
    private ArrayList<String>       mSkusConsumable     
                = new ArrayList<String>();

    /**
     * SKUs that are never consumed; every inventory result reports each owned one again as
     * provided or revoked.
     */
    private ArrayList<String>       mSkusNonconsumable  
                = new ArrayList<String>();
	

    /**
     * Host callbacks. Each call is made while LOCK is held, on the caller's thread or on whichever
     * thread delivers the helper result.
     */
    public interface Listener
    {
        /**
         * Called once per registered SKU for which the inventory returned details, with the values
         * passed through exactly as SkuDetails returns them.
         */
        public void onItemDataReceived( final String skuIn
                                        ,final String titleIn
                                        ,final String descriptionIn
                                        ,final String priceTextIn
                                        ,final int priceAmountMicros
                                        ,final String priceCurrencyCode);

        /**
         * With isSucceeded false, the token, order id and payload are null and the time is zero;
         * with true they come from the purchase. Besides after a purchase flow, it is also called
         * for owned nonconsumables and consumed leftovers found by an inventory query.
         */
        public void onPurchaseFinished( final String skuIn
                                        ,final boolean isSucceeded
                                        ,final String purchaseToken
                                        ,final String orderId
                                        ,final long purchaseTime
                                        ,final String developerPayload );

        /**
         * Called from the inventory result for a verified nonconsumable whose purchase state is 1
         * or 2; that state is passed through unchanged.
         */
        public void onItemRevoked( final String skuIn
                                    ,final int purchaseState
                                    ,final String purchaseToken
                                    ,final String orderId
                                    ,final long purchaseTime
                                    ,final String developerPayload );
    }
    
    /**
     * Reconciles an inventory result with the registered SKU lists in three passes: item details
     * for every SKU, then owned nonconsumables, then a consume batch for owned consumables.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
                = new IabHelper.QueryInventoryFinishedListener()
    {
        // Receives the results of the batch consume started from onQueryInventoryFinished; each
        // consumed purchase with a valid payload is reported as a successful purchase.
        private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener
                    = new IabHelper.OnConsumeMultiFinishedListener()
        {
            @Override
            public void onConsumeMultiFinished( List<Purchase> purchasesIn
                                                ,List<IabResult> resultsIn )
            {
                synchronized(LOCK)
                {
                    // Disposal between sending the batch and this callback clears the flag, and
                    // the whole result is then dropped.
                    if(!mIsSetupSuccessful)
                    {
                        Log.e("xmnAndroidBillingV3", "Cannot handle multiconsumption.");

                        return;
                    }

                    // The two lists are walked in step, pairing the i-th result with the i-th
                    // purchase; if their lengths differ, the loop stops at the shorter one.
                    final ListIterator<IabResult> resultIt
                            = resultsIn.listIterator();

                    final ListIterator<Purchase> purchaseIt
                            = purchasesIn.listIterator();

                    while( resultIt.hasNext() && 
                            purchaseIt.hasNext() )
                    {
                        final IabResult resultCurrent
                                    = resultIt.next();

                        final Purchase  purchaseCurrent
                                    = purchaseIt.next();

                        final String currentSku
                                    = purchaseCurrent.getSku();

                        // Failures, and successes whose payload does not verify, are only logged;
                        // the listener hears nothing about them here.
                        if( resultCurrent.isSuccess() &&
                            verifyDeveloperPayload( purchaseCurrent ) )
                        {
                            Log.d("xmnAndroidBillingV3", "Consumed " + currentSku );

                            mListener.onPurchaseFinished( //skuIn:
                                                          currentSku
                                                          //,isSucceeded:
                                                          ,true
                                                          //,purchaseToken:
                                                          ,purchaseCurrent.getToken()
                                                          //,orderId:
                                                          ,purchaseCurrent.getOrderId()
                                                          //,purchaseTime:
                                                          ,purchaseCurrent.getPurchaseTime()
                                                          //,developerPayload:
                                                          ,purchaseCurrent.getDeveloperPayload() );

                            continue;
                            
                        }
                        else
                        {
                            Log.d("xmnAndroidBillingV3", "Error consuming "
                                                            + currentSku + ": "
                                                            + resultCurrent.getMessage() );
                        }
                    }
                }   
            }
        };
        
        @Override
        public void onQueryInventoryFinished(IabResult resultIn, Inventory invIn) 
        {
            synchronized(LOCK)
            {
                // After dispose the helper is null, so a result arriving after teardown is
                // ignored.
                if( mHelper == null )
                {
                    return;
                }
                
                // A failed query reports nothing to the listener, so the host receives no item
                // data and no restored purchases for it.
                if (resultIn.isFailure() )
                {
                    Log.d("xmnAndroidBillingV3", "onQueryInventoryFinished failure: "
                            + resultIn.getMessage() );

                    return;
                }

                Log.d("xmnAndroidBillingV3", "onQueryInventoryFinished success");
                
                boolean didReceiveAnySkuDetails = false;

                // A fresh list joins both fields so details are looked up for every registered SKU
                // without modifying either field.
                final ArrayList<String> allSkus = new ArrayList<String>(mSkusConsumable);
                allSkus.addAll(mSkusNonconsumable);

                for (String sku : allSkus )
                 {
                    // A null lookup skips the SKU, so onItemDataReceived fires only for SKUs the
                    // inventory returned details for.
                    final SkuDetails skuDetails = invIn.getSkuDetails(sku);

                    if (skuDetails != null )
                    {
                        didReceiveAnySkuDetails = true;

                        final String title = skuDetails.getTitle();

                        final String description = skuDetails.getDescription();

                        final String priceText = skuDetails.getPrice();

                        final int priceAmountMicros = skuDetails.getPriceAmountMicros();

                        final String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

                        Log.d("xmnAndroidBillingV3", "Received sku details:" + skuDetails );

                        mListener.onItemDataReceived(sku, title, description, priceText, priceAmountMicros, priceCurrencyCode);
                    }
                }

                if (!didReceiveAnySkuDetails )
                {
                    Log.w("xmnAndroidBillingV3", "Did not receive any sku details." );
                }
                
                // Tracks only whether a verified nonconsumable was found, for the warning below.
                boolean hasAnyNonconsumablePurchase = false;

                for (String sku : mSkusNonconsumable )
                {
                    final Purchase purchase = invIn.getPurchase(sku);

                    // A purchase that fails verification is skipped here; the only trace is the
                    // "Invalid payload" log in verifyDeveloperPayload.
                    if ( purchase != null &&
                        verifyDeveloperPayload(purchase) )
                    {
                        hasAnyNonconsumablePurchase = true;
                        
                        // State 0 restores the item through onPurchaseFinished, states 1 and 2 go
                        // to onItemRevoked, and any other state is ignored. This runs on every
                        // query, so the host is told about the same purchase each time.
                        switch ( purchase.getPurchaseState() )
                        {
                            case 0:
                            {
                                Log.d("xmnAndroidBillingV3", "Providing nonconsumable " + sku );

                                mListener.onPurchaseFinished( sku
                                                            ,true
                                                            ,purchase.getToken()
                                                            ,purchase.getOrderId()
                                                            ,purchase.getPurchaseTime()
                                                            ,purchase.getDeveloperPayload() );
                                
                                break;
                            }

                            case 1:
                            case 2:
                            {
                                Log.d("xmnAndroidBillingV3", "Revoking nonconsumable " + sku );

                                mListener.onItemRevoked( sku
                                                        ,purchase.getPurchaseState()
                                                        ,purchase.getToken()
                                                        ,purchase.getOrderId()
                                                        ,purchase.getPurchaseTime()
                                                        ,purchase.getDeveloperPayload() );

                                break;
                            }

                            default:
                                break;
                        }
                    }
                }

                if (!hasAnyNonconsumablePurchase )
                {
                   Log.w("xmnAndroidBillingV3", "Does not have nonconsumable purchases.");
                }
                
                // Owned consumables are gathered so one consume request covers them all; only
                // purchases in state 0 with a verified payload are included.
                List<Purchase>    purchasesToConsume = new ArrayList<Purchase>();

                for (String sku : mSkusConsumable )
                {
                    final Purchase purchase = invIn.getPurchase(sku);

                    if ( purchase != null &&
                        verifyDeveloperPayload(purchase) &&
                        purchase.getPurchaseState() == 0 )
                    {
                        Log.d("xmnAndroidBillingV3", "Pending consumable " + sku );

                        purchasesToConsume.add(purchase);

                    }
                }

                // The consume call is skipped entirely when nothing is pending.
                if (!purchasesToConsume
                        .isEmpty() )
                {
                    try
                    {
                        Log.d("xmnAndroidBillingV3", "Consuming "
                                + purchasesToConsume.size() + " items "
                                + purchasesToConsume);

                        // An exception thrown while starting consumption is printed and swallowed,
                        // so that batch is neither consumed nor reported.
                        mHelper.consumeAsync( purchasesToConsume, mConsumeMultiFinishedListener);
                    }
                    catch (Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

	/**
	 * Makes this object the single instance, disposing any previous one first so only one helper
	 * stays alive, then creates a fresh helper. The null bundle means no setup starts here, so
	 * draleTia_init must follow.
	 */
	public AndroidBillingV3( Activity activityIn )
	{
        Log.d("xmnAndroidBillingV3", "ctor begin");

        synchronized (LOCK)
        {
            if ( instance != null)
            {
                Log.w("xmnAndroidBillingV3", "disposing old instance");

                instance.dispose();

                instance = null;
            }

            instance = this;

            instance.onCreateActivityInternal( activityIn
                                                ,null );
        }

        Log.d("xmnAndroidBillingV3", "ctor end");
	}

	/**
	 * Stores the configuration before checking the helper, so a later onCreateActivityInternal
	 * with saved state can reuse it even if this call finds no helper. Success is decided by the
	 * setup callback, not here, so mIsSetupSuccessful stays false until that callback arrives.
	 */
	public void draleTia_init(final Activity activityIn
                                                ,final Listener listenerIn
                                                ,final String appPublicKeyIn
                                                ,final String developerPayloadPrefixIn
                                                ,final boolean skipCheckIfPayloadIsEmptyIn)
	{
        synchronized(LOCK)
        {
            mActivity               = activityIn;

            mListener               = listenerIn;

            mAppPublicKey           = appPublicKeyIn;

            mDeveloperPayloadPrefix = developerPayloadPrefixIn;

            mSkipCheckIfPayloadIsEmpty
                                    = skipCheckIfPayloadIsEmptyIn;

            // The helper is null after dispose, so init at that point only records the settings.
            if ( mHelper == null )
            {
                Log.e("xmnAndroidBillingV3", "draleTia_init, mHelper is null");

                return;
            }

            Log.d("xmnAndroidBillingV3", "draleTia_init, starting setup." );

            // The key must be set before startSetup because the helper was created with an empty
            // key.
            mHelper.setPublicKey(appPublicKeyIn);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {

                @Override
                public void onIabSetupFinished(final IabResult result)
                {
                    synchronized(LOCK)
                    {
                        // After dispose the helper is null and the callback changes nothing.
                        if( mHelper == null )
                        {
                            return;
                        }

    					if ( !result.isSuccess() )
                        {
                            // A failure leaves mIsSetupSuccessful false and any queued query still
                            // queued; the message surfaces only when a purchase is attempted.
                            mSetupFailureMessage = result.getMessage();

                            Log.d("xmnAndroidBillingV3", "draleTia_init, setup finished with failure: " + mSetupFailureMessage );
                        }
    					else
                        {
                            Log.d("xmnAndroidBillingV3", "draleTia_init, setup finished successfully." );

                            mIsSetupSuccessful = true;
                            
                            // Set by a draleTia_queryInventory call made before setup finished;
                            // that query runs here instead.
                            if( mIsQueryInventoryRequested )
                            {
                                Log.d("xmnAndroidBillingV3", "Performing queued queryInventory" );
                                
                                // The flag is cleared before the query runs, so it fires once per
                                // queued request.
                                mIsQueryInventoryRequested = false;
                                
                                queryInventory();
                            }
                        }
                    }
				}
			});
        }
	}

    /**
     * The arrays are parallel: skusIn[i] is consumable when consumableTypesIn[i] is true. For
     * ["gems","noads"] with [true,false], "gems" goes to mSkusConsumable and "noads" to
     * mSkusNonconsumable.
     */
    public void draleTia_queryInventory( String[] skusIn
                                                    ,boolean[] consumableTypesIn )
	{
        synchronized(LOCK)
        {
            if ( mHelper == null )
            {
                Log.e("xmnAndroidBillingV3", "draleTia_queryInventory, mHelper is null" );
                
                return;
            }
            
            Log.d("xmnAndroidBillingV3", "draleTia_queryInventory skus="
                    + Arrays.toString(skusIn) + " consumableTypes="
                    + Arrays.toString(consumableTypesIn) );
            
            // The lists are filled only while both are empty, so later calls ignore their
            // arguments and requery the SKUs already registered. A SKU listed twice is added
            // twice.
            if( mSkusNonconsumable.isEmpty() && mSkusConsumable.isEmpty() )
            {
                // The length check runs before anything is added, so a mismatch throws and leaves
                // both lists empty, and a later call can register again.
                if( skusIn.length != consumableTypesIn.length )
                {
                    throw new InvalidParameterException( "Arrays lengths are not equal." );
                }
    
                for( int i=0; i<skusIn.length; i++)
                {
                    final String sku = skusIn[i];
                    
                    final boolean isConsumable = consumableTypesIn[i];
    
                    if( isConsumable )
                    {
                        mSkusConsumable.add(sku);
                    }
                    else
                    {
                        mSkusNonconsumable.add(sku);
                    }
                }
            }
            
            // Before setup succeeds, the request is remembered instead of sent; several calls made
            // before then still lead to a single query.
            if( mIsSetupSuccessful )
            {
                queryInventory();
            }
            else
            {
                Log.d("xmnAndroidBillingV3", "queryInventory queued" );
                
                mIsQueryInventoryRequested = true;
            }
        }
	}

    /**
     * Called with LOCK held. Posts the query to the UI thread, where setup is checked again
     * because dispose may run between posting and running.
     */
    private void queryInventory()
    {
        if(mActivity==null)
        {
            return;
        }

    	mActivity.runOnUiThread(new Runnable()
    	{
            @Override
            public void run()
            {
                synchronized(LOCK)
                {
                    if(!mIsSetupSuccessful)
                    {
                        Log.e("xmnAndroidBillingV3", "Cannot query inventory, not setup.");

                        return;
                    }
                    
                    // Every registered SKU is passed so the result can carry the details that
                    // onQueryInventoryFinished reads for each one.
                    final ArrayList<String> moreSkus = new ArrayList<String>(mSkusConsumable);
                    moreSkus.addAll(mSkusNonconsumable);
    
                    try
                    {
                        // An IllegalStateException from the helper is printed and swallowed, and
                        // the listener then receives nothing for this query.
                        mHelper.queryInventoryAsync( true
                                                    ,moreSkus
                                                    ,mGotInventoryListener );
                    }
                    catch ( IllegalStateException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Checks setup and SKU registration at once on the calling thread, then starts the purchase on
     * the UI thread; results come back through onPurchaseFinished, directly on early failure or
     * from the nested callbacks.
     */
    public void draleTia_launchPurchaseFlow(final String skuIn )
    {
        synchronized(LOCK)
        {
            // Without a finished setup, the purchase fails at once; a dialog appears only if setup
            // actually reported a failure, not while it is still pending.
            if( !mIsSetupSuccessful )
            {
                if( mSetupFailureMessage != null )
                {
                    complain("Error purchasing: " + mSetupFailureMessage );
                }

                mListener.onPurchaseFinished( skuIn
                                                ,false
                                                ,null
                                                ,null
                                                ,0
                                                ,null );

                return;
            }

            // The SKU must have been registered through draleTia_queryInventory; the listener is
            // told of the failure before the exception reaches the caller.
            if ( !mSkusConsumable.contains(skuIn) && 
                    !mSkusNonconsumable.contains(skuIn) )
            {
                mListener.onPurchaseFinished( skuIn
                                                ,false
                                                ,null
                                                ,null
                                                ,0
                                                ,null );

                throw new InvalidParameterException("Unknown sku: " + skuIn + ", did you query inventory?" );
            }

            Log.d("xmnAndroidBillingV3", "Launching purchase flow for " + skuIn );

            // Prefix plus SKU, the same value verifyDeveloperPayload expects back.
            final String developerPayload = generateDeveloperPayload(skuIn);

            // The activity is captured when the call is made and used in the runnable and as the
            // purchase flow's activity.
            final Activity activity = mActivity;

            activity.runOnUiThread(new Runnable()
            {
                // Handles the purchase result. Failures and payload mismatches are reported as
                // failed, consumables are consumed before being reported, and nonconsumables are
                // reported right away.
                private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
                            = new IabHelper.OnIabPurchaseFinishedListener()
                {
                    // Receives the result of consuming a consumable that was just bought; success
                    // is reported only when consumption succeeded.
                    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener 
                                = new IabHelper.OnConsumeFinishedListener()
                    {
                        @Override
                        public void onConsumeFinished( final Purchase purchaseIn
                                                        ,final IabResult resultIn )
                        {
                            synchronized(LOCK)
                            {
                                Log.d("xmnAndroidBillingV3", "Consumption finished. Purchase: "
                                                        + purchaseIn + ", result: "
                                                        + resultIn.getMessage() );

                                // Disposal during consumption clears the flag, and the purchase is
                                // then reported as failed.
                                if(!mIsSetupSuccessful)
                                {
                                    Log.e("xmnAndroidBillingV3", "Cannot handle consumption.");

                                    mListener.onPurchaseFinished( skuIn
                                                                ,false
                                                                ,null
                                                                ,null
                                                                ,0
                                                                ,null );
                                    
                                    return;
                                }
                                
                                if ( resultIn.isSuccess() )
                                {
                                    Log.d("xmnAndroidBillingV3", "Consumption successful. Provisioning." );

                                    mListener.onPurchaseFinished( skuIn
                                                                ,true
                                                                ,purchaseIn.getToken()
                                                                ,purchaseIn.getOrderId()
                                                                ,purchaseIn.getPurchaseTime()
                                                                ,purchaseIn.getDeveloperPayload() );
                                }
                                else
                                {
                                    // A failed consume shows a dialog and also reports a failed
                                    // purchase.
                                    complain("Error while consuming: "
                                                + resultIn.getMessage());

                                    mListener.onPurchaseFinished( skuIn
                                                                ,false
                                                                ,null
                                                                ,null
                                                                ,0
                                                                ,null );
                                }
                            }
                        }
                    };

                    /*
                     * Callback for when a purchase is finished
                     */
                    @Override
                    public void onIabPurchaseFinished( final IabResult resultIn
                                                        ,final Purchase infoIn )
                    {
                        synchronized(LOCK)
                        {
                            Log.d("xmnAndroidBillingV3", "Purchase finished: "
                                                    + resultIn.getMessage()
                                                    + ", purchase: " + infoIn );

                            if( !mIsSetupSuccessful )
                            {
                                Log.e("xmnAndroidBillingV3", "Cannot handle purchase.");

                                mListener.onPurchaseFinished( skuIn
                                                                ,false
                                                                ,null
                                                                ,null
                                                                ,0
                                                                ,null );
                                
                                return;
                            }

                            if ( resultIn.isFailure() )
                            {
                                // Cancellation by the user is matched on this response code so it
                                // is only logged and shows no error dialog; either way the
                                // listener gets a failed result.
                                final int iabResponseUserCancelled = -1005;
                                
                                if( resultIn.getResponse() == iabResponseUserCancelled )
                                {
                                    Log.d("xmnAndroidBillingV3", "User cancelled purchase of sku: " + skuIn );
                                }
                                else
                                {
                                    complain("Error purchasing: " + resultIn.getMessage() );
                                }
                                
                                mListener.onPurchaseFinished( skuIn
                                                                ,false
                                                                ,null
                                                                ,null
                                                                ,0
                                                                ,null );
                                
                                return;
                            }

                            // A returned payload other than prefix plus SKU fails the purchase
                            // even though the result reported success.
                            if ( !verifyDeveloperPayload(infoIn) )
                            {
                                mListener.onPurchaseFinished( skuIn
                                                                ,false
                                                                ,null
                                                                ,null
                                                                ,0
                                                                ,null );
                                
                                complain("Error purchasing. Authenticity verification failed.");
                                
                                return;
                            }

                            // Purchase/consume
                            final boolean isConsumable = 
                                mSkusConsumable.contains(skuIn);
                            
                            // Consumables are not reported here; mConsumeFinishedListener reports
                            // them once consumption ends.
                            if ( isConsumable )
                            {
                                    Log.d("xmnAndroidBillingV3", "Starting consumption of item " + skuIn );

                                    mHelper.consumeAsync( infoIn, mConsumeFinishedListener );

                                    return;
                            }

                            // A nonconsumable needs no consumption, so success is reported with
                            // the purchase's own values.
                            Log.d("xmnAndroidBillingV3", "Successfully purchased nonconsumable item " + skuIn );

                            mListener.onPurchaseFinished( skuIn
                                                        ,true
                                                        ,infoIn.getToken()
                                                        ,infoIn.getOrderId()
                                                        ,infoIn.getPurchaseTime()
                                                        ,infoIn.getDeveloperPayload() );
                        }
                    }
                };

                @Override
                public void run()
                {
                    synchronized(LOCK)
                    {
                        try
                        {
                            // Must match the request code tested in onActivityResultInternal,
                            // which passes only this code to the helper.
                            final int requestCode
                                    = 5680;

                            mHelper.launchPurchaseFlow( activity
                                                        ,skuIn
                                                        ,requestCode
                                                        ,mPurchaseFinishedListener
                                                        ,developerPayload);
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();

                            // Any exception while launching is printed and turned into a failed
                            // purchase for the listener.
                            mListener.onPurchaseFinished( skuIn
                                                            ,false
                                                            ,null
                                                            ,null
                                                            ,0
                                                            ,null );
                        }
                    }
                }
            });
        }
    }

	/**
	 * Does nothing when no helper exists, and the setting is not stored, so a helper created later
	 * does not inherit it.
	 */
	public void draleTia_enableDebugLogging( final boolean enabledIn )
	{
        synchronized(LOCK)
        {
            if ( mHelper != null )
            {
                mHelper.enableDebugLogging(enabledIn);
            }
        }
	}


	/**
	 * Prefix "app1:" with SKU "coins" gives "app1:coins".
	 */
	private String generateDeveloperPayload(final String skuIn)
    {
        final String result = mDeveloperPayloadPrefix + skuIn;
        return result;
	}

	/**
	 * Accepts a purchase whose payload equals the prefix plus that purchase's own SKU, or any
	 * empty payload when mSkipCheckIfPayloadIsEmpty is set. With prefix "p_", SKU "gems" needs
	 * "p_gems", so a payload built for another SKU fails.
	 */
	private boolean verifyDeveloperPayload(Purchase pIn)
    {
        final String payload = pIn.getDeveloperPayload();
        
        boolean result = true;

        // When the flag is off, an empty payload takes the comparison branch like any other
        // payload.
        if (mSkipCheckIfPayloadIsEmpty && payload.length() == 0)
        {
            result = true;
        }
        else
        {
            final String validPayload 
                        = mDeveloperPayloadPrefix + 
                            pIn.getSku();
            
            result = payload.equals(validPayload);
            
            if (!result)
            {
                Log.e( "xmnAndroidBillingV3", "Invalid payload");
            }
        }
        
        return result;
	}

	/**
	 * Static hook for the host's onCreate. With a live instance, it builds a new helper for the
	 * given activity, and a non-null savedInstanceState also restarts setup with the stored
	 * settings; with no instance, it does nothing.
	 */
	public static void onCreateActivity(final Activity activityIn
                                                ,final Bundle savedInstanceState)
	{
        synchronized(LOCK)
        {
            if(instance!=null)
            {
                Log.d("xmnAndroidBillingV3", "onCreateActivity begin");
                
                instance.onCreateActivityInternal( activityIn
                                                    ,savedInstanceState );
                
                Log.d("xmnAndroidBillingV3", "onCreateActivity end");
            }
        }
	}

	/**
	 * Replaces mHelper with a new helper bound to activityIn. Unless savedInstanceState is
	 * non-null, setup does not start here and waits for the host to call draleTia_init.
	 */
	private void onCreateActivityInternal(final Activity activityIn
                                                ,final Bundle savedInstanceState)
	{
        synchronized(LOCK)
        {
            // Create the helper; the public key is set later in init
            mHelper = new IabHelper(activityIn, "");

            // A non-null bundle restarts setup with the settings stored by the earlier
            // draleTia_init, which also points mActivity at the new activity.
            if(savedInstanceState!=null)
            {
                Log.d("xmnAndroidBillingV3", "reinit");
                
                draleTia_init( activityIn
                                            ,mListener
                                            ,mAppPublicKey
                                            ,mDeveloperPayloadPrefix
                                            ,mSkipCheckIfPayloadIsEmpty );
            }
        }
	}

	/**
	 * The host forwards its onActivityResult here. Returns false when no instance exists or the
	 * code is not the billing one, otherwise the result of onActivityResultInternal.
	 */
	public static boolean onActivityResult( int requestCode
                                            ,int resultCode
                                            ,Intent data)
	{
        synchronized(LOCK)
        {
            if( instance == null )
            {
                return false;
            }
            
            Log.d("xmnAndroidBillingV3", "onActivityResult");
            
            return instance.onActivityResultInternal( requestCode
                                                        ,resultCode
                                                        ,data );
        }
	}

    private boolean onActivityResultInternal( int requestCode
                                                ,int resultCode
                                                ,Intent data)
    {
        synchronized(LOCK)
        {
            boolean result = false;

            // Pass on the activity result to the helper for handling
            if ( requestCode == 5680 )
            {
                // Once setup is done, the helper decides whether it handled the result, and its
                // answer is returned unchanged.
                if(mIsSetupSuccessful)
                {
                    result = mHelper.handleActivityResult( requestCode, 
                                                            resultCode, 
                                                            data );

                    if(result)
                    {
                        Log.d("xmnAndroidBillingV3","onActivityResult handled by IABUtil." );
                    }
                }
                else
                {
                    // billing request code without a set-up helper: report it as handled
                    result = true;
                }
            }

            return result;
        }
    }

	/**
	 * Disposes the helper on every destroy but keeps the instance unless the activity is
	 * finishing, so a recreated activity can reuse the stored settings through onCreateActivity.
	 */
	public static void onDestroyActivity(final Activity activityIn)
	{
        synchronized(LOCK)
        {
            if( instance == null )
            {
                return;
            }

            Log.d("xmnAndroidBillingV3", "onDestroyActivity begin");

            instance.dispose();
            
            // When the activity is not finishing, the instance survives with its listener,
            // settings and SKU lists.
            if(activityIn.isFinishing())
            {
                instance = null;
            }

            Log.d("xmnAndroidBillingV3", "onDestroyActivity end");
        }
	}

    /**
     * Releases the helper and clears mIsSetupSuccessful so later callbacks and posted queries stop
     * early. The listener, settings and SKU lists are kept. A second call finds a null helper and
     * only logs.
     */
    private void dispose()
    {
        synchronized(LOCK)
        {
            Log.d("xmnAndroidBillingV3", "dispose begin");

            if( mHelper != null )
            {
                Log.d("xmnAndroidBillingV3", "dispose, destroying helper");

                mHelper.dispose();

                mHelper = null;

                mIsSetupSuccessful = false;
            }

            Log.d("xmnAndroidBillingV3", "dispose end");
        }
    }

	/**
	 * Logs the message as an error and also shows it to the user in a dialog.
	 */
	private void complain(String message)
	{
        Log.e("xmnAndroidBillingV3", "Error: " + message );

        alert(message);
	}

	/**
	 * Posts dialog creation to the UI thread because callers may be on another thread; the
	 * activity from draleTia_init is the dialog's context.
	 */
	private void alert(final String message)
	{
        final Activity activity = mActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder bld = new AlertDialog.Builder( activity );
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d("xmnAndroidBillingV3", "Showing alert dialog: " + message);
                bld.create().show();
            }
        });
	}
}
