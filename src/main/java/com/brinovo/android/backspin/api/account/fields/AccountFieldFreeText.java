/*
 * Base for free-text account fields that maps the definition's input data type to the Android
 * InputType flags used for text entry.
 */
package com.brinovo.android.backspin.api.account.fields;

import android.text.InputType;

import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

public abstract class AccountFieldFreeText extends AccountField {

    public AccountFieldFreeText(ProfileFieldDefinition profileFieldDefinition) {
        super(profileFieldDefinition);
    }

    public int getInputType() {
        // Data types not listed fall back to plain text. For example, EMAIL yields the text class
        // combined with the email-address variation.
        switch (mProfileFieldDefinition.getInputDataType()) {
            case "INTEGER":
                return InputType.TYPE_CLASS_NUMBER;
            case "EMAIL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "DATE":
                return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
