/*
 * Builds a feedback form row whose labels, hints and phone texts come from localized strings, and
 * sends the entered remark and e-mail together with device, version and language details. On
 * inflation, findUIElements fills the texts, wires the send button and keeps it disabled until the
 * remark field has text. onSend packs the values into key/value FeedbackItems in a fixed order and
 * hands them to a new SendFeedbackProvider, passing this view as its IRetry. A retry call posts
 * onSend back onto the UI thread, so a repeated send rereads the current field contents.
 */
package com.calterix.android.fraapp.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.feedback.FeedbackItem;
import com.calterix.android.fraapp.feedback.FeedbackItems;
import com.calterix.android.fraapp.feedback.IRetry;
import com.calterix.android.fraapp.feedback.SendFeedbackProvider;
import com.calterix.android.fraapp.general.LinkEnabledTextView;

public class FeedbackItemItem extends LinearLayout implements IRetry {
	
	private TextView headline01;
	private TextView labelText01;
	private TextView labelText02;
	private TextView labelText03;
	
	private EditText textField01;
	private EditText textField02;
	private TextView buttonText;
	
	private LinkEnabledTextView phone1;
	private LinkEnabledTextView phone2;
	
	private ImageButton buttonSend;
	/**
	 * Set to this view in onFinishInflate and handed to each SendFeedbackProvider as its retry
	 * callback.
	 */
	private IRetry retry;
	
	private SendFeedbackProvider sendFeedbackProvider;
	
	public FeedbackItemItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FeedbackItemItem(Context context) {
		super(context);
	}
		
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findUIElements();
		// The button can be clicked only after inflation ends, so this is set before any onSend
		// and the provider gets a non-null callback.
		retry = this;
	}
	
	private void findUIElements() {
		headline01 = (TextView) findViewById(R.id.labelHeadline01);
		headline01.setText(FRAStrings.getLCIDString("FEEDBACK.HEADLINE01"));
		
		labelText01 = (TextView) findViewById(R.id.labelText01);
		labelText01.setText(FRAStrings.getLCIDString("FEEDBACK.TEXT01"));
		labelText02 = (TextView) findViewById(R.id.labelText02);
		labelText02.setText(FRAStrings.getLCIDString("FEEDBACK.TEXT02"));
		labelText03 = (TextView) findViewById(R.id.labelText03);
		labelText03.setText(FRAStrings.getLCIDString("FEEDBACK.TEXT03"));
		
		buttonText = (TextView) findViewById(R.id.textButton);
		buttonText.setText(FRAStrings.getLCIDString("FEEDBACK.BUTTON"));
		
		textField01 = (EditText) findViewById(R.id.textField01);
		textField01.setHint(FRAStrings.getLCIDString("FEEDBACK.HINT1"));
		textField02 = (EditText) findViewById(R.id.textField02);
		textField02.setHint(FRAStrings.getLCIDString("FEEDBACK.HINT2"));
		
		phone1 = (LinkEnabledTextView) findViewById(R.id.phone1);
		String text = FRAStrings.getLCIDString("FEEDBACK.PHONE.START");
		phone1.setText(text);
		
		phone2 = (LinkEnabledTextView) findViewById(R.id.phone2);
		text = FRAStrings.getLCIDString("FEEDBACK.PHONE.END");
		
		// Line breaks in the localized text become <br> tags before the text goes to
		// gatherLinksForText.
		text = text.replace("\n", "<br>");
		
		phone2.gatherLinksForText(text);
		
		MovementMethod m = phone2.getMovementMethod(); 
		// Links in a TextView respond to taps only with a LinkMovementMethod. One is installed
		// only when none is set yet and the view allows clickable links.
		if ((m == null) || !(m instanceof LinkMovementMethod)) { 
		    if (phone2.getLinksClickable()) { 
		    	phone2.setMovementMethod(LinkMovementMethod.getInstance()); 
		    } 
		} 
		
		buttonSend = (ImageButton) findViewById(R.id.buttonSend);
		// Starts disabled because the remark field is empty on inflation; the watcher below
		// enables it once that field holds at least one character, and only that field controls
		// sending.
		buttonSend.setEnabled(false);
		buttonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSend();
			}
		});
		
		textField01.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					buttonSend.setEnabled(true);
				} else {
					buttonSend.setEnabled(false);
				}
			}
		});
	}
	
	protected void onSend() {
		FeedbackItems feedbackItems = new FeedbackItems();
		
		FeedbackItem fi = new FeedbackItem();
		fi.key= "Info";
		fi.value = "Android Feedback App";
		feedbackItems.items.add(fi);
		
		fi = new FeedbackItem();
		fi.key= "EMail";
		// textField02 supplies the EMail entry and textField01 the Anmerkung entry.
		fi.value = textField02.getText().toString();
		feedbackItems.items.add(fi);

		fi = new FeedbackItem();
		fi.key= "Anmerkung";
		fi.value = textField01.getText().toString();
		feedbackItems.items.add(fi);
		
		String ver = "";
		int ver_code = 0;
		try {
			// If the package lookup throws, ver falls back to an empty string and ver_code stays
			// 0, so the Version entry ends in "App Version:  Build: 0".
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			ver_code = pInfo.versionCode;
			ver = pInfo.versionName;
		} catch (Exception e) {
			ver = "";
		}
		
		fi = new FeedbackItem();
		fi.key= "Device";
		fi.value = "Gerätetyp: "+getDeviceName();
		feedbackItems.items.add(fi);
		
		fi = new FeedbackItem();
		fi.key= "Version";
		fi.value = "Android SDK: "+Build.VERSION.RELEASE+" App Version: "+ver+" Build: "+ver_code;
		feedbackItems.items.add(fi);
		
		fi = new FeedbackItem();
		fi.key= "Sprache";
		fi.value = FRAStrings.getLCIDString ("LCID");
		feedbackItems.items.add(fi);
		
		// Each send builds a fresh provider and gives it the items, the context and the retry
		// callback before execute(0) is called.
		sendFeedbackProvider = new SendFeedbackProvider();
		sendFeedbackProvider.feedbackItems = feedbackItems;
		sendFeedbackProvider.context = getContext();
		sendFeedbackProvider.retry = retry;
		sendFeedbackProvider.execute(0);
	}
	
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // Avoids repeating the maker when the model already starts with it, compared
		  // case-insensitively: manufacturer "acme" with model "acme X1" gives "Acme X1", while
		  // model "Z3" gives "Acme Z3".
		  if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
	}
	
	private String capitalize(String s) {
		  // Null or empty input yields an empty string; otherwise only the first character is
		  // upper-cased and the rest is left as it is.
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
	}

	@Override
	public void retry() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onSend();
			}
		});
	}
}
