package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.brinovo.android.backspin.common.model.Scoped;
import com.j256.ormlite.field.DatabaseField;

/**
 * A model that belongs to the scope of one root venue, stored in the "scopeId" column.
 */
public abstract class ScopeModel extends BaseModel implements Scoped {

    @DatabaseField
    protected int scopeId;

    @Override
    public int getScopeId() {
        return scopeId;
    }

    @Override
    public void setScopeId(int scopeId) {
        this.scopeId = scopeId;
    }

    @Override
    public String getServerId() {
        return String.valueOf(id);
    }
}
