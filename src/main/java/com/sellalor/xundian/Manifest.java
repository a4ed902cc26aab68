package com.sellalor.xundian;

/**
 * Permission name constants, so the strings are checked at compile time.
 */
public final class Manifest {
    /** Inner class used to enumerate the permissions. This ensures compile time
        checking of the strings used. */
    public static final class permission {
        public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";
        
        public static final String USE_SIP="android.permission.USE_SIP";
    }
}
