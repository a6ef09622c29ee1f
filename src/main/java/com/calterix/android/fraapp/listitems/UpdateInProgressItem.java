/*
 * Row with a headline and text looked up by the UPDATEINPROGRESS keys in FRAStrings and an image
 * that keeps rotating. Everything is set once in onFinishInflate, so no call is needed after
 * inflation.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;

public class UpdateInProgressItem extends RelativeLayout {

	private TextView tv1;
	private TextView tv2;
	
	public UpdateInProgressItem(Context context) {
		super(context);
	}
	
	public UpdateInProgressItem(Context context, AttributeSet attrs) {
        super(context, attrs);		
    }

	protected void onFinishInflate() {
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(FRAStrings.getLCIDString("UPDATEINPROGRESS.HEADLINE"));
		
		tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setText(FRAStrings.getLCIDString("UPDATEINPROGRESS.TEXT"));
		
		super.onFinishInflate();
		
		runAnimationOnView();
	}
	
	/**
	 * Loads R.anim.rotator with the image's context and starts it on the rotation view. The
	 * animation is not kept in a field, so nothing in this class stops it.
	 */
	private void runAnimationOnView () {
        ImageView image = (ImageView) findViewById(R.id.rotation);
        Animation rotation = AnimationUtils.loadAnimation(image.getContext(), R.anim.rotator);
        image.startAnimation(rotation);
	}
	
	
	
}
