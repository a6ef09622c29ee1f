package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This class is the same as {@link SpacingItem}, it's added to allow
 * different spacings manually.
 *
 */
public class SpacingWatchlistItem extends LinearLayout {

	/**
	 * Has no behavior of its own; it exists only as a separate type from SpacingItem.
	 */
	public SpacingWatchlistItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SpacingWatchlistItem(Context context){
		super(context);
	}

}
