/*
 * Connects an activity's lifecycle and a caller, either Java code or native code, to a FuseAPI
 * analytics and ads session. Each construction disposes the previous instance and becomes the one
 * held in a static field, and the static lifecycle hooks forward to that instance under a shared
 * lock. A session begins when syteRa_startSession records the API key and listener, then starts
 * and resumes a session. The key and an ad-showing flag are saved to the activity's Bundle and
 * restored on recreation, so the session restarts with the same key. Library callbacks reach
 * MyFuseListener, which updates flags and passes ad-close and configuration events to the
 * Listener.
 */
package SyteRa.Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.ActivityResults;
import com.zalvebex.util.FuseAdCallback;
import com.zalvebex.util.FuseEvent;
import com.zalvebex.util.FuseLoginError;
import com.zalvebex.util.VerifiedPurchase;

import java.util.HashMap;

public class Fuse
{
    /**
     * Receives the two events that MyFuseListener, or an ad activity result, forwards; when
     * syteRa_startSession gets null, a NativeListener is used instead.
     */
    public interface Listener
	{
		public void onAdWillClose();
		public void onGameConfigurationReceived();
    }
    
    /**
     * Guards sInstance, sInitCounter and the work done by the lifecycle hooks and
     * syteRa_startSession.
     */
    private static final Object LOCK = new Object();
    /**
     * The instance that the static hooks forward to: each constructor replaces it, and
     * onDestroyActivity clears it only when the activity is finishing.
     */
    private static Fuse sInstance = null;
    /**
     * Counts constructions; it is only incremented and logged.
     */
    private static int sInitCounter = 0;

    private MyFuseListener mMyFuseListener = new MyFuseListener();
    private Activity mActivity = null;
    private Listener mListener = null;
    private String mApiKey = null;
    private boolean mIsSessionStarted = false;
    /**
     * Written by adAvailabilityResponse and read back by syteRa_isAdAvailableForZone.
     */
    private boolean mIsAdAvailable = false;
    /**
     * Set just before an ad is shown and cleared by whichever close path runs first (a
     * request-code-1 activity result or adWillClose), so onAdWillClose is sent once per ad; it is
     * also saved across activity recreation.
     */
    private boolean mIsDisplayingAd = false;

    public Fuse()
    {
        Log.d("syteRa", "ctor begin, android FuseAPI version " + FuseAPI.libraryVersion());
        
        synchronized (LOCK)
        {
            Log.d("syteRa", "sInitCounter=" + sInitCounter);
            
            sInitCounter++;
            
            // Disposing ends the old session and clears its key, so only the newest instance keeps
            // a session.
            if (sInstance != null)
            {
                Log.w("syteRa", "disposing old instance");
                sInstance.dispose();
                sInstance = null;
            }

            sInstance = this;
        }
        
        Log.d("syteRa", "ctor end, expect startSession");
    }

    public static void onCreateActivity(Activity activity, Bundle savedInstanceState)
    {
        synchronized (LOCK)
        {
            if (sInstance != null)
            {
                Log.d("syteRa", "onCreateActivity begin");
                sInstance.onCreateActivityInternal(activity, savedInstanceState);
                Log.d("syteRa", "onCreateActivity end");
            }
        }
    }
    
    /**
     * Called both from the lifecycle hook, with the saved Bundle, and from syteRa_startSession,
     * with null; a session is started only once a key is known.
     */
    private void onCreateActivityInternal(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;

        if (savedInstanceState != null)
        {
            String apiKey = savedInstanceState.getString("syteRa_apiKey");
            // A missing saved key does not erase one already set. Example: onDestroyActivity on a
            // non-finishing activity disposes the instance (key becomes null) but keeps it;
            // onCreateActivity then reads the key back from the Bundle and starts the session
            // again.
            if (apiKey != null)
            {
                mApiKey = apiKey;
            }
            
            mIsDisplayingAd = savedInstanceState.getBoolean("syteRa_isDisplayingAd", false);

            Log.d("syteRa", "restored state");
        }

        if (mApiKey != null)
        {
            Log.d("syteRa", "startSession");
            FuseAPI.startSession(mApiKey, activity, activity.getApplicationContext(), mMyFuseListener);
        }
    }
    
    public static void onSaveInstanceState(Bundle outState)
    {
        synchronized (LOCK)
        {
            if (sInstance != null)
            {
                Log.d("syteRa", "onSaveInstanceState begin");
                sInstance.onSaveInstanceStateInternal(outState);
                Log.d("syteRa", "onSaveInstanceState end");
            }
        }
    }
    
    private void onSaveInstanceStateInternal(Bundle outState)
    {
        // When the key is null, a null is stored, and the restore step skips it.
        outState.putString("syteRa_apiKey", mApiKey);
        outState.putBoolean("syteRa_isDisplayingAd", mIsDisplayingAd);
        
        Log.d("syteRa", "saved state");
    }
    
    public static void onResumeActivity()
    {
        synchronized (LOCK)
        {
            if (sInstance != null)
            {
                Log.d("syteRa", "onResumeActivity begin");
                sInstance.onResumeActivityInternal();
                Log.d("syteRa", "onResumeActivity end");
            }
        }
    }

    private void onResumeActivityInternal()
    {
        // Uses the activity recorded by the last onCreateActivityInternal.
        FuseAPI.resumeSession(mActivity, mMyFuseListener);
    }
    
    public static void onPauseActivity()
    {
        synchronized (LOCK)
        {
            if (sInstance != null)
            {
                Log.d("syteRa", "onPauseActivity begin, suspendSession");
                // Suspends the library session whenever an instance exists, without checking
                // mIsSessionStarted.
                FuseAPI.suspendSession();
                Log.d("syteRa", "onPauseActivity end");
            }
        }
    }

    /**
     * Returns false when there is no instance, so the caller handles the result itself.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean handled = false;
        
        if (sInstance != null)
        {
            Log.d("syteRa", "onActivityResult begin");
            handled = sInstance.onActivityResultInternal(requestCode, resultCode, data);
            Log.d("syteRa", "onActivityResult end");
        }

        return handled;
    }
    
    /**
     * Request code 1 is taken as the ad activity's result and reported as handled (true); any
     * other code returns false and changes nothing.
     */
    private boolean onActivityResultInternal(int requestCode, int resultCode, Intent data)
    {
        boolean handled = true;

        if (requestCode == 1)
        {
            // A result with no data, or with a value that is not one of ActivityResults, is only
            // logged, and the ad still closes below.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            {
                try
                {
                    // valueOf throws IllegalArgumentException for a string that names no constant,
                    // which the catch below logs.
                    switch (ActivityResults.valueOf(data.getData().toString()))
                    {
                        case AD_DISPLAYED:
                        {
                            Log.d("syteRa", "AD_DISPLAYED");
                        }
                        break;
                    
                        case AD_CLICKED:
                        {
                            Log.d("syteRa", "AD_CLICKED");
                        }
                        break;
                    
                        case MORE_GAMES_DISPLAYED:
                        {
                            Log.d("syteRa", "MORE_GAMES_DISPLAYED");
                        }
                        break;
                    }
                }
                catch (IllegalArgumentException e)
                {
                    Log.d("syteRa", "unknown result " + data.getData());
                }
            }
            // Uses the same guard as adWillClose, so only the first of the two close paths
            // notifies the listener.
            if(mIsDisplayingAd)
            {
            	mIsDisplayingAd = false;
            	mListener.onAdWillClose();
            }
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    /**
     * Disposes on every destroy, but keeps the instance unless the activity is finishing, so a
     * recreated activity reuses it with the state restored from its Bundle.
     */
    public static void onDestroyActivity(Activity activity)
    {
        synchronized (LOCK)
        {
            if (sInstance != null)
            {
                Log.d("syteRa", "onDestroyActivity begin");
                sInstance.dispose();
                if (activity.isFinishing()) 
                {
                    sInstance = null;
                }
                Log.d("syteRa", "onDestroyActivity end");
            }
        }
    }

    /**
     * Ends the library session and forgets the key; mActivity and mListener are left as they are.
     */
    private void dispose()
    {
        Log.d("syteRa", "dispose begin, endSession");
        FuseAPI.endSession();        
        mIsSessionStarted = false;
        mApiKey = null;
        Log.d("syteRa", "dispose end");
    }

    /**
     * Must run after construction for any session to begin: it stores the key and listener, then
     * starts with no Bundle (nothing to restore) and resumes at once.
     */
    public void syteRa_startSession(String apiKey, Activity activity, final Listener listener)
    {
        // Only the first four characters of the key are logged.
        Log.d("syteRa", "syteRa_startSession apiKey=" + apiKey.substring(0, 4) + " activity=" + activity);

        synchronized (LOCK)
        {
	        mApiKey = apiKey;
	        mListener = listener == null ? new NativeListener() : listener;
	
	        onCreateActivityInternal(activity, null);
	        onResumeActivityInternal();
        }
    }

    /**
     * True only after sessionStartReceived has run; dispose sets it back to false.
     */
    public boolean syteRa_isSessionStarted()
    {
        return mIsSessionStarted;
    }
    
    /**
     * The dialog is built on the UI thread, and mActivity is checked again inside run because it
     * can change between posting and running.
     */
    public void syteRa_displayNotifications()
    {
        Log.d("syteRa", "syteRa_displayNotifications");
        
        if (mActivity != null)
        {
            final String uiMethodSignature = "syteRa_displayNotifications ui";

            mActivity.runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        if (mActivity != null)
                        {
                            Log.d("syteRa", uiMethodSignature);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                            
                            FuseAPI.displayNotifications(alertDialogBuilder);
                        }
                    }
                }
            );
        }
    }

    /**
     * The flag is cleared first, so the value returned is true only if adAvailabilityResponse has
     * reported available >= 1 by the time checkAdAvailable returns.
     */
    public boolean syteRa_isAdAvailableForZone(String zone)
    {
        Log.d("syteRa", "syteRa_isAdAvailableForZone " + zone);
        mIsAdAvailable = false;
        FuseAPI.checkAdAvailable(zone, mMyFuseListener);
        Log.d("syteRa", "syteRa_isAdAvailableForZone returns " + mIsAdAvailable);
        return mIsAdAvailable;
    }
    
    /**
     * Runs on the UI thread: it starts a session with the current key, then sets mIsDisplayingAd
     * before displayAd, so a close callback that arrives afterwards finds the flag set and is
     * forwarded.
     */
    public void syteRa_displayAdForZone(String zone)
    {
        Log.d("syteRa", "syteRa_displayAdForZone " + zone);
        if (mActivity != null)
        {
            final String uiMethodSignature = "syteRa_displayAd ui";

            mActivity.runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        if (mActivity != null)
                        {
                            Log.d("syteRa", uiMethodSignature);
        
                            FuseAPI.startSession(mApiKey, mActivity, mActivity.getApplicationContext(), mMyFuseListener);
                            mIsDisplayingAd = true;
                            FuseAPI.displayAd(zone, mMyFuseListener);
                        }
                    }
                }
            );            
        }        
    }
    
    /**
     * Returns the library's configuration map as FuseAPI gives it.
     */
    public HashMap<String, String> syteRa_getConfiguration()
    {
        return FuseAPI.getGameConfiguration();
    }
    
    public void syteRa_AndroidGPlayRegisterInAppPurchase(int purchaseState, String purchaseToken, String productId, String orderId, long purchaseTime, String developerPayload, float priceValue, String priceCurrency)
    {
        Log.d("syteRa", "syteRa_AndroidGPlayRegisterInAppPurchase " + productId + " " + priceValue + " " + priceCurrency);
        
        // Maps the caller's numeric state to the library's strings: 0 becomes purchased, 1
        // canceled, 2 refunded, and any other value, for example 7, becomes unknown.
        String purchaseStateNative;
        switch (purchaseState)
        {
            case 0:
            {
                purchaseStateNative = "purchased";
            }
            break;
            
            case 1:
            {
                purchaseStateNative = "canceled";
            }
            break;
            
            case 2:
            {
                purchaseStateNative = "refunded";
            }
            break;
            
            default:
            {
                purchaseStateNative = "unknown";
            }
            break;
        }
        
        VerifiedPurchase verifiedPurchase = new VerifiedPurchase(purchaseStateNative, purchaseToken, productId, orderId, purchaseTime, developerPayload);
        FuseAPI.registerInAppPurchase(verifiedPurchase, priceValue, priceCurrency, mMyFuseListener);
    }

    public void syteRa_registerEventParam(String eventName, String paramName, String param, HashMap<String, Number> variables)
    {
        Log.d("syteRa", "syteRa_registerEventParam " + eventName + " " + paramName + " " + param + (variables != null ? ", " + variables.size() + " vars" : ""));
        
        // A failed registration is only logged; the caller gets no error.
        FuseEvent errorCode = FuseAPI.registerEvent(eventName, paramName, param, variables);
        if (errorCode != FuseEvent.FUSE_EVENT_OK)
        {
            Log.e("syteRa", "syteRa_registerEventParam failed: " + errorCode);
        }
    }

    public void syteRa_registerLevel(int level)
    {
        Log.d("syteRa", "syteRa_registerLevel " + level);

        FuseAPI.registerLevel(level);
    }

    public void syteRa_registerCurrency(int inappType, int amount)
    {
        Log.d("syteRa", "syteRa_registerCurrency " + inappType + " " + amount);

        // Only currency types 1 to 4 are accepted
        if (inappType < 1 || inappType > 4)
        {
            // Out-of-range types such as 0 or 5 are logged and dropped, and nothing reaches
            // FuseAPI.
            Log.e("syteRa", "currency type must be [1, 4]");
            return;
        }

        FuseAPI.registerCurrency(inappType, amount);
    }

    public void syteRa_loginFacebook(String userId, String displayName, int gender, String accessToken)
    {
        Log.d("syteRa", "syteRa_loginFacebook id " + userId + " " + gender);
        
        // The gender argument is logged but not passed to the library.
        FuseAPI.facebookLogin(userId, displayName, accessToken, mMyFuseListener);
    }
    
    /**
     * One instance is shared by every FuseAPI call made here; apart from the session,
     * configuration, availability and close callbacks, its methods only log.
     */
    private class MyFuseListener extends FuseAdCallback
    {
        public void callback()
        {
            Log.d("syteRa", "callback");
        }
    
        public void sessionStartReceived()
        {
            Log.d("syteRa", "sessionStartReceived");
            // Lets syteRa_isSessionStarted report true from here until dispose.
            mIsSessionStarted = true;
        }
    
        public void gameConfigurationReceived()
        {
            Log.d("syteRa", "gameConfigurationReceived");
            // Passes the event on to the Listener chosen in syteRa_startSession.
            mListener.onGameConfigurationReceived();
        }
    
        public void sessionLoginError(FuseLoginError err)
        {
            Log.d("syteRa", "sessionLoginError " + err);
        }
    
        public void timeUpdated(int totalSecondsInSession)
        {
            Log.d("syteRa", "timeUpdated " + totalSecondsInSession);
        }
    
        public void accountLoginComplete(int i, String accountUserId)
        {
            Log.d("syteRa", "accountLoginComplete i=" + i + " " + accountUserId);
        }
    
        public void notificationAction(String notification)
        {
            Log.d("syteRa", "notificationAction " + notification);
        }
    
        public void incentiveActionCompletedStatus(String errMessage)
        {
            Log.d("syteRa", "incentiveActionCompletedStatus " + errMessage);
        }
            
        public void rewardRedeemed(int amount, int id, String actionId, String errorMessage)
        {
            Log.d("syteRa", "rewardRedeemed");
        }
            
    
        public void adAvailabilityResponse(int available, int errorCode)
        {
            Log.d("syteRa", "adAvailabilityResponse available=" + available + " error=" + errorCode);
            // Any positive count means an ad is available: 0 gives false, and 2 gives true.
            mIsAdAvailable = available >= 1;
        }

        public void adDisplayed()
        {
            Log.d("syteRa", "adDisplayed");
        }

        public void adClicked()
        {
            Log.d("syteRa", "adClicked");
        }

        /**
         * Notifies the listener only when an ad shown through syteRa_displayAdForZone is still
         * marked as showing.
         */
        public void adWillClose()
        {
            Log.d("syteRa", "adWillClose");
            if(mIsDisplayingAd)
            {
            	mIsDisplayingAd = false;
            	mListener.onAdWillClose();
            }
        }

        public void adFailedToLoad()
        {
            Log.d("syteRa", "adFailedToLoad");
        }

        public void adWillLeaveApp()
        {
            Log.d("syteRa", "adWillLeaveApp");
        }
    }
    
    // Native interface
    
    private native void CallbackAdWillClose();
    
    /**
     * Declared native, so the bodies come from a loaded native library, as with
     * CallbackAdWillClose above.
     */
    private native void CallbackGameConfigurationReceived();
    
    /**
     * The default Listener, used when syteRa_startSession receives null; it hands each event to
     * the matching native method.
     */
    private class NativeListener implements Listener
    {
        public void onAdWillClose()
        {
            CallbackAdWillClose();
        }
        
        public void onGameConfigurationReceived()
        {
            CallbackGameConfigurationReceived();
        }
    }
}
