/*
 * Tax-refund calculator panel. On inflation it localizes every label, resets the purchase amount
 * to empty and the exchange rate to 1, and then either downloads a fresh rate (when
 * FRALanguageTools reports Chinese) or computes the result at once. Every text change or editor
 * action in either field calls calcPrice. calcPrice turns the amount into a refund from a price
 * table and shows the refund and the net price in euro, and both multiplied by the rate in the
 * foreign currency. A background LoadCurrencyThread reports back through returnCurrency, which
 * moves to the UI thread and writes the rounded rate into the second field, so the prices are
 * recomputed by that field's text watcher.
 */
package com.calterix.android.fraapp.listitems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRALanguageTools;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.taxrefund.CurrencyResult;
import com.calterix.android.fraapp.taxrefund.ILoadCurrency;
import com.calterix.android.fraapp.taxrefund.LoadCurrencyThread;
import com.calterix.android.fraapp.taxrefund.PriceCalculatorRefund;

public class TaxRefundItem extends LinearLayout implements ILoadCurrency {

	private TextView Headline01;
	private TextView Headline02;
	private TextView labelText01;
	private TextView labelText02;
	private TextView labelText03;
	private TextView labelText04;
	private TextView labelText05;
	private TextView labelText06;
	private TextView labelText07;
	private TextView labelText08;
	private TextView labelText09;
	private TextView labelText10;
	private TextView textReimbursem;
	private TextView textPriceAfterInEuro;
	private TextView textSaveInForeignCurrency;
	private TextView textPriceAfterInForeignCurrency;
	private EditText textFiel01;
	private EditText textFiel02;
	/**
	 * Wait dialog shown while the rate downloads; every branch of returnCurrency dismisses it if
	 * it is still showing.
	 */
	private ProgressDialog pd;
	/**
	 * Callback handed to LoadCurrencyThread; it is set to this view in updateView before any
	 * download starts.
	 */
	private ILoadCurrency iLoadCurrency;

	public TaxRefundItem(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public TaxRefundItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findUIElements();
		updateView();
	}

	private void updateView() {
		Headline01.setText(FRAStrings.getLCIDString("TAXREFUND.HEADLINE01"));
		Headline02.setText(FRAStrings.getLCIDString("TAXREFUND.HEADLINE02"));
		labelText01.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT01"));
		labelText02.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT02"));
		labelText03.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT03"));
		labelText04.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT04"));
		
		String bigLabelText05 = FRAStrings.getLCIDString("TAXREFUND.TEXT05");
		String linebreakString = System.getProperty("line.separator");
		// Replaces each newline character in the localized text with the system line separator.
		bigLabelText05 = bigLabelText05.replace("\n", linebreakString);
		labelText05.setText(bigLabelText05);
		
		labelText06.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT06"));
		labelText07.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT07"));
		labelText08.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT08"));
		labelText09.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT09"));
		labelText10.setText(FRAStrings.getLCIDString("TAXREFUND.TEXT10"));
		
		textReimbursem.setText("-");
		textPriceAfterInEuro.setText("-");
		textSaveInForeignCurrency.setText("-");
		textPriceAfterInForeignCurrency.setText("-");

		//reset the fields and set the hints in the current language
		textFiel01.setText("");
		// These resets run before the text watchers are attached below, so they do not trigger
		// calcPrice; the explicit loadCurrency or calcPrice call that follows fills in the results
		// instead.
		textFiel02.setText("1");
		
		textFiel01.setHint(FRAStrings.getLCIDString("TAXREFUND.HINT1"));
		textFiel02.setHint(FRAStrings.getLCIDString("TAXREFUND.HINT2"));
		
		iLoadCurrency = this;
		//if it is Chinese then reload the currency-course
		if(FRALanguageTools.isChinese())
		{
			loadCurrency();
		}else{
			calcPrice();
		}

		// Recompute on every keystroke in the amount field.
		textFiel01.addTextChangedListener(new TextWatcher(){
			  public void afterTextChanged(Editable s) {
			  }

			  public void beforeTextChanged(CharSequence s, int start, int count, 
			    int after){
			  }

			  public void onTextChanged(CharSequence s, int start, int before, int count){
			    calcPrice();
			  }
			}); 

		// This watcher also fires when returnCurrency writes a downloaded rate, so the prices
		// refresh without user input.
		textFiel02.addTextChangedListener(new TextWatcher(){
			  public void afterTextChanged(Editable s) {
			  }

			  public void beforeTextChanged(CharSequence s, int start, int count, 
			    int after){
			  }

			  public void onTextChanged(CharSequence s, int start, int before, int count){
			    calcPrice();
			  }
			}); 
	}
	
	/**
	 * reloads the course of currency
	 */
	private void loadCurrency() {
		pd = new ProgressDialog(getContext());
		pd.setTitle("Downloading Currency");
		pd.setMessage("Download in progress ...");
		pd.setMax(20);
		pd.show();
		
		LoadCurrencyThread thread = new LoadCurrencyThread(iLoadCurrency);
		
		thread.setName("CurrencyThread");
		// The result arrives later through returnCurrency, which switches to the UI thread before
		// touching any view.
		thread.start();
	}

	/**
	 * is called from Thread after the load was finished
	 * @param result_p is null if an error has happen or contains 
	 * information currency if the load was successfully
	 */
	@Override
	public void returnCurrency(final CurrencyResult result_p) {
		// All three branches post their work with runOnUiThread, since views and the dialog may
		// only be changed on the UI thread; the context must be an Activity or the cast throws.
		if(result_p==null)
		{
			//if there is an error occurred then close the popup-wait-dialog
			((Activity)getContext()).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(pd!=null && pd.isShowing())
					{
						pd.dismiss();
					}				
				}});
		}else if((result_p.valid!=null) && (result_p.valid==true))
		{
			//the course of the currency was downloaded successfully, 
			//write the result to the UI-thread
			((Activity)getContext()).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// Rounds the rate to two decimals, e.g. 7.8456 → Math.round(784.56) = 785 →
					// 7.85; writing it fires the field's text watcher, which recomputes the
					// prices.
					textFiel02.setText(String.valueOf((double) Math.round(result_p.value*100)/100),TextView.BufferType.EDITABLE);
					if(pd!=null && pd.isShowing())
					{
						pd.dismiss();
					}				
				}});			 
		}
		else
		{
			//if there is an error occurred then close the popup-wait-dialog
			((Activity)getContext()).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(pd!=null && pd.isShowing())
					{
						pd.dismiss();
					}				
				}});			 
		}
	}
	

	private void findUIElements() {
		Headline01 = (TextView) findViewById(R.id.labelHeadline01);
		Headline02 = (TextView) findViewById(R.id.labelHeadline02);
		labelText01 = (TextView) findViewById(R.id.labelText01);
		labelText02 = (TextView) findViewById(R.id.labelText02);
		labelText03 = (TextView) findViewById(R.id.labelText03);
		labelText04 = (TextView) findViewById(R.id.labelText04);
		labelText05 = (TextView) findViewById(R.id.labelText05);
		labelText06 = (TextView) findViewById(R.id.labelText06);
		labelText07 = (TextView) findViewById(R.id.labelText07);
		labelText08 = (TextView) findViewById(R.id.labelText08);
		labelText09 = (TextView) findViewById(R.id.labelText09);
		labelText10 = (TextView) findViewById(R.id.labelText10);
		textReimbursem = (TextView) findViewById(R.id.textReimbursem);
		textPriceAfterInEuro = (TextView) findViewById(R.id.textPriceAfterIn01);
		textSaveInForeignCurrency = (TextView) findViewById(R.id.textSaveInForei);
		textPriceAfterInForeignCurrency = (TextView) findViewById(R.id.textPriceAfterIn02);

		textFiel01 = (EditText) findViewById(R.id.editText1);
		textFiel02 = (EditText) findViewById(R.id.editText2);
		
		// Returning false leaves the editor action unconsumed, so the keyboard's default action
		// still runs after the recompute.
		textFiel01.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	        	calcPrice();
	    		return false;
	        }
	    });
		
		textFiel02.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	        	calcPrice();
	    		return false;
	        }
	    });
	}

	protected void calcPrice() {

		// An empty field counts as 0 rather than failing the parse.
		String text = textFiel01.getText().toString();
		if (text.length() == 0) {
			text = "0";
		}

		float value = 0;
		
		try {
			value = Float.parseFloat(text);
		} catch (Exception ex) {
			Log.d(getClass().toString(),
					"Caught error:" + ex.getMessage());
			
			// Unparsable input, such as a comma decimal like 12,50, makes Float.parseFloat throw;
			// the method then returns and the previous results stay on screen.
			return;
			
		}
		
		String value2Text = textFiel02.getText()
				.toString();
		if (value2Text.length() == 0) {
			value2Text = "0";
		}
		
		float value2;
		textFiel02.getText().toString();		

		try {
			value2 = Float.parseFloat(value2Text);
		} catch (Exception ex) {
			Log.d(getClass().toString(),
					"Caught error:" + ex.getMessage());
			
			// Same for the rate field: a rate that cannot be parsed leaves the earlier results
			// unchanged.
			return;
			
	    }
		
		// The amount is truncated to whole euros for the lookup, so 99.99 is treated as 99.
		int sumEuro = getReturnSumInEuro((int)value);
		if((textFiel01.getText().toString()!=null) && (textFiel02.getText().toString()!=null))
		{
			// String.format uses the default locale, so separators follow the device; e.g. 10000
			// at rate 2 shows a 1450.00€ refund, 8550.00€ net, 17100.00 net and 2900.00 saved in
			// the foreign currency.
			textReimbursem.setText(String.format("%.2f\u20AC",(float) sumEuro));
			textPriceAfterInEuro.setText(String.format("%.2f\u20AC",value - sumEuro));
			textPriceAfterInForeignCurrency.setText(String.format("%.2f",value2*((value - sumEuro))));
			textSaveInForeignCurrency.setText(String.format("%.2f",value2*(sumEuro)));
		}
		else
		{
			textReimbursem.setText("-");
			textPriceAfterInEuro.setText("-");
			textSaveInForeignCurrency.setText("-");
			textPriceAfterInForeignCurrency.setText("-");
		}
	}

	/**
	 * Maps a whole-euro amount to a whole-euro refund. Below 25 it returns nothing, and from 7500
	 * up a flat 14.5% truncated (10000 → 1450). Otherwise it returns the refund of the first
	 * PriceCalculatorRefund whose fullFills accepts the amount, or 0 if none does.
	 */
	private int getReturnSumInEuro(int value_p) {
		
		if(value_p<25){
			return 0;
		}
		
		if(value_p>=7500){
			return (int) (value_p*0.145f);
		}
		
		for(PriceCalculatorRefund calc:PriceCalculatorRefund.getRefunds()){
			if(calc.fullFills(value_p)){
				return calc.getRefund();
			}
		}
		
		return 0;
	}
}
