/*
 * Callback the turn-by-turn pager uses to report the shown step.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import com.calterix.android.fraapp.route_v2.data.RouteStep;

public interface RouteTurnByTurnDelegate {
	void onRouteStepChanged(RouteStep step, boolean animate);
}
