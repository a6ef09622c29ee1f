/*
 * Declares one callback for each account field class, so a caller gets the field as its concrete
 * type. It can then use that type's own setters, such as setRange or setChosenItem, without
 * casting.
 */
package com.brinovo.android.backspin.api.account;

import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextMulti;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextSingle;
import com.brinovo.android.backspin.api.account.fields.AccountFieldMultiChoice;
import com.brinovo.android.backspin.api.account.fields.AccountFieldRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldSingleChoice;

/**
 * Receives the field handed to {@link AccountEditor#editField} in the method of its kind.
 */
public interface AccountFieldEditor {

    void onSingleChoice(AccountFieldSingleChoice field);

    void onMultiChoice(AccountFieldMultiChoice field);

    /**
     * Called for a range picked from the field's domain values, which is a different case from a
     * free text range.
     */
    void onRangeChoice(AccountFieldRange field);

    void onFreeTextSingle(AccountFieldFreeTextSingle field);

    /**
     * Called for a range whose two bounds are free strings, which are stored through
     * setRange(String, String).
     */
    void onFreeTextRange(AccountFieldFreeTextRange field);

    void onFreeTextMulti(AccountFieldFreeTextMulti field);
}
