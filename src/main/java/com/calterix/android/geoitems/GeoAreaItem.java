/*
 * Writes an area as its point list and level, followed by the base GeoItem data, and reads it back
 * in the same fixed order. A change to serialize must be matched in deserialize, and the reverse.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;

import com.calterix.android.maps.Deserializer;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.Serializer;

/**
 * An area of the GeoItems data: a polygon on one level.
 */
public class GeoAreaItem extends GeoItem {
	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");

	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private int level;

	/**
	 * Layout: hash ID, version 1, point count, latitude/longitude pairs, level, then the GeoItem.
	 */
	@Override
	protected boolean deserialize(Deserializer deserializer) {
		try {
			// A different ID means the stream holds some other object type, so false is returned
			// before reading on.
			if (!deserializer.readAndTestObjectHashID(SER_ID))
				return false;

			deserializer.readAndTestVersion((short) 1);

			// Clearing first makes reading into a reused item replace its points rather than add
			// to them.
			points.clear();
			int count = deserializer.readCount();
			for (int i = 0; i < count; ++i) {
				// Reads latitude into a local first to keep the two reads in the order they were
				// written.
				double latitude = deserializer.readDouble();
				points.add(new GeoPoint(latitude, deserializer.readDouble()));
			}
			level = deserializer.readInt();

			return super.deserialize(deserializer);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected boolean serialize(Serializer serializer) {
		serializer.writeObjectHashID(SER_ID);
		serializer.writeVersion((short) 1);
		serializer.writeCount(points.size());
		for (GeoPoint point : points) {
			serializer.writeDouble(point.getLatitude());
			serializer.writeDouble(point.getLongitude());
		}
		serializer.writeInt(level);
		return super.serialize(serializer);
	}
}
