/*
 * Join row that links an asset position to a zone. AssetPosition's zone-link collection finds
 * these rows through mParent.
 */
package com.brinovo.android.backspin.assets.model;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

public class AssetPositionZoneLink extends Link<AssetPosition, Zone> {

	// <editor-fold defaultstate="collapsed" desc="Constants">

	public final static String TYPE = "AssetPositionZoneLink";

	// </editor-fold>

	///

	// <editor-fold defaultstate="collapsed" desc="Attributes">

	@DatabaseField(columnName = "parentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
	protected transient AssetPosition mParent;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Getters & Setters">

	@Override
	public AssetPosition getParent() {
		return mParent;
	}

	@Override
	public void setParent(AssetPosition parent) {
		// Sets both the base parent and mParent. mParent backs the parentId column that
		// AssetPosition joins on, so setting only one would leave the two out of step.
		super.setParent(parent);
		mParent = parent;
	}

	// </editor-fold>

}
