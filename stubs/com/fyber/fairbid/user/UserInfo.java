package com.fyber.fairbid.user;

import android.content.Context;

/** Stand-in for the FairBid SDK's user info: keeps the GDPR and LGPD consent it was given. */
public class UserInfo {
    public static Boolean gdprConsent;
    public static Boolean lgpdConsent;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public static void setLgpdConsent(boolean consent, Context context) {
        lgpdConsent = consent;
    }
}
