/*
 * Holds the JPush message permission name as a string constant.
 */
package com.brivevik.school.haifu;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brivevik.school.haifu.permission.JPUSH_MESSAGE";
    }
}
