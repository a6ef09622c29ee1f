package com.calterix.android.maps;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * List with occupied areas used while placing Overlay-Items (POI) 
 */
class POIOccupiedAreas
{
	private final ArrayList<RectF> rects = new ArrayList<RectF>();

	/**
	 * Creates a empty POI list
	 */
	public POIOccupiedAreas()
	{

	}

	/**
	 * Removes all stored areas from the list
	 */
	public void clear()
	{
		this.rects.clear();
	}

	/**
	 * Checks if the passed rectangle as any intersection with the currently stored occupied areas
	 * @param newItem Area to check
	 * @return TRUE if the area intersects with some other, else FALSE (no intersection)
	 */
	public boolean isExcluded(RectF newItem)
	{
		for (RectF rect : this.rects)
		{
			// RectF.intersects uses strict comparisons, so rectangles that only share an edge do
			// not count as overlapping.
			boolean isIntersecting = RectF.intersects(rect, newItem);
			if (isIntersecting==true)
			{
				// newItem does _NOT_ match checks!
				return true;
			}
		}

		// no collision found -> use newItem!
		return false;
	}

	/**
	 * Marks the area defined by exclude as occupied, so it will be used for later calls to isExcluded()
	 * @param exclude Area to exclude
	 */
	public void exclude(RectF exclude)
	{
		// Keeps the caller's RectF instance, and duplicates are allowed. Each isExcluded call
		// scans every stored area.
		this.rects.add(exclude);
	}
}
