/*
 * Stores a from and to pair of free text values on the field input of the profile field
 * definition. It reads them back as one string.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;
import com.brinovo.android.backspin.common.model.account.ProfileFreeTextValue;

/**
 * Represents an account field with a free text range (from - to)
 */
public class AccountFieldFreeTextRange extends AccountFieldFreeText {

    public AccountFieldFreeTextRange(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    /**
     * Wraps each string in a new ProfileFreeTextValue and sets both bounds on the field input,
     * replacing any earlier bounds.
     */
    public void setRange(String from, String to) {
        ProfileFreeTextValue fromValue = new ProfileFreeTextValue();
        fromValue.setValue(from);
        ProfileFreeTextValue toValue = new ProfileFreeTextValue();
        toValue.setValue(to);
        mProfileFieldDefinition.getFieldInput().setFreeTextRangeFrom(fromValue);
        mProfileFieldDefinition.getFieldInput().setFreeTextRangeTo(toValue);
    }

    @Override
    public String getContent() {
        ProfileFreeTextValue from = mProfileFieldDefinition.getFieldInput().getFreeTextRangeFrom();
        ProfileFreeTextValue to = mProfileFieldDefinition.getFieldInput().getFreeTextRangeTo();
        // Both bounds must be set, so with only one of them the content is empty rather than half
        // a range.
        if (from == null || to == null) {
            return "";
        }
        // For example, from "10" and to "20" give "10 - 20".
        return from.getValue() + " - " + to.getValue();
    }
}
