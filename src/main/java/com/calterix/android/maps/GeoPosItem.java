package com.calterix.android.maps;

/**
 * A point item kept as a relative map position plus a level.
 */
class GeoPosItem extends GeoItem
{
	/** Konstante zum Serialisieren */
	public final static int SER_ID = HashTools.GetHash("GeoPosItem");


	/** Standort */
	private int level;
	private RelPoint relPos;

	/* Setter / Getter */
	public void setLevel(final int level)
	{ this.level = level; }

	public void setRelPos(final RelPoint relPos)
	{ this.relPos = relPos; }
	
	public int getLevel()
	{
	    return level;
	}
	
	public RelPoint getRelPos()
	{
	    return relPos;
	}
	
	/**
	 * Diese Methode liest die Klasse aus dem Stream. Zuerst wird der Hash der Klasse
	 * ausgelesen. Stimmt dieser nicht, wird false zurückgegeben. Nun wird auf die
	 * entsprechende Version getestet. Stimmt diese nicht, ist serialisieren nicht
	 * möglich, und es wird auch false zurückgegeben. (das ist der allgemeine Serialisieraufbau
	 * aller Klassen).
	 * 
	 * Da jedes Objekt nach dem Serialisieren (egal welches) selbsttätig überprüft, ob
	 * sein Hash gelesen wurde, ist egal welches Objekt serialisiert wird. Ohne Hash wird
	 * hier abgebrochen.
	 */
	@Override
	public boolean deserialize(final Deserializer deserializer)
	{
		try
		{
			/* Hash KLasse lesen */
			final boolean fHash = deserializer.readAndTestObjectHashID(SER_ID);
			if (!fHash) return false;


			/* Hash Revision lesen */
			deserializer.readAndTestVersion((short) 1);

			/* Lese den Standort */
			GeoPoint geoPoint = new GeoPoint(deserializer.readDouble(), deserializer.readDouble(), deserializer.readInt());
			relPos = MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
			level = geoPoint.getLevel();
			
			/* Daten der Basisklasse lesen */
			return super.deserialize(deserializer);
		}
		catch (Exception e)
		{
		}
		// On an exception, fields that were already read stay set.
		return false;
	}
}
