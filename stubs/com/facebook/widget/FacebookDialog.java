/*
 * Stand-in for the Facebook SDK's com.facebook.widget.FacebookDialog, the native share dialog
 * (the served SDKs don't compile with this code). It is presented by the Facebook app
 * (com.facebook.katana) when that is installed: present() starts the app's share screen
 * (ACTION_SEND to that package, the post's fields as extras) for result, and the app answers with
 * the extras "didComplete" and "completionGesture", which come back through
 * UiLifecycleHelper.onActivityResult to the Callback.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FacebookDialog {
	public static final String APP_PACKAGE = "com.facebook.katana";
	static final int REQUEST_CODE = 0xfb5;

	private final Activity mActivity;
	private final Bundle mParams;

	public static enum ShareDialogFeature
	{
		SHARE_DIALOG
	}

	public static interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall
	{
		private final int mRequestCode;

		public PendingCall(int requestCode)
		{
			mRequestCode = requestCode;
		}

		public int getRequestCode()
		{
			return mRequestCode;
		}
	}

	public static class ShareDialogBuilder
	{
		protected String applicationId = null;
		private final Activity mActivity;
		private final Bundle mParams = new Bundle();

		public ShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		public void setLink(String link) { mParams.putString("link", link); }
		public void setPicture(String picture) { mParams.putString("picture", picture); }
		public void setName(String name) { mParams.putString("name", name); }
		public void setCaption(String caption) { mParams.putString("caption", caption); }
		public void setDescription(String description) { mParams.putString("description", description); }

		public void setFriends(List<String> friends)
		{
			mParams.putStringArrayList("friends", new ArrayList<String>(friends));
		}

		public FacebookDialog build()
		{
			Bundle params = new Bundle(mParams);
			params.putString("app_id", applicationId);
			return new FacebookDialog(mActivity, params);
		}
	}

	private FacebookDialog(Activity activity, Bundle params)
	{
		mActivity = activity;
		mParams = params;
	}

	/** Whether the Facebook app, which presents the share dialog, is installed. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		try
		{
			context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public PendingCall present()
	{
		mActivity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(APP_PACKAGE).putExtras(mParams), REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static boolean getNativeDialogDidComplete(Bundle result)
	{
		return result.getBoolean("didComplete");
	}

	public static String getNativeDialogCompletionGesture(Bundle result)
	{
		return result.getString("completionGesture");
	}
}
