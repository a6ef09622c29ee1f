package com.calterix.android.maps;

/**
 * Dieses Objekt beinhaltet einen Punkt in der Welt mit Latitude (Breitengrad),
 * Longitude (Längengrad) und Stockwerk. Die Koordinaten werden als double
 * gespeichert.
 * 
 */
public class GeoPoint
{
	/** Stockwerk, auf dem sich Punkt befindet */
	private final int level;

	/** Breitengrad des Punktes */
	private final double latitude;

	/** Längengrad des Punktes */
	private final double longitude;

	/**
	 * Diese Konstruktor Methode erzeugt ein GeoPoint für die angegebene Latitude
	 * (Breitengrad) und Longitude (Längengrad) auf Stockwerk 0.
	 */
	public GeoPoint (final double arg_latitude, final double arg_longitude)
	{
		latitude = arg_latitude;
		longitude = arg_longitude;
		
		level = 0;
	}
	
	
	/**
	 * Diese Konstruktor Methode erzeugt ein GeoPoint für die angegebene Latitude
	 * (Breitengrad), Longitude (Längengrad) und Stockwerk.
	 */
	public GeoPoint (final double arg_latitude, final double arg_longitude, final int arg_level)
	{
		latitude = arg_latitude;
		longitude = arg_longitude;
		level = arg_level;
	}

	/**
	 * Parses the toString format: "GeoPoint{[48.1|11.5|2]}" gives 48.1, 11.5, level 2. Fewer than
	 * three fields or non-numeric text throw.
	 */
	public GeoPoint (final String in)
	{
		final String s = in.replace("GeoPoint{[", "").replace("]}","").replace("|", "#"); 
		
		final String[] tmp = s.split("#");
		latitude = Double.parseDouble(tmp[0]);
		longitude = Double.parseDouble(tmp[1]);
		level = Integer.parseInt(tmp[2]); 
		
	}

	/**
	 * Diese Methode gibt den Breitengrad zurück
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * Diese Methode gibt den Längengrad zurück
	 */
	public double getLongitude()
	{
		return longitude;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * Both points are projected with this point as the reference, then their distance is taken.
	 */
	public double getDistanceInMeters(final GeoPoint arg_geoPoint)
	{
		return MapTileSystem.latLongToLocationPos(arg_geoPoint, this).distance(
				MapTileSystem.latLongToLocationPos(this, this));
	}
	
	@Override
	public String toString()
	{
		// This format must stay readable by the String constructor.
		return "GeoPoint{["+ latitude + "|" + longitude + "|" + level + "]}";
	};

}
