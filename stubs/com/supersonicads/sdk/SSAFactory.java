/*
 * Stand-in for the Supersonic ads SDK's factory (com.supersonicads.sdk.SSAFactory), which is not
 * served. It hands out the one publisher agent of the process, a new one after that is released.
 */
package com.supersonicads.sdk;

import android.content.Context;

public class SSAFactory
{
	static SSAPublisher sPublisher;

	public static synchronized SSAPublisher getPublisherInstance (Context context)
	{
		if (sPublisher == null)
			sPublisher = new SSAPublisher ();
		return sPublisher;
	}
}
