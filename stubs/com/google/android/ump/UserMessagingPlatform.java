package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the User Messaging Platform (not served here). The consent form is shown while no
 * consent is recorded; it records consent as given and is dismissed at once.
 */
public final class UserMessagingPlatform {
    public static int formsShown = 0;

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (!ConsentInformation.consentGiven) {
            formsShown++;
            // Always granted here; UMP users may refuse.
            ConsentInformation.consentGiven = true;
        }
        listener.onConsentFormDismissed(null);
    }
}
