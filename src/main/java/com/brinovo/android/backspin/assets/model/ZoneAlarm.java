/*
 * Persisted alarm tied to one asset and a set of zones, with an active flag and a trigger string.
 * The asset is fetched from the database by id on first use and kept in a transient field. The
 * zones are resolved from the link rows on each call.
 */
package com.brinovo.android.backspin.assets.model;

import android.support.annotation.StringDef;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZoneAlarm extends AssetsModel {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String TYPE = "ZoneAlarm";

	public final static String AssetId = "assetId";
	public final static String Active = "active";
	public final static String Trigger = "trigger";
	public final static String Zones = "zones";

	/**
	 * Trigger values offered for mTrigger. The field itself is a plain String and takes whatever
	 * JSON supplies.
	 */
	public final static String TRIGGER_EXIT = "EXIT";
	public final static String TRIGGER_ENTER = "ENTER";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@SerializedName(AssetId)
	@DatabaseField(columnName = AssetId)
	private String mAssetId;

	@SerializedName(Trigger)
	@DatabaseField(columnName = Trigger)
	private String mTrigger;

	@SerializedName(Active)
	@DatabaseField(columnName = Active)
	private boolean mActive;

	/**
	 * Link rows are loaded eagerly with the alarm, joined on ZoneAlarmZoneLink.mParent.
	 */
	@SerializedName(Zones)
	@ForeignCollectionField(
			eager = true,
			foreignFieldName = "mParent")
	private Collection<ZoneAlarmZoneLink> mZoneLinks;

	private transient Asset mAsset;

	private transient List<Zone> mZones;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public String getAssetId() {
		return mAssetId;
	}

	public boolean isActive() {
		return mActive;
	}

	public String getTrigger() {
		return mTrigger;
	}

	public Collection<ZoneAlarmZoneLink> getZoneLinks() {
		if (mZoneLinks == null) {
			mZoneLinks = new ArrayList<>();
		}
		return mZoneLinks;
	}

	public Asset getAsset() {
		// Skips the lookup when the id is null or empty and returns null. If the lookup yields
		// null, mAsset stays null and the next call queries again.
		if (mAsset == null && !StringUtil.isNullOrEmpty(mAssetId)) {
			mAsset = DatabaseModule.getInstance()
					.getForId(Asset.class, String.class, mAssetId);
		}
		return mAsset;
	}

	public List<Zone> getZones() {
		// The previous result and mZoneLinks are passed to Link.resolve and the cache is replaced
		// by its return value. mZoneLinks is read directly, so it may be null.
		return mZones = Link.resolve(mZoneLinks,
				mZones);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="annotations">

	@StringDef(value = {
			AssetId, Active, Trigger, Zones
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Properties {
	}

	// </editor-fold>

}
