/*
 * Callback through which a background loader hands over a parsed WaitingTimeEntries result, which
 * can be null.
 */
package com.calterix.android.fraapp.waitingtimes;

public interface IOnLoadFinished {
	public void onLoadFinished(WaitingTimeEntries result);
}
