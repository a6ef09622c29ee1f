/*
 * ORMLite entity for a value domain: a type string and the ProfileDomainValue rows that point back
 * to it through parentDomain, loaded eagerly with the domain.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class ProfileDomain extends BaseModel {

    /**
     * Plain strings that domainType may hold; compare with equals, since domainType is stored as
     * free text.
     */
    public static final String TYPE_MULTI = "MULTI_SELECTION";
    public static final String TYPE_RANGE = "RANGE";
    public static final String TYPE_SINGLE = "SINGLE_SELECTION";


    @DatabaseField
    private String domainType;

    /**
     * Filled from ProfileDomainValue rows whose parentDomain column holds this domain's id.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "parentDomain")
    private Collection<ProfileDomainValue> domainValues;


    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }


    public Collection<ProfileDomainValue> getDomainValues() {
        // An empty list replaces null on first access, so callers can iterate or add without a
        // null check.
        if(domainValues == null) {
            domainValues = new ArrayList<>();
        }
        return domainValues;
    }

    public void setDomainValues(Collection<ProfileDomainValue> domainValues) {
        this.domainValues = domainValues;
    }




}
