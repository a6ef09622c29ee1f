/*
 * Fetches the currency result on its own thread and passes it, possibly null, to the callback from
 * that thread.
 */
package com.calterix.android.fraapp.taxrefund;

public class LoadCurrencyThread extends Thread{

	ILoadCurrency load = null;
	
	public LoadCurrencyThread(ILoadCurrency load) {		
		this.load = load;
	}
	
	@Override
	public void run() {
		CurrencyWebService service = new CurrencyWebService();
		CurrencyResult currency = service.getCNY();
		
		load.returnCurrency(currency);
	}
}
