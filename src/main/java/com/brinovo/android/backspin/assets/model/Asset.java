/*
 * Persisted asset entity, read from JSON by Gson and stored by ORMLite. The same string constants
 * name both the JSON keys and the table columns. Beyond the base identity fields it holds a name,
 * an external id, a map of custom fields, and a foreign position row.
 */
package com.brinovo.android.backspin.assets.model;

import android.support.annotation.StringDef;

import com.brinovo.android.backspin.common.database.persister.CustomFieldsPersister;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class Asset extends AssetsModel {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String TYPE = "Asset";

	/**
	 * Each constant serves as Gson key, column name and Properties value, so renaming one changes
	 * the JSON mapping and the schema together.
	 */
	public final static String Name = "name";
	public final static String ExternalId = "externalId";
	public final static String Position = "position";
	public final static String CustomFields = "customFields";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@SerializedName(Name)
	@DatabaseField(columnName = Name)
	protected String mName;

	/**
	 * The whole map is stored in a single column through CustomFieldsPersister.
	 */
	@SerializedName(CustomFields)
	@DatabaseField(columnName = CustomFields, persisterClass = CustomFieldsPersister.class)
	protected Map<String, String> mCustomFields;

	@SerializedName(ExternalId)
	@DatabaseField(columnName = ExternalId)
	protected String mExternalId;

	/**
	 * ORMLite inserts the position row when the asset is created (foreignAutoCreate) and loads it
	 * back on query (foreignAutoRefresh).
	 */
	@SerializedName(Position)
	@DatabaseField(columnName = Position, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	protected AssetPosition mPosition;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public String getName() {
		return mName;
	}

	public Map<String, String> getCustomFields() {
		// The map is created lazily and stored in the field, so callers never get null and entries
		// they add stay on this object.
		if (mCustomFields == null) {
			mCustomFields = new HashMap<>();
		}
		return mCustomFields;
	}

	public boolean hasCustomField(String key) {
		return getCustomFields().containsKey(key);
	}

	public String getCustomField(String key, String defaultValue) {
		// containsKey decides, not a null check. A key present with a null value returns null, not
		// defaultValue.
		return getCustomFields().containsKey(key) ? getCustomFields().get(key) : defaultValue;
	}

	public String getCustomField(String key) {
		return getCustomField(key,
				null);
	}

	public String getExternalId() {
		return mExternalId;
	}

	public AssetPosition getPosition() {
		return mPosition;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="annotations">

	@StringDef(value = {
			Position, ExternalId, CustomFields, Name
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Properties {
	}

	// </editor-fold>

}
