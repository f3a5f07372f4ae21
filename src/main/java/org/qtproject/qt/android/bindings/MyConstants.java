package org.qtproject.qt.android.bindings;

/**
 * Build switches: the app checks for ad consent before starting ads, and keeps the screen on.
 */
public class MyConstants
{
    /**
     * These are compile-time constants, so code that reads them is fixed at build time.
     */
    public static final boolean DO_CHECK_FOR_CONSENT = true;
    public static final boolean DO_REQUIRE_KEEP_SCREEN_ON = true;
}//class
