/*
 * Holds a polygon of positions on one level, parsed from semicolon-separated points, and tests
 * whether a given position lies inside it with a ray-casting count of edge crossings.
 */
package com.calterix.android.fraapp.data;

import java.util.ArrayList;

public class OnlinePosCollection {

    private ArrayList<OnlinePos> items = new ArrayList<>();

    public void parse(String value)
    {
        String[] parts = value.split(";");

        for (String part: parts)
        {
            OnlinePos pos = new OnlinePos();
            pos.parse(part);

            items.add(pos);
        }
    }

    public boolean isInside(double lat, double lon, int level)
    {
        if (level != getLevel()) return false;

        OnlinePos pos = new OnlinePos();
        pos.lat = lat;
        pos.lon = lon;
        pos.level = level;

        boolean inside = false;
        int sides = items.size();
        if (sides < 3) return false;

        OnlinePos oldPoint = items.get(0);
		// Running i up to sides and taking i modulo sides makes the last edge join the final
		// vertex back to the first.
		for(int i = 1; i <= sides; i++) {
            OnlinePos newPoint = items.get(i % sides);

            boolean b1 = pos.lat > Math.min(oldPoint.lat,  newPoint.lat);
            boolean b2 = pos.lat <= Math.max(oldPoint.lat,  newPoint.lat);
            boolean b3 = pos.lon <= Math.max(oldPoint.lon,  newPoint.lon);

            if( b1 && b2 && b3 ) {
                if( oldPoint.lat != newPoint.lat ) {

                    // Longitude where this edge crosses the point's latitude; each crossing east
                    // of the point flips inside, so an odd count means inside.
                    double xinters = (pos.lat - oldPoint.lat) * (newPoint.lon - oldPoint.lon) / (newPoint.lat - oldPoint.lat) + oldPoint.lon;

                    if( oldPoint.lon == newPoint.lon || pos.lon <= xinters)
                        inside = !inside;
                }
            }
            oldPoint = newPoint;
		}
		return inside;
    }

    public int getLevel()
    {
        if (items.size()==0) return 0;

        return items.get(0).level;
    }
}
