package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileDomainValue;

/**
 * One value of a domain an account field can choose from.
 */
public class AccountInputItem {

    private ProfileDomainValue mProfileDomainValue;

    public AccountInputItem(ProfileDomainValue profileDomainValue) {
        mProfileDomainValue = profileDomainValue;
    }

    public ProfileDomainValue getProfileDomainValue() {
        return mProfileDomainValue;
    }
}
