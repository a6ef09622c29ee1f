package com.brinovo.android.backspin.api.account.fields;

import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

/**
 * A field of the account profile. Edits go straight into the field's definition, which the
 * AccountEditor synchronizes.
 */
public abstract class AccountField {

    protected ProfileFieldDefinition mProfileFieldDefinition;

    public AccountField(ProfileFieldDefinition profileFieldDefinition) {
        mProfileFieldDefinition = profileFieldDefinition;
    }

    /**
     * The field's current value as readable text.
     */
    public abstract String getContent();
}
