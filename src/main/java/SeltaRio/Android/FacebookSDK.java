/*
 * Connects a host Activity and a Listener to the Facebook Android SDK: it opens, queries and
 * closes the SDK's active Session, and shows request, feed and share dialogs. The static lifecycle
 * methods forward to the one current instance held in sInstance, under LOCK. A saved-state bundle
 * or activity result that arrives before any instance exists is stashed in static fields and
 * replayed once seltaRio_setDefaultAppID runs the create and resume steps. Session state changes
 * and dialog outcomes all end up as Listener callbacks. The constructor and then
 * seltaRio_setDefaultAppID must run before any session or dialog call, because those calls read
 * mActivity, mUiHelper and mListener.
 */
package SeltaRio.Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements three callbacks: one for session state changes, one for native share dialog results
 * and one for web feed dialog results, and each of them reports to mListener.
 */
public class FacebookSDK implements Session.StatusCallback, FacebookDialog.Callback, WebDialog.OnCompleteListener
{
	/**
	 * Guards sInstance and the stashed static state, which the constructor and the static
	 * lifecycle entry points reach from the host Activity.
	 */
	private static final Object LOCK = new Object();
	/**
	 * The instance that the static lifecycle methods forward to; it is null before the first
	 * construction and after onDestroyActivity runs for a finishing Activity.
	 */
	private static FacebookSDK sInstance = null;
	/**
	 * Counts constructions; it is only written to the log.
	 */
	private static int sInitCounter = 0;
	/**
	 * A bundle passed to onCreateActivity while no instance existed; seltaRio_setDefaultAppID
	 * replays creation with it, and onDestroyActivity drops it.
	 */
	private static Bundle sSavedInstanceState = null;
	/**
	 * This flag and the three fields after it hold one activity result that arrived with no
	 * instance. onResumeActivityInternal replays it, and a later result overwrites an earlier one.
	 */
	private static boolean sHasPendingActivityResult = false;
	private static int sPendingActivityResultRequestCode = 0;
	private static int sPendingActivityResultResultCode = 0;
	private static Intent sPendingActivityResultIntent = null;
	
	/**
	 * Set by onCreateActivityInternal together with mUiHelper; both stay null until that runs.
	 */
	private Activity mActivity = null;
	private Listener mListener = null;
	private UiLifecycleHelper mUiHelper = null;
	/**
	 * The app id passed to every Session.Builder and to the native share dialog builder.
	 */
	private String mApplicationId = null;

	/**
	 * Callbacks for the host. The boolean arguments are true only when the dialog actually sent a
	 * request or posted a story.
	 */
	public static interface Listener
	{
		void onSessionStateChanged();
		void onFriendsSelected(int result, String selectedUsers);
		void onRequestsDialogFinished(boolean completed);
		void onFeedDialogFinished(boolean completed);
	}

	/**
	 * Subclass that writes the builder's inherited applicationId field directly, so the native
	 * share dialog carries mApplicationId.
	 */
	private class XmnShareDialogBuilder extends FacebookDialog.ShareDialogBuilder
	{
		public XmnShareDialogBuilder(Activity activity)
		{
			super(activity);
		}

		FacebookDialog.ShareDialogBuilder setApplicationId(String applicationId)
		{
			this.applicationId = applicationId;
			return this;
		}
	}

	/**
	 * Makes this the current instance. A previous instance is disposed first, which tears down its
	 * UiLifecycleHelper, so a single helper is active per process.
	 */
	public FacebookSDK(Activity activity)
	{
		Log.d("seltaRio", "seltaRio(), Facebook Android SDK version " + Settings.getSdkVersion());
		synchronized(LOCK)
		{
			Log.d("seltaRio", "ctor begin sInitCounter=" + sInitCounter);
			sInitCounter++;
			if(null != sInstance)
			{
				Log.w("seltaRio", "disposing old instance");
				sInstance.dispose();
				sInstance = null;
			}
			sInstance = this;
			Log.d("seltaRio", "ctor end");
		}
		Log.d("seltaRio", "seltaRio() end");
	}

	/**
	 * The app id is stored before onCreateActivityInternal, because that method may build a new
	 * Session with it. A bundle stashed by an earlier onCreateActivity is replayed here, and the
	 * resume step also flushes any stashed activity result.
	 */
	public void seltaRio_setDefaultAppID(String appID, Activity activity, Listener listener)
	{
		synchronized(LOCK)
		{
			this.mApplicationId = appID;
			this.mListener = listener;
			sInstance.onCreateActivityInternal(activity, sSavedInstanceState);
			sInstance.onResumeActivityInternal();
		}
	}

	/**
	 * The return value is the session state right after the open call. Changes that complete
	 * later, such as a login finishing in another activity, arrive through call().
	 */
	public boolean seltaRio_openActiveSession(boolean allowLoginUI, String readPermissions, String publishPermissions)
	{
		synchronized(LOCK)
		{
			Log.d("seltaRio", "seltaRio_openActiveSession, allowLoginUI=" + allowLoginUI + " read=" + readPermissions + " publish=" + publishPermissions);
			if(false == allowLoginUI)
			{
				Session session = Session.getActiveSession();
				if(null != session)
				{
					// Attached before any early return, so later changes to a reused session still
					// reach the listener.
					session.addCallback(this);
					if(session.isOpened())
					{
						Log.d("seltaRio", "seltaRio_openActiveSession, session is already opened");
						return true;
					}
					// CREATED_TOKEN_LOADED means a cached token exists, and openForRead(null) can
					// open the session from it without showing UI.
					if(SessionState.CREATED_TOKEN_LOADED.equals(session.getState()))
					{
						session.openForRead(null);
						boolean result = session.isOpened();
						Log.d("seltaRio", "seltaRio_openActiveSession, opened loaded session, return " + result);
						return result;
					}
				}
				Log.d("seltaRio", "seltaRio_openActiveSession, creating new session");
				// A fresh Builder loads any cached token. The session becomes active only if a
				// token was loaded, so a failed attempt leaves the active session as it was.
				session = new Session.Builder(mActivity).setApplicationId(mApplicationId).build();
				if(SessionState.CREATED_TOKEN_LOADED.equals(session.getState()))
				{
					Session.setActiveSession(session);
					session.openForRead(null);
					boolean result = session.isOpened();
					Log.d("seltaRio", "seltaRio_openActiveSession, loaded saved session, return " + result);
					return result;
				}
				Log.d("seltaRio", "seltaRio_openActiveSession, can not open session");
				return false;
			}
			else // allowLoginUI
			{
				// With login UI allowed, the active session is replaced by a new one each time.
				Session session = new Session.Builder(mActivity).setApplicationId(mApplicationId).build();
				Session.setActiveSession(session);
				Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
				openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				openRequest.setCallback(this);
				// Publish permissions win over read permissions. Lists are split on commas without
				// trimming: "a,b" gives ["a","b"], while "a, b" gives ["a"," b"].
				if (publishPermissions != null && publishPermissions.length() != 0)
				{
					List<String> permissions = Arrays.asList(publishPermissions.split(","));
					openRequest.setPermissions(permissions);
					session.openForPublish(openRequest);
				}
				else if (readPermissions != null && readPermissions.length() != 0)
				{
					List<String> permissions = Arrays.asList(readPermissions.split(","));
					openRequest.setPermissions(permissions);
					session.openForRead(openRequest);
				}
				else
					session.openForRead(openRequest);
				Log.d("seltaRio", "seltaRio_openActiveSession, session state " + session.getState() + ", return " + session.isOpened());
				return session.isOpened();
			}
		}
	}

	public boolean seltaRio_isActiveSessionOpen()
	{
		Session session = Session.getActiveSession();
		return (null != session) && session.isOpened();
	}

	public boolean seltaRio_isActiveSessionOpening()
	{
		Session session = Session.getActiveSession();
		// OPENING means a login has started but not finished.
		return (null != session) && (SessionState.OPENING == session.getState());
	}

	public String seltaRio_getAccessToken()
	{
		Session session = Session.getActiveSession();
		return (null == session) ? null : session.getAccessToken();
	}

	/**
	 * Returns false when there is no session or no permission list; otherwise it is an exact,
	 * case-sensitive match against the session's granted permissions.
	 */
	public boolean seltaRio_hasPermission(String permission)
	{
		boolean hasPermission = false;
		Session session = Session.getActiveSession();
		if(null != session)
		{
			List<String> permissions = session.getPermissions();
			if (null != permissions)
				hasPermission = permissions.contains(permission);
		}
		return hasPermission;
	}

	/**
	 * With no active session, the listener is told at once so the host can re-read the state.
	 * Publish permissions take precedence, and a read request with no names sends an empty list.
	 */
	public void seltaRio_reauthorizeWithPermissions(String readPermissions, String publishPermissions)
	{
		Log.d("seltaRio", "seltaRio_reauthorizeWithPermissions read=" + readPermissions + " publish=" + publishPermissions);
		Session session = Session.getActiveSession();
		if(null == session)
			mListener.onSessionStateChanged();
		else
		{
			if (publishPermissions != null && publishPermissions.length() != 0)
			{
				Log.d("seltaRio", "seltaRio_reauthorizeWithPermissions publish");
				List<String> permissions = Arrays.asList(publishPermissions.split(","));
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissions);
				newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
			else
			{
				Log.d("seltaRio", "seltaRio_reauthorizeWithPermissions read");
				List<String> permissions = Collections.emptyList();
				if(readPermissions != null && readPermissions.length() != 0)
					permissions = Arrays.asList(readPermissions.split(","));
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, permissions);
				newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				session.requestNewReadPermissions(newPermissionsRequest);
			}
		}
	}

	public void seltaRio_closeActiveSession()
	{
		Session session = Session.getActiveSession();
		if(null != session)
			session.close();
	}

	/**
	 * Unlike seltaRio_closeActiveSession, this also clears the cached token, so a later
	 * seltaRio_openActiveSession without login UI finds nothing to reopen.
	 */
	public void seltaRio_closeActiveSessionAndClearTokenInformation()
	{
		Session session = Session.getActiveSession();
		if(null != session)
			session.closeAndClearTokenInformation();
	}

	public void seltaRio_showFriendsSelector(String excludedFriendsIds)
	{
	}

	/**
	 * Builds and shows the dialog on the UI thread against the current active session. Each
	 * outcome, whether error, sent or closed, calls onRequestsDialogFinished exactly once.
	 */
	public void seltaRio_showRequestDialog(final String message, final String friendsIds)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Bundle params = new Bundle();
				if (null != message)
					params.putString("message", message);
				if (null != friendsIds)
					params.putString("to", friendsIds);
				final Activity activity = mActivity;
				WebDialog.RequestsDialogBuilder b = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener()
					{
						public void onComplete(Bundle values, FacebookException error)
						{
							if (error != null)
							{
								if (error instanceof FacebookOperationCanceledException)
									Toast.makeText(activity, "Request cancelled", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
								mListener.onRequestsDialogFinished(false);
							}
							else
							{
								// A successful close that carries no "request" id means the user
								// dismissed the dialog, so it is reported as not completed.
								String requestId = values.getString("request");
								if (null != requestId)
								{
									Toast.makeText(activity, "Request sent", Toast.LENGTH_SHORT).show();
									mListener.onRequestsDialogFinished(true);
								}
								else
								{
									Toast.makeText(activity, "Request cancelled", Toast.LENGTH_SHORT).show();
									mListener.onRequestsDialogFinished(false);
								}
							}
						}
					});
				WebDialog requestsDialog = b.build();
				requestsDialog.show();
			}
		});
	}
	/**
	 * Uses the native share dialog when the SDK reports it can be presented; its result returns
	 * through onActivityResult and mUiHelper to the FacebookDialog callbacks. Otherwise it needs
	 * an open session for the web feed dialog, whose result goes to onComplete(Bundle,
	 * FacebookException). Failing both, it reports false at once.
	 */
	public void seltaRio_showFeedDialog(final String link, final String picture, final String name, final String caption, final String description, final String to)
	{
		final Activity activity = mActivity;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
				{
					FacebookDialog.ShareDialogBuilder shareDialogBuilder = new XmnShareDialogBuilder(activity).setApplicationId(mApplicationId);
					if (null != link)
						shareDialogBuilder.setLink(link);
					if (null != picture)
						shareDialogBuilder.setPicture(picture);
					if (null != name)
						shareDialogBuilder.setName(name);
					if (null != caption)
						shareDialogBuilder.setCaption(caption);
					if (null != description)
						shareDialogBuilder.setDescription(description);
					if (null != to)
					{
						// The native builder takes a list of friend ids, so the single to value
						// becomes a one-element list.
						shareDialogBuilder.setFriends(Collections.singletonList(to));
					}
					
					FacebookDialog shareDialog = shareDialogBuilder.build();
					// Registers the pending call so mUiHelper can match the later activity result
					// to it and invoke onComplete or onError.
					mUiHelper.trackPendingDialogCall(shareDialog.present());
				}
				else if (null != Session.getActiveSession() && Session.getActiveSession().isOpened())
				{
					WebDialog.FeedDialogBuilder b = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession());
					if (null != link)
						b.setLink(link);
					if (null != picture)
						b.setPicture(picture);
					if (null != name)
						b.setName(name);
					if (null != caption)
						b.setCaption(caption);
					if (null != description)
						b.setDescription(description);
					if (null != to)
						b.setTo(to);
			        // This instance's onComplete(Bundle, FacebookException) turns the web dialog
			        // result into onFeedDialogFinished.
			        b.setOnCompleteListener( FacebookSDK.this );
			        WebDialog feedDialog = b.build();
			        feedDialog.show();
				}
				else
				{
					Toast.makeText(activity, "Not logged in", Toast.LENGTH_SHORT).show();
					mListener.onFeedDialogFinished(false);
				}
			}
		});
	}

	/**
	 * Called from the host Activity's onCreate.
	 */
	public static void onCreateActivity(Activity activity, Bundle savedInstanceState)
	{
		synchronized(LOCK)
		{
			// The bundle is stashed only while no instance exists. seltaRio_setDefaultAppID
			// later replays creation with it. With a live instance the bundle is used at once
			// instead.
			sSavedInstanceState = (null != sInstance) ? null : savedInstanceState;
			if(null != sInstance)
			{
				Log.d("seltaRio", "onCreateActivity begin");
				sInstance.onCreateActivityInternal(activity, savedInstanceState);
				Log.d("seltaRio", "onCreateActivity end");
			}
		}
	}
	
	/**
	 * Builds a new UiLifecycleHelper bound to the given activity. A session is restored from the
	 * bundle only when no session is active yet; if restoring fails or there is no bundle, a new
	 * one is built with mApplicationId.
	 */
	private void onCreateActivityInternal(Activity activity, Bundle savedInstanceState)
	{
		mActivity = activity;
		mUiHelper = new UiLifecycleHelper(activity, this);
		Session session = Session.getActiveSession();
		if (null == session)
		{
			session = (null == savedInstanceState) ? null : Session.restoreSession(activity, null, this, savedInstanceState);
			if (null == session)
				session = new Session.Builder(activity).setApplicationId(mApplicationId).build();
			Session.setActiveSession(session);
		}
		// Added even to an existing active session, so its state changes reach call().
		session.addCallback(this);
		mUiHelper.onCreate(savedInstanceState);
	}
	
	public static void onResumeActivity()
	{
		synchronized(LOCK)
		{
			if(null != sInstance)
			{
				Log.d("seltaRio", "onResumeActivity begin");
				sInstance.onResumeActivityInternal();
				Log.d("seltaRio", "onResumeActivity end");
			}
		}
	}

	/**
	 * A session that is already opened or closed may have changed while this activity was paused,
	 * so its state is reported to the listener before the helper resumes.
	 */
	private void onResumeActivityInternal()
	{
		Session session = Session.getActiveSession();
		if ((session != null) && (session.isOpened() || session.isClosed()))
			call(session, session.getState(), null);
		if (sHasPendingActivityResult)
		{
			// The flag is cleared before the replay so the stashed result is handled once; the
			// intent reference is dropped afterwards.
			sHasPendingActivityResult = false;
			onActivityResultInternal(sPendingActivityResultRequestCode, sPendingActivityResultResultCode, sPendingActivityResultIntent);
			sPendingActivityResultIntent = null;
		}
		mUiHelper.onResume();
	}
	
	public static void onPauseActivity()
	{
		synchronized(LOCK)
		{
			if(null != sInstance)
			{
				Log.d("seltaRio", "onPauseActivity begin");
				sInstance.onPauseActivityInternal();
				Log.d("seltaRio", "onPauseActivity end");
			}
		}
	}

	private void onPauseActivityInternal()
	{
		mUiHelper.onPause();
	}
	
	/**
	 * The helper is always torn down. The instance is released only when the activity is
	 * finishing; otherwise, as on a configuration change, it stays and gets a new helper from the
	 * next onCreateActivity.
	 */
	public static void onDestroyActivity(Activity activity)
	{
		synchronized(LOCK)
		{
			if(null != sInstance)
			{
				Log.d("seltaRio", "onDestroyActivity begin");
				sInstance.dispose();
				if (activity.isFinishing())
				{
					sInstance = null;
				}
				Log.d("seltaRio", "onDestroyActivity end");
			}
			sSavedInstanceState = null;
		}
	}

	/**
	 * Returns false when no instance exists, because the result is stashed for later rather than
	 * handled.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		synchronized(LOCK)
		{
			boolean result = false;
			if(null != sInstance)
			{
				Log.d("seltaRio", "onActivityResult begin");
				result = sInstance.onActivityResultInternal(requestCode, resultCode, data);
				Log.d("seltaRio", "onActivityResult end");
			}
			else
			{
				sHasPendingActivityResult = true;
				sPendingActivityResultRequestCode = requestCode;
				sPendingActivityResultResultCode = resultCode;
				sPendingActivityResultIntent = data;
			}
			return result;
		}
	}

	/**
	 * Returns true when the helper claims the result, which covers both login results for the
	 * active session and tracked native dialog calls.
	 */
	private boolean onActivityResultInternal(int requestCode, int resultCode, Intent data)
	{
		if (mUiHelper.onActivityResult(requestCode, resultCode, data, this))
		{
			Log.d("seltaRio", "onActivityResult handled by mUiHelper");
			return true;
		}
		if (mUiHelper.onActivityResult(requestCode, resultCode, data, this))
		{
			Log.d("seltaRio", "onActivityResult handled by UiLifecycleHelper");
			return true;
		}
		return false;
	}

	public static void onSaveInstanceState(Bundle outState)
	{
		synchronized(LOCK)
		{
			if(null != sInstance)
			{
				Log.d("seltaRio", "onSaveInstanceState begin");
				sInstance.onSaveInstanceStateInternal(outState);
				Log.d("seltaRio", "onSaveInstanceState end");
			}
		}
	}
	
	private void onSaveInstanceStateInternal(Bundle outState)
	{
		mUiHelper.onSaveInstanceState(outState);
	}

	private void dispose()
	{
		Log.d("seltaRio", "dispose begin");
		mUiHelper.onDestroy();
		Log.d("seltaRio", "dispose end");
	}

	/**
	 * Every session state change is forwarded without its arguments, so the listener reads the
	 * current state through the query methods.
	 */
	public void call(Session session, SessionState state, Exception exception)
	{
		Log.d("seltaRio", "call session=" + session + " state=" + state + " exception=" + exception);
		mListener.onSessionStateChanged();
	}

	// OnCompleteListener
	public void onComplete(Bundle values, FacebookException error)
	{
		// Without an error, a post_id in the result means the story was posted, and a missing one
		// means the dialog was closed without posting.
		if(error == null)
		{
			String postId = values.getString("post_id");
			if(null != postId)
				Toast.makeText(mActivity, "Posted story, id: "+postId, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mActivity, "Publish cancelled", Toast.LENGTH_SHORT).show();
			mListener.onFeedDialogFinished(null != postId);
		}
		else if (error instanceof FacebookOperationCanceledException)
		{
			Toast.makeText(mActivity, "Publish cancelled", Toast.LENGTH_SHORT).show();
			mListener.onFeedDialogFinished(false);
		}
		else
		{
			Toast.makeText(mActivity, "Error posting story. " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			mListener.onFeedDialogFinished(false);
		}
	}

	// FacebookDialog.Callback
	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		// Counts as success only when the native dialog completed with a completion gesture other
		// than "cancel". For example, completion with a null gesture reports false.
		Log.i("seltaRio", "onComplete pendingCall=" + pendingCall + " data=" + data);
		boolean success = false;
		if (FacebookDialog.getNativeDialogDidComplete(data))
		{
			String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
			if (null != gesture)
				success = !("cancel".equals(gesture));
		}
		mListener.onFeedDialogFinished(success);
	}

	/**
	 * Any native share error is reported as not completed.
	 */
	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
	{
		Log.e("seltaRio", "onError pendingCall=" + pendingCall + " error=" + error + " data=" + data);
		mListener.onFeedDialogFinished(false);
	}
}
