/*
 * Callback SendFeedbackProvider runs when the user taps retry after failure.
 */
package com.calterix.android.fraapp.feedback;

public interface IRetry {

	public void retry();
	
}
