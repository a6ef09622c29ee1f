/*
 * Models a field whose chosen values are a subset of its domain's values. getInputItems wraps
 * every value of the definition's domain as the offered options. addField, removeField,
 * getChosenItems and getContent all work on the field input's domain value list, which holds the
 * current selection.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileDomainValue;
import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an account field which consists of a set of possible values,
 * whereas several of them may be chosen
 */
public class AccountFieldMultiChoice extends AccountField {

    public AccountFieldMultiChoice(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    public void addField(AccountInputItem item) {
        // The add is skipped when a chosen value already has the same id, so selecting an item
        // twice keeps one entry.
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getFieldInput().getDomainValues()) {
            if (profileDomainValue.getId() == item.getProfileDomainValue().getId()) {
                return;
            }
        }

        mProfileFieldDefinition.getFieldInput().getDomainValues().add(item.getProfileDomainValue());
    }

    public void removeField(AccountInputItem item) {
        // Removal goes through the list's remove(Object), so it matches by the value's equality,
        // not by id as addField does. A value that is not in the list leaves the list unchanged.
        mProfileFieldDefinition.getFieldInput().getDomainValues().remove(item.getProfileDomainValue());
    }

    public List<AccountInputItem> getChosenItems() {
        LinkedList<AccountInputItem> inputItems = new LinkedList<>();
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getFieldInput().getDomainValues()) {
            inputItems.add(new AccountInputItem(profileDomainValue));
        }
        return inputItems;
    }

    public List<AccountInputItem> getInputItems() {
        LinkedList<AccountInputItem> inputItems = new LinkedList<>();
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getDomain().getDomainValues()) {
            inputItems.add(new AccountInputItem(profileDomainValue));
        }
        return inputItems;
    }

    @Override
    public String getContent() {
        Iterator<ProfileDomainValue> iterator = mProfileFieldDefinition.getFieldInput().getDomainValues().iterator();
        String text = "";
        // Chosen labels are joined with a comma and a space. For example, labels A and B give "A,
        // B", and an empty selection gives an empty string.
        if (iterator.hasNext()) {
            text += iterator.next().getLabel();
            while (iterator.hasNext()) {
                text += ", " + iterator.next().getLabel();
            }
        }
        return text;
    }
}
