/*
 * Wires a back button and a title label inside a title bar view. A back tap first hides the soft
 * keyboard for that view's window, then either finishes the activity or, when built as a
 * non-activity bar, hands the event to a TitleBarDelegate.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterix.android.fraapp.R;

public class SubTitleBarView 
{
	private ImageButton buttonBack;
	private TextView labelTitle;
	private View titleBarView;
	private Activity activity;
	private TitleBarDelegate delegate;
	/**
	 * True by default, so the two-argument constructor always finishes the activity on back.
	 */
	private boolean isActivity = true;
	
	public SubTitleBarView(View titleBarView, Activity activity) 
	{
		this.titleBarView = titleBarView;
		this.activity = activity;
		
		labelTitle = (TextView) titleBarView.findViewById(R.id.textView1);	
		
		buttonBack = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
	}
	
	public SubTitleBarView(View titleBarView, Activity activity, boolean isActivity, TitleBarDelegate delegate) 
	{
		this.titleBarView = titleBarView;
		this.activity = activity;
		this.isActivity = isActivity;
		this.delegate = delegate;
		
		labelTitle = (TextView) titleBarView.findViewById(R.id.textView1);
		
		buttonBack = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
	}

	protected void onBackPressed() 
	{	
		// The keyboard is closed first, in both branches below.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
		
		
		if (isActivity)
		{
			activity.finish();
		}
		else 
		{
			// With isActivity false and no delegate, a back tap only hides the keyboard.
			if (delegate != null)
			{
				this.delegate.onBackPressed();
			}
		}
	}
	
	public void updateTitle(String title)
	{
		labelTitle.setText(title);
	}
	

}
