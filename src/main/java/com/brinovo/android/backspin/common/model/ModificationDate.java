package com.brinovo.android.backspin.common.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * The modification date of the data of one model type in one scope, as the server reported it.
 */
public class ModificationDate extends BaseEntity {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int scopeId;

    @DatabaseField
    private String referenceType;

    @DatabaseField
    private String modifiedAt;

    public ModificationDate() {
    }

    public ModificationDate(int scopeId, String referenceType, String modifiedAt) {
        this.scopeId = scopeId;
        this.referenceType = referenceType;
        this.modifiedAt = modifiedAt;
    }

    public int getScopeId() {
        return scopeId;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }
}
