/*
 * Declares a package-private callback with one method that reports a changed route.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

interface ISendRouteChanged {
	void onRouteChanged();
}
