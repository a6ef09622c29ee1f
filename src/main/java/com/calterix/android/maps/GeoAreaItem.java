package com.calterix.android.maps;

import java.util.ArrayList;

/**
 * Defines a special GeoXML area.
 */
class GeoAreaItem extends GeoItem
{
	/**
	 * The object hash ID for (de)serialization.
	 */
	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");
	

	/**
	 * The level value.
	 */
	private int level;
	
	/**
	 * Gets level the area is located on.
	 */
	public int getLevel() 
	{
		return level;
	}

	/**
	 * The points defining the area.
	 */
	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	
	/**
	 * Gets the points defining the area.
	 */
	public ArrayList<GeoPoint> getPoints() 
	{
		return points;
	}
	
	/**
	 * The rel points array.
	 */
	private double[] relPoints = null;
	
	/**
	 * Gets the points in form of relative points.
	 */
	public double[] getRelPoints()
	{
		// This is computed once and cached, so points added to the list afterwards are not
		// reflected.
		if (relPoints == null)
		{
			// get points
			int count = points.size();
			// x and y are interleaved: entry 2i is x and entry 2i+1 is y, so three points give six
			// entries.
			relPoints = new double[2 * count];
			
			// convert points
			for (int i = 0; i < count; ++i)
			{
				GeoPoint point = points.get(i);
				RelPoint relPoint = MapTileSystem.latLongToRelPoint(point.getLatitude(), point.getLongitude());
				relPoints[2 * i] = relPoint.x;
				relPoints[2 * i + 1] = relPoint.y;
			}
		}
		
		return relPoints;
	}

	/**
	 * The surrounding rectangle.
	 */
	private RelRect relSurroundingRect = null;
	
	/**
	 * Gets the surrounding rel rect.
	 */
	public RelRect getRelSurroundingRect()
	{
		// The box starts from the first point, so at least one point is needed; with none,
		// relPoints[0] throws ArrayIndexOutOfBoundsException.
		if (relSurroundingRect == null)
		{
			double[] relPoints = getRelPoints();
			relSurroundingRect = new RelRect();
			relSurroundingRect.left = relPoints[0];
			relSurroundingRect.right = relPoints[0];
			relSurroundingRect.top = relPoints[1];
			relSurroundingRect.bottom = relPoints[1];
			
			// loop through points and recalculate surrounding rectangle
			for (int i = 2; i < relPoints.length; i += 2)
			{
				relSurroundingRect.left = Math.min(relPoints[i], relSurroundingRect.left);
				relSurroundingRect.right = Math.max(relPoints[i], relSurroundingRect.right);
				// top holds the smallest y and bottom the largest.
				relSurroundingRect.top = Math.min(relPoints[i+1], relSurroundingRect.top);
				relSurroundingRect.bottom = Math.max(relPoints[i+1], relSurroundingRect.bottom);
			}
		}
		
		return relSurroundingRect;
	}
	
	/**
	 * Constructor.
	 */
	public GeoAreaItem()
	{
		super();
	}
	
	/**
	 * Called to de-serialize the data.
	 */
	@Override
	public boolean deserialize(Deserializer deserializer)
	{
		// The read order is hash ID, version, point count, latitude/longitude pairs, level, then
		// the GeoItem data. It must match the stream exactly.
		try
		{
			// read object ID
			if (!deserializer.readAndTestObjectHashID(SER_ID))
				return false;
			
			// read version
			deserializer.readAndTestVersion((short)1);
	
			// read points
			int count = deserializer.readCount();
			for (int i = 0; i < count; ++i)
			{
				// read point data
				double latitude = deserializer.readDouble();
				double longitude = deserializer.readDouble();
				GeoPoint point = new GeoPoint(latitude, longitude);
				points.add(point);
			}
			
			// read level
			level = deserializer.readInt();
			
			// read properties
			return super.deserialize(deserializer);
		}
		catch (Exception e)
		{
			// Any read failure yields false, but points read before the failure stay in the list.
			return false;
		}
	}
}
