/*
 * Names the app's tabs; TabButtonsCtrl gives a button to every tab except Guide.
 */
package com.calterix.android.fraapp.tabs;

public enum TabID {
	Home,
	Flights,
	Watchlist,
	Guide,
	Shop
}
