/*
 * The two server kinds that FRAServer can return.
 */
package com.calterix.android.fraapp.data;

public enum FRAServerKind
{ 
	Live,
	Eval;
}
