/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.alleno.photo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alleno.photo.permission.C2D_MESSAGE";
    }
}
