/*
 * Transport kinds for a route step, plus an Undef value.
 */
package com.calterix.android.fraapp.route_v2.data;

public enum RouteTravelMode {
	Undef,
	Walk,
	Train,
	Tram,
	Bus,
	Car;
}
