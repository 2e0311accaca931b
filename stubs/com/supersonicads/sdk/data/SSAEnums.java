/*
 * Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.data.SSAEnums, which is not served:
 * the debug mode that Logger.enableLogging takes.
 */
package com.supersonicads.sdk.data;

public class SSAEnums
{
	public enum DebugMode
	{
		MODE_1 (1);

		private final int mValue;

		DebugMode (int value)
		{
			mValue = value;
		}

		public int getValue ()
		{
			return mValue;
		}
	}
}
