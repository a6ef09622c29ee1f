/*
 * Holds a named map position with display name, way context and kind, and is Serializable.
 * Constructors copy the position and, where present, the NAME and WAYCONTEXT properties from a geo
 * item or map point; toString and createPoint convert to and from one pipe-separated string.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;

import java.io.Serializable;

public class NamedGeoPoint implements Serializable {

    public Double latitude;
    public Double longitude;
    public int level;
    public String displayName;
    public String wayContext;

    public NamedGeoPointKind kind;

    public NamedGeoPoint(GeoPosItem posItem)
    {
        // A null item leaves every field at its default: null coordinates, level 0 and no name.
        if (posItem==null) return;
        latitude = posItem.getPos().getLatitude();
        longitude = posItem.getPos().getLongitude();
        level = posItem.getPos().getLevel();
        displayName = posItem.getProperty("NAME");
        wayContext = posItem.getProperty("WAYCONTEXT");
    }

    public NamedGeoPoint(GeoPoint mapPosition) {
        latitude = mapPosition.getLatitude();
        longitude = mapPosition.getLongitude();
        level = mapPosition.getLevel();
    }

    public NamedGeoPoint() {
    }

    public NamedGeoPoint(GeoItem geoItem) {
        // A null item passes the cast; a non-null item that is not a GeoPosItem throws
        // ClassCastException.
        GeoPosItem posItem = ((GeoPosItem)geoItem);
        if (posItem!=null && posItem.getPos()!=null)
        {
            latitude = posItem.getPos().getLatitude();
            longitude = posItem.getPos().getLongitude();
            level = posItem.getPos().getLevel();
        }
        if (posItem!=null) {
            displayName = geoItem.getProperty("NAME");
            wayContext = geoItem.getProperty("WAYCONTEXT");
        }
    }

    @Override
    public String toString()
    {
        // Writes six fields in the order createPoint reads, with null fields as the text null,
        // e.g. "Gate B|null|50.05|8.57|0|null"; a display name containing a pipe would shift every
        // later field.
        return displayName+"|"+wayContext+"|"+latitude+"|"+longitude+"|"+String.valueOf(level)+"|"+kind;
    }

    public static NamedGeoPoint createPoint(String value)
    {
        if (value==null || value.length()==0) return null;
        NamedGeoPoint point = null;

        try {

            String[] parts = value.split("\\|");
            point = new NamedGeoPoint();
            point.displayName=parts[0];
            point.wayContext=parts[1];
            point.latitude= Double.parseDouble(parts[2]);
            point.longitude= Double.parseDouble(parts[3]);
            point.level= Integer.parseInt(parts[4]);

            if (!parts[5].equalsIgnoreCase("null"))
            {
                point.kind = NamedGeoPointKind.valueOf(parts[5]);
            }
        }
        catch (Exception e) {
            // Missing parts, non-numeric coordinates such as null and unknown kind names all
            // return null rather than a partly filled point.
            return null;
        }

        return point;
    }
}
