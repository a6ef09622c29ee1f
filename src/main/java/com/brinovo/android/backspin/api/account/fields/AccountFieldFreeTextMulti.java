/*
 * Exposes a field holding a list of free text values, read and changed through the free text value
 * list of the field input. getItems copies the strings, addItem appends a new value object,
 * removeItem deletes the first match, and getContent joins the values for display.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;
import com.brinovo.android.backspin.common.model.account.ProfileFreeTextValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a profile field consisting of several free text values. I.e. in
 * the profile contains a tag list of interests which the user may
 * edit.
 */
public class AccountFieldFreeTextMulti extends AccountFieldFreeText {

    public AccountFieldFreeTextMulti(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    public List<String> getItems() {
        List<String> freeTextValues = new LinkedList<>();
        // Builds a fresh list, so adding to it does not change the field; use addItem and
        // removeItem for that.
        for (ProfileFreeTextValue freeTextValue : mProfileFieldDefinition.getFieldInput().getFreeTextValues()) {
            freeTextValues.add(freeTextValue.getValue());
        }
        return freeTextValues;
    }

    public void addItem(String item) {
        ProfileFreeTextValue freeTextValue = new ProfileFreeTextValue();
        freeTextValue.setValue(item);
        mProfileFieldDefinition.getFieldInput().getFreeTextValues().add(freeTextValue);
    }

    public void removeItem(String item) {
        for (ProfileFreeTextValue freeTextValue : mProfileFieldDefinition.getFieldInput().getFreeTextValues()) {
            // Only the first value equal to item is removed. The break also ends the loop right
            // after the list is changed, before the for-each iterator advances again.
            if (freeTextValue.getValue().equals(item)) {
                mProfileFieldDefinition.getFieldInput().getFreeTextValues().remove(freeTextValue);
                break;
            }
        }
    }

    @Override
    public String getContent() {
        Iterator<ProfileFreeTextValue> iterator = mProfileFieldDefinition.getFieldInput().getFreeTextValues().iterator();
        String text = "";
        // Values are joined with a comma and a space. For example, "a" and "b" give "a, b", and an
        // empty list gives an empty string.
        if (iterator.hasNext()) {
            text += iterator.next().getValue();
            while (iterator.hasNext()) {
                text += ", " + iterator.next().getValue();
            }
        }
        return text;
    }
}
