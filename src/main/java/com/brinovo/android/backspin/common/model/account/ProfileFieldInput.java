/*
 * ORMLite entity holding the data for one field in several shapes: a from/to pair of
 * ProfileDomainValue rows, a collection of ProfileDomainValue rows, a collection of
 * ProfileFreeTextValue rows, and a from/to pair of free-text values, plus a config id. The two
 * collections are filled eagerly from child rows whose parentFieldInput column points here; the
 * four single links are foreign ids that ORMLite loads in full on read. Nothing here enforces that
 * only one shape is set, so readers must check each one.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class ProfileFieldInput extends BaseModel {

    /**
     * Saving this input first inserts the referenced value if it has no row yet, because of
     * foreignAutoCreate; the same holds for the other three single links.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileDomainValue domainRangeTo;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileDomainValue domainRangeFrom;

    /**
     * Both collections name parentFieldInput, which exists separately in ProfileDomainValue and in
     * ProfileFreeTextValue, so each draws from its own table.
     */
    @ForeignCollectionField( eager = true, foreignFieldName = "parentFieldInput")
    private Collection<ProfileDomainValue> domainValues;

    @ForeignCollectionField( eager = true, foreignFieldName = "parentFieldInput")
    private Collection<ProfileFreeTextValue> freeTextValues;

    @DatabaseField
    private int fieldConfigId;

    /**
     * Free-text counterparts of the domain range ends, stored as foreign ids of
     * ProfileFreeTextValue rows.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileFreeTextValue freeTextRangeFrom;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileFreeTextValue freeTextRangeTo;


    public int getFieldConfigId() {
        return fieldConfigId;
    }

    public void setFieldConfigId(int fieldConfigId) {
        this.fieldConfigId = fieldConfigId;
    }


    public ProfileDomainValue getDomainRangeTo() {
        return domainRangeTo;
    }

    public void setDomainRangeTo(ProfileDomainValue domainRangeTo) {
        this.domainRangeTo = domainRangeTo;
    }

    public ProfileDomainValue getDomainRangeFrom() {
        return domainRangeFrom;
    }

    public void setDomainRangeFrom(ProfileDomainValue domainRangeFrom) {
        this.domainRangeFrom = domainRangeFrom;
    }

    public Collection<ProfileDomainValue> getDomainValues() {
        // Lazily replaces null with an empty ArrayList; the same pattern guards the free-text
        // list.
        if(domainValues == null) {
            domainValues = new ArrayList<>();
        }
        return domainValues;
    }

    public void setDomainValues(Collection<ProfileDomainValue> domainValues) {
        this.domainValues = domainValues;
    }

    public Collection<ProfileFreeTextValue> getFreeTextValues() {
        if(freeTextValues == null) {
            freeTextValues = new ArrayList<>();
        }
        return freeTextValues;
    }

    public void setFreeTextValues(Collection<ProfileFreeTextValue> freeTextValues) {
        this.freeTextValues = freeTextValues;
    }

    public ProfileFreeTextValue getFreeTextRangeFrom() {
        return freeTextRangeFrom;
    }

    public void setFreeTextRangeFrom(ProfileFreeTextValue freeTextRangeFrom) {
        this.freeTextRangeFrom = freeTextRangeFrom;
    }

    public ProfileFreeTextValue getFreeTextRangeTo() {
        return freeTextRangeTo;
    }

    public void setFreeTextRangeTo(ProfileFreeTextValue freeTextRangeTo) {
        this.freeTextRangeTo = freeTextRangeTo;
    }
}
