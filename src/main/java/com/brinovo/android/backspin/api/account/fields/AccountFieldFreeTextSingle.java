/*
 * Keeps one free text value in the field input's collection of free text values. Each set replaces
 * that value, and getContent reads back the first entry.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;
import com.brinovo.android.backspin.common.model.account.ProfileFreeTextValue;

import java.util.Collection;

/**
 * Represents an account field with a single free text value
 */
public class AccountFieldFreeTextSingle extends AccountFieldFreeText {

    public AccountFieldFreeTextSingle(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    /**
     * Replaces the stored value.
     */
    public void setValue(String value) {
        Collection<ProfileFreeTextValue> freeTextValues = mProfileFieldDefinition.getFieldInput().getFreeTextValues();
        // Clearing first leaves exactly one entry, so getContent, which returns the first entry,
        // shows the newest value.
        freeTextValues.clear();
        ProfileFreeTextValue freeTextValue = new ProfileFreeTextValue();
        freeTextValue.setValue(value);
        freeTextValues.add(freeTextValue);
    }

    @Override
    public String getContent() {
        // Returns the first value in iteration order. An empty collection falls through to the
        // empty string.
        for (ProfileFreeTextValue freeTextValue : mProfileFieldDefinition.getFieldInput().getFreeTextValues()) {
            return freeTextValue.getValue();
        }
        return "";
    }
}
