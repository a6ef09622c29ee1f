/*
 * Static watchlist placeholder whose headline and subline are filled once in onFinishInflate from
 * the WATCHLIST.EMPTY localized strings. It binds no data and offers nothing further to call.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class WatchlistEmptyItem extends RelativeLayout {
	private TextView headline;
	private TextView subline;
	
	public WatchlistEmptyItem(Context context) {
        super(context);
        
    }
	
	public WatchlistEmptyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headline = (TextView) findViewById(R.id.watchlistHeadline);
		subline = (TextView) findViewById(R.id.watchlistSubline);

		// The texts are set only at inflation, so a language change made later shows up only after
		// the view is inflated again.
		headline.setText(FRAStrings.getLCIDString("WATCHLIST.EMPTY.HEADLINE"));
		subline.setText(FRAStrings.getLCIDString("WATCHLIST.EMPTY.SUBLINE"));
	}
}
