/*
 * Runs the waiting-times download off the UI thread for the current language code. It passes the
 * result, which can be null, to the callback that was set before start.
 */
package com.calterix.android.fraapp.waitingtimes;

import com.calterix.android.fraapp.data.FRALCID;

public class WaitingTimesThread extends Thread
{
	public IOnLoadFinished iOnLoadFinished;
	
	public void run()
	{
		String lcid = FRALCID.getLCID();
		WaitingTimesWebService webService = new WaitingTimesWebService();
		WaitingTimeEntries entries = webService.getWaitingTimes(lcid);
		
		// set result (may be null)
		IOnLoadFinished result = iOnLoadFinished;
		// When no callback is set, the result is dropped.
		if (result != null)
		{
			result.onLoadFinished(entries);
		}
	}
}
