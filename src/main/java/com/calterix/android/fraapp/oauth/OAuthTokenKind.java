/*
 * Kinds of OAuthToken, taken from the token's typ claim.
 */
package com.calterix.android.fraapp.oauth;

public enum OAuthTokenKind
{
    ACCESS,
    REFRESH,
    UNDEF;
}
