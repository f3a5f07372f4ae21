/*
 * Extends the Qt activity so native code can call static helpers for ads, review prompts,
 * vibration, sharing, connectivity, screen insets and orientation, and forwards lifecycle events
 * to the ad, billing and game-services helper classes. Most static helpers reach the live activity
 * through m_instance, which the constructor sets, so they must not run before the activity exists.
 * Results go back to the native side as named properties through the native setAppProperty_*
 * calls, usually from Runnables posted to the UI thread. Quitting takes two steps: aboutToQuit
 * sets a flag, and the next onPause removes the task and schedules the process kill.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends QtActivity
{
    /**
     * Holds the bundle from the most recent onCreate, which is null on a fresh start.
     */
    public static Bundle mySavedInstanceState = null;
    /**
     * Static helpers dereference this, so any of them called before the constructor runs throws a
     * NullPointerException.
     */
    public static MyQtActivity m_instance = null;
    /**
     * Main-looper handler shared by the delayed kill in onPause and the posted kill in onDestroy.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last volume passed to setAdVolume; it starts at half.
     */
    public static float myVolume = 0.5f;
    /**
     * Latched by requestBanner, so the banner is requested at most once per process.
     */
    public static boolean wasBannerRequested = false;
    public static ViewGroup viewGroup = null;
    /**
     * Guards reportFullyDrawnFunc so that reportFullyDrawn reaches the system only once.
     */
    public static boolean isFullyDrawn = false;
    /**
     * Set by aboutToQuit and read in onPause, which then tears the app down.
     */
    public static boolean isAboutToQuit = false;

    public MyQtActivity()
    {
        // Recorded at construction, before onCreate, so static calls made during creation already
        // find the instance.
        m_instance = this;
    }

    //============
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("Solitaire Mobile: Android", "............................ onCreate");

        mySavedInstanceState = savedInstanceState;
        
        // Posts to the UI thread a step that paints the orientation-specific splash drawable as
        // the window background.
        setMyBackgroundTheme();
    }//onCreate()
    
    //========
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        Log.d("Solitaire Mobile: Android", "............................ onConfigurationChanged");
        
        // Re-applied on every configuration change, so a rotation swaps in the splash image for
        // the new orientation.
        setMyBackgroundTheme();
    }//onConfigurationChanged()
    
    //=============
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d("Solitaire Mobile: Android", "............................ OnSaveInstanceState");
    }//onSaveInstanceState()

    //===============
    public void onResume()
    {
        super.onResume();

        Log.d("Solitaire Mobile: Android", "............................ Resume");

        // Billing is touched only after its helper exists; the data source is refreshed before it
        // is resumed.
        if(MyGoogleInApp.m_instance != null)
        {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }

        MyFyber.onResume();
    }//onResume()
    
    //============
    public void onStop()
    {
        Log.d("Solitaire Mobile: Android", "............................ Stop");

        super.onStop();

        MyFyber.onStop();
    }//onStop()
    
    //============
    public void onPause()
    {
        Log.d("Solitaire Mobile: Android", "............................ Pause");

        super.onPause();

        MyFyber.onPause();
        
        // The quit happens on the pause after aboutToQuit: the task is finished and removed from
        // recents, and the process is killed 4000 ms later on the main looper.
        if(isAboutToQuit)
        {
            Log.d("Solitaire Mobile: Android", "............................ Pause(isAboutToQuit)");

            finishAndRemoveTask();

            final Runnable r = new Runnable()
            {
                public void run()
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            };

            handler.postDelayed(r, 4000);
        }
    }//onPause()
    
    //=============
    public void onDestroy()
    {
        Log.d("Solitaire Mobile: Android", "............................ Destroy " + Build.VERSION.SDK_INT);
        // Each helper is shut down only if its instance was created.
        if(MyGooglePlayGameServices.m_instance != null) MyGooglePlayGameServices.onStop();
        if(MyFyber.m_instance != null) MyFyber.aboutToQuit();
        if(MyGoogleInApp.m_instance != null) MyGoogleInApp.billingDataSource.destroy();
        
        // The kill is posted rather than run inline, so super.onDestroy below finishes first and
        // the process ends on a later main-looper turn.
        handler.post(new Runnable()
        {
            public void run()
            {
                Log.d("Solitaire Mobile: Android", "MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        
        super.onDestroy();
    }//onDestroy()

    //============
    public static void aboutToQuit()
    {
        // Only marks the quit; the finish and the kill happen in onPause.
        isAboutToQuit = true;
        Log.d("Solitaire Mobile: Android", "............................ aboutToQuit");

        MyFyber.aboutToQuit();
    }//aboutToQuit()

    //===============
    public static void askReview()
    {
        // The review request is asynchronous. Its completion is handled on the UI thread, and the
        // review flow is launched only when the request succeeded; failures and the outcome of the
        // flow are ignored.
        final ReviewManager manager = ReviewManagerFactory.create(m_instance);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        
        // Invoke the in-app Review API
        request.addOnCompleteListener((task) ->
        {
            m_instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(task.isSuccessful())
                    {
                        final ReviewInfo reviewInfo = request.getResult();
                        
                        manager.launchReviewFlow(m_instance, reviewInfo).addOnCompleteListener((task2) ->
                        {
                        });
                    }
                }
            });
        });
    }//askReview()

    //==============
    public static void updateQtAdStatus(final int theAdType)
    {
        // theAdType 0 refreshes all three availability properties, while 1, 2 and 3 refresh only
        // the banner, the interstitial or the rewarded one. For example, 2 sets just
        // adInterstitialAvailable. Nothing is set until the MyFyber instance exists.
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(MyFyber.m_instance != null && MyQtActivity.m_instance != null)
                {
                    if(theAdType == 0 || theAdType == 1) setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
                    if(theAdType == 0 || theAdType == 2) setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
                    if(theAdType == 0 || theAdType == 3) setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);
                }
            }
        });
    }//updateQtAdStatus()

    //=========================
    public static void setAdVolume(float theVolume)
    {
        // The volume is stored here and also forwarded to the ad helper.
        MyQtActivity.myVolume = theVolume;
        MyFyber.setFyberAdVolume(theVolume);
    }//setAdVolume()

    //================
    public static void requestBanner()
    {
        // The flag is set on every call, so only the first call ever issues a request.
        if(!wasBannerRequested) MyFyber.requestFyberBanner();
        
        wasBannerRequested = true;
    }//requestBanner()
    
    //====================
    public static void requestRewarded()
    {
        // Skips the request while MyFyber already reports a rewarded ad as received.
        if(!MyFyber.wasFyberRewardedReceived) MyFyber.requestFyberRewarded();
    }//requestRewarded()

    //================
    public static void showBannerAd(
        boolean theVisible,
        float theRect_x,
        float theRect_y,
        float theRect_width,
        float theRect_height)
    {
        MyFyber.showFyberBannerAd(theVisible, theRect_x, theRect_y, theRect_width, theRect_height);
    }//showBannerAd()

    //=====================
    public static void showRewarded()
    {
        // Shows the ad only if MyFyber reports it received; otherwise the call does nothing.
        if(MyFyber.wasFyberRewardedReceived) MyFyber.showFyberRewarded();
    }//showRewarded()
    
    //========================
    public static void showInterstitial()
    {
        if(MyFyber.wasFyberInterstitialReceived) MyFyber.showFyberInterstitial();
    }//showInterstitial()

    //===============
    public static void hideAndroidSplashScreen()
    {
        Log.d("Solitaire Mobile: Android", "............................ hideAndroidSplashScreen " + Build.VERSION.SDK_INT);
    }//hideAndroidSplashScreen()

    //================
    static Vibrator mVibrator = null;

    //========
    public static void checkCapabilities()
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Reports the API level. hasHaptic is only ever set to true here, so on a device
                // without a vibrator the property keeps whatever value the native side gave it.
                setAppProperty_Int("Android_SDK_INT", Build.VERSION.SDK_INT);
                
                mVibrator = (Vibrator)MyQtActivity.m_instance.getSystemService(Context.VIBRATOR_SERVICE);
                if(mVibrator != null)
                {
                    if(mVibrator.hasVibrator())
                    {
                        setAppProperty_Bool("hasHaptic", true);
                    }
                }
            }
        });
    }//checkCapabilities()

    //================
    public static void checkInternetConnection()
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // InternetOn is false when there is no active network, otherwise it follows the
                // INTERNET capability of the active network. Any exception, including a null
                // capabilities object, reports it as on. checkIC_Pending is cleared in every case,
                // so the native side can tell that the check has finished.
                try
                {
                    ConnectivityManager cm = (ConnectivityManager)m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network theNetwork = cm.getActiveNetwork();
                    if(theNetwork == null)
                    {
                        setAppProperty_Bool("InternetOn", false);
                    }
                    else
                    {
                        NetworkCapabilities nc = cm.getNetworkCapabilities(theNetwork);
                        
                        boolean isInternetOn = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        if(isInternetOn)
                        {
                            setAppProperty_Bool("InternetOn", true);
                        }
                        else
                        {
                            setAppProperty_Bool("InternetOn", false);
                        }
                    }
                }
                catch(Throwable e)
                {
                    setAppProperty_Bool("InternetOn", true);

                    Log.d("Solitaire Mobile: Android", "- Failed to checkInternetConnection ", e);
                }
                
                setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }//checkInternetConnection()

    //================
    public static native void setShowOkDialogFor(String theWhat, String theHeader, String theMessage);
    
    //======================
    public static native void setAdBannerClicked();

    //========================
    public static native void setAdRewardedCompleted();

    //=====================
    public static native void setAppProperty_Bool(String theProperty, boolean theValue);

    //=====================
    public static native void setAppProperty_Float(String theProperty, float theValue);

    //===================
    public static native void setAppProperty_Int(String theProperty, int theValue);

    //===============
    private static boolean isPreparedForVibrate = false;

    //==================
    public static void prepareForVibrate()
    {
        // Fetches the vibrator again on each call. isPreparedForVibrate is only ever set and never
        // cleared, so once true it stays true.
        mVibrator = (Vibrator)m_instance.getSystemService(Context.VIBRATOR_SERVICE);
        if(mVibrator.hasVibrator()) isPreparedForVibrate = true;
    }//prepareForVibrate()

    //===================================
    public static void setScreenOrientation(final int theValue)
    {
        Log.d("Solitaire Mobile: Android", "............................ setScreenOrientation");

        // theValue goes straight to setRequestedOrientation, so it must be one of the
        // ActivityInfo.SCREEN_ORIENTATION_* constants.
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_instance.setRequestedOrientation(theValue);
            }
        });
    }//setScreenOrientation()

    //==================
    public static void shareApp(
        final String message,
        final String title,
        final String content)
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // title becomes the subject and content the body of a plain-text send, offered
                // through a chooser that has no title.
                final Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.setType("text/plain");

                final Intent shareIntent = Intent.createChooser(sendIntent, null);
                m_instance.startActivity(shareIntent);
            }
        });
    }//shareApp()

    //===========================================
    public static void vibrate(String theType, int theWhichIntensity)
    {
        // If the device has no vibrator the call returns here without vibrating.
        prepareForVibrate();
        if(!isPreparedForVibrate) return;

        try
        {
            // Types are matched exactly, and an unknown type or a basic intensity outside 1 to 3
            // does nothing. Each waveform pairs durations in ms with amplitudes, and -1 means no
            // repeat. For example, intensity 2 is a single 70 ms pulse at amplitude 8.
            if(theType.compareTo("basic") == 0)
            {
                if(theWhichIntensity == 1)
                {
                    mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 40 }, new int[] { 6 }, -1));
                }
                if(theWhichIntensity == 2)
                {
                    mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 70 }, new int[] { 8 }, -1));
                }
                if(theWhichIntensity == 3)
                {
                    mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 150 }, new int[] { 10 }, -1));
                }
            }

            if(theType.compareTo("select") == 0)
            {
                mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            }

            // Three segments of 50, 100 and 150 ms with amplitudes 10, 0 and 6, so the middle 100
            // ms is silent; the error pattern reverses the timings.
            if(theType.compareTo("success") == 0)
            {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 50, 100, 150 }, new int[] { 10, 0, 6 }, -1));
            }

            if(theType.compareTo("error") == 0)
            {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 150, 100, 50 }, new int[] { 6, 0, 10 }, -1));
            }

            if(theType.compareTo("warning") == 0)
            {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{ 100, 100, 100 }, new int[] { 10, 0, 6 }, -1));
            }
        }
        catch(Exception e)
        {
            // Vibration failures are logged and swallowed, so callers never see them.
            Log.d("Solitaire Mobile: Android", "............................ vibrate FAILED ");
        }
    }//vibrate()


    //==================
    public static boolean isTablet()
    {
        try
        {
            // Width and height in inches are pixels divided by dots per inch, and the diagonal
            // decides the result. For example, 1080 x 2400 px at 420 dpi gives about 2.57 x 5.71
            // in, a 6.27 in diagonal, which is below 6.8, so the device is not a tablet.
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            float screenWidth  = (dm.widthPixels / dm.xdpi);
            float screenHeight = (dm.heightPixels / dm.ydpi);
            double screenSize  = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            Log.d("Solitaire Mobile: Android", "{ screenSize:" + screenSize + " }");

            if (screenSize >= 6.8) return true;
            else return false;
        }
        catch(Throwable e)
        {
            Log.d("Solitaire Mobile: Android", "- Failed to compute screen size ", e);
        }

        // Reached only when the metrics cannot be read; the device is then treated as a phone.
        return false;
    }//isTablet()
    
    //=====================
    public static void computeInsets()
    {
        // Both insets default to 0, and that is what gets reported below API 28.
        int insetLeft = 0, insetTop = 0;
        
        WindowManager windowManager = m_instance.getWindowManager();
        
        if(Build.VERSION.SDK_INT >= 28)
        {
            // API 28 and 29 use the cutout's safe insets, and only when it has bounding rects. API
            // 30 and up combine the navigation bar and cutout insets while ignoring visibility, so
            // hidden bars still count.
            if(Build.VERSION.SDK_INT < 30)
            {
                try
                {
                    DisplayCutout displayCutout = windowManager.getDefaultDisplay().getCutout();
                    if(displayCutout != null)
                    {
                        if(displayCutout.getBoundingRects().size() > 0)
                        {
                            insetLeft = displayCutout.getSafeInsetLeft();
                            insetTop  = displayCutout.getSafeInsetTop();
                        }
                    }
                }
                catch(Throwable e)
                {
                    Log.d("Solitaire Mobile: Android", "- Failed to getCutout");
                }
            }
            else
            {
                m_instance.getDisplay();
                WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                
                Insets systemBarInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                
                insetLeft = systemBarInsets.left;
                insetTop  = systemBarInsets.top;
            }
        }

        // Reported in pixels for the left and top edges only.
        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop",  insetTop);
    }//computeInsets()

    //========
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("Solitaire Mobile: Android", "............................ ActivityResult");
        
        super.onActivityResult(requestCode, resultCode, data);
    }//onActivityResult()

    //=======================
    public static void requestPersonalizedAdsPermission()
    {
        // The ad helper is told first. With consent checking on, the consent flow runs only if
        // consent has not already been recorded.
        MyFyber.requestPersonalizedAdsPermission();
        if(MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
        {
            MyCMP.getConsent();
        }
    }//requestPersonalizedAdsPermission()

    //=========================
    public static void revokePersonalizedAdsPermission()
    {
        // Clearing the recorded consent flag means a later request runs the consent flow again.
        MyFyber.revokePersonalizedAdsPermission();
        if(MyConstants.DO_CHECK_FOR_CONSENT)
        {
            MyCMP.revokeConsent();
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }//revokePersonalizedAdsPermission()

    //==============================
    public static void openSettingsForTTS()
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The settings action is launched in a new task; if it cannot be started, the
                    // error is caught and logged.
                    final Intent ttsIntent = new Intent();

                    ttsIntent.setAction("com.android.settings.TTS_SETTINGS");
                    ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    m_instance.startActivity(ttsIntent);
                }
                catch(Throwable e)
                {
                    Log.d("Solitaire Mobile: Android", "- Failed to openSettingsForTTS");
                }
            }
        });
    }//openSettingsForTTS()

    //=============
    public void setMyBackgroundTheme()
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Reads the splash drawable id from this activity's manifest meta-data,
                    // choosing the portrait or landscape key from MyFyber.isPortrait. A missing
                    // key gives id 0, which clears the background, and missing meta-data throws
                    // and is caught below.
                    ActivityInfo ai = m_instance.getPackageManager().getActivityInfo(MyQtActivity.this.getComponentName(), PackageManager.GET_META_DATA);
                    String myKey = "android.app.splash_screen_drawable_portrait";
                    if(!MyFyber.isPortrait()) myKey = "android.app.splash_screen_drawable_landscape";

                    int drawableSplashId = ai.metaData.getInt(myKey);
                    View rootView = m_instance.getWindow().getDecorView().getRootView();
                    if(rootView instanceof ViewGroup)
                    {
                        viewGroup = (ViewGroup)rootView;
                        viewGroup.setBackgroundResource(drawableSplashId);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }//setMyBackgroundTheme()

    //==================
    public static void reportFullyDrawnFunc()
    {
        m_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Runs on the UI thread, and only the first call reports; later calls do nothing.
                if(!isFullyDrawn)
                {
                    Log.d("Solitaire Mobile: Android", "............................ reportFullyDrawnFunc");
                    m_instance.reportFullyDrawn();
                    isFullyDrawn = true;
                }
            }
        });
    }//reportFullyDrawnFunc()

    //=============================
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = super.onCreateView(name, context, attrs);

        // Runs for every view the activity creates; adding the keep-screen-on flag again leaves it
        // set.
        if(MyConstants.DO_REQUIRE_KEEP_SCREEN_ON)
        {
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return view;
    }//onCreateView()
}//class
