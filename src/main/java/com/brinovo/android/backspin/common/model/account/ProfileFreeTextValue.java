/*
 * Free-text value that is both read from JSON by Gson and stored by ORMLite. It extends BaseEntity
 * and keeps two ids: the id from JSON goes to a serverId column, while the local key is generated
 * by the database. A transient back-reference ties it to a ProfileFieldInput.
 */
package com.brinovo.android.backspin.common.model.account;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class ProfileFreeTextValue extends BaseEntity {

    /**
     * JSON "id" lands here and in column serverId, so the server's number never clashes with the
     * local primary key; Integer allows it to be absent.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "serverId")
    protected Integer mServerId;

    /**
     * generatedId lets the database assign the key on insert; transient keeps Gson from filling or
     * emitting it.
     */
    @DatabaseField(columnName = "id", generatedId = true, unique = true)
    protected transient int mId;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    protected String mType;

    @SerializedName("modifiedAt")
    @DatabaseField(columnName = "modifiedAt")
    protected String mModifiedAt;

    /**
     * Target of ProfileFieldInput.freeTextValues; transient so Gson does not serialize the parent
     * and loop.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient ProfileFieldInput parentFieldInput;

    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private String mValue;

    /**
     * Holds 0 on a new object until ORMLite inserts it and writes back the generated key.
     */
    public int getId() {
        return mId;
    }

    public Integer getServerId() {
        return mServerId;
    }

    public String getType() {
        return mType;
    }

    public String getModifiedAt() {
        return mModifiedAt;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public ProfileFieldInput getParentFieldInput() {
        return parentFieldInput;
    }

    public void setParentFieldInput(ProfileFieldInput parentFieldInput) {
        this.parentFieldInput = parentFieldInput;
    }
}
