/*
 * Replacement for the maker's offers library (com.velteno.liboffers), which can't be had: one
 * session shows an "Offers" button in a corner of the game's window. The button opens a panel over
 * the game that lists the offered apps (set by a test or a run in OfferSession.offers), each
 * opening its page in the session's store, and a Close button.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OfferSession
{
	public enum OffersCorner
	{
		OFFERS_CORNER_TOP_RIGHT( Gravity.TOP | Gravity.RIGHT );

		final int gravity;

		OffersCorner( int gravity )
		{
			this.gravity = gravity;
		}
	}

	/** Accepted; the placeholder button has no animation to pace. */
	public enum OffersFrameInterval
	{
		OFFERS_FRAME_INTERVAL_LOW
	}

	public enum StoreType
	{
		STORE_TYPE_GOOGLE_PLAY( "market://details?id=" ),
		STORE_TYPE_AMAZON( "amzn://apps/android?p=" ),
		STORE_TYPE_SAMSUNG( "samsungapps://ProductDetail/" );

		final String page;

		StoreType( String page )
		{
			this.page = page;
		}
	}

	/** The package names of the offered apps: the other side's data, set by a test or a run. */
	public static final List<String> offers = new ArrayList<String>();

	private static final String CORNER = "com.velteno.liboffers.corner";
	private static final String PANEL_OPEN = "com.velteno.liboffers.panelOpen";

	private final OfferSessionListener mListener;
	private final StoreType mStoreType;
	private final Context mContext;
	private OffersCorner mCorner;
	// Both null while the UI is off; mPanel also while the panel is closed.
	private Button mButton;
	private View mPanel;

	OfferSession( OfferSessionListener listener, StoreType storeType, Context context )
	{
		mListener = listener;
		mStoreType = storeType;
		mContext = context;
	}

	public void activateUIOverActivity( Activity activity, OffersCorner corner, OffersFrameInterval interval )
	{
		mCorner = corner;
		show( activity, mPanel != null );
	}

	public void deactivateUI()
	{
		if ( mPanel != null )
		{
			closePanel();
		}
		remove( mButton );
		mButton = null;
	}

	public void closeSession()
	{
		deactivateUI();
		mListener.offersReleased();
	}

	/** The button and panel stay in the activity's window while it is paused. */
	public void onPause()
	{
	}

	public void onResume()
	{
	}

	/** Lays the UI out again over the activity in its new configuration. */
	public void onConfigurationChanged( Activity activity, Configuration newConfig )
	{
		if ( mButton != null )
		{
			show( activity, mPanel != null );
		}
	}

	public void onSaveInstanceState( Activity activity, Bundle outState )
	{
		outState.putString( CORNER, mButton != null ? mCorner.name() : null );
		outState.putBoolean( PANEL_OPEN, mPanel != null );
	}

	/** Puts the UI, if it was on, over the re-created activity, with the panel open if it was. */
	public void onRestoreInstanceState( Activity activity, Bundle savedInstanceState )
	{
		String corner = savedInstanceState.getString( CORNER );
		if ( corner != null )
		{
			mCorner = OffersCorner.valueOf( corner );
			show( activity, false );
			if ( savedInstanceState.getBoolean( PANEL_OPEN ) )
			{
				openPanel( activity );
			}
		}
	}

	private void show( Activity activity, boolean panelOpen )
	{
		remove( mButton );
		remove( mPanel );
		mButton = new Button( activity );
		mButton.setText( "Offers" );
		mButton.setBackgroundColor( Color.rgb( 255, 140, 0 ) );
		mButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				openPanel( v.getContext() );
			}
		} );
		activity.addContentView( mButton, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mCorner.gravity ) );
		mPanel = null;
		if ( panelOpen )
		{
			addPanel( activity );
		}
	}

	private void addPanel( Context context )
	{
		LinearLayout panel = new LinearLayout( context );
		panel.setOrientation( LinearLayout.VERTICAL );
		panel.setGravity( Gravity.CENTER );
		panel.setBackgroundColor( Color.argb( 220, 0, 0, 0 ) );
		// Takes the touches that would reach the game under it.
		panel.setClickable( true );
		for ( final String app : offers )
		{
			Button offer = new Button( context );
			offer.setText( app );
			offer.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Intent store = new Intent( Intent.ACTION_VIEW, Uri.parse( mStoreType.page + app ) );
					mContext.startActivity( store.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
				}
			} );
			panel.addView( offer );
		}
		Button close = new Button( context );
		close.setText( "Close" );
		close.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				closePanel();
			}
		} );
		panel.addView( close );
		((ViewGroup) mButton.getParent()).addView( panel, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		mPanel = panel;
	}

	private void openPanel( Context context )
	{
		addPanel( context );
		mListener.pauseDrawing();
	}

	private void closePanel()
	{
		remove( mPanel );
		mPanel = null;
		mListener.restartDrawing();
		mListener.offersClosed();
	}

	private static void remove( View view )
	{
		if ( view != null && view.getParent() != null )
		{
			((ViewGroup) view.getParent()).removeView( view );
		}
	}
}
