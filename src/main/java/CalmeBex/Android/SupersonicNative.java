/*
 * Wraps a rewarded-video ad SDK for one activity. The constructor registers itself as the static
 * singleton, starts the SDK's rewarded-video init with an inner listener, and adds a view-less
 * helper fragment. The inner listener sums credits while a video is showing and reports the total
 * to the caller's Listener when the ad closes, or at once when nothing is showing. The helper
 * fragment finds its owner through the singleton, forwards resume and pause to the SDK agent,
 * keeps itself across activity recreation, and on a finishing destroy releases the agent and
 * clears the singleton under LOCK.
 */
package CalmeBex.Android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.data.SSAEnums;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;
import com.supersonicads.sdk.utils.Logger;

import java.util.Map;

public class SupersonicNative
{
    /**
     * Held only by onDestroy's teardown; the other methods read sInstance without taking it.
     */
    static private final Object LOCK = new Object();
    /**
     * Set by each constructor, so the last one wins, and cleared only in a finishing onDestroy.
     * Fragments reach the agent and their back-link through it, and an attaching fragment that
     * finds it null removes itself.
     */
    static private SupersonicNative sInstance = null;

    private String mApplicationKey;
    private String mApplicationUserId;
    private Map<String, String> mExtraParameters;
    private Listener mListener;
    /**
     * One instance is given to the SDK at init, so its visibility flag and credit total are shared
     * by every show.
     */
    private MyOnRewardedVideoListener mMyOnRewardedVideoListener;
    private HelperFragment mFragment;
    private SSAPublisher mAgent;

    private class MyOnRewardedVideoListener implements OnRewardedVideoListener
    {
        /**
         * True from showBrandConnect until the ad closes or no offers remain; while it is true,
         * credits are held instead of reported.
         */
        private boolean mIsVisible = false;
        /**
         * Credits received during the current showing, reset to zero after each report.
         */
        private int mNumCredits = 0;

        public MyOnRewardedVideoListener()
        {
        }

        public void initOnShow()
        {
            mIsVisible = true;
            mNumCredits = 0;
        }

        @Override
        public void onRVInitFail(String description)
        {
            Log.d("CalmeBex", "onRVInitFail: " + description );
            mListener.onInitFail( description );
        }

        @Override
        public void onRVInitSuccess(AdUnitsReady adUnitsReady)
        {
            // The SDK gives these counts as strings, and Integer.parseInt throws
            // NumberFormatException for null or non-numeric text, which would leave this callback
            // before the Listener is told.
            int numOfAdUnits = Integer.parseInt(adUnitsReady.getNumOfAdUnits());
            int totalNumberCredits = Integer.parseInt(adUnitsReady.getTotalNumberCredits());
            int firstCampaignCredits = Integer.parseInt(adUnitsReady.getFirstCampaignCredits());

            Log.d("CalmeBex", "onRVInitSuccess numOfAdUnits=" + numOfAdUnits + " totalNumberCredits=" + totalNumberCredits + " firstCampaignCredits=" + firstCampaignCredits );
            mListener.onInitSuccess( numOfAdUnits, totalNumberCredits, firstCampaignCredits );
        }

        @Override
        public void onRVAdCredited(int receivedCredits)
        {
            Log.d("CalmeBex", "onRVAdCredited receivedCredits=" + receivedCredits );
            // Example: credits of 3 then 2 during a show add up to 5, reported once on close; the
            // same credits outside a show are reported at once as 3, then as 2.
            mNumCredits += receivedCredits;

            if ( ! mIsVisible )
            {
                mListener.onAdFinished( mNumCredits );
                mNumCredits = 0;
            }
        }

        @Override
        public void onRVAdClosed()
        {
            Log.d("CalmeBex", "onRVAdClosed" );
            mIsVisible = false;

            // Reports even when no credit arrived, so the caller gets onAdFinished(0) for a close
            // without credits.
            mListener.onAdFinished( mNumCredits );
            mNumCredits = 0;
        }

        @Override
        public void onRVGeneric( String eventNameStr, String eventParams )
        {
            Log.d("CalmeBex", "onRVInitFail: " + eventNameStr + " " + eventParams );
        }

        @Override
        public void onRVNoMoreOffers()
        {
            Log.d("CalmeBex", "onRVNoMoreOffers" );
            // Nothing is shown, so later credits are reported at once again.
            mIsVisible = false;
            mListener.onNoMoreOffers();
        }
    }

    public SupersonicNative( FragmentActivity activity, Listener listener, String applicationKey, String applicationUserId, Map<String, String>extraParameters )
    {
        Log.d("CalmeBex", "SupersonicNative()" );

        // Set before the fragment is created so HelperFragment.init and onAttach find this owner.
        sInstance = this;
        mListener = listener;
        mApplicationKey = applicationKey;
        mApplicationUserId = applicationUserId;
        mExtraParameters = extraParameters;
        mMyOnRewardedVideoListener = new MyOnRewardedVideoListener();
        // mFragment is later replaced by whichever HelperFragment runs init last, such as a
        // fragment the framework recreated.
        mFragment = new HelperFragment();

        Logger.enableLogging( SSAEnums.DebugMode.MODE_1.getValue() );

        // Taken from the application context, so the agent is not tied to this activity's
        // lifetime.
        mAgent = SSAFactory.getPublisherInstance( activity.getApplicationContext() );

        mAgent.initRewardedVideo(mApplicationKey, mApplicationUserId, mExtraParameters, mMyOnRewardedVideoListener);

        // Linking before the add keeps the back-link in place; onCreate calls init again once the
        // fragment is attached.
        mFragment.init( activity );
        // The commit is queued, so resume and pause reach the agent only after the main thread
        // runs the transaction.
        activity.getSupportFragmentManager().beginTransaction().add( mFragment, null ).commit();
    }

    public void showBrandConnect()
    {
        // Must run while the agent exists, between construction and a finishing onDestroy, which
        // sets mAgent to null.
        Log.d("CalmeBex", "showBrandConnect" );
        mMyOnRewardedVideoListener.initOnShow();
        mAgent.showRewardedVideo();
    }

    public interface Listener
    {
        void onInitFail(String errorDescription);
        void onInitSuccess(int numOfAdUnits, int totalNumberCredits, int firstCampaignCredits);
        void onAdFinished(int numCredits);
        void onNoMoreOffers();
    }

    public static class HelperFragment extends Fragment
    {
        private Activity mActivity = null;

        public HelperFragment()
        {
            Log.d("CalmeBex", "HelperFragment()" );
        }

        @Override
        public void onAttach( Activity newActivity )
        {
            Log.d("CalmeBex", "onAttach " + newActivity );
            super.onAttach( newActivity );
            mActivity = newActivity;

            if ( sInstance == null )
            {
                // This can happen if the Activity this Fragment is attached to is killed
                // but the fragment is then preserved by android. At this point there is no
                // Java state to share with this fragment so remove it and detach from this Activity
                Log.w("CalmeBex", "onAttach, removing old fragment" );
                getActivity().getSupportFragmentManager().beginTransaction().remove( this ).commit();
            }
        }

        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            // Relinks the singleton to this instance, which matters when the framework, not the
            // constructor, created the fragment.
            init( getActivity() );
        }

        public void init( Activity activity )
        {
            SupersonicNative supersonicNative = sInstance;
            if ( supersonicNative != null )
            {
                supersonicNative.mFragment = this;
                if ( activity != null )
                {
                    mActivity = activity;
                }
            }
        }

        @Override
        public void onDestroy()
        {
            Log.d("CalmeBex", "onDestroy begin" );
            synchronized ( LOCK )
            {
                if ( sInstance != null )
                {
                    sInstance.mFragment = null;

                    // Only a finishing activity drops the agent and singleton; otherwise only the
                    // fragment link is cleared so a later init can relink.
                    if ( getActivity().isFinishing() )
                    {
                        if ( sInstance.mAgent != null )
                        {
                            Log.d("CalmeBex", "onDestroy releasing agent" );
                            sInstance.mAgent.release( getActivity().getApplicationContext() );
                            sInstance.mAgent = null;
                        }

                        sInstance = null;
                    }
                }
            }

            super.onDestroy();
            Log.d("CalmeBex", "onDestroy end" );
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            Log.d("CalmeBex", "onCreateView" );
            // Returns no view; the fragment exists only for its lifecycle callbacks.
            return null;
        }

        @Override
        public void onDetach()
        {
            Log.d("CalmeBex", "onDetach" );
            mActivity = null;
            super.onDetach();
        }

        @Override
        public void onActivityCreated( Bundle savedInstanceState )
        {
            Log.d("CalmeBex", "onActivityCreated " + getActivity() + " state=" + savedInstanceState );
            super.onActivityCreated( savedInstanceState );

            // Retention is turned on only while an owner exists, so an orphan that is removing
            // itself is not kept.
            if ( sInstance != null )
            {
                // Save and preserve this Fragment when the attached Activity is killed
                this.setRetainInstance( true );
            }
        }

        @Override
        public void onResume()
        {
            Log.d("CalmeBex", "onResume" );
            super.onResume();
            // The singleton and its agent are cleared together in a finishing onDestroy, maybe of
            // another Activity's fragment, and a restored orphan finds none; then nothing resumes.
            if ( sInstance != null )
            {
                sInstance.mAgent.onResume( getActivity() );
            }
        }

        @Override
        public void onPause()
        {
            Log.d("CalmeBex", "onPause" );
            if ( sInstance != null )
            {
                // The agent is paused before super.onPause, the reverse of resume, which runs
                // after super.onResume.
                sInstance.mAgent.onPause( getActivity() );
            }
            super.onPause();
        }
    }
}
