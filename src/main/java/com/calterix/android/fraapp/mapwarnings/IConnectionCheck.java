/*
 * Callback through which ConnectionCheck reports its warning text, which is empty when all checks
 * pass.
 */
package com.calterix.android.fraapp.mapwarnings;

public interface IConnectionCheck {
    void returnPing(String text);
}
