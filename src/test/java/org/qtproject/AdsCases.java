/*
 * Runs the ad and consent scenarios against whichever activity class a subclass passes in. MyFyber
 * and MyCMP are found by name in that activity's package, so both package versions share the same
 * cases. Each test launches the activity through Robolectric and drives it by reflective calls, as
 * the Qt side would. It lets posted work run with idle or idleFor. It then checks the values
 * pushed into QtSide.properties, the counters read from the ad, consent and analytics classes, and
 * the log.
 */
package org.qtproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.FullscreenAds;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.qtproject.stubs.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Ads and consent as the Qt side calls them on a running MyQtActivity, and its end, for either version. */
public abstract class AdsCases extends QtTestCase {
    /**
     * Placement ids for tests that call Interstitial.show or Rewarded.show directly instead of
     * going through the activity.
     */
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String REWARDED = "YOUR_REWARDED_PLACEMENT_ID";
    private final Class<? extends Activity> activityClass;
    /**
     * Reached only by reflection, through call and get, so the same test code fits either package.
     */
    private final Class<?> fyber;
    private final Class<?> cmp;
    protected Activity activity;

    /**
     * Both helper classes are looked up at construction. A subclass whose package lacks either one
     * fails here, with the ClassNotFoundException as the cause.
     */
    protected AdsCases(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        try {
            fyber = Class.forName(activityClass.getPackage().getName() + ".MyFyber");
            cmp = Class.forName(activityClass.getPackage().getName() + ".MyCMP");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * setup runs create, start and resume, so every test begins with a resumed activity.
     */
    private void launch() {
        activity = Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * Shared start for most tests: a resumed activity, then initAds, then idle so the consent
     * callbacks and the SDK start have run.
     */
    private void startAds() {
        launch();
        call(fyber, "initAds");
        idle();
    }

    private Object qt(String property) {
        return QtSide.properties.get(property);
    }

    @Test
    public void initAdsAsksForConsentThenStartsTheSdkOnce() {
        startAds();
        // The first initAds shows the consent form. The consent callback sets the flag and calls
        // initAds again, which starts the SDK, passes consent to UserInfo and requests the first
        // interstitial.
        assertEquals(1, UserMessagingPlatform.formsShown);
        assertEquals(true, get(cmp, "doInitAds_ConsentGiven"));
        assertEquals(1, FairBid.starts);
        assertEquals("YOUR_FAIRBID_APP_ID", FairBid.appId);
        assertTrue(FairBid.logsEnabled);
        assertFalse(FairBid.autoRequesting);
        assertTrue(logged("onNetworkStarted (stand-in network,1.0)"));
        assertEquals(true, UserInfo.gdprConsent);
        assertEquals(true, UserInfo.lgpdConsent);
        assertFalse(FairBid.Settings.muted);
        assertEquals(1, Interstitial.requests);
        assertEquals(true, qt("adInterstitialAvailable"));

        // A second initAds after the start must neither restart the SDK nor show the form again.
        call(fyber, "initAds");
        idle();
        assertEquals(1, FairBid.starts);
        assertEquals(1, UserMessagingPlatform.formsShown);
    }

    @Test
    public void theAdVolumeMutesAdsBelowOnePercent() {
        launch();
        // 0.005 is below one percent, so ads start muted. Raising the volume to 0.02 afterwards
        // unmutes them.
        call(activityClass, "setAdVolume", 0.005f);
        call(fyber, "initAds");
        idle();
        assertTrue(FairBid.Settings.muted);
        call(activityClass, "setAdVolume", 0.02f);
        idle();
        assertFalse(FairBid.Settings.muted);
    }

    @Test
    public void adStatusReachesQtOnlyOnceMyFyberExists() {
        launch();
        // Before initAds no MyFyber instance exists, so this status update must push nothing to
        // Qt.
        call(activityClass, "updateQtAdStatus", 0);
        idle();
        assertTrue(QtSide.properties.isEmpty());

        call(fyber, "initAds");
        idle();
        QtSide.clear();
        call(activityClass, "updateQtAdStatus", 2);
        idle();
        // Status 2 sets exactly one property. Status 0 then reports all three availability flags,
        // checked below.
        assertEquals(1, QtSide.properties.size());
        call(activityClass, "updateQtAdStatus", 0);
        idle();
        assertEquals(false, qt("adBannerAvailable"));
        assertEquals(true, qt("adInterstitialAvailable"));
        assertEquals(false, qt("adRewardedAvailable"));
    }

    @Test
    public void showInterstitialTakesTheFocusUntilTheAdHidesThenLoadsTheNext() {
        startAds();
        ShadowLog.clear();
        call(activityClass, "showInterstitial");
        idle();
        int unfocused = logIndex("appHasFocus = false", 0);
        int shown = logIndex("onShow -> Fyber  Interstitial", 0);
        int refocused = logIndex("appHasFocus = true", 0);
        // Each marker must be logged, in rising order: focus is dropped before the ad shows and
        // given back only after it hides.
        assertTrue(unfocused >= 0 && unfocused < shown && shown < refocused);
        // Hiding the shown ad sends the second request, and the new ad is reported available
        // again.
        assertEquals(2, Interstitial.requests);
        assertEquals(true, qt("adInterstitialAvailable"));
    }

    @Test
    public void noInterstitialIsShownWhenNoneIsLoaded() {
        launch();
        // Neither call may touch the focus: the first comes before initAds, and the second comes
        // after the loaded ads were cleared.
        call(activityClass, "showInterstitial");
        call(fyber, "initAds");
        idle();
        Interstitial.available.clear();
        call(activityClass, "showInterstitial");
        idle();
        assertNull(qt("appHasFocus"));
        assertTrue(logged("Interstitial ad was not ready to be shown."));
    }

    @Test
    public void aFailedShowRestoresTheFocusAndAFailedInterstitialLoadsAgain() {
        startAds();
        Interstitial.available.clear();
        // With nothing available the show fails. The failure path gives the focus back and
        // requests another interstitial, which makes two requests in all.
        Interstitial.show(INTERSTITIAL, activity);
        idle();
        assertEquals(true, qt("appHasFocus"));
        assertEquals(2, Interstitial.requests);

        call(activityClass, "requestRewarded");
        idle();
        QtSide.clear();
        Rewarded.available.clear();
        // A failed rewarded show also restores the focus, but it reports no rewarded ad.
        Rewarded.show(REWARDED, activity);
        idle();
        assertEquals(true, qt("appHasFocus"));
        assertEquals(false, qt("adRewardedAvailable"));
    }

    @Test
    public void withoutFillTheInterstitialIsRetriedAMinutePerFailureThreeTimes() {
        FullscreenAds.fill = false;
        startAds();
        assertEquals(false, qt("adInterstitialAvailable"));
        // After the nth failure the retry waits n minutes. Each loop turn checks that request n+1
        // has not gone out one millisecond early and has gone out exactly on time.
        int[] waits = {60000, 120000, 180000};
        for (int i = 0; i < waits.length; i++) {
            idleFor(waits[i] - 1);
            assertEquals(1 + i, Interstitial.requests);
            idleFor(1);
            assertEquals(2 + i, Interstitial.requests);
        }
        // After the third retry also fails, nothing more is scheduled, so ten further minutes add
        // no request.
        idleFor(600000);
        assertEquals(4, Interstitial.requests);
    }

    @Test
    public void aFillResetsTheInterstitialRetries() {
        FullscreenAds.fill = false;
        startAds();
        // Request 1 fails, and the one-minute retry fills. loadInterstitial then fails as request
        // 3. Request 4 arriving after one minute rather than two shows that the fill reset the
        // failure count.
        FullscreenAds.fill = true;
        idleFor(60000);
        assertEquals(true, qt("adInterstitialAvailable"));
        FullscreenAds.fill = false;
        call(fyber, "loadInterstitial");
        idle();
        idleFor(60000);
        assertEquals(4, Interstitial.requests);
    }

    @Test
    public void aRewardedAdIsLoadedOnceShownOnceAndRewarded() {
        startAds();
        // showRewarded with nothing loaded does nothing. A second requestRewarded while an ad is
        // available sends no request.
        call(activityClass, "showRewarded");
        call(activityClass, "requestRewarded");
        idle();
        call(activityClass, "requestRewarded");
        idle();
        assertEquals(1, Rewarded.requests);
        assertEquals(true, qt("adRewardedAvailable"));

        call(activityClass, "showRewarded");
        idle();
        assertEquals(1, QtSide.rewardedCompletions);
        assertEquals(true, qt("appHasFocus"));
        assertEquals(false, qt("adRewardedAvailable"));
        // With the shown ad used up, showing again adds no completion.
        call(activityClass, "showRewarded");
        idle();
        assertEquals(1, QtSide.rewardedCompletions);
    }

    @Test
    public void withoutFillTheRewardedFlagClearsWithNoRetry() {
        FullscreenAds.fill = false;
        startAds();
        call(activityClass, "requestRewarded");
        // Ten minutes pass with no second request, so rewarded loads are not retried; only the
        // next requestRewarded sends one.
        idleFor(600000);
        assertEquals(1, Rewarded.requests);
        assertEquals(false, qt("adRewardedAvailable"));
        call(activityClass, "requestRewarded");
        idle();
        assertEquals(2, Rewarded.requests);
    }

    private FrameLayout banner() {
        // bannerView stays null until a banner is made, and it is null again after aboutToQuit or
        // destroy.
        return get(fyber, "bannerView");
    }

    @Test
    public void aBannerAskedForBeforeTheSdkStartsIsMadeAtStartAndJoinsTheWindowOnce() {
        launch();
        call(activityClass, "requestBanner");
        // A banner asked for before the SDK starts is remembered but not made until initAds runs.
        assertNull(banner());
        call(fyber, "initAds");
        idle();
        FrameLayout banner = banner();
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(window, banner.getParent());
        assertEquals(true, qt("adBannerAvailable"));
        // 50 / 320 is the banner's height-to-width ratio as reported to Qt.
        assertEquals(50 / 320f, (float) qt("onlineBanner_HtoW_Ratio"), 1e-6);

        call(activityClass, "requestBanner");
        // A repeated request and a show must reuse the same view and ad, and must attach the view
        // to the window only once.
        call(activityClass, "showBannerAd", true, 0f, 0f, 320f, 50f);
        idle();
        assertSame(banner, banner());
        assertEquals(1, Banner.adViews.size());
        int joined = 0;
        for (int i = 0; i < window.getChildCount(); i++) if (window.getChildAt(i) == banner) joined++;
        assertEquals(1, joined);
    }

    @Test
    public void aBannerAskedForAfterStartIsMadeAtOnce() {
        startAds();
        call(activityClass, "requestBanner");
        idle();
        assertNotNull(banner().getParent());
    }

    /**
     * The first showBannerAd comes before any banner exists and must report no scales. The second,
     * after the SDK start, places the banner in a 160 by 50 slot at (100, 200).
     */
    private FrameLayout shownBanner() {
        launch();
        call(activityClass, "showBannerAd", true, 100f, 200f, 160f, 50f);
        idle();
        assertNull(qt("onlineBanner_W_Scale"));
        call(activityClass, "requestBanner");
        call(fyber, "initAds");
        idleFor(100);
        call(activityClass, "showBannerAd", true, 100f, 200f, 160f, 50f);
        idleFor(100);
        return banner();
    }

    @Test
    public void showBannerAdScalesTheBannerDownIntoTheSlotAndCentresIt() {
        FrameLayout banner = shownBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A 320 by 50 banner in a 160 by 50 slot scales by min(160/320, 50/50) = 0.5, giving 160
        // by 25. Centred, it sits at x 100 + (160 − 160)/2 = 100 and y 200 + (50 − 25)/2 = 212.5.
        assertEquals(0.5f, banner.getScaleX(), 1e-6);
        assertEquals(0.5f, banner.getScaleY(), 1e-6);
        assertEquals(100f, banner.getTranslationX(), 1e-3);
        assertEquals(212.5f, banner.getTranslationY(), 1e-3);
        // The reported scales are the scaled banner size over the slot: 160/160 = 1 for the width
        // and 25/50 = 0.5 for the height.
        assertEquals(1f, (float) qt("onlineBanner_W_Scale"), 1e-6);
        assertEquals(0.5f, (float) qt("onlineBanner_H_Scale"), 1e-6);

        // In a 640 by 100 slot, min(640/320, 100/50) = 2 is capped at 1. The banner stays 320 by
        // 50 and is centred at x 10 + (640 − 320)/2 = 170 and y 20 + (100 − 50)/2 = 45.
        call(activityClass, "showBannerAd", true, 10f, 20f, 640f, 100f);
        idleFor(100);
        assertEquals(1f, banner.getScaleX(), 1e-6);
        assertEquals(10f + 160f, banner.getTranslationX(), 1e-3);
        assertEquals(20f + 25f, banner.getTranslationY(), 1e-3);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void aPortraitTabletGetsTheFixedScaledBannerSize() {
        FrameLayout banner = shownBanner();
        assertEquals(176, banner.getLayoutParams().width);
        assertEquals(55, banner.getLayoutParams().height);
    }

    @Test
    public void showBannerAdFalseHidesTheBannerOnce() {
        FrameLayout banner = shownBanner();
        ShadowLog.clear();
        call(activityClass, "showBannerAd", false, 0f, 0f, 320f, 50f);
        idle();
        // Hiding a banner that is already hidden must not call Banner.hide a second time.
        call(activityClass, "showBannerAd", false, 0f, 0f, 320f, 50f);
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(1, logCount("Banner.hide -> Fyber Banner"));
    }

    @Test
    public void aShownBannerIsBroughtInFrontOfViewsThatJoinedTheWindowLater() {
        FrameLayout banner = shownBanner();
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        window.addView(new View(activity));
        // A view added later covers the banner. The next show has to move the banner to the last
        // child index so that it draws on top.
        call(activityClass, "showBannerAd", true, 100f, 200f, 160f, 50f);
        idleFor(100);
        assertSame(banner, window.getChildAt(window.getChildCount() - 1));
    }

    @Test
    public void aboutToQuitRemovesAndDestroysTheBanner() {
        FrameLayout banner = shownBanner();
        // aboutToQuit must detach the view from the window, clear bannerView and destroy the ad
        // views.
        call(fyber, "aboutToQuit");
        idle();
        assertNull(banner.getParent());
        assertNull(banner());
        assertTrue(Banner.adViews.isEmpty());
    }

    @Test
    public void destroyStopsPlayGamesRemovesTheBannerAndKillsTheProcess() throws ClassNotFoundException {
        // The controller is kept so the test can drive pause, stop and destroy. Play Games is
        // started so that onStop has a connection to drop.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        call(Class.forName(activityClass.getPackage().getName() + ".MyGooglePlayGameServices"), "initGooglePlayGameServices");
        call(activityClass, "requestBanner");
        call(fyber, "initAds");
        idle();
        assertNotNull(banner().getParent());

        controller.pause().stop().destroy();
        idle();
        assertTrue(logged("onStop(): disconnecting"));
        assertNull(banner());
        assertTrue(Banner.adViews.isEmpty());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutPlayGamesOrAdsTheBaseActivityStopsOnceAndIsDestroyedBeforeTheProcessIsKilled() {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        List<String> steps = new ArrayList<>();
        // The destroyed entry records whether the kill had already happened. False there shows
        // that the kill comes only after the base activity's onDestroy has dispatched.
        controller.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) { steps.add("paused"); }
            public void onActivityStopped(Activity activity) { steps.add("stopped"); }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) { steps.add("destroyed, killed " + ShadowProcess.wasKilled(Process.myPid())); }
        });
        controller.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("paused", "stopped", "destroyed, killed false"), steps);
        // Without Play Games, onStop has nothing to disconnect and logs no disconnect.
        assertFalse(logged("onStop(): disconnecting"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void consentIsAskedForUntilGivenAndAskedAgainOnceRevoked() {
        launch();
        call(activityClass, "requestPersonalizedAdsPermission");
        // Two requests in a row must fetch the consent information once and show a single form.
        call(activityClass, "requestPersonalizedAdsPermission");
        idle();
        assertEquals(1, UserMessagingPlatform.formsShown);
        assertEquals(1, ConsentInformation.updates);
        assertEquals(true, UserInfo.gdprConsent);

        // Revoking clears both consent flags on UserInfo, the stored consent and
        // doInitAds_ConsentGiven, so the next request shows the form again.
        call(activityClass, "revokePersonalizedAdsPermission");
        idle();
        assertEquals(false, UserInfo.gdprConsent);
        assertEquals(false, UserInfo.lgpdConsent);
        assertFalse(ConsentInformation.consentGiven);
        assertEquals(false, get(cmp, "doInitAds_ConsentGiven"));

        call(activityClass, "requestPersonalizedAdsPermission");
        idle();
        assertEquals(2, UserMessagingPlatform.formsShown);
        // Consent given again does not start the SDK a second time.
        assertEquals(1, FairBid.starts);
        assertEquals(true, UserInfo.gdprConsent);
    }

    @Test
    public void adRevenueGoesToAnalyticsOnlyWhenItExists() throws ReflectiveOperationException {
        startAds();
        call(activityClass, "showInterstitial");
        idle();
        assertTrue(logged("onShow -> Fyber  Interstitial"));
        assertTrue(FirebaseAnalytics.events.isEmpty());

        // Creating MyAnalytics sets the static analytics instance, so impressions are sent only
        // from here on. The interstitial shown above sent none.
        Class.forName(activityClass.getPackage().getName() + ".MyAnalytics").getConstructor().newInstance();
        call(activityClass, "requestRewarded");
        idle();
        call(activityClass, "showRewarded");
        call(activityClass, "showInterstitial");
        call(activityClass, "requestBanner");
        idle();
        // Three impressions arrive in show order: rewarded, interstitial, banner.
        assertEquals(3, FirebaseAnalytics.events.size());
        assertEquals("ad_impression", FirebaseAnalytics.events.get(0).first);
        Bundle params = FirebaseAnalytics.events.get(0).second;
        assertEquals("Fyber_FairBid", params.getString("ad_platform"));
        assertEquals("stand-in network", params.getString("ad_source"));
        assertEquals("REWARDED", params.getString("ad_format"));
        assertEquals("stand-in-rewarded", params.getString("ad_unit_name"));
        assertEquals(0.003, params.getDouble("value"), 1e-9);
        assertEquals("USD", params.getString("currency"));
        assertEquals("INTERSTITIAL", FirebaseAnalytics.events.get(1).second.getString("ad_format"));
        assertEquals("BANNER", FirebaseAnalytics.events.get(2).second.getString("ad_format"));
    }

    /**
     * MyFyber's size fields are read right after launch, without initAds, so they are computed
     * from the screen alone.
     */
    private void assertMetrics(boolean portrait, int width, int height, boolean roundedCorners) {
        launch();
        assertEquals(portrait, call(fyber, "isPortrait"));
        assertEquals(width, (int) get(fyber, "finalAdWidth"));
        assertEquals(height, (int) get(fyber, "finalAdHeight"));
        assertEquals(roundedCorners, get(fyber, "isDeviceWithRoundedCorners"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxxhdpi")
    public void aTallPhoneGetsItsShortSideAndRoundedCorners() {
        // The short side, 360dp at xxxhdpi's density of 4, is 1440 px, and 1440 × 50 / 320 = 225.
        assertMetrics(true, 1440, 225, true);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void aTabletGetsTheTabletRatio() {
        // At mdpi density 1 the width is 600 px. 75 is 600 / 8, a taller ratio than the phone's 50
        // / 320.
        assertMetrics(true, 600, 75, false);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-ldpi")
    public void aSmallLandscapeScreenGetsTheMinimumSize() {
        // At ldpi density 0.75, 320dp is only 240 px, so the 320 by 50 minimum applies. A screen
        // wider than tall is not portrait.
        assertMetrics(false, 320, 50, false);
    }
}
