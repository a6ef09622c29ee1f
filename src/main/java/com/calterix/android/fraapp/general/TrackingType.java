/*
 * Names five tracking levels, from area down to related, plus an undefined value.
 */
package com.calterix.android.fraapp.general;

public enum TrackingType
{
    Tracking_Area,
    Tracking_Modul,
    Tracking_Detail,
    Tracking_Related,
    Tracking_Undefined

}
