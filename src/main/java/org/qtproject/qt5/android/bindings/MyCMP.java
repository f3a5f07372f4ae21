package org.qtproject.qt5.android.bindings;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent through the User Messaging Platform. Once ads may be requested it sets
 * doInitAds_ConsentGiven and calls MyFyber.initAds() again, which then starts the SDK.
 */
public class MyCMP
{
    public static boolean doInitAds_ConsentGiven = false;
    /**
     * Every getConsent() call replaces this, and the form callback reads the latest instance.
     */
    public static ConsentInformation consentInformation;

    public static void getConsent()
    {
        consentInformation = UserMessagingPlatform.getConsentInformation(MyQtActivity.m_instance);

        // If the update fails, only the error is logged. No form is shown and ads are not started
        // from here.
        consentInformation.requestConsentInfoUpdate(MyQtActivity.m_instance, new ConsentRequestParameters.Builder().build(), () -> {
            // Shows the consent form only when the update says it is required.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(MyQtActivity.m_instance, formError -> {
                if( formError != null ) Log.d("Solitaire Mobile: Android", "MyCMP - consent form: " + formError.getMessage());

                // This is checked even when the form reported an error, because stored consent may
                // already allow ads.
                if( consentInformation.canRequestAds() )
                {
                    doInitAds_ConsentGiven = true;
                    MyFyber.initAds();
                }
            });
        }, requestError -> Log.d("Solitaire Mobile: Android", "MyCMP - consent update failed: " + requestError.getMessage()));
    }
}
