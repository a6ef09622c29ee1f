/*
 * Offers the domain values of a profile field as input items and keeps the chosen one as the only
 * entry in the field input's domain values. The content is that entry's label.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileDomainValue;
import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents an account field which consists of a set of possible values,
 * whereas one of them may be chosen
 */
public class AccountFieldSingleChoice extends AccountField {

    public AccountFieldSingleChoice(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    /**
     * Replaces the chosen value.
     */
    public void setChosenItem(AccountInputItem item) {
        // Clearing first leaves a single entry, so a new choice replaces the old one instead of
        // adding to it.
        mProfileFieldDefinition.getFieldInput().getDomainValues().clear();
        mProfileFieldDefinition.getFieldInput().getDomainValues().add(item.getProfileDomainValue());
    }

    /**
     * Each call wraps the definition's domain values in new items, in their order. One of these
     * items is what setChosenItem expects.
     */
    public List<AccountInputItem> getInputItems() {
        LinkedList<AccountInputItem> inputItems = new LinkedList<>();
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getDomain().getDomainValues()) {
            inputItems.add(new AccountInputItem(profileDomainValue));
        }
        return inputItems;
    }

    @Override
    public String getContent() {
        // Reads only the first chosen value. When nothing has been chosen, the result is the empty
        // string.
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getFieldInput().getDomainValues()) {
            return profileDomainValue.getLabel();
        }
        return "";
    }
}
