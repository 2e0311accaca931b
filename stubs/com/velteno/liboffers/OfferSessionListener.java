/*
 * Replacement for the maker's offers library (com.velteno.liboffers), which can't be had: what an
 * offer session tells its host game.
 */
package com.velteno.liboffers;

public interface OfferSessionListener
{
	/** The offers panel has closed. */
	void offersClosed();

	/** The session has ended and removed its UI. */
	void offersReleased();

	/** The offers panel covers the game: the game may stop drawing. */
	void pauseDrawing();

	/** The offers panel is gone: the game draws again. */
	void restartDrawing();
}
