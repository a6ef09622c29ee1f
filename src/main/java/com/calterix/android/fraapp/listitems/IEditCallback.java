/*
 * A single-method callback that the list rows register on their EditController through
 * setCallback.
 */
package com.calterix.android.fraapp.listitems;

interface IEditCallback {
	
	void isEditable(boolean yes);
}
