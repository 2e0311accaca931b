/*
 * Stand-in for the Facebook SDK's com.facebook.UiLifecycleHelper, which follows the activity's
 * lifecycle for the SDK. From onCreate to onDestroy its callback follows whichever session is
 * active (Session.setActiveSession adds it). It keeps the share dialog's pending call, also across a recreated
 * activity through the saved state (with the active session), and hands that dialog's activity
 * result to the FacebookDialog.Callback: RESULT_OK completes with the result's extras, any other
 * result is an error (FacebookOperationCanceledException).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private static final String KEY_PENDING = "com.facebook.UiLifecycleHelper.pendingRequestCode";

	private final Session.StatusCallback mCallback;
	private FacebookDialog.PendingCall mPendingCall = null;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		Session.sFollowers.add(mCallback);
		Session session = Session.getActiveSession();
		if (null != session)
			session.addCallback(mCallback);
		if (null != savedInstanceState && savedInstanceState.containsKey(KEY_PENDING))
			mPendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(KEY_PENDING));
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
		Session.sFollowers.remove(mCallback);
		Session session = Session.getActiveSession();
		if (null != session)
			session.removeCallback(mCallback);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (null != mPendingCall)
			outState.putInt(KEY_PENDING, mPendingCall.getRequestCode());
		Session session = Session.getActiveSession();
		if (null != session)
			session.save(outState);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		mPendingCall = pendingCall;
	}

	/** Returns whether the result was the pending dialog's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
	{
		FacebookDialog.PendingCall pendingCall = mPendingCall;
		if (null == pendingCall || pendingCall.getRequestCode() != requestCode)
			return false;
		mPendingCall = null;
		Bundle result = (null == data || null == data.getExtras()) ? new Bundle() : data.getExtras();
		if (Activity.RESULT_OK == resultCode)
			callback.onComplete(pendingCall, result);
		else
			callback.onError(pendingCall, new FacebookOperationCanceledException("Share not completed"), result);
		return true;
	}
}
