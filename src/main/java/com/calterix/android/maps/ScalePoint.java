/*
 * Holds a scale factor and a pivot point, and applies them to a RelProjection through postScale so
 * the projection scales about that pivot.
 */
package com.calterix.android.maps;

class ScalePoint
{
	private float scaleFactor = 1.0f;	
	private float scalePosX=0.0f;
	private float scalePosY=0.0f;
		
	public ScalePoint(float scalePosX, float scalePosY, float scaleFactor)
	{
		this.scaleFactor = scaleFactor;
		this.scalePosX = scalePosX;
		this.scalePosY = scalePosY;
	}
	public float getScaleFactor() 
	{
		return scaleFactor;
	}
	public float getScalePosX() 
	{
		return scalePosX;
	}
	public float getScalePosY() 
	{
		return scalePosY;
	}
	
	public void applyTransformMatrix(RelProjection relProjection)
	{
		relProjection.postScale(this.scaleFactor,this.scaleFactor,this.scalePosX,this.scalePosY);
	}
}
