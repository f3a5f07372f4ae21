package org.qtproject.qt5.android.bindings;

/**
 * Build switch: the app checks for ad consent before starting ads.
 */
public class MyConstants
{
    /**
     * This is a compile-time constant, so code that reads it is fixed at build time.
     */
    public static final boolean DO_CHECK_FOR_CONSENT = true;
}
