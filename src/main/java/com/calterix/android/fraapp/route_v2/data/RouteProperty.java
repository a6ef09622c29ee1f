/*
 * Pairs an integer value with its display text, as filled by the route parser.
 */
package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;

public class RouteProperty  implements Serializable {

	public int value;
	public String text;
	
}
