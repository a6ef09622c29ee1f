/*
 * A base class for stored entities that carry an integer id, a type string, a modification
 * timestamp and a map of free-form custom fields persisted as JSON through CustomFieldsPersister.
 * Custom-field lookups go through getCustomFields, which creates an empty map on first use, so
 * those lookups never see null. A "tags" custom field holding a JSON array of strings is parsed
 * lazily by getTags and cached in a transient list, which hasTag searches case-insensitively.
 * Equality and hashing use both id and type.
 */
package com.brinovo.android.backspin.common.model;

import com.brinovo.android.backspin.common.database.persister.CustomFieldsPersister;
import com.brinovo.android.backspin.common.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseModel extends BaseEntity
{
    public static final String CUSTOM_FIELD_TAGS = "tags";

    /**
     * The id is generated by the database. allowGeneratedIdInsert lets an entity that already has
     * a non-default id keep it on insert.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, uniqueCombo = true, unique = true)
    protected int id;

    @DatabaseField
    protected String type;

    @DatabaseField
    protected String modifiedAt;

    @DatabaseField(persisterClass = CustomFieldsPersister.class)
    protected Map<String, String> customFields;

    /**
     * Not a database field, and transient so Gson skips it. It only caches the parsed "tags"
     * value.
     */
    private transient List<String> tags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Creates the map on first access, so entries put into the returned map are kept on the
     * entity.
     */
    public Map<String, String> getCustomFields() {
        if (customFields == null) {
            customFields = new HashMap<>();
        }

        return customFields;
    }

    public boolean hasCustomField(String key) {
        Map<String, String> customFields = getCustomFields();

        return customFields.containsKey(key);
    }

    public String getCustomField(String key, String defaultValue) {
        Map<String, String> customFields = getCustomFields();

        // Uses containsKey rather than a null check, so a key mapped to null returns null instead
        // of defaultValue.
        if (customFields.containsKey(key)) {
            return customFields.get(key);
        }

        return defaultValue;
    }

    public String getCustomField(String key) {
        return this.getCustomField(key, null);
    }

    public List<String> getTags() {
        // Reads the field directly rather than through getCustomFields, so no map is created when
        // none exists. Returns null when there is no tags entry.
        if (this.customFields != null && this.customFields.containsKey(CUSTOM_FIELD_TAGS)) {
            // The cache is filled once. If parsing fails, tags stays null and parsing is tried
            // again on the next call.
            if (tags == null) {
                try {
                    final Gson gson = new GsonBuilder().create();

                    Type listType = new TypeToken<List<String>>() {
                    }.getType();

                    // A stored value of ["a","B"] parses to a two-element list [a, B].
                    this.tags = gson.fromJson(this.getCustomFields().get(CUSTOM_FIELD_TAGS), listType);
                }
                catch (Exception e) {
                    Logger.e("invalid \"tags\" custom field of entity: " + this);
                }
            }

            return this.tags;
        }

        return null;
    }

    public boolean hasTag(String tag) {
        List<String> tags = this.getTags();

        if (tags != null) {
            for (String t : tags) {
                // compareToIgnoreCase makes hasTag("b") match a stored "B".
                if (t.compareToIgnoreCase(tag) == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BaseModel)) {
            return false;
        }

        BaseModel basemodel = (BaseModel)o;

        if (id != basemodel.id) {
            return false;
        }
        // Equal models must match on both id and type, regardless of subclass. type must be
        // non-null here, because equals is called on it.
        if (!type.equals(basemodel.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since it uses the same two fields. For id 5 and type "x" it
        // gives 5*31 + 120 = 275.
        return id * 31 + type.hashCode();
    }
}
