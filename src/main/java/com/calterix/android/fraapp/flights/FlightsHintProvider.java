/*
 * Controls two hint bars in the flights layout: a pull-to-refresh bar shown while the list is
 * being pulled, and an updating bar shown while data loads. Starting a load hides the pull bar,
 * shows the updating bar and starts a one-second timer. While loading, setPullProgress does
 * nothing.
 */
package com.calterix.android.fraapp.flights;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

import java.util.Timer;
import java.util.TimerTask;

public class FlightsHintProvider {
	
	private TextView pullToRefresh;
	private TextView updateFlights;
	private LinearLayout pullToRefreshCtrl;
	private LinearLayout flightUpdatingCtrl;
	
    private boolean loadingData = false;		
	private Timer timerProgress;
	    

	public FlightsHintProvider(View v) {
		
		init(v);		
	}

	
	/**
	 * Both bars start hidden, and both labels take the same localized string.
	 */
	protected void init(View v) {
		
		pullToRefreshCtrl = (LinearLayout)v.findViewById(R.id.pullToRefreshCtrl);
		pullToRefreshCtrl.setVisibility(View.GONE);
		flightUpdatingCtrl = (LinearLayout)v.findViewById(R.id.flightUpdatingCtrl);
		flightUpdatingCtrl.setVisibility(View.GONE);
		
		pullToRefresh = (TextView)v.findViewById(R.id.pullToRefresh);		
		pullToRefresh.setText(FRAStrings.getLCIDString("HINT.PULLDOWNTOREFRESH"));
		updateFlights = (TextView)v.findViewById(R.id.updateFlights);
		updateFlights.setText(FRAStrings.getLCIDString("HINT.PULLDOWNTOREFRESH"));
	}

	public void setLoadingData(boolean loading) {
		
		// Repeated calls with the same state return here, so the timer is not restarted.
		if(loadingData == loading) return;
		
		loadingData = loading;
		
		if(loadingData) {
			
			stopPullProgress();
			
			if(timerProgress!=null) {
				timerProgress.cancel();
				timerProgress = null;
			}	
						
			flightUpdatingCtrl.setVisibility(View.VISIBLE);
			
			timerProgress = new Timer();	
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
				}
			};			
			// The task body is empty. It runs every 1000 ms starting at once, until the timer is
			// cancelled by a stop or a restart.
			timerProgress.scheduleAtFixedRate(timerTask, 0, 1000);
		}
		else {

			if(timerProgress!=null) {
				timerProgress.cancel();
				timerProgress = null;
			}	
			
			flightUpdatingCtrl.setVisibility(View.GONE);
		}
	}

	/**
	 * The percent is not read; any call made while not loading shows the bar.
	 */
	public void setPullProgress(float percent) {
		
		if(loadingData) return;
		
		pullToRefreshCtrl.setVisibility(View.VISIBLE);
	}
	
	public void stopPullProgress() {
		
		pullToRefreshCtrl.setVisibility(View.GONE);
	}
	

}
