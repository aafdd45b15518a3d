/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.britera.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.britera.main.permission.C2D_MESSAGE";
    }
}
