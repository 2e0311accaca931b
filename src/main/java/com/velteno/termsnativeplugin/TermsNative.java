/*
 * Connects a terms and age-verification library to a caller, which is native code by default. The
 * init method stores the caller's settings and then builds a Terms instance on the activity's UI
 * thread. The library's outcomes pass through MyTermsListener to mListener. A met or not-met
 * outcome then closes the session, which unregisters the instance from TermsActivityObservable and
 * clears terms and mActivity. The public methods that end in OnUIThread post their work to the UI
 * thread, and the URL getters return null unless a session holds a Terms instance.
 */
package com.velteno.termsnativeplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsImpl;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.ui.TermsActivityObservable;

public class TermsNative
{
    /**
     * Callbacks for age-verification outcomes; init uses a NativeListener when the caller passes
     * null.
     */
    public interface Listener
	{
	    void onAgeVerificationCriteriaMet();
	    void onAgeVerificationCriteriaNotMet();
	    void onAgeVerificationPendingDialogDisplay();
	}

	/**
	 * Default listener that forwards each outcome to the matching native callback declared below.
	 */
	private class NativeListener implements Listener
	{
        public void onAgeVerificationCriteriaMet()
        {
            CallbackAgeVerificationCriteriaMet();
        }

        public void onAgeVerificationCriteriaNotMet()
        {
            CallbackAgeVerificationCriteriaNotMet();
        }

        public void onAgeVerificationPendingDialogDisplay()
        {
            CallbackAgeVerificationPendingDialogDisplay();
        }
	}

	/**
	 * Relays the library's outcomes to mListener. Met and not-met end the session, while the
	 * pending-dialog event leaves it open.
	 */
	private class MyTermsListener implements TermsListener
	{
        @Override
        public void ageVerificationCriteriaMet()
        {
            Log.i("XmnTerms", "ageVerificationCriteriaMet");
            mListener.onAgeVerificationCriteriaMet();
            // Closing only after notifying means mListener gets the result before terms and
            // mActivity are cleared.
            closeTermsSession();
        }

        @Override
        public void ageVerificationCriteriaNotMet()
        {
            Log.i("XmnTerms", "ageVerificationCriteriaNotMet");
            mListener.onAgeVerificationCriteriaNotMet();
            closeTermsSession();
        }

        @Override
        public void ageVerificationPendingDialogDisplay()
        {
            Log.i("XmnTerms", "ageVerificationPendingDialogDisplay");
            mListener.onAgeVerificationPendingDialogDisplay();
        }
	}

	private Activity mActivity;
	private Listener mListener = null;
    /**
     * Init sets this to true and any close sets it to false. Init checks it after the factory call
     * to detect a close that happened in the meantime.
     */
    private boolean mIsTermsSessionOpen = false;

    private MyTermsListener mMyTermsListener = new MyTermsListener();

    private boolean preCOPPA = false;
    private boolean useCustomSkin = false;
    private String resourcePackageName = null;

    private native void CallbackAgeVerificationCriteriaMet();
    private native void CallbackAgeVerificationCriteriaNotMet();
    private native void CallbackAgeVerificationPendingDialogDisplay();

    public TermsNative()
    {
        Log.i("XmnTerms", "ctor");
    }

    private Terms terms;
    private TermsUIConfig termsConfig;
    private Terms.TermsComplianceLevel complianceLevel;

    public void initialiseTermsSessionOnUIThread(final Activity currentActivity, Listener listener, boolean bPreCOPPA, boolean bUseCustomSkin, int cL, String pName)
	{
        Log.d("XmnTerms", "initialiseTermsSessionOnUIThread, activity = " + currentActivity);

    	Log.i("XmnTerms", "init, activity = " + currentActivity);
        mActivity = currentActivity;
        mListener = (listener == null) ? new NativeListener() : listener;
        preCOPPA = bPreCOPPA;
        useCustomSkin = bUseCustomSkin;
        // The int is used as an index into the enum, so 0 picks the first constant. A value out of
        // range throws here, before anything is posted to the UI thread.
        complianceLevel = Terms.TermsComplianceLevel.values()[cL];
        resourcePackageName = pName;
        // The fields are assigned on the calling thread before the Runnable is posted, so the
        // UI-thread work reads the new values.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initialiseTermsSession();
            }
        });
	}

	public void closeTermsSessionOnUIThread()
	{
        Log.d("XmnTerms", "closeTermsSessionOnUIThread");

        if (mActivity != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
    			public void run()
                {
                	closeTermsSession();
                }
            });
        }
    }

	public void showTermsUIOnUIThread()
	{
        Log.d("XmnTerms", "showTermsUIOnUIThread");

        // Once a session is closed mActivity is null, so the request does nothing.
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
			public void run()
            {
            	showTermsUI();
            }
        });
	}

	private void initialiseTermsSession()
    {
        Log.d("XmnTerms", "initialiseTermsSession");
        mIsTermsSessionOpen = true;
        try
        {
            Terms t = TermsFactory.getInstance(mActivity, mMyTermsListener, preCOPPA, complianceLevel, termsConfig, resourcePackageName);
            // If the factory call led to a met or not-met callback, closeTermsSession has cleared
            // the flag, so the new instance is unregistered and dropped instead of stored.
            if(mIsTermsSessionOpen)
            {
                // An instance left by an earlier init that was not closed stops observing too.
                if(terms != null)
                    TermsActivityObservable.getInstance().deleteObserver((TermsImpl) terms);
                terms = t;
            }
            else
            {
                Log.d("XmnTerms", "session closed in init");
                TermsActivityObservable.getInstance().deleteObserver((TermsImpl) t);
            }
        }
        catch (Throwable e)
        {
            // The failure is only logged; terms keeps its previous value, which is null after a
            // close.
            Log.e("XmnTerms", "Failed to initialise terms session");
            e.printStackTrace();
        }
    }

    private void closeTermsSession()
    {
        Log.d("XmnTerms", "closeTermsSession");
        try
        {
            // Clearing the flag first lets an init still in progress discard its instance.
            mIsTermsSessionOpen = false;
            if(terms != null)
                TermsActivityObservable.getInstance().deleteObserver((TermsImpl) terms);
            termsConfig = null;
            // After a close, mActivity is null, so showTermsUIOnUIThread does nothing until init
            // is called again.
            mActivity = null;
            terms = null;
        }
        catch (Throwable e)
        {
            Log.e("XmnTerms", "Failed to close terms session");
            e.printStackTrace();
        }
    }
    
    private void showTermsUI()
    {
        Log.d("XmnTerms", "showTermsUI");
        
        // Any exception here, including one from a null terms or an activity missing from the
        // manifest, is logged and not passed to the caller.
        try
        {
            Intent intent = terms.intentForTermsDialogActivity();
            if(intent != null)
            {
                Log.d("XmnTerms", "Starting Terms activity intent");
                // NO_HISTORY keeps the terms activity off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mActivity.startActivity(intent);
            }
        }
        catch (Throwable e)
        {
            Log.e("XmnTerms", "Failed to get intent for terms Activity - is this set in the manifest?");
            e.printStackTrace();
        }
    }

    /**
     * Returns the data string of the library's EULA intent, or null when there is no session; the
     * TOS and privacy-policy getters below work the same way.
     */
    public String urlForEULA()
    {
        String returnString = null;
        if (terms != null)
        {
            Intent i = terms.intentForEndUserLicenseAgreement();
            returnString = i.getDataString();
        }
        return returnString;
    }

    public String urlForTOS()
    {
        String returnString = null;
        if (terms != null)
        {
            Intent i = terms.intentForTermsOfService();
            returnString = i.getDataString();
        }
        return returnString;
    }

    public String urlForPrivacyPolicy()
    {
        String returnString = null;
        if (terms != null)
        {
            Intent i = terms.intentForPrivacyPolicy();
            returnString = i.getDataString();
        }
        return returnString;
    }
}
