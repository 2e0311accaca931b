/*
 * Stand-in for Google Play services' GoogleApiClient, the connection to the games server. Here
 * connecting signs in with the device's first Google account (AccountManager, type com.google):
 * the callbacks run on the main thread, onConnected with that account as the player, or the
 * failure listener when the device has no Google account.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** The stand-in's own: told when connecting finds no account. */
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed();
	}

	private final Context mContext;
	private final OnConnectionFailedListener mFailedListener;
	private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	private String mAccountName = null;

	public GoogleApiClient(Context context, OnConnectionFailedListener failedListener)
	{
		mContext = context;
		mFailedListener = failedListener;
	}

	public Context getContext()
	{
		return mContext;
	}

	/** The stand-in's own: the signed-in account, null while not connected. */
	public String getAccountName()
	{
		return mAccountName;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks)
	{
		mCallbacks.add(callbacks);
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks)
	{
		mCallbacks.remove(callbacks);
	}

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			if (accounts.length == 0) {
				mFailedListener.onConnectionFailed();
				return;
			}
			mAccountName = accounts[0].name;
			for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks))
				callbacks.onConnected(null);
		});
	}

	public void disconnect()
	{
		mAccountName = null;
	}

	public boolean isConnected()
	{
		return mAccountName != null;
	}
}
