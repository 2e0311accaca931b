/*
 * Stand-in for the Facebook SDK's com.facebook.widget.WebDialog, the requests and feed dialogs
 * that the SDK shows as web pages (the served SDKs don't compile with this code). Here it is a
 * plain dialog over the activity that lists the dialog's fields, with Send and Cancel. Send
 * completes with a new id under "request" (requests dialog) or "post_id" (feed dialog) while the
 * session is open, else with a FacebookException; Cancel or back completes with
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {
	public static interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class BuilderBase<CONCRETE extends BuilderBase<?>>
	{
		private final Context mContext;
		private final Session mSession;
		private final String mResultKey;
		final Bundle mParams;
		private OnCompleteListener mListener = null;

		BuilderBase(Context context, Session session, String resultKey, Bundle params)
		{
			mContext = context;
			mSession = session;
			mResultKey = resultKey;
			mParams = params;
		}

		@SuppressWarnings("unchecked")
		public CONCRETE setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return (CONCRETE) this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mSession, mParams, mResultKey, mListener);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder>
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, "request", parameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder>
	{
		public FeedDialogBuilder(Context context, Session session)
		{
			super(context, session, "post_id", new Bundle());
		}

		public void setLink(String link) { mParams.putString("link", link); }
		public void setPicture(String picture) { mParams.putString("picture", picture); }
		public void setName(String name) { mParams.putString("name", name); }
		public void setCaption(String caption) { mParams.putString("caption", caption); }
		public void setDescription(String description) { mParams.putString("description", description); }
		public void setTo(String to) { mParams.putString("to", to); }
	}

	private WebDialog(Context context, final Session session, Bundle params, final String resultKey, final OnCompleteListener listener)
	{
		super(context);
		StringBuilder fields = new StringBuilder();
		for (String key : params.keySet())
			fields.append(key).append(": ").append(params.get(key)).append('\n');
		TextView text = new TextView(context);
		text.setText(fields);
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText("Send");
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(send);
		layout.addView(cancel);
		setContentView(layout);

		send.setOnClickListener(v -> {
			dismiss();
			if (null == session || !session.isOpened())
			{
				listener.onComplete(null, new FacebookException("Not logged in"));
				return;
			}
			Bundle values = new Bundle();
			values.putString(resultKey, UUID.randomUUID().toString());
			listener.onComplete(values, null);
		});
		cancel.setOnClickListener(v -> cancel());
		setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException("Cancelled")));
	}
}
