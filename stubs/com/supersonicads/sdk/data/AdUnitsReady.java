/*
 * Stand-in for the Supersonic ads SDK's com.supersonicads.sdk.data.AdUnitsReady, which is not
 * served: the counts of a campaign that is ready, given as strings.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady
{
	private final String mNumOfAdUnits;
	private final String mTotalNumberCredits;
	private final String mFirstCampaignCredits;

	public AdUnitsReady (String numOfAdUnits, String totalNumberCredits, String firstCampaignCredits)
	{
		mNumOfAdUnits = numOfAdUnits;
		mTotalNumberCredits = totalNumberCredits;
		mFirstCampaignCredits = firstCampaignCredits;
	}

	public String getNumOfAdUnits ()
	{
		return mNumOfAdUnits;
	}

	public String getTotalNumberCredits ()
	{
		return mTotalNumberCredits;
	}

	public String getFirstCampaignCredits ()
	{
		return mFirstCampaignCredits;
	}
}
