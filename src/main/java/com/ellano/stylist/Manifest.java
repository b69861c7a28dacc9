/*
 * Holds the app's custom permission string as a constant, so code can refer to it by field instead
 * of by literal.
 */
package com.ellano.stylist;

/**
 * wrapper to provide compile-time checks for AndroidManifest entries
 */
public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.ellano.stylist.permission.JPUSH_MESSAGE";

    }

}
