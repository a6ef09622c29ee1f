/*
 * Builds one editable field wrapper for each profile field definition of an account profile. The
 * wrapper class is picked from the definition's input type and, for DOMAIN inputs, from the domain
 * type. The wrappers are built from the definitions the profile returns, and synchronize sends
 * that same profile object to the backend through the SDK data API. editField passes a field to
 * the matching callback of an AccountFieldEditor, chosen by the field's runtime class.
 */
package com.brinovo.android.backspin.api.account;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.account.fields.AccountField;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextMulti;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextSingle;
import com.brinovo.android.backspin.api.account.fields.AccountFieldMultiChoice;
import com.brinovo.android.backspin.api.account.fields.AccountFieldRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldSingleChoice;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.model.account.AccountProfile;
import com.brinovo.android.backspin.common.model.account.ProfileFieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The account editor is used for editing values for the account fields in the
 * application
 */
public class AccountEditor {

    /**
     * Kept so that both synchronize overloads send the same profile object the field wrappers were
     * built from.
     */
    private AccountProfile mAccountProfile;
    /**
     * Filled once in the constructor, in definition order. getAccountFields returns this list
     * itself, so callers see and can change the same instance.
     */
    private List<AccountField> mAccountFields;

    public AccountEditor(AccountProfile accountProfile) {
        mAccountProfile = accountProfile;
        mAccountFields = new ArrayList<>();

        // A definition whose input type or domain type matches none of the cases below gets no
        // field, so the list can be shorter than the definitions.
        for (ProfileFieldDefinition profileFieldDefinition : mAccountProfile.getProfileFieldDefinitions()) {
            switch (profileFieldDefinition.getInputType()) {
                case "FREE_TEXT_SINGLE_VALUE":
                    mAccountFields.add(new AccountFieldFreeTextSingle(profileFieldDefinition));
                    break;
                case "FREE_TEXT_MULTI_VALUE":
                    mAccountFields.add(new AccountFieldFreeTextMulti(profileFieldDefinition));
                    break;
                case "FREE_TEXT_RANGE":
                    mAccountFields.add(new AccountFieldFreeTextRange(profileFieldDefinition));
                    break;
                case "DOMAIN":
                    // DOMAIN inputs need a second switch because the choice style comes from the
                    // definition's domain, not its input type. For example, a DOMAIN definition
                    // with domain type RANGE becomes an AccountFieldRange.
                    switch (profileFieldDefinition.getDomain().getDomainType()) {
                        case "SINGLE_SELECTION":
                            mAccountFields.add(new AccountFieldSingleChoice(profileFieldDefinition));
                            break;
                        case "MULTI_SELECTION":
                            mAccountFields.add(new AccountFieldMultiChoice(profileFieldDefinition));
                            break;
                        case "RANGE":
                            mAccountFields.add(new AccountFieldRange(profileFieldDefinition));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the list of fields which can be edited by the user
     *
     * @return the editable account fields
     */
    public List<AccountField> getAccountFields() {
        return mAccountFields;
    }

    /**
     * Sends the modified account profile to the backend
     */
    public void synchronize() {
        // Sends without any completion signal. Use the overload with a Callback to learn when the
        // update is done.
        BackspinSdk.Data.updateAccountProfile(mAccountProfile);
    }

    /**
     * Sends the modified account profile to the backend and
     * signals the given callback when done
     */
    public void synchronize(Callback callback) {
        BackspinSdk.Data.updateAccountProfile(mAccountProfile, callback);
    }

    /**
     * Edits the given account field with the given editor implementation
     *
     * @param accountField        the field to edit
     * @param accountFieldEditor  the editor implementation
     */
    public void editField(AccountField accountField, AccountFieldEditor accountFieldEditor) {
        // The checks run in this order and the first match wins. A field of none of these classes
        // calls no editor method.
        if (accountField instanceof AccountFieldSingleChoice) {
            accountFieldEditor.onSingleChoice((AccountFieldSingleChoice) accountField);
        } else if (accountField instanceof AccountFieldMultiChoice) {
            accountFieldEditor.onMultiChoice((AccountFieldMultiChoice) accountField);
        } else if (accountField instanceof AccountFieldRange) {
            accountFieldEditor.onRangeChoice((AccountFieldRange) accountField);
        } else if (accountField instanceof AccountFieldFreeTextSingle) {
            accountFieldEditor.onFreeTextSingle((AccountFieldFreeTextSingle) accountField);
        } else if (accountField instanceof AccountFieldFreeTextRange) {
            accountFieldEditor.onFreeTextRange((AccountFieldFreeTextRange) accountField);
        } else if (accountField instanceof AccountFieldFreeTextMulti) {
            accountFieldEditor.onFreeTextMulti((AccountFieldFreeTextMulti) accountField);
        }
    }
}
