/*
 * ORMLite entity for one selectable value: a label, two config ids and two optional
 * back-references, one to a ProfileDomain and one to a ProfileFieldInput. The same class fills
 * both ProfileDomain.domainValues and ProfileFieldInput.domainValues, each through its own parent
 * column.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.j256.ormlite.field.DatabaseField;

public class ProfileDomainValue extends BaseModel {

    @DatabaseField
    private String label;

    @DatabaseField
    private int domainValueAssignmentId;

    @DatabaseField
    private int domainValueConfigId;

    /**
     * transient keeps Gson from reading or writing the parent, while ORMLite still stores its id;
     * foreignAutoCreate inserts an unsaved parent first and foreignAutoRefresh loads it fully on
     * query.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient ProfileDomain parentDomain;

    /**
     * Back-reference used by ProfileFieldInput.domainValues; a row may have this, parentDomain,
     * both or neither set.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient ProfileFieldInput parentFieldInput;

    @Override
    public boolean equals(Object o) {
        // Only the BaseModel id counts, so two values with different labels but the same id are
        // equal; null or any other type is unequal.
        return (o instanceof ProfileDomainValue) && ((ProfileDomainValue) o).getId() == getId();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public int getDomainValueAssignmentId() {
        return domainValueAssignmentId;
    }


    public int getDomainValueConfigId() {
        return domainValueConfigId;
    }


    public ProfileDomain getParentDomain() {
        return parentDomain;
    }

    public void setParentDomain(ProfileDomain parentDomain) {
        this.parentDomain = parentDomain;
    }

    public ProfileFieldInput getParentFieldInput() {
        return parentFieldInput;
    }

    public void setParentFieldInput(ProfileFieldInput parentFieldInput) {
        this.parentFieldInput = parentFieldInput;
    }
}
