/*
 * Replacement for the maker's offers library (com.velteno.liboffers), which can't be had: opens an
 * offer session.
 */
package com.velteno.liboffers;

import android.content.Context;

public class OfferSessionFactory
{
	/** A new session for that store; the theme is not used by this replacement. */
	public static OfferSession getInstance( OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context )
	{
		return new OfferSession( listener, storeType, context );
	}
}
