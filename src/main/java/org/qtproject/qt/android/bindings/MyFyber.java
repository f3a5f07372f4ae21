/*
 * Drives the FairBid ad SDK for the Qt-hosted Android activity: it starts the SDK once consent
 * allows, loads and shows rewarded, interstitial and banner ads, and reports each type's readiness
 * to the Qt side through updateQtAdStatus with codes 1 (banner), 2 (interstitial) and 3
 * (rewarded). State lives in static fields shared by public entry points, SDK listener callbacks
 * and runnables posted to the UI thread, and MyQtActivity.m_instance must exist before any call
 * here. The expected order is initAds, then the constructor, which starts the SDK, creates the
 * interstitial and optionally the banner; rewarded ads are set up lazily by requestFyberRewarded.
 * For banners, createAdBanner builds a container, its onLoad callback attaches it to the window's
 * root view, and showFyberBannerAd stores the target rectangle that positionFyberBannerAd uses to
 * scale, place and show or hide the container.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber {

    /**
     * The app id goes to configureForAppId; each placement constant is the key the SDK uses for
     * that ad type's request, availability check, show, hide and destroy calls.
     */
    private static final String FYBER_APP_ID = "YOUR_FAIRBID_APP_ID";
    private static final String FYBER_BANNER_PLACEMENT = "YOUR_BANNER_PLACEMENT_ID";
    private static final String FYBER_INTERSTITIAL_PLACEMENT = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String FYBER_REWARDED_PLACEMENT = "YOUR_REWARDED_PLACEMENT_ID";

    /**
     * Overwritten by setUpMetrics, which isPortrait calls, so any orientation check also refreshes
     * these and the derived ad size.
     */
    public static DisplayMetrics outMetrics;
    public static Display display;
    /**
     * Set by setUpMetrics when the long-to-short side ratio exceeds 16:9.
     */
    public static boolean isDeviceWithRoundedCorners = false;

    /**
     * Default 320x50 size, replaced by setUpMetrics from the screen's shorter side.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;

    /**
     * Container the banner renders into; null until the createAdBanner runnable runs and again
     * after aboutToQuit.
     */
    public static FrameLayout bannerView;
    /**
     * Set by initAds; the onShow callbacks of every ad type call adRevenuePaid through it.
     */
    public static MyFyber m_instance = null;
    /**
     * Set as the last step of the constructor; requestFyberBanner does nothing while it is false.
     */
    public static boolean wasFyberInitialized = false;

    private static RewardedListener fyberRewardedAdListener;
    public static boolean wasFyberRewardedReceived = false;
    private static int mRewardedAdRetries = 0;

    private static InterstitialListener fyberInterstitialListener;
    private static int mInterstitialAdRetries = 0;
    public static boolean wasFyberInterstitialReceived = false;

    /**
     * Volume below 0.01 mutes ads, both at SDK start and in setFyberAdVolume.
     */
    public static float myVolume = 0.5f;

    /**
     * Taken from the banner's impression data on each onShow.
     */
    public static String bannerRenderingSdk = "";

    /**
     * Last target rectangle passed to showFyberBannerAd, read again by positionFyberBannerAd and
     * onLoad; the negative defaults equal the default size, so an unpositioned banner sits one
     * banner-width left of and one banner-height above the origin.
     */
    private static float bannerX = -320f;
    private static float bannerY = -50f;
    private static float bannerWidth = 320f;
    private static float bannerHeight = 50f;
    /**
     * Decides whether positionFyberBannerAd shows the banner or hides it.
     */
    private static boolean doShowBannerAd = false;

    // retries for ads
    private static int allowedRetries = 3;

    private static int mBannerViewRetries = 0;
    /**
     * The window's root view captured in createAdBanner; it stays null if that view is not a
     * ViewGroup, and then the banner is never attached.
     */
    private static ViewGroup viewGroup;
    public static boolean wasFyberBannerReceived = false;

    /**
     * Guards addView in onLoad, since adding a view that already has a parent throws
     * IllegalStateException.
     */
    private static boolean wasAdBannerAddedToLayout = false;

    /**
     * Order matters: metrics and consent are set before the SDK starts, the mute state is applied
     * before start, and interstitial and banner setup come only after start.
     */
    public MyFyber() {

        // Reads the window manager of MyQtActivity.m_instance, so the activity must already exist.
        setUpMetrics();

        // Consent is reported as given on every construction, whatever was set before.
        setConsent(true);

        // Add a listener to network state changes
        MediationStartedListener mediationStartedListener = new MediationStartedListener() {
            @Override
            public void onNetworkStarted(@NonNull MediatedNetwork mediatedNetwork) {
                Log.d("Solitaire Mobile: Android", String.format("onNetworkStarted (%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion()));
            }

            @Override
            public void onNetworkFailedToStart(@NonNull MediatedNetwork mediatedNetwork, @NonNull String message) {
                Log.d("Solitaire Mobile: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion(), message));
            }
        };

        // Set the initial ad mute state before starting the SDK
        FairBid.Settings.setMuted(myVolume < 0.01f);

        // Auto-requesting is disabled, so loads here come only from the explicit
        // Interstitial.request, Rewarded.request and Banner.show calls.
        FairBid.configureForAppId(FYBER_APP_ID).enableLogs().disableAutoRequesting().withMediationStartedListener(mediationStartedListener).start(MyQtActivity.m_instance);

        // Create the Interstitial & Banner separately
        createInterstitial();

        // The banner is created here only if the activity asked for one before the SDK started;
        // otherwise requestFyberBanner creates it later.
        if (MyQtActivity.wasBannerRequested) {
            createAdBanner();
        }

        wasFyberInitialized = true;
    }

    /**
     * Example: with DO_CHECK_FOR_CONSENT true and no consent yet, getConsent is called and no
     * instance is created by this call; with the check off, or consent given, the SDK starts on
     * the first call, and the null check makes later calls no-ops.
     */
    public static void initAds() {

        // If at least one method requires consent, then wait for the consent manager to proceed...
        // The user might already have consent, if yes, continue with loading ads...
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven) {
            MyCMP.getConsent();
        }

        // The consent flag is read again after getConsent, so if getConsent sets it before
        // returning, the instance is created in this same call.
        if (!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) {
            if (MyFyber.m_instance == null) {
                MyFyber.m_instance = new MyFyber();
            }
        }
    }

    /**
     * Runs on the UI thread: it hides the container, detaches it only if it is still a child of
     * viewGroup, destroys the SDK banner and clears bannerView so requestFyberBanner can build a
     * new one.
     */
    public static void aboutToQuit() {

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();

                    if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                        viewGroup.removeView(bannerView);
                        viewGroup.invalidate();
                    }
                    Banner.destroy(FYBER_BANNER_PLACEMENT);
                    bannerView = null;
                    Log.d("Solitaire Mobile: Android", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }

    public static void onResume() {
        // nothing
    }

    public static void onPause() {
        // nothing
    }

    public static void onStop() {
    }

    /**
     * A square screen counts as landscape; each call also recomputes finalAdWidth and
     * finalAdHeight as a side effect.
     */
    public static boolean isPortrait() {
        setUpMetrics();
        return (MyFyber.outMetrics.heightPixels > MyFyber.outMetrics.widthPixels);
    }

    /**
     * Example: a 1080x2400 phone gives finalAdWidth 1080 and height 1080*50/320 = 168.75,
     * truncated to 168; a 1600x2560 tablet gives 1600*50/400 = 200; a 240-pixel short side is
     * raised to 320x50; 2400/1080 = 2.22 > 1.78 flags rounded corners.
     */
    public static void setUpMetrics() {
        // Let's obtain the window manager.
        WindowManager windowManager = MyQtActivity.m_instance.getWindowManager();

        // Now let's store your display settings in this DisplayMetrics object.
        display = windowManager.getDefaultDisplay();
        outMetrics = new DisplayMetrics();

        // Now let's get your screen specifications into the DisplayMetrics object.
        display.getMetrics(outMetrics);

        // Using the shorter side for both values keeps the computed ad size the same in portrait
        // and landscape.
        float SCREEN_MIDSIDE_HEIGHT = Math.min(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels);
        float SCREEN_MIDSIDE_WIDTH = SCREEN_MIDSIDE_HEIGHT;
        finalAdWidth = (int) Math.max(320, (SCREEN_MIDSIDE_WIDTH));
        float OnlineBanner_HtoW_Ratio = (MyQtActivity.isTablet() ? (50 / 400f) : (50 / 320f));
        finalAdHeight = (int) Math.max(50, finalAdWidth * 1.0f * OnlineBanner_HtoW_Ratio);

        // Check if screen has rounded corners
        isDeviceWithRoundedCorners = ((Math.max(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels)  * 1.0f / Math.min(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels)) > (16.0f/9.0f));
    }
  
    /**
     * Builds the revenue bundle from the impression and logs it as an ad_impression event, but
     * only once both the analytics instance and its Firebase object exist; otherwise the
     * impression is only written to the log.
     */
    public void adRevenuePaid(ImpressionData impressionData) {
        Log.d("Solitaire Mobile: Android", "adRevenuePaid " + impressionData.toString());

        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            Bundle adRevenueParams = new Bundle();
            adRevenueParams.putString("ad_platform", "Fyber_FairBid"); // Ad platform
            adRevenueParams.putString("ad_source", impressionData.getDemandSource());  // Ad source (demand network)
            String[] adFormat = {"BANNER", "INTERSTITIAL", "REWARDED"};
            // The format name is picked by using the placement type's internal code as an index
            // into the three-entry array.
            adRevenueParams.putString("ad_format", adFormat[impressionData.getPlacementType().getInternalCode()]);  // Ad format (BANNER, INTERSTITIAL, REWARDED)
            adRevenueParams.putString("ad_unit_name", impressionData.getNetworkInstanceId());
            adRevenueParams.putDouble("value", impressionData.getNetPayout());
            adRevenueParams.putString("currency", impressionData.getCurrency());

            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", adRevenueParams);
        }
    }

    // use this method to let Fyber know whether the user has given explicit consent for GDPR and LGPD
    public static void setConsent(boolean hasConsent) {
        // Any Throwable from the SDK calls is swallowed, so callers get no signal that consent was
        // not recorded.
        try {
            if (hasConsent) {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            } else {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        } catch (Throwable e) {
        }
    }

    // use this method to let Fyber know whether the user has given explicit consent for Personalized Ads
    public static void requestPersonalizedAdsPermission() {
        // Personalized-ads permission maps onto the same GDPR and LGPD consent flags as
        // setConsent.
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * If no ad is available nothing else happens and no new request is made; the caller must
     * request again.
     */
    public static void showFyberRewarded() {
        Log.d("Solitaire Mobile: Android", "showFyberRewarded");
        //  Check if a Rewarded ad is available before showing
        if (Rewarded.isAvailable(FYBER_REWARDED_PLACEMENT)) {
            // Focus is marked lost before showing; onShowFailure and onHide restore it.
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            //  Displays an ad that will reward the user upon completion.
            Rewarded.show(FYBER_REWARDED_PLACEMENT, MyQtActivity.m_instance);
        } else {
            Log.d("Solitaire Mobile: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }

    /**
     * The first call registers the listener and loads, since createRewarded ends with
     * loadRewarded; later calls only load.
     */
    public static void requestFyberRewarded() {
        Log.d("Solitaire Mobile: Android", "requestFyberRewarded -> Fyber Rewarded");

        if (fyberRewardedAdListener == null) {
            createRewarded();
        } else {
            loadRewarded();
        }
    }

    public static void createRewarded() {
        Log.d("Solitaire Mobile: Android", "createRewarded -> Fyber Rewarded");

        // The listener field is assigned inside the call, so it is non-null from here on and
        // requestFyberRewarded stops re-creating it.
        Rewarded.setRewardedListener(fyberRewardedAdListener = new RewardedListener() {
            @Override
            public void onRequestStart(@NonNull String placementId, @Nullable String requestId) {
                Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, requestId));
            }

            @Override
            public void onAvailable(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", "onAvailable -> Fyber Rewarded");
                // A successful load resets the retry count and reports the rewarded status as
                // ready.
                mRewardedAdRetries = 0;
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(3); // REWARDED
            }

            @Override
            public void onUnavailable(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Rewarded"));
                // Unlike the interstitial, a failed rewarded load schedules no retry.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3); // REWARDED
            }

            @Override
            public void onShow(@NonNull String placementId, ImpressionData impressionData) {
                Log.d("Solitaire Mobile: Android", "onShow -> Fyber Rewarded");
                // Requires m_instance to be set, since revenue reporting is an instance method.
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onShowFailure(@NonNull String placementId, ImpressionData impressionData) {
                Log.d("Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));
                // Focus is restored here on the calling thread, while onHide hops to the UI thread
                // first.
                MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3); // REWARDED
            }

            @Override
            public void onClick(@NonNull String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });
            }

            @Override
            public void onHide(@NonNull String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Solitaire Mobile: Android", "onAdHidden -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        // The shown ad is used up, so the flag is cleared; no new load is started,
                        // so the next ad needs another requestFyberRewarded.
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3); // REWARDED
                    }
                });
            }

            @Override
            public void onCompletion(@NonNull String placementId, boolean userReceivedReward) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Solitaire Mobile: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userReceivedReward));
                        // The reward is granted only when the SDK reports it was earned; a skipped
                        // ad just logs.
                        if (userReceivedReward) {
                            MyQtActivity.setAdRewardedCompleted();
                        }
                    }
                });
            }
        });

        // The load comes after the listener is registered so its callbacks reach the new listener.
        loadRewarded();
    }

    /**
     * The flag is cleared before the request is issued. The status is then pushed as unavailable
     * until onAvailable arrives.
     */
    public static void loadRewarded() {
        wasFyberRewardedReceived = false;
        // Starts loading an ad from Rewarded Placement
        // - Delegate is called once the ad has returned from the ad network.
        Rewarded.request(FYBER_REWARDED_PLACEMENT);
        MyQtActivity.updateQtAdStatus(3); // REWARDED
    }

    // INTERSTITIAL BEGIN....................

    public static void showFyberInterstitial() {

        // Without a listener this call never shows an ad: it starts the SDK if needed and creates
        // and loads an interstitial for a later call.
        if (fyberInterstitialListener != null) {
            Log.d("Solitaire Mobile: Android", "showFyberInterstitialAd");
            //  Check if a Interstitial ad is available before showing
            if (Interstitial.isAvailable(FYBER_INTERSTITIAL_PLACEMENT)) {
                // Focus is marked lost before showing; onHide and onShowFailure restore it.
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                Interstitial.show(FYBER_INTERSTITIAL_PLACEMENT, MyQtActivity.m_instance);
            } else {
                Log.d("Solitaire Mobile: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
            }
        } else {

            if (MyFyber.m_instance == null) {
                initAds();
            }
            createInterstitial();
        }
    }

    /**
     * Each call installs a new listener in place of the previous one and starts a fresh load.
     */
    public static void createInterstitial() {

        Interstitial.setInterstitialListener(fyberInterstitialListener = new InterstitialListener() {
            @Override
            public void onRequestStart(@NonNull String placementId, @Nullable String requestId) {
                Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, requestId));

            }

            @Override
            public void onAvailable(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", "onAvailable -> Fyber Interstitial");
                // Success resets the retry count, so a later failure streak gets the full retry
                // budget again.
                mInterstitialAdRetries = 0;
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(2); // INTERSTITIAL
            }

            @Override
            public void onUnavailable(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Interstitial"));
                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(2); // INTERSTITIAL

                // If retries are allowed try again soon
                mInterstitialAdRetries++;
                // The counter grows on each failure and only onAvailable resets it, so failures 1
                // to 3 schedule a retry and the fourth in a row stops retrying.
                if (mInterstitialAdRetries > allowedRetries) {
                    return;
                }

                // Delay is n minutes for retry n: 60 s, 120 s, then 180 s; the tick interval is 5
                // s less than the delay and onTick is empty, so only onFinish matters.
                int retryDelay = Math.max(60 * 1000, mInterstitialAdRetries * 60 * 1000);
                new CountDownTimer(retryDelay, retryDelay - 5*1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        loadInterstitial();
                    }
                }.start();
            }

            @Override
            public void onShow(@NonNull String placementId, ImpressionData impressionData) {
                Log.d("Solitaire Mobile: Android", "onShow -> Fyber  Interstitial");
                // Revenue is reported once per shown interstitial.
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onShowFailure(@NonNull String placementId, ImpressionData impressionData) {
                Log.d("Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                // A failed show reloads at once, without touching the retry counter.
                loadInterstitial();
            }

            @Override
            public void onClick(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber  Interstitial");
            }

            @Override
            public void onHide(@NonNull String placementId) {
                Log.d("Solitaire Mobile: Android", "onHide -> Fyber  Interstitial");
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                // Reloading after the ad closes means the next showFyberInterstitial normally
                // finds an ad ready.
                loadInterstitial();
            }

        });

        loadInterstitial();
    }

    /**
     * The flag is cleared and the status pushed before the result arrives, so the Qt side sees the
     * interstitial as not ready until onAvailable.
     */
    public static void loadInterstitial() {
        // Starts loading an ad from Interstitial Placement
        // - Delegate is called once the ad has returned from the ad network.
        wasFyberInterstitialReceived = false;

        Interstitial.request(FYBER_INTERSTITIAL_PLACEMENT);
        MyQtActivity.updateQtAdStatus(2); // INTERSTITIAL
    }

    // INTERSTITIAL END....................

    public static void setFyberAdVolume(float newVolume) {
        // The volume is stored before the SDK call, so even if setMuted throws, the stored value
        // is what the constructor applies at a later SDK start. Example: 0.005 mutes, 0.5 unmutes.
        MyFyber.myVolume = newVolume;

        // The silence parameter refers to whether ads should be silent when playing.
        boolean silent = (myVolume < 0.01f);
        try {
            FairBid.Settings.setMuted(silent);
            Log.d("Solitaire Mobile: Android", "Fyber-> setAppVolume: " + MyFyber.myVolume);
        } catch (Throwable t) {
            Log.d("Solitaire Mobile: Android", "Fyber-> Failed to setFyberAdVolume ", t);
        }
    }

    /**
     * All stored values are updated only when the container exists; calls made earlier are
     * dropped, and onLoad later replays whatever rectangle is stored.
     */
    public static void showFyberBannerAd(boolean doShowAd, float x, float y, float width, float height) {
        Log.d("Solitaire Mobile: Android", "Fyber - Positioning Ad( " + x + "," + y + ") - (" + width + "," + height + ") (wasFyberBannerReceived:" + wasFyberBannerReceived + ")");
        if (bannerView != null) {
            doShowBannerAd = doShowAd;
            bannerX = x;
            bannerY = y;
            bannerWidth = width;
            bannerHeight = height;

            // When showing, the container is first raised on the UI thread; positionFyberBannerAd
            // then posts its own runnable, so layout happens in a later UI-thread pass.
            if (doShowAd) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (bannerView != null) {

                            // Brings the banner in front of the views that joined viewGroup after it.
                            if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                                // Moves the container to the end of viewGroup's children so it
                                // draws above views added after it.
                                viewGroup.bringChildToFront(bannerView);
                            }
                            positionFyberBannerAd();
                        }
                    }
                });
            } else {
                positionFyberBannerAd();
            }
        }
    }

    /**
     * Always runs on the UI thread. The show branch sizes the container, measures the rendered
     * ad's nested views, picks a scale that only shrinks, publishes the covered fraction to Qt,
     * translates the container into the stored rectangle and calls Banner.show; the hide branch
     * hides it.
     */
    private static void positionFyberBannerAd() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerView != null) {
                    if (doShowBannerAd) {

                        int bW_1 = 0;
                        int bH_1 = 0;
                        int bW_4 = 0;
                        int bW_5 = 0;

                        if (isPortrait() && MyQtActivity.isTablet()) {
                            // Tablet portrait uses a fixed size: the rectangle times max(1.1,
                            // density/1.75). Example: density 2.0 gives 1.143, so 320 becomes 365;
                            // density 1.5 gives 0.857, raised to 1.1, so 352.
                            bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
                        } else {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        // Size of the container's first child; if there is no child yet the
                        // exception leaves both at 0, which later disables the fallback scale.
                        try {
                            View bChild = bannerView.getChildAt(0);
                            bW_1 = bChild.getWidth();
                            bH_1 = bChild.getHeight();
                        } catch (Exception e) {
                            Log.d("Solitaire Mobile: Android", "positionFyberBannerAd-Exception(bW_1)");
                        }

                        // In landscape, widths four and five levels down the first-child chain are
                        // read; a missing child or a non-ViewGroup level throws and leaves them at
                        // 0, which selects the ordinary branch below.
                        if (!isPortrait()) {
                            try {
                                // Widths of the nested ad views inside the banner container
                                bW_5 = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();

                                bW_4 = ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                Log.d("Solitaire Mobile: Android", "getWidth - 5 " + bW_5);

                                Log.d("Solitaire Mobile: Android", "getWidth - 4 " + bW_4);

                            } catch (Exception e) {
                                Log.d("Solitaire Mobile: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                            }
                        }

                        float myScale = 1.0f;

                        // Example: rectangle 320x50, finalAdWidth 1080, container 640x100 gives
                        // min(320/640, 50/100) = 0.5; with no laid-out container the child's size
                        // is used, and with neither the scale stays 1.0.
                        if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0) {
                            // Refresh the screen metrics before scaling
                            isPortrait();
                            myScale = Math.min(1, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                        } else {
                            if (bW_1 > 0 && bH_1 > 0) {
                                // Refresh the screen metrics before scaling
                                isPortrait();
                                myScale = Math.min(1, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                            }
                        }

                        Log.d("Solitaire Mobile: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() + " bannerView.getScaleX():" + bannerView.getScaleX() + " bannerView.getScaleY():" + bannerView.getScaleY());
                        Log.d("Solitaire Mobile: Android", "MyFyber.bannerWidth:" + MyFyber.bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight + " MyFyber.finalAdHeight:" + MyFyber.finalAdHeight + " MyFyber.finalAdWidth:" + MyFyber.finalAdWidth);

                        // A top-left pivot makes scaling shrink toward the corner, so the
                        // translations below set the banner's top-left position directly.
                        bannerView.setPivotX(0f);
                        bannerView.setPivotY(0f);

                        // Unscaled size of the content, falling back to the first child's size
                        // before the container is laid out.
                        float myW = (bannerView.getWidth() > 0 ? bannerView.getWidth() : bW_1);
                        float myH = (bannerView.getHeight() > 0 ? bannerView.getHeight() : bH_1);

                        // In landscape, a very wide ad whose inner view is narrower than its frame is scaled and centred by the inner width
                        if (isPortrait() || bW_4 <= 0 || bW_5 <= 0 || bW_5 >= bW_4 || !((bW_1 * 1.0f / (bH_1 * 1.0f)) > 9.2f)) {
                            // These properties tell the Qt side what fraction of its rectangle the
                            // scaled banner covers.
                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", 1.0f * myW * myScale / bannerWidth);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", 1.0f * myH * myScale / bannerHeight);
                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            bannerView.setTranslationX(bannerX + Math.max(0, ((bannerWidth - myW * myScale) / 2.0f)));
                            bannerView.setTranslationY(bannerY + Math.max(0, ((bannerHeight - myH * myScale) / 2.0f)));
                        } else {
                            // Example: rectangle 320x50, bW_5 300, bW_4 1000, myH 100 gives scale
                            // min(320/300, 50/100) = 0.5, and X offset (320-150)/2 - (700*0.5)/2 =
                            // 85 - 175 = -90, so the 150-pixel inner view lands centred in the
                            // rectangle.
                            myScale = Math.min(1, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_5, bannerHeight / myH));
                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", 1.0f * bW_5 * myScale / bannerWidth);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", 1.0f * myH * myScale / bannerHeight);
                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            bannerView.setTranslationX(bannerX + ((bannerWidth * (1.0f - bW_5 * myScale / bannerWidth)) / 2) - (((bW_4 - bW_5) * myScale) / 2));
                            bannerView.setTranslationY(bannerY + Math.max(0, ((bannerHeight - (myH * myScale)) / 2.0f)));
                        }

                        Log.d("Solitaire Mobile: Android", "myScale:" + myScale + " bW_1:" + bW_1 + " bH_1:" + bH_1 + " bW_4:" + bW_4 + " bW_5:" + bW_5);
                        
                        // Banner.show is issued on each pass through this branch, with the same
                        // container and adaptive setting as createAdBanner.
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();
                        Banner.show(FYBER_BANNER_PLACEMENT, new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);
                    } else {
                        // Hiding only when not already invisible keeps repeated hide requests from
                        // calling Banner.hide again.
                        if (bannerView.getVisibility() != View.INVISIBLE) {
                            Banner.hide(FYBER_BANNER_PLACEMENT);
                            bannerView.setVisibility(View.INVISIBLE);
                            Log.d("Solitaire Mobile: Android", "Banner.hide -> Fyber Banner");
                        }
                    }
                }
            }
        });
    }

    /**
     * Everything runs on the UI thread. The container is not attached to the window here; onLoad
     * attaches it once the first banner loads.
     */
    public static void createAdBanner() {

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);

                // No clipping or padding, so a scaled ad is not cut at the container edge;
                // blocking descendant focus keeps the ad's views from taking input focus.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0, 0, 0, 0);
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // Same sizing rule as in positionFyberBannerAd, so the first layout matches later
                // repositioning.
                if (isPortrait() && MyQtActivity.isTablet()) {
                    bannerView.setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    (int) (bannerWidth * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f)),
                                    (int) (bannerHeight * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f))
                            )
                    );
                } else {
                    bannerView.setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                }

                // Banner.show requests the banner and renders it into the container; adaptive
                // sizing is used only for tablet portrait, matching the fixed-size branch above.
                Banner.show(FYBER_BANNER_PLACEMENT, new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);

                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onRequestStart(@NonNull String placementId, @Nullable String requestId) {
                        Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, requestId));
                    }

                    @Override
                    public void onLoad(@NonNull final String placementId) {

                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                // Example: a 1080-wide phone gives 168/1080 = 0.156; a 1600-wide
                                // tablet gives 200/1600 = 0.125.
                                float OnlineBanner_HtoW_Ratio = finalAdHeight * 1.0f / (finalAdWidth * 1.0f);

                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", OnlineBanner_HtoW_Ratio);

                                Log.d("Solitaire Mobile: Android",
                                        String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}", MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels, MyFyber.outMetrics.density, finalAdWidth, finalAdHeight, OnlineBanner_HtoW_Ratio));

                                Log.d("Solitaire Mobile: Android", "onAdLoaded -> Fyber Banner");
                                // A loaded banner resets the retry count and reports the banner
                                // status as ready.
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(1); // BANNER

                                // Add the bannerView to the activity's layout
                                if (!wasAdBannerAddedToLayout) {
                                    if (viewGroup != null) {
                                        viewGroup.addView(bannerView, -1);
                                        wasAdBannerAddedToLayout = true;
                                    }
                                }

                                // Ensure the ad banner is visible
                                MyFyber.showFyberBannerAd(MyFyber.doShowBannerAd,
                                        MyFyber.bannerX,
                                        MyFyber.bannerY,
                                        MyFyber.bannerWidth,
                                        MyFyber.bannerHeight);
                            }
                        });
                    }

                    @Override
                    public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        // Repositioning after display accounts for the size the rendered ad
                        // actually took.
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("Solitaire Mobile: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
                        m_instance.adRevenuePaid(impressionData);

                        positionFyberBannerAd();
                    }

                    @Override
                    public void onClick(@NonNull String placementId) {
                        Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber Banner");
                    }

                    @Override
                    public void onError(@NonNull String placementId, @NonNull BannerError error) {
                        // A failed banner is only reported to Qt; no retry is scheduled here.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(1); // BANNER
                        Log.d("Solitaire Mobile: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
                    }

                });

                // The global layout listener repositions the banner after every layout pass while
                // bannerView is set, keeping it in place through rotations and resizes.
                View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (bannerView != null) {

                                Log.d("Solitaire Mobile: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);

                                // Reposition the banner whenever the layout changes
                                positionFyberBannerAd();
                            }
                        }
                    });
                }

                // Only resets the ready flag and status; the banner request itself was issued by
                // Banner.show above.
                loadAdBanner();
            }
        });
    }

    /**
     * Issues no SDK request; it marks the banner as not ready and pushes that status to Qt, and
     * does nothing if no container exists.
     */
    public static void loadAdBanner() {
        if (bannerView == null) {
            return;
        }

        wasFyberBannerReceived = false;

        MyQtActivity.updateQtAdStatus(1); // BANNER
    }

    /**
     * Creates the banner only when none exists and the SDK has been started; otherwise the call
     * has no effect.
     */
    public static void requestFyberBanner() {
        if (bannerView == null) {
            if (!wasFyberInitialized) {
                return;
            }
            createAdBanner();
        }
    }

}
