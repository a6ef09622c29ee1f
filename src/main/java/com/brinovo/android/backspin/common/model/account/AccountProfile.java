/*
 * ORMLite entity tying an account id and a config id to the ProfileFieldDefinition rows whose
 * parentAccountProfile column points at this row. When the profile is queried, the eager
 * collection is loaded with it, so callers can walk from the profile to each field definition, and
 * from there to its domain and input, without further queries.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

public class AccountProfile extends BaseModel {

    @DatabaseField
    private int accountId;

    /**
     * foreignFieldName must match the field name in ProfileFieldDefinition; eager loading fills
     * this on every query of the profile.
     */
    @ForeignCollectionField( eager = true, foreignFieldName = "parentAccountProfile")
    private Collection<ProfileFieldDefinition> profileFields;

    @DatabaseField
    private int profileConfigId;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public Collection<ProfileFieldDefinition> getProfileFieldDefinitions() {
        // Creates an empty list on first access so callers never get null; entries added to it are
        // not written to the database by this class.
        if(profileFields == null) {
            profileFields = new ArrayList<>();
        }
        return profileFields;
    }

    public void setProfileFieldDefinitions(Collection<ProfileFieldDefinition> profileFields) {
        this.profileFields = profileFields;
    }

    @Override
    public String toString() {
        // Prints only the two ids; the field collection is left out.
        return "AccountProfile{" +
                "accountId=" + accountId +
                ", profileConfigId=" + profileConfigId +
                '}';
    }
}
