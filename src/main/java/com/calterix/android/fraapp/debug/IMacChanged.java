/*
 * Callback with one method that receives a boolean updatedMac flag.
 */
package com.calterix.android.fraapp.debug;

public interface IMacChanged {
	
	public void onMacChanged(boolean updatedMac);
	
}
