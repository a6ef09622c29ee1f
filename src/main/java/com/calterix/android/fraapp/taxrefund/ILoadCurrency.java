/*
 * Callback that receives LoadCurrencyThread's result on that worker thread.
 */
package com.calterix.android.fraapp.taxrefund;

public interface ILoadCurrency {
	void returnCurrency(CurrencyResult allCurrencies);
}
