/*
 * Callback that receives the target key chosen in the navigation panel.
 */
package com.calterix.android.fraapp.flights;

public interface NavigationToProviderDelegate {
	void onNavigationChoosen(String targetRef);
}
