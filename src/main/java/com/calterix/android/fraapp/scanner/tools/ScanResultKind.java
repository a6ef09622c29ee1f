/*
 * Kinds getKind assigns; Invalid covers empty or unmatched text.
 */
package com.calterix.android.fraapp.scanner.tools;

public enum ScanResultKind {

    Flight, LocationCode, NavigationCode, Invalid
}
