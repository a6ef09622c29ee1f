package com.calterix.android.fraapp.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.TitleBarDelegate;

/**
 * Handles the search title bar's back button: it either finishes the activity or hands back to a
 * delegate.
 */
public class SearchTitleBarController {

	//views
	private ImageButton buttonBack;
	private TextView labelTitle ;
	
	//layout
	private View titleBarView;
	
	//visibility
	private boolean isActivity = true;

	//delegates
	private TitleBarDelegate delegate;
	
	private Activity activity;
	
	/**
	 * With this constructor isActivity stays true, so back always finishes the activity.
	 */
	public SearchTitleBarController(View titleBarView, Activity activity) {
		
		this.titleBarView = titleBarView;
		this.activity = activity;
		
		labelTitle = (TextView) titleBarView.findViewById(R.id.textView1);
		
		// buttonBack is dereferenced right away, so the layout has to contain it.
		buttonBack = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchTitleBarController.this.onBackPressed();
				
			}
		});
	}
	
	/**
	 * With isActivity false, back goes to the delegate; with a null delegate, back only hides the
	 * keyboard.
	 */
	public SearchTitleBarController(View titleBarView, Activity activity, boolean isActivity, TitleBarDelegate delegate) {
		
		this.titleBarView = titleBarView;
		this.activity = activity;
		this.isActivity = isActivity;
		this.delegate = delegate;
		
		labelTitle = (TextView) titleBarView.findViewById(R.id.textView1);
		
		buttonBack = (ImageButton) this.titleBarView.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchTitleBarController.this.onBackPressed();
				
			}
		});
	}
	
	/**
	 * Delivers the code to be executed, when the back button on the left side 
	 * of the top title bar is pressed.
	 */
	protected void onBackPressed() {
    	// The soft keyboard is hidden in both branches, before finishing or delegating.
    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(
    	      Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
		
    	if (isActivity)
		{
			/*
			 * finish the current activity and destroy it 
			 * without revoking the calling one if activity
			 */
			activity.finish();
		}
		else
		{
			/*
			 * try to call the handling onBackPressed,
			 * the one, which called this current fragment 
			 */
			if (delegate != null)
			{
				delegate.onBackPressed();
			}
		}
    	
	}
	
	/**
	 * Updates the title label to the passed string.
	 * @param title the new title
	 */
	public void updateTitle(String title)
	{
		labelTitle.setText(title);
	}
}
