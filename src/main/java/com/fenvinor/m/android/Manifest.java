/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenvinor.m.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvinor.m.android.permission.C2D_MESSAGE";
    }
}
