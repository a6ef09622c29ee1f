/*
 * Join row that links a zone alarm to a zone. ZoneAlarm's zone-link collection finds its rows
 * through mParent.
 */
package com.brinovo.android.backspin.assets.model;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

public class ZoneAlarmZoneLink extends Link<ZoneAlarm,Zone> {

    // <editor-fold defaultstate="collapsed" desc="Constants">

    public final static String TYPE = "ZoneAlarmZoneLink";

    // </editor-fold>

    ///

    // <editor-fold defaultstate="collapsed" desc="Attributes">

    @DatabaseField(columnName = "parentId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    protected transient ZoneAlarm mParent;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters & Setters">

    @Override
    public ZoneAlarm getParent() {
        return mParent;
    }

    @Override
    public void setParent(ZoneAlarm parent) {
        // Sets both the base parent and mParent, keeping the parentId join column in step with the
        // base class. Assigning only one would leave them differing.
        super.setParent(parent);
        mParent = parent;
    }

    // </editor-fold>

}
