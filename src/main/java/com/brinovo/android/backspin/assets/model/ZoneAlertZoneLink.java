/*
 * Stores one persisted link from a ZoneAlert parent to a Zone, with ORMLite keeping the parent in
 * the foreign parentId column.
 */
package com.brinovo.android.backspin.assets.model;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * This class holds the links between {@link ZoneAlert}s and {@link Zone}s.
 */
public class ZoneAlertZoneLink extends Link<ZoneAlert, Zone> {

  public static final String TYPE = "ZoneAlertZoneLink";

  @DatabaseField(
      columnName = "parentId",
      foreign = true,
      foreignAutoCreate = true,
      foreignAutoRefresh = true,
      uniqueCombo = true
  )
  protected transient ZoneAlert mParent;

  public ZoneAlertZoneLink() {
  }

  @Override
  public ZoneAlert getParent() {
    return mParent;
  }

  @Override
  public void setParent(ZoneAlert zoneAlert) {
    super.setParent(zoneAlert);
    // The parent goes to the superclass and is also kept in this field, because getParent reads
    // only mParent.
    mParent = zoneAlert;
  }

}
