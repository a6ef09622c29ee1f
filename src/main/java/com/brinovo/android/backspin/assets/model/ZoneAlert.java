/*
 * Persisted alert about one asset, with a timestamp, a trigger, the asset position at that moment,
 * and links to the zones involved. The position is a foreign row that ORMLite creates and
 * refreshes with the alert. The asset is looked up by id on first use and cached; the zones are
 * resolved from link rows on each call.
 */
package com.brinovo.android.backspin.assets.model;

import android.support.annotation.StringDef;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Link;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZoneAlert extends AssetsModel {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public static final String TYPE = "ZoneAlert";

	public static final String Timestamp = "timestamp";
	public static final String AssetId = "assetId";
	public static final String Trigger = "trigger";
	public static final String Position = "position";
	public static final String Zones = "zones";

	/**
	 * Trigger values offered for mTrigger, which is a plain String filled from JSON.
	 */
	public static final String EXIT = "EXIT";
	public static final String ENTER = "ENTER";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@SerializedName(Timestamp)
	@DatabaseField(columnName = Timestamp)
	private String mTimestamp;

	@SerializedName(AssetId)
	@DatabaseField(columnName = AssetId)
	private String mAssetId;

	@SerializedName(Trigger)
	@DatabaseField(columnName = Trigger)
	private String mTrigger;

	/**
	 * Same foreign options as Asset's position: the row is inserted on create and loaded back on
	 * query.
	 */
	@SerializedName(Position)
	@DatabaseField(columnName = Position, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	protected AssetPosition mPosition;

	/**
	 * Link rows are loaded eagerly, joined on ZoneAlertZoneLink's mParent field.
	 */
	@SerializedName(Zones)
	@ForeignCollectionField(
			eager = true,
			foreignFieldName = "mParent")
	private Collection<ZoneAlertZoneLink> mZoneLinks;

	private transient Asset mAsset;

	private transient List<Zone> mZones;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public String getAssetId() {
		return mAssetId;
	}

	public Asset getAsset() {
		// Unlike ZoneAlarm.getAsset, there is no check on mAssetId here. The lookup runs for a
		// null or empty id too, and a null result is queried again on the next call.
		if (mAsset == null) {
			mAsset = DatabaseModule.getInstance()
					.getForId(Asset.class, String.class, mAssetId);
		}
		return mAsset;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public String getTrigger() {
		return mTrigger;
	}

	public Collection<ZoneAlertZoneLink> getZoneLinks() {
		if (mZoneLinks == null) {
			mZoneLinks = new ArrayList<>();
		}
		return mZoneLinks;
	}

	public List<Zone> getZones() {
		// The previous result and mZoneLinks are passed to Link.resolve, and the cache is replaced
		// by its return value. mZoneLinks is read directly, not through getZoneLinks.
		return mZones = Link.resolve(mZoneLinks,
				mZones);
	}

	/**
	 * Returns the position stored with the alert, not the asset's current position.
	 */
	public AssetPosition getPosition() {
		return mPosition;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="annotations">

	@StringDef(value = {
			Timestamp, AssetId, Trigger, Position, Zones
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Properties {
	}

	// </editor-fold>

}
