/*
 * Stand-in for GameHelper of Google's Play Games samples (BaseGameUtils): it keeps the games
 * client, signs in when the user asks (and again on start once the user has signed in, or
 * automatically while auto sign-in attempts are allowed), disconnects on stop and sign-out, and
 * tells its listener whether sign-in succeeded. Sign-in needs the device's Google account (see
 * GoogleApiClient); an OK result of a resolution screen (RC_RESOLVE) tries again.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 0x01;

	private static final String TAG = "GameHelper";
	private static final int RC_RESOLVE = 9001;

	private final Activity mActivity;
	private GoogleApiClient mClient = null;
	private GameHelperListener mListener = null;
	private boolean mDebugLog = false;
	private int mMaxAutoSignInAttempts = 3;
	private boolean mConnectOnStart = false;

	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max)
	{
		mMaxAutoSignInAttempts = max;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mClient = new GoogleApiClient(mActivity.getApplicationContext(), this);
		mClient.registerConnectionCallbacks(this);
		mConnectOnStart = mMaxAutoSignInAttempts > 0;
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public void onStart(Activity activity)
	{
		debugLog("onStart, connect: " + mConnectOnStart);
		if (mConnectOnStart)
			mClient.connect();
	}

	public void onStop()
	{
		debugLog("onStop");
		mClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		debugLog("onActivityResult " + requestCode + ", " + responseCode);
		if (requestCode == RC_RESOLVE && responseCode == Activity.RESULT_OK)
			mClient.connect();
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		mConnectOnStart = true;
		mClient.connect();
	}

	public void signOut()
	{
		debugLog("signOut");
		mConnectOnStart = false;
		mClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("onConnected");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		debugLog("onConnectionSuspended " + cause);
	}

	@Override
	public void onConnectionFailed()
	{
		debugLog("onConnectionFailed");
		mListener.onSignInFailed();
	}

	private void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(TAG, message);
	}
}
