/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zenvotec.unicampus.accordo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenvotec.unicampus.accordo.permission.C2D_MESSAGE";
    }
}
