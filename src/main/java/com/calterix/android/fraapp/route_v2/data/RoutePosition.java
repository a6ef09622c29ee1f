/*
 * Geographic position plus integer level; latitude and longitude stay null until assigned.
 */
package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;

public class RoutePosition  implements Serializable {
	public Double latitude;
	public Double longitude;
	public int level;
	
	public RoutePosition(){
	}
}
