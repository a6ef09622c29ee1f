/*
 * Persisted zone with a name and its polygons. Polygons arrive under the JSON key polygons and are
 * stored as ZonePolygon rows, which ORMLite loads eagerly with the zone through their mZone field.
 */
package com.brinovo.android.backspin.assets.model;

import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;

public class Zone extends AssetsModel {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String TYPE = "Zone";

	public final static String Name = "name";
	public final static String Polygons = "polygons";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@SerializedName(Name)
	@DatabaseField(columnName = Name)
	private String mName;

	@SerializedName(Polygons)
	@ForeignCollectionField(
			eager = true,
			foreignFieldName = "mZone")
	private Collection<ZonePolygon> mPolygons;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public String getName() {
		return mName;
	}

	public Collection<ZonePolygon> getPolygons() {
		// Never returns null. When nothing was loaded, an empty list is created and kept, so
		// additions made by callers stay on the zone.
		if (mPolygons == null) {
			mPolygons = new ArrayList<>();
		}
		return mPolygons;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="annotations">

	@StringDef(value = {
			Name
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Properties {
	}

	// </editor-fold>

}
