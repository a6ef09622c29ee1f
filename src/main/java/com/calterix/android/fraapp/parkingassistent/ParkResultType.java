/*
 * Tags what kind of result a ParkValue carries.
 */
package com.calterix.android.fraapp.parkingassistent;

public enum ParkResultType {
    location,
    airline,
    time,
    voucher,
    driveInTime,
    driveOutTime;
}
