/*
 * Stand-in for the Facebook SDK's com.facebook.Session, the sign-in session (the served SDKs don't
 * compile with this code). No server is asked: a session's token and permissions are kept in the
 * app's SharedPreferences under its application id, so a session built where a token is kept
 * starts in CREATED_TOKEN_LOADED and opens without UI. Opening with an OpenRequest (the login)
 * reports OPENING, then, on the main looper, grants the requested permissions with a new token and
 * reports OPENED; new permissions of an open session are granted the same way
 * (OPENED_TOKEN_UPDATED). Each state change is reported to the session's callbacks, among them
 * those of the live UiLifecycleHelpers, which follow whichever session is active.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String KEY_SAVED = "com.facebook.Session.applicationId";
	private static Session sActive = null;
	static final List<StatusCallback> sFollowers = new ArrayList<StatusCallback>();

	private final SharedPreferences mPrefs;
	private final String mApplicationId;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mToken;
	private List<String> mPermissions;

	public static interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder
	{
		private final Context mContext;
		private String mApplicationId = null;

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder setApplicationId(String applicationId)
		{
			mApplicationId = applicationId;
			return this;
		}

		public Session build()
		{
			return new Session(mContext, mApplicationId);
		}
	}

	public static class OpenRequest
	{
		private StatusCallback mCallback = null;
		private List<String> mPermissions = Collections.emptyList();

		public OpenRequest(Activity activity)
		{
		}

		// Who sees the posts is the server's concern.
		public void setDefaultAudience(SessionDefaultAudience audience)
		{
		}

		public void setCallback(StatusCallback callback)
		{
			mCallback = callback;
		}

		public void setPermissions(List<String> permissions)
		{
			mPermissions = permissions;
		}
	}

	public static class NewPermissionsRequest
	{
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = permissions;
		}

		public void setDefaultAudience(SessionDefaultAudience audience)
		{
		}
	}

	private Session(Context context, String applicationId)
	{
		mPrefs = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
		mApplicationId = applicationId;
		mToken = mPrefs.getString(applicationId + ".token", null);
		mPermissions = Arrays.asList(TextUtils.split(mPrefs.getString(applicationId + ".permissions", ""), ","));
		mState = (null == mToken) ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession()
	{
		return sActive;
	}

	public static void setActiveSession(Session session)
	{
		sActive = session;
		if (null != session)
			for (StatusCallback callback : sFollowers)
				session.addCallback(callback);
	}

	/** The session that save put in the bundle, or null; cachingStrategy is not used. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle)
	{
		if (null == bundle || !bundle.containsKey(KEY_SAVED))
			return null;
		Session session = new Session(context, bundle.getString(KEY_SAVED));
		session.addCallback(callback);
		return session;
	}

	void save(Bundle bundle)
	{
		bundle.putString(KEY_SAVED, mApplicationId);
	}

	public void addCallback(StatusCallback callback)
	{
		if (null != callback && !mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	void removeCallback(StatusCallback callback)
	{
		mCallbacks.remove(callback);
	}

	public SessionState getState()
	{
		return mState;
	}

	public boolean isOpened()
	{
		return SessionState.OPENED == mState || SessionState.OPENED_TOKEN_UPDATED == mState;
	}

	public boolean isClosed()
	{
		return SessionState.CLOSED == mState;
	}

	public String getAccessToken()
	{
		return mToken;
	}

	public List<String> getPermissions()
	{
		return mPermissions;
	}

	/** Without a request the kept token opens the session at once. */
	public void openForRead(OpenRequest request)
	{
		if (null == request)
		{
			setState(SessionState.OPENED, null);
			return;
		}
		addCallback(request.mCallback);
		setState(SessionState.OPENING, null);
		grant(request.mPermissions, SessionState.OPENED);
	}

	public void openForPublish(OpenRequest request)
	{
		openForRead(request);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request)
	{
		if (isOpened())
			grant(request.mPermissions, SessionState.OPENED_TOKEN_UPDATED);
		else
			setState(mState, new FacebookException("Session is not open"));
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		requestNewReadPermissions(request);
	}

	/** The token stays kept, for the next session. */
	public void close()
	{
		setState(SessionState.CLOSED, null);
	}

	public void closeAndClearTokenInformation()
	{
		mPrefs.edit().remove(mApplicationId + ".token").remove(mApplicationId + ".permissions").apply();
		mToken = null;
		mPermissions = Collections.emptyList();
		setState(SessionState.CLOSED, null);
	}

	/** Adds the permissions to an open session's, or grants them alone at login. */
	private void grant(final List<String> permissions, final SessionState state)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				List<String> granted = new ArrayList<String>(isOpened() ? mPermissions : Collections.<String>emptyList());
				for (String permission : permissions)
					if (!granted.contains(permission))
						granted.add(permission);
				mPermissions = granted;
				mToken = UUID.randomUUID().toString();
				mPrefs.edit().putString(mApplicationId + ".token", mToken)
						.putString(mApplicationId + ".permissions", TextUtils.join(",", granted)).apply();
				setState(state, null);
			}
		});
	}

	private void setState(SessionState state, Exception exception)
	{
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, exception);
	}
}
