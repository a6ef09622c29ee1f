package com.ralnoro.mkt.mobile.sdk.iam;

/**
 * The SDK's Mobile Messaging feature sends notifications to this delegate
 * whenever events related to mobile message lifecycles occur.   
 *
 */
public interface SASMobileMessagingDelegate2 {
	
	
	/**
	 * The kinds of mobile message the delegate is notified about.  
	 *
	 */
	public enum SASMobileMessageType {
		/**
		 * The delegate's action callback receives this value, telling it whether the link came
		 * from an in-app message or from a push notification.
		 */
		IN_APP_MESSAGE,				// A mobile message that appears in the foreground of your app.
		PUSH_NOTIFICATION			// A push notification. 
	}
	
	
	/**
	 * This message is sent by the SDK when the end user initiates 
	 * an action link embedded in the mobile message. 
	 * 
	 * @param actionLink The action link that is passed.
	 * @param type
	 */
	public void action(String actionLink, SASMobileMessageType type);
	
	/**
	 * This message is sent by the SDK when the end user dismisses the mobile
	 * message.
	 */
	public void dismissed();

}
