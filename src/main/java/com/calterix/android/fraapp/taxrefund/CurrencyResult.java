/*
 * Holds the flag, timestamp text and number that CurrencyParser reads from a response.
 */
package com.calterix.android.fraapp.taxrefund;

public class CurrencyResult {
	public Boolean valid;
	public String ts;
	public Double value; 
}
