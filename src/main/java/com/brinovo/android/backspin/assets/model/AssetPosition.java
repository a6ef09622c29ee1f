/*
 * Persisted position of an asset: coordinates, level, accuracy, timestamp, the owning asset's id,
 * and links to the zones it lies in. Derived values (LatLng, IndoorLocation, resolved zones) are
 * built on first use and cached in transient fields, which Gson skips. getAsset finds the owning
 * asset by querying the database on scope id and asset id, so it only finds an asset stored under
 * the same scope. fillFromParentAsset copies identity fields from an asset.
 */
package com.brinovo.android.backspin.assets.model;

import android.support.annotation.StringDef;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssetPosition extends AssetsModel {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String TYPE = "AssetPosition";

	public final static String LevelNumber = "levelNumber";
	public final static String Latitude = "latitude";
	public final static String Longitude = "longitude";
	public final static String Accuracy = "accuracy";
	public final static String Timestamp = "timestamp";
	public final static String Zones = "zones";
	public final static String ObjectId = "objectId";
	public final static String ObjectType = "objectType";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	private transient IndoorLocation mIndoorLocation;

	private transient LatLng mLatLng;

	@SerializedName(Latitude)
	@DatabaseField(columnName = Latitude)
	private double mLatitude;

	@SerializedName(Longitude)
	@DatabaseField(columnName = Longitude)
	private double mLongitude;

	@SerializedName(LevelNumber)
	@DatabaseField(columnName = LevelNumber)
	private int mLevelNumber;

	@SerializedName(Accuracy)
	@DatabaseField(columnName = Accuracy)
	private double mAccuracy;

	@SerializedName(Timestamp)
	@DatabaseField(columnName = Timestamp)
	private String mTimestamp;

	/**
	 * The JSON key and column objectId are held in this field and exposed as the asset id.
	 */
	@SerializedName(ObjectId)
	@DatabaseField(columnName = ObjectId)
	private String mAssetId;

	@SerializedName(ObjectType)
	@DatabaseField(columnName = ObjectType)
	private String mObjectType;

	/**
	 * JSON "zones" entries become link rows. ORMLite loads them eagerly with the position, joining
	 * on each link's mParent field.
	 */
	@SerializedName(Zones)
	@ForeignCollectionField(eager = true, foreignFieldName = "mParent")
	private Collection<AssetPositionZoneLink> mZoneLinks;

	private transient List<Zone> mZones;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	public IndoorLocation getIndoorLocation() {
		// Built on first call from getLatLng() and mLevelNumber. Later calls return the same
		// object.
		if (mIndoorLocation == null) {
			mIndoorLocation = new IndoorLocation(getLatLng(),
					mLevelNumber);
		}
		return mIndoorLocation;
	}

	public LatLng getLatLng() {
		if (mLatLng == null) {
			mLatLng = new LatLng(mLatitude,
					mLongitude);
		}
		return mLatLng;
	}

	public int getLevelNumber() {
		return mLevelNumber;
	}

	public double getAccuracy() {
		return mAccuracy;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public Collection<AssetPositionZoneLink> getZoneLinks() {
		if (mZoneLinks == null) {
			mZoneLinks = new ArrayList<>();
		}
		return mZoneLinks;
	}

	public List<Zone> getZones() {
		// The previous result and mZoneLinks are passed to Link.resolve, and its return value
		// replaces the cache. mZoneLinks is read directly, not through getZoneLinks, so it can be
		// null here.
		return mZones = Link.resolve(mZoneLinks,
				mZones);
	}

	public String getAssetId() {
		return mAssetId;
	}

	public Asset getAsset() {
		try {
			// The query matches both scope id and asset id, and CollectionUtil.first picks from
			// the result. On SQLException only the stack trace is printed and the method returns
			// null.
			return CollectionUtil.first(DatabaseModule.getInstance()
					.getDao(Asset.class, String.class)
					.queryBuilder()
					.where()
					.eq(Asset.ScopeId,
							mScopeId)
					.and()
					.eq(Asset.Id,
							mAssetId)
					.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Internal">

	public void fillFromParentAsset(Asset parent) {
		// Copies id, scope id and modifiedAt from the asset and sets the type to AssetPosition, so
		// the position ends up with the same id as its asset.
		fillFrom(parent,
				AssetPosition.TYPE);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="annotations">

	@StringDef(value = {
			LevelNumber, Latitude, Longitude, Accuracy, Timestamp, Zones, ObjectId, ObjectType
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Properties {
	}

	// </editor-fold>

}
