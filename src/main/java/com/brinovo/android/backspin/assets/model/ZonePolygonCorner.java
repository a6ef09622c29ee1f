/*
 * Persists one latitude and longitude corner of a ZonePolygon and caches a LatLng built from the
 * two values on first use. The owning polygon is transient, so Gson skips it, while ORMLite stores
 * it in the zonePolygonId column.
 */
package com.brinovo.android.backspin.assets.model;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A ZonePolygonCorner holds the information for each (latitude, longitude)
 * coordinate tuple, belonging to a {@link ZonePolygon}.
 */
public final class ZonePolygonCorner extends AssetsModel {

  public static final String Latitude = "latitude";
  public static final String Longitude = "longitude";
  public static final String TYPE = "ZonePolygonCorner";
  public static final String ZonePolygonId = "zonePolygonId";

  private transient LatLng mLatLng;

  @DatabaseField(columnName = "latitude")
  @com.google.gson.annotations.SerializedName("latitude")
  private double mLatitude;

  @DatabaseField(columnName = "longitude")
  @com.google.gson.annotations.SerializedName("longitude")
  private double mLongitude;

  @DatabaseField(
      columnName = "zonePolygonId",
      foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true
  )
  private transient ZonePolygon mZonePolygon;

  public ZonePolygonCorner() {
  }

  public final LatLng getLatLng() {
    // The LatLng is built lazily on the first call from mLatitude and mLongitude and cached in
    // mLatLng, so each later call returns the same instance.
    LatLng result = mLatLng;
    if (result == null) {
      result = new LatLng(mLatitude, mLongitude);
    }
    mLatLng = result;
    return result;
  }

  public final ZonePolygon getZonePolygon() {
    return mZonePolygon;
  }

  public final void setZonePolygon(ZonePolygon zonePolygon) {
    mZonePolygon = zonePolygon;
    // As in ZonePolygon.setZone, mId is kept across fillFrom so the corner keeps its own id while
    // taking data from the polygon.
    String id = mId;
    fillFrom(zonePolygon, TYPE);
    mId = id;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Properties {
  }

}
