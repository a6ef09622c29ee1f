package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;

/**
 * Point of the local metric plane plus height: z is the level times 3.
 */
public class RoutePos3D implements Serializable {

	public RoutePos3D(){
		super();
	}

	public RoutePos3D(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float x;

	public float y;

	public float z;
}
