/*
 * Offers the domain values of a profile field as input items and stores a chosen from and to value
 * as the domain range of the field input. The content joins the labels of both bounds.
 */
package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileDomainValue;
import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents an account field which consists of a set of possible values,
 * whereas a range (from - to) of them may be chosen
 */
public class AccountFieldRange extends AccountField {

    public AccountFieldRange(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    /**
     * Both items must be non-null, because their getters are called directly.
     */
    public void setRange(AccountInputItem from, AccountInputItem to) {
        mProfileFieldDefinition.getFieldInput().setDomainRangeFrom(from.getProfileDomainValue());
        mProfileFieldDefinition.getFieldInput().setDomainRangeTo(to.getProfileDomainValue());
    }

    public List<AccountInputItem> getInputItems() {
        // Each call builds a new list that wraps every domain value in its order. Items from this
        // list supply setRange with its values.
        LinkedList<AccountInputItem> inputItems = new LinkedList<>();
        for (ProfileDomainValue profileDomainValue : mProfileFieldDefinition.getDomain().getDomainValues()) {
            inputItems.add(new AccountInputItem(profileDomainValue));
        }
        return inputItems;
    }

    @Override
    public String getContent() {
        ProfileDomainValue from = mProfileFieldDefinition.getFieldInput().getDomainRangeFrom();
        ProfileDomainValue to = mProfileFieldDefinition.getFieldInput().getDomainRangeTo();
        // If either bound is missing, the content is the empty string.
        if (from == null || to == null) {
            return "";
        }
        // For example, labels S and XL give "S - XL".
        return from.getLabel() + " - " + to.getLabel();
    }
}
