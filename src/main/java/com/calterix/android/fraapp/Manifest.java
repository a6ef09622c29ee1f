/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant so code can refer to it.
 */
package com.calterix.android.fraapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calterix.android.fraapp.permission.C2D_MESSAGE";
    }
}
