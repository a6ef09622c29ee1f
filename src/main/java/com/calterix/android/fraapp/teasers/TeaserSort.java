/*
 * Sort modes TeaserTools derives from a module's ORDER property for TEASERSORT keys.
 */
package com.calterix.android.fraapp.teasers;

public enum  TeaserSort {
    AZ,
    INVTS,
    POP
}
