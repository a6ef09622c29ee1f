/*
 * Persists one polygon of a Zone on a given level, and ORMLite loads its corners eagerly as a
 * foreign collection through each corner's mZonePolygon field. Gson fills levelNumber and corners
 * from JSON, while the transient zone is linked through setZone and stored in the zoneId column.
 */
package com.brinovo.android.backspin.assets.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;

public class ZonePolygon extends AssetsModel {

  public static final String Corners = "corners";
  public static final String LevelNumber = "levelNumber";
  public static final String TYPE = "ZonePolygon";
  public static final String ZoneId = "zoneId";

  // Fields
  @DatabaseField(columnName = "levelNumber")
  @com.google.gson.annotations.SerializedName("levelNumber")
  private int mLevelNumber;

  @com.google.gson.annotations.SerializedName("corners")
  @ForeignCollectionField(eager = true, foreignFieldName = "mZonePolygon")
  private Collection<ZonePolygonCorner> mCorners;

  @DatabaseField(
      columnName = "zoneId",
      foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true
  )
  private transient Zone mZone;


  // Getters / Setters
  public int getLevelNumber() {
    return mLevelNumber;
  }

  public Collection<ZonePolygonCorner> getCorners() {
    Collection<ZonePolygonCorner> result = mCorners;
    // A null collection, as Gson leaves it when corners is absent, is replaced by an empty list
    // and cached, so later calls return that same list.
    if (result == null) {
      result = new ArrayList<>();
    }
    mCorners = result;
    return result;
  }

  public Zone getZone() {
    return mZone;
  }

  public void setZone(Zone zone) {
    mZone = zone;
    // mId is saved before fillFrom and restored after it, so the polygon keeps its own id after
    // copying from the zone.
    String id = mId;
    fillFrom(zone, TYPE);
    mId = id;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Properties {
  }

}
