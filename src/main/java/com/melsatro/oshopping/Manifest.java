/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.melsatro.oshopping;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melsatro.oshopping.permission.C2D_MESSAGE";
    }
}
