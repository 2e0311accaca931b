/*
 * Stand-in for the Fuse client's FuseAdCallback (the Fuse SDK is not served): what the game
 * implements to hear the service's answers. Only the answers that the FuseAPI stand-in gives.
 */
package com.zalvebex.util;

public abstract class FuseAdCallback {
	public abstract void sessionStartReceived();

	public abstract void gameConfigurationReceived();

	public abstract void sessionLoginError(FuseLoginError error);

	public abstract void accountLoginComplete(int accountType, String accountUserId);

	public abstract void adAvailabilityResponse(int available, int errorCode);

	public abstract void adDisplayed();

	public abstract void adClicked();

	public abstract void adWillClose();

	public abstract void adFailedToLoad();

	public abstract void adWillLeaveApp();
}
