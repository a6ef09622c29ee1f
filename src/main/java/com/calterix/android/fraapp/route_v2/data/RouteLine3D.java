/*
 * Models one straight route segment on a single level and relates a point to it: shortest planar
 * distance, foot of the perpendicular, and fractional position along the segment. The constructor
 * caches slope, intercept and direction angle, which the foot code reuses for slanted segments,
 * while vertical and horizontal segments take direct branches. A point on another level gets a
 * huge distance and no foot.
 */
package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.fraapp.data.FRAPos2D;

import java.io.Serializable;

public class RouteLine3D  implements Serializable {
	
	
	public RouteLine3D(RoutePos3D pos1, RoutePos3D pos2){
		super();
		
		this.pos1 = pos1;
		this.pos2 = pos2;
		// The segment's level is taken from pos1 alone.
		this.z = pos1.z;
		
		// Slope and intercept of y = a*x + t, read only on the slanted branch.
		this.a = (pos1.y-pos2.y)/(pos1.x-pos2.x);
		this.t = pos1.y-a*pos1.x;
		
		alphaInRadians = Math.atan2(pos2.y - pos1.y , pos2.x - pos1.x);
		
	}
	
	public float distanceTo(RoutePos3D p){
		if(p.z!=z) return 1000000000; // different level: treat as very far away
		double dist1 = distanceForPos2D(p, pos1);
		double dist2 = distanceForPos2D(p, pos2);
		
		// The nearer endpoint gives the distance unless the perpendicular foot lies on the
		// segment; e.g. segment (0,0)-(10,0) and point (5,3) give 3, not the endpoint distance of
		// about 5.83.
		dist1 = Math.min(dist1,dist2);
		
		RoutePos3D intersection = getIntersectionPointOnLine(p);
		if(intersection!=null){
			double dist3 = distanceForPos2D(p, intersection);
			dist1 = Math.min(dist1,dist3);
		}
		
		return (float)dist1;
	}
	
	
	private RoutePos3D getIntersectionPointOnLine(RoutePos3D pos){
		if(pos.z!=z) return null;
		
		RoutePos3D ret = new RoutePos3D();
		ret.z = (float)z;
		
		if(isVerticalLine()){
			ret.x = pos1.x;
			ret.y = pos.y;
		} else if(isHorizontalLine()){
			ret.x = pos.x;
			ret.y = pos1.y;
		} else {
			
			// perpendicular through pos
			double alpha2 = alphaInRadians+ ((Math.PI / 2));
			// The perpendicular's slope is the tangent of the segment angle plus 90 degrees; x is
			// where both line equations meet.
			double a2 = Math.tan(alpha2);
			double t2 = (float)(pos.y-a2*pos.x);
			
			ret.x = (float) ((t2-t)/(a-a2));
			ret.y = calcY(ret.x);
		}
		
		// A foot outside the endpoints' x and y ranges is not on the segment, so null is returned.
		if(containsX(ret.x)==false) return null;
		if(containsY(ret.y)==false) return null;
		
		return ret;
	}
	
	private boolean containsX(float x){
		
		float x1 = Math.min(pos1.x,pos2.x);
		float x2 = Math.max(pos1.x,pos2.x);
		
		if(x<x1) return false;
		if(x>x2) return false;
	
		return true;
	}
	
	private boolean containsY(float y){
		
		float y1 = Math.min(pos1.y,pos2.y);
		float y2 = Math.max(pos1.y,pos2.y);
		
		if(y<y1) return false;
		if(y>y2) return false;
		
		return true;
	}
	
	private float calcY(float x){
		return (float) (a*x + t);
	}
	
	private boolean isHorizontalLine(){
		return (pos1.y==pos2.y);
	}
	private boolean isVerticalLine(){
		return (pos1.x==pos2.x);
	}
	
	
	public float getWidth(){
		return Math.abs(pos1.x-pos2.x);
	}
	
	public float getHeight(){
		return Math.abs(pos1.y-pos2.y);
	}
	
	
	private static double distanceForPos2D(RoutePos3D pos1, RoutePos3D pos2){
		double dif_x = pos1.x-pos2.x;
		double dif_y = pos1.y-pos2.y;
		
		return Math.sqrt(dif_x*dif_x+dif_y*dif_y);
	}
	
	
	
	/**
	 * Measures along the axis the segment spans more, so the divisor is the larger extent; e.g.
	 * (0,0)-(10,2) with point (5,0) projects to x about 4.81, giving 0.48.
	 */
	public float getRelPosition(RoutePos3D pos){
		RoutePos3D p = getInteresctionPointOnLine(pos);
		float distanceToStart = 0;
		if(p!=null){
			
			if(getWidth()>getHeight()){
				distanceToStart = p.x-pos1.x;
				return distanceToStart/(pos2.x-pos1.x);
			} else {
				distanceToStart = p.y-pos1.y;
				return distanceToStart/(pos2.y-pos1.y);
			}
		} else {
			double d1 = distanceForPos2D(pos, pos1);
			double d2 = distanceForPos2D(pos, pos2);
			
			// Without a foot the point snaps to the nearer end; equal distances give 1.
			if(d1<d2) return 0;
			else return 1;
		}
	}
	
	public float getLength(){
		return (float)FRAPos2D.distance(pos1, pos2);
	}
	
	public RoutePos3D getInteresctionPointOnLine(RoutePos3D pos){
		if(pos.z!=z) return null;
		
		RoutePos3D ret;
		
		if(isVerticalLine()){
			ret = new RoutePos3D(pos1.x,pos.y,(float)z);
		} else if(isHorizontalLine()){
			ret = new RoutePos3D(pos.x,pos1.y,(float)z);
		} else {
		
			float x;
			float y;
			
			// perpendicular through pos
			double alpha2 = alphaInRadians+ ((Math.PI / 2));
			double a2 = Math.tan(alpha2);
			double t2 = (float)(pos.y-a2*pos.x);
		
			x = (float) ((t2-t)/(a-a2));
			y = calcY(x);
			
			ret = new RoutePos3D(x,y,(float)z);
		}
		
		if(containsX(ret.x)==false) return null;
		if(containsY(ret.y)==false) return null;
		
		return ret;
		
	}
	
	
	double t;
	double a;
	double z;
	RoutePos3D pos1;
	RoutePos3D pos2;
	double alphaInRadians;
	
}
