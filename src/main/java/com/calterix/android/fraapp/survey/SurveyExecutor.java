/*
 * Asks the survey service on a background thread whether a survey is due and, if so, shows a
 * non-cancelable prompt on the tab activity's UI thread. Each button records a state (Executed,
 * Later or Ignore) and sends it to the service on a second background thread. It then clears
 * blockCheck so later checks can prompt again; the OK button also opens the survey URL in a
 * browser. currentResult and state are written on the UI thread and read by the reporting thread,
 * so both must be set before setState is called.
 */
package com.calterix.android.fraapp.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.watchlist.Watchlist;

import java.util.UUID;

public class SurveyExecutor {

    /**
     * Created on the first check and reused for every later request from this executor, so all
     * checks of one instance share one session id.
     */
    private UUID    SurveyExecutor_SessionUID = null;
    /**
     * True from the moment a prompt is shown until a button is pressed or showing fails; while
     * true, runUpdate returns without contacting the service.
     */
    private boolean blockCheck =  false;
    /**
     * Holds the most recently started thread; check and setState both overwrite it.
     */
    private Thread  threadLoop;
    /**
     * The result whose prompt is showing; setStateAsync reads its surveyUID when reporting.
     */
    private SurveyResult currentResult;
    private SurveyState  state;
    
    /**
     * Each call starts one new thread that performs a single check; nothing here repeats it.
     */
    public void check() {

        try {

            threadLoop = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        runUpdate();

                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }

                }
            });

            threadLoop.setName("Survey");
            threadLoop.start();

        } catch (OutOfMemoryError e) {
        }
    }
    
    protected void runUpdate() {

        try {

            if (blockCheck) {
                return;
            }

            if (this.SurveyExecutor_SessionUID == null) {
                this.SurveyExecutor_SessionUID = UUID.randomUUID();
            }

            SurveyWebService ws = new SurveyWebService();
            SurveyResult result = ws.getSurvey(Watchlist.getUserUID(), this.SurveyExecutor_SessionUID.toString(), SurveyConsts.getMode());

            // A null result or an absent MustExecute value throws here, and the outer catch
            // swallows it, so no prompt appears.
            if (result.mustExecute) {
            	
            	TabsActivity.getInstance().runOnUiThread(new Runnable() {
                       
                    @Override
                    public void run() {
	                    // The result is taken and the check blocked only while the activity is not
	                    // finishing, so a finishing activity shows nothing and leaves blockCheck
	                    // false.
	                    if (!TabsActivity.getInstance().isFinishing()) {
	                    	currentResult = result;
	                        blockCheck = true;
	                        state = SurveyState.SurveyState_Undef;
	                        
	                    	AlertDialog.Builder builder;
	                    	builder = new AlertDialog.Builder(TabsActivity.getInstance(), R.style.MyAlertDialogStyle);
	                    	
		                    // Ok
		                    builder.setPositiveButton(FRAStrings.getLCIDString("SURVEY.OKAY"), new DialogInterface.OnClickListener() {
		                        
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
	
		                        	// state must be set before setState because the reporting
		                        	// thread reads it when it runs.
		                        	state = SurveyState.SurveyState_Executed;
		                        	executeSurvey();
		                            setState();
		                            blockCheck = false;
	                            	TrackingTools.getInstance().setArea(FRAStrings.getLCIDString("SURVEY.TITLE"), FRAStrings.getLCIDString("SURVEY.OKAY"), "");
		                        }
		                    });
	                           
		                    // Später
		                    builder.setNeutralButton(FRAStrings.getLCIDString("SURVEY.LATER"), new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
	                            	
		                        	state = SurveyState.SurveyState_Later;
		                        	setState();
		                            blockCheck = false;
	                            	TrackingTools.getInstance().setArea(FRAStrings.getLCIDString("SURVEY.TITLE"), FRAStrings.getLCIDString("SURVEY.LATER"), "");
		                        }
		                    });
		                    
		                    // Abbrechen
		                    builder.setNegativeButton(FRAStrings.getLCIDString("SURVEY.CANCEL"), new DialogInterface.OnClickListener() {

		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
                            	
	                            	state = SurveyState.SurveyState_Ignore; 
		                        	setState();
		                            blockCheck = false;
	                            	TrackingTools.getInstance().setArea(FRAStrings.getLCIDString("SURVEY.TITLE"), FRAStrings.getLCIDString("SURVEY.CANCEL"), "");
		                        }
		                    });
		                    
		                    builder.setTitle(FRAStrings.getLCIDString("SURVEY.TITLE"));
		                    builder.setMessage(FRAStrings.getLCIDString("SURVEY.MESSAGE"));
		                    // The prompt is not cancelable, so it can only close through a button,
		                    // and only the buttons, or a failed show, reset blockCheck.
		                    builder.setCancelable(false);

		                    try {
		                        // Create the alert dialog
		                        builder.create().show();
		                    } catch(Exception e){
		                        blockCheck = false;
		                    }

	                    }
                   }
                    
               });
                
            }
        } catch (Exception e) {
        }
    }
    
    public void setState() {
       threadLoop = new Thread(new Runnable() {

            public void run() {
        	   
                try {

                    setStateAsync();

                } catch (OutOfMemoryError e) {
                    System.gc();
                }

            }
        });
        threadLoop.setName("SurveyStateUpdater");
        threadLoop.start();
    }

    /**
     * Reads currentResult and state when the thread runs, not when setState was called; the
     * service's answer is not used.
     */
    private void setStateAsync() {
       SurveyWebService ws = new SurveyWebService();
       ws.setSurvey(Watchlist.getUserUID(), this.currentResult.surveyUID, this.state, SurveyConsts.getMode());
    }
    
    /**
     * The survey is a web page: its URL opens in the browser.
     */
    private void executeSurvey() {
        // A null or empty URL opens nothing, yet the caller still reports the Executed state.
        if (currentResult.url != null && currentResult.url.length() > 0) {
            TabsActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentResult.url)));
        }
    }
}
