/*
 * Connects an offers library's session to either a caller's Java Listener or, by default, native
 * callbacks. The constructor registers the static singleton; init stores the listener, theme and
 * store type, then adds a view-less helper fragment on the UI thread. The fragment's init builds
 * the OfferSession from those settings and forwards lifecycle, configuration and saved-state
 * events to it. activateUI, deactivateUI and closeSession post work to the UI thread through the
 * fragment's activity and act on its session, while session events come back through
 * MyOffersListener to the chosen Listener.
 */
package FenvoTix.Android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;

public class OffersNative
{
    /**
     * Held only during onDestroy's teardown; the other methods touch mFragment without it.
     */
    static private final Object LOCK = new Object();
    /**
     * The last instance constructed; nothing here clears it, and fragments read it to find their
     * owner and settings.
     */
    static private OffersNative sInstance = null;

    private Listener mListener = null;
    /**
     * Created with the object, so every session this instance opens reports to the same listener.
     */
    private MyOffersListener mMyOffersListener = new MyOffersListener();
    /**
     * Non-null from construction, so only a null mListener lets the first init through; onDestroy
     * sets it to null and a later init creates a new one.
     */
    private HelperFragment mFragment = new HelperFragment();
    /**
     * Read by HelperFragment.init when the session is built, so init must set it before the
     * fragment is created.
     */
    private String mTheme;
    private StoreType mStoreType;
    
	private class MyOffersListener implements OfferSessionListener
	{
		public MyOffersListener()
		{
		}

		@Override
		public void offersClosed()
		{
			Log.d("FenvoTix", "offersClosed");
			mListener.onOffersClosed();
		}

		@Override
		public void offersReleased()
		{
			Log.d("FenvoTix", "offersReleased");
	    	mListener.onOffersReleased();
		}

		@Override
    	public void pauseDrawing()
    	{
			Log.d("FenvoTix", "pauseDrawing");
	    	mListener.onPauseDrawing();
		}
	    
		@Override
		public void restartDrawing()
		{			
			Log.d("FenvoTix", "restartDrawing");
	    	mListener.onRestartDrawing();
		}
	}

    // Converts from calls to Java listener to calls to native
    private class NativeListener implements Listener
    {
        public void onOffersClosed()
        {
            // Delegates to a native method, so the native library that implements it must be
            // loaded before the session reports events, or the JVM throws UnsatisfiedLinkError.
            CallbackOffersClosed();
        }

        @Override
        public void onOffersReleased() {
            CallbackOffersReleased();
        }

        @Override
        public void onPauseDrawing()
        {
            CallbackPauseDrawing();
        }

        @Override
        public void onRestartDrawing()
        {
            CallbackRestartDrawing();
        }
    }

    /**
     * HelperFragment.init maps AMAZON and SAMSUNG to the library's matching types and every other
     * case to Google Play.
     */
    public enum StoreType
    {
        GOOGLE_PLAY,
        AMAZON,
        SAMSUNG
    }
    
	public OffersNative()
	{
        Log.d("FenvoTix", "OffersNative()" );
        // Only registers the singleton; no session or fragment exists until init.
        sInstance = this;
	}

    public void init(final FragmentActivity activity, Listener listener, String theme, StoreType storeType )
    {
        Log.d("FenvoTix", "init, storeType=" + storeType );
        // Only the first call takes effect, and the first after the fragment was destroyed. Other
        // calls are ignored, even with a different listener, theme or store type.
        if ( mListener == null || mFragment == null )
        {
            // A null listener selects NativeListener, which routes events to the native callbacks.
            mListener = ( listener != null ) ? listener : new NativeListener();
            mTheme = theme;
            mStoreType = storeType;
            if ( mFragment == null )
            {
                mFragment = new HelperFragment();
            }

            // Add the Fragment on the UI thread
            activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // init runs before the add so the session is built with this activity's
                    // application context; onCreate repeats init, but the session check keeps a
                    // single session.
                    mFragment.init( activity );
                    // The commit is queued, so an activateUI called before the fragment attaches
                    // finds no activity and does nothing.
                    activity.getSupportFragmentManager().beginTransaction().add( mFragment, null ).commit();
                }
            });
        }
    }

    public void activateUI()
    {
        Log.d("FenvoTix", "activateUI" );

        // mActivity stays null until the fragment attaches and after it detaches, and there is no
        // fragment after it is destroyed, so calls made then do nothing.
        Activity activity = ( mFragment != null ) ? mFragment.getMyActivity() : null;
        if ( activity != null )
        {
            activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again on the UI thread because the session may be closed, or the
                    // fragment destroyed, between posting and running.
                    if ( mFragment != null && mFragment.getOfferSession() != null )
                    {
                        // The corner and frame interval are fixed here; callers cannot choose
                        // them.
                        mFragment.getOfferSession().activateUIOverActivity( mFragment.getMyActivity(), OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW );
                    }
                }
            });
        }
    }

    public void deactivateUI()
    {
        Log.d("FenvoTix", "deactivateUI" );

        Activity activity = ( mFragment != null ) ? mFragment.getMyActivity() : null;
        if ( activity != null )
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mFragment != null && mFragment.getOfferSession() != null)
                    {
                        mFragment.getOfferSession().deactivateUI();
                    }
                }
            });
        }
    }

    public void closeSession()
    {
        Log.d("FenvoTix", "closeSession" );

        Activity activity = ( mFragment != null ) ? mFragment.getMyActivity() : null;
        if ( activity != null )
        {
            activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The fragment's closeSession sets the session to null, so a second call does
                    // nothing and later activate or deactivate calls find no session.
                    if ( mFragment != null )
                    {
                        mFragment.closeSession();
                    }
                }
            } );
        }
    }

    public interface Listener
    {
        // Notifies that the UI has closed.
        public void onOffersClosed();

        // Notifies that offers has ended.
        public void onOffersReleased();

        public void onPauseDrawing();
        public void onRestartDrawing();
    }

    public static class HelperFragment extends Fragment
    {
        private Activity mActivity = null;
        private OfferSession mOfferSession;

        public HelperFragment()
        {
            Log.d("FenvoTix", "HelperFragment()" );
        }

        /**
         * Null before attach and after detach; every caller in this class treats null as nothing
         * to do.
         */
        public Activity getMyActivity()
        {
            return mActivity;
        }

        public OfferSession getOfferSession()
        {
            return mOfferSession;
        }

        @Override
        public void onAttach( Activity newActivity )
        {
            Log.d("FenvoTix", "onAttach " + newActivity );
            super.onAttach( newActivity );
            mActivity = newActivity;

            if ( sInstance == null )
            {
                // This can happen if the Activity this Fragment is attached to is killed
                // but the fragment is then preserved by android. At this point there is no
                // Java state to share with this fragment so remove it and detach from this Activity
                Log.w("FenvoTix", "onAttach, removing old fragment" );
                getActivity().getSupportFragmentManager().beginTransaction().remove( this ).commit();
            }
        }

        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            init( getActivity() );
        }

        public void init( Activity activity )
        {
            OffersNative offersNative = sInstance;
            if ( offersNative != null )
            {
                // Points the owner at this fragment, so the owner's UI methods and onDestroy act
                // on the fragment that last ran init.
                offersNative.mFragment = this;
                if ( activity != null )
                {
                    mActivity = activity;
                }

                // Only the first init on a fragment opens a session; both the owner's call and
                // onCreate reach this point, and this check keeps one session.
                if ( mOfferSession == null  )
                {
                    Log.d("FenvoTix", "Init begin" );
                    OfferSession.StoreType storeType;

                    // mStoreType must already be set by OffersNative.init, since a switch on a
                    // null enum throws NullPointerException.
                    switch ( offersNative.mStoreType )
                    {
                    case AMAZON:
                        storeType = OfferSession.StoreType.STORE_TYPE_AMAZON;
                        break;

                    case SAMSUNG:
                        storeType = OfferSession.StoreType.STORE_TYPE_SAMSUNG;
                        break;

                    default:
                        storeType = OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY;
                        break;
                    }

                    // Needs a non-null activity even though mActivity accepts null; onCreate
                    // passes getActivity(), which is attached by then.
                    mOfferSession = OfferSessionFactory.getInstance( offersNative.mMyOffersListener, offersNative.mTheme, storeType, activity.getApplicationContext() );
                    Log.d("FenvoTix", "Init end" );
                }
            }
        }

        public void closeSession()
        {
            if ( mOfferSession != null )
            {
                mOfferSession.closeSession();
                // Setting it to null after closing makes repeat calls, including the one in
                // onDestroy, do nothing.
                mOfferSession = null;
            }
        }

        @Override
        public void onDestroy()
        {
            Log.d("FenvoTix", "onDestroy begin" );
            synchronized ( LOCK )
            {
                // The session is closed first, then the owner's link is dropped so a later
                // OffersNative.init can add a fresh fragment and session.
                closeSession();
                if ( sInstance != null )
                {
                    sInstance.mFragment = null;
                }
            }

            super.onDestroy();
            Log.d("FenvoTix", "onDestroy end" );
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            Log.d("FenvoTix", "onCreateView" );
            return null;
        }

        @Override
        public void onDetach()
        {
            Log.d("FenvoTix", "onDetach" );
            mActivity = null;
            super.onDetach();
        }

        @Override
        public void onActivityCreated( Bundle savedInstanceState )
        {
            Log.d("FenvoTix", "onActivityCreated " + getActivity() + " state=" + savedInstanceState );
            super.onActivityCreated( savedInstanceState );

            if ( sInstance != null )
            {
                // Retained so the session survives activity recreation; state is restored only
                // when the framework passes a saved bundle.
                this.setRetainInstance( true );
                if ( savedInstanceState != null )
                {
                    if ( mOfferSession != null )
                    {
                        mOfferSession.onRestoreInstanceState( getActivity(), savedInstanceState );
                    }
                }
            }
        }

        @Override
        public void onResume()
        {
            Log.d("FenvoTix", "onResume" );
            super.onResume();
            if (mOfferSession != null)
            {
                // A fragment whose session was closed forwards nothing here or in onPause.
                mOfferSession.onResume();
            }
        }

        @Override
        public void onPause()
        {
            Log.d("FenvoTix", "onPause" );
            if (mOfferSession != null)
            {
                mOfferSession.onPause();
            }
            super.onPause();
        }

        @Override
        public void onConfigurationChanged( Configuration newConfig )
        {
            super.onConfigurationChanged( newConfig );
            Log.d("FenvoTix", "onConfigurationChanged " + getActivity() );
            if ( mOfferSession != null )
            {
                // The session is given the current activity along with the new configuration.
                mOfferSession.onConfigurationChanged( getActivity(), newConfig );
            }
        }

        @Override
        public void onSaveInstanceState( Bundle outState )
        {
            Log.d("FenvoTix", "onSaveInstanceState" );
            super.onSaveInstanceState( outState );
            if ( mOfferSession != null )
            {
                // Writes the session's state into the bundle that onActivityCreated later passes
                // to onRestoreInstanceState.
                mOfferSession.onSaveInstanceState( getActivity(), outState );
            }
        }
    }

    /**
     * Implemented in native code and bound through JNI; reached only through NativeListener.
     */
    private native void CallbackOffersClosed();
    private native void CallbackOffersReleased();
    private native void CallbackPauseDrawing();
    private native void CallbackRestartDrawing();
}
