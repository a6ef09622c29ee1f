/*
 * Enumerates the two back-button kinds, Back and Close.
 */
package com.calterix.android.fraapp.general;

public enum BackButtonKind {
	Back, Close;
}
