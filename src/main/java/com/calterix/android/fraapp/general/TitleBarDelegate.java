/*
 * Receives back taps from a sub title bar built with isActivity false.
 */
package com.calterix.android.fraapp.general;

public interface TitleBarDelegate 
{
	public void onBackPressed();
}
