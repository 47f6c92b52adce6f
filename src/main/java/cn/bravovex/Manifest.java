/*
 * Holds the app's custom permission name constant for JPush messages.
 */
package cn.bravovex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.bravovex.permission.JPUSH_MESSAGE";
    }
}
