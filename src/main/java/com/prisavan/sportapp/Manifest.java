/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.prisavan.sportapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.prisavan.sportapp.permission.C2D_MESSAGE";
    }
}
