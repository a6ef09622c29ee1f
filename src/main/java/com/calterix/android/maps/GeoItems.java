package com.calterix.android.maps;

import android.util.Log;

import java.util.ArrayList;

/**
 * Punkte und Räume.
 * 
 */
class GeoItems
{
	/* Konstante zum speichern */
	private static final int SER_ID = HashTools.GetHash("GeoItems");

	/* Punkte und Räume */
	private GeoItem[] items = new GeoItem[0];

	/*
	 * Konstruktoren
	 */
	public GeoItems()
	{
	}

	/**
	 * Keeps the given array itself; the caller still shares it.
	 */
	public GeoItems(GeoItem[] arg_items)
	{
		items = arg_items;
	}

	/*
	 * Setter / Getter
	 */
	public GeoItem[] getItems()
	{
		return items;
	}

	public void setItems(final GeoItem[] arg_items)
	{
		items = arg_items;
	}

	/**
	 * Copies the list into a new array, so later changes to the list are not seen here.
	 */
	public void setItems(final ArrayList<GeoItem> arg_items)
	{
		final int size = arg_items.size();
		items = new GeoItem[size];
		for (int ii = 0; ii < size; ++ii)
			items[ii] = arg_items.get(ii);
	}

	/**
	 * Diese Methode liest die Klasse aus dem Stream. Zuerst wird der Hash der
	 * Klasse ausgelesen. Stimmt dieser nicht, wird false zurückgegeben. Nun
	 * wird auf die entsprechende Version getestet. Stimmt diese nicht, ist
	 * serialisieren nicht möglich, und es wird auch false zurückgegeben. (das
	 * ist der allgemeine Serialisieraufbau aller Klassen).
	 * 
	 * Da jedes Objekt nach dem Serialisieren (egal welches) selbsttätig
	 * überprüft, ob sein Hash gelesen wurde, ist egal welches Objekt
	 * serialisiert wird. Ohne Hash wird hier abgebrochen.
	 */
	public boolean deserialize(final Deserializer deserializer)
	{
		try
		{
			/* Hash KLasse lesen */
			final boolean fHash = deserializer.readAndTestObjectHashID(SER_ID);
			if (!fHash)
				/* Kann nicht gelesen werden */
				return false;

			/* Hash Revision lesen */
			deserializer.readAndTestVersion(getSerializeVersion());

			/* Anzahl der Items */
			final int count = deserializer.readCount();
			final ArrayList<GeoItem> readItems = new ArrayList<GeoItem>();

			for (int ii = 0; ii < count; ++ii)
			{
				// Only peeked, because each item's own deserialize reads and checks this hash
				// again.
				final int itemHash = deserializer.peekInt();
				if (itemHash == GeoPosItem.SER_ID)
				{
					final GeoPosItem item = new GeoPosItem();
					item.deserialize(deserializer);
					readItems.add(item);
				}
				else if (itemHash == GeoAreaItem.SER_ID)
				{
					final GeoAreaItem item = new GeoAreaItem();
					item.deserialize(deserializer);
					readItems.add(item);
				}
				else
				{
					Log.d("ERROR", "UNKNOW");
					/* Unbekannter Typ: der Stream kann nicht weitergelesen werden */
					return false;
				}
			}

			items = readItems.toArray(new GeoItem[readItems.size()]);

			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Version des gelesenen Typen zum Serialisieren angeben
	 */
	public short getSerializeVersion()
	{
		// Must match the version written with this class's data.
		return 1;
	}
}
