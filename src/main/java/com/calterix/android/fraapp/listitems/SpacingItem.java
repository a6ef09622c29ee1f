package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An empty item used as spacing between other items.
 *
 */
public class SpacingItem extends LinearLayout {

	/**
	 * The AttributeSet constructor is the one used when the view is inflated from XML.
	 */
	public SpacingItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SpacingItem(Context context){
		super(context);
	}

}
