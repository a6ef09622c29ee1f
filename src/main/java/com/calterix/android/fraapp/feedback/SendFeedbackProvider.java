/*
 * Sends collected feedback off the UI thread and reports the outcome to the user. Before
 * executing, the caller sets context, feedbackItems and retry. doInBackground posts a progress
 * dialog to the UI thread. sendData then serializes the items into a byte array, posts them
 * through FeedbackWebService, and hands back to the UI thread, which dismisses the dialog and
 * shows a success or error alert. The fields dialog and sentSuccessful are shared between the
 * worker thread and those UI runnables.
 */
package com.calterix.android.fraapp.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.FraSerializer;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SendFeedbackProvider extends AsyncTask <Integer, Integer, Boolean>{

	/**
	 * Must be an Activity, because it is cast to one to reach runOnUiThread.
	 */
	public Context context;
	
	public FeedbackItems feedbackItems;
	
	public IRetry retry;
	
	private ProgressDialog dialog;
	
	private Boolean sentSuccessful;
	
	@Override
	protected Boolean doInBackground(Integer... arg0) {
		 
		((Activity) context).runOnUiThread(new Runnable() {
			  public void run() {
				  
				    dialog = ProgressDialog.show(context, "", FRAStrings.getLCIDString("FEEDBACK.SENDING"));

			  }
			});
		
		
		
		sendData();
		
		return null;
	}
	
	private void sendData(){
		
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		
		try {

			DataOutputStream dataOutput = new DataOutputStream(byteOutput);

			FraSerializer serializer = new FraSerializer(dataOutput);

			feedbackItems.serialize(serializer);

			serializer.close();

			dataOutput.flush();
			byteOutput.flush();

		} catch (Exception e) {

			

		}

		FeedbackWebService webService = new FeedbackWebService();

		// Runs on the background thread from doInBackground; the UI runnable below reads this
		// field afterwards.
		sentSuccessful = webService.sendFeedback(byteOutput.toByteArray());
		
		((Activity) context).runOnUiThread(new Runnable() {
			  public void run() {

				try{
					
					dialog.dismiss();	
					
				}catch(Exception e){
					
					
					
				}
					
				if(sentSuccessful){
					
					new AlertDialog.Builder(context)
				    .setTitle(FRAStrings.getLCIDString("FEEDBACK.OKAY.TITLE"))
				    .setMessage(FRAStrings.getLCIDString("FEEDBACK.OKAY.MESSAGE"))
				    .setPositiveButton(FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"), new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int which) { 

				    	// On success, confirming the alert triggers back navigation on the shared
				    	// TabsActivity and then closes the keyboard.
				    	TabsActivity.getInstance().onBackPressed();
				    	
				    	TabsActivity.getInstance().closeKeyboard();
				    	
				    }
				     })
				    .show();
					
				}else{
					
					
					
					new AlertDialog.Builder(context)
				    .setTitle(FRAStrings.getLCIDString("FEEDBACK.ERROR.TITLE"))
				    .setMessage(FRAStrings.getLCIDString("FEEDBACK.ERROR.MESSAGE"))
				    .setPositiveButton(FRAStrings.getLCIDString("FEEDBACK.ERROR.CANCEL"), new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int which) { 
				    	
				    }
				     })
				     .setNegativeButton(FRAStrings.getLCIDString("FEEDBACK.ERROR.RETRY"), new DialogInterface.OnClickListener(){
				    	 public void onClick(DialogInterface dialog, int which) { 
				    	
				    	 // Retry is delegated to the caller's IRetry, because this task itself
				    	 // does not resend anything.
				    	 retry.retry();
				    	 
				    }})
				    .show();
					
				}
			  }
		});
	}

}
