/*
 * ORMLite entity describing one profile field: its label, two type strings, the domain it draws
 * values from and the input holding the entered data. It belongs to an AccountProfile through a
 * back-reference that Gson skips, while the domain and input are stored as foreign ids and loaded
 * in full when the definition is read.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.j256.ormlite.field.DatabaseField;

public class ProfileFieldDefinition extends BaseModel {

    /**
     * Target of AccountProfile's foreignFieldName; transient keeps it out of Gson output and
     * input, so serializing a profile does not loop back to its parent.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient AccountProfile parentAccountProfile;

    /**
     * The column is named profileDomainId instead of the default; the field is not transient, so
     * Gson reads and writes the domain nested inside the definition.
     */
    @DatabaseField(columnName = "profileDomainId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileDomain domain;

    /**
     * Free-form strings; nothing in this class checks them against a fixed set.
     */
    @DatabaseField
    private String inputDataType;

    @DatabaseField
    private String inputType;

    @DatabaseField
    private String label;

    /**
     * Stored in profileFieldInputId; foreignAutoCreate saves an unsaved input before the
     * definition row, so the id is known when the definition is inserted.
     */
    @DatabaseField(columnName = "profileFieldInputId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ProfileFieldInput fieldInput;

    public AccountProfile getParentAccountProfile() {
        return parentAccountProfile;
    }

    public void setParentAccountProfile(AccountProfile parentAccountProfile) {
        this.parentAccountProfile = parentAccountProfile;
    }

    public ProfileDomain getDomain() {
        return domain;
    }

    public void setDomain(ProfileDomain domain) {
        this.domain = domain;
    }

    public String getInputDataType() {
        return inputDataType;
    }

    public void setInputDataType(String inputDataType) {
        this.inputDataType = inputDataType;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public ProfileFieldInput getFieldInput() {
        return fieldInput;
    }

    public void setFieldInput(ProfileFieldInput fieldInput) {
        this.fieldInput = fieldInput;
    }

}
