/*
 * A plain RelativeLayout row with only the two standard view constructors, so layouts can inflate
 * it; it adds no behaviour.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NewsIconItem extends RelativeLayout {

	public NewsIconItem(Context context) {
		super(context);
	}
	
	public NewsIconItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
