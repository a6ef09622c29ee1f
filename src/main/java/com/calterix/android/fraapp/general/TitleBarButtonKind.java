/*
 * Names the four title bar buttons a delegate can be told were tapped.
 */
package com.calterix.android.fraapp.general;

public enum TitleBarButtonKind 
{
	search,
	filter,
	close,
	refresh;
}
