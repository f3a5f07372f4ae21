/*
 * Connects a Qt application running in this activity to Android services. Static methods called
 * from the native side reach the activity through the singleton m_instance and mostly post their
 * work to the UI thread. Results go back through the native setAppProperty_* and
 * setShowOkDialogFor hooks under fixed key strings such as "InternetOn", "insetTop" and
 * "hasHaptic". Ads are delegated to MyFyber, consent to MyCMP, billing to MyGoogleInApp and game
 * services to MyGooglePlayGameServices, and the lifecycle overrides forward to these helpers. Any
 * static method that touches the activity requires the constructor to have run first.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

public class MyQtActivity extends QtActivity
{

    /**
     * Shared vibrator handle, fetched again on every prepareForVibrate and checkCapabilities call,
     * so it always reflects the latest lookup.
     */
    private static Vibrator mVibrator;
    /**
     * Becomes true once a vibrator is found and nothing here resets it, so later calls keep
     * vibrating even if a later lookup reports none.
     */
    private static boolean isPreparedForVibrate;

    //------------------------------------------------------------------------------

    public static Bundle mySavedInstanceState;
    /**
     * Singleton that the static bridge methods dereference without a null check, so the activity
     * must already be constructed when they are called.
     */
    public static MyQtActivity m_instance;
    public MyQtActivity()
    {
        // Each construction overwrites the reference, so the static methods always address the
        // most recently created activity.
        m_instance = this;
    }

    //------------------------------------------------------------------------------

    static public native void setAppProperty_Bool(String key, boolean value);//load a bool from env to application
    static public native void setAppProperty_Int(String key, int value);//load an int from env to application
    static public native void setAppProperty_Float(String key, float value);//load a float from env to application
    static public native void setShowOkDialogFor(String title, String dialog, String button);//show ok-dialog box
    static public native void setAdRewardedCompleted();
    static public native void setAdBannerClicked();

    /**
     * Reports "InternetOn" from the active network's internet capability, then clears
     * "checkIC_Pending" on both the success and failure paths so the application can tell that the
     * check has finished.
     */
    public static void checkInternetConnection()
    {
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                try
                {
                    ConnectivityManager connMgr = (ConnectivityManager)m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetwork returns null when no network is connected, which is
                    // reported as offline.
                    Network network = connMgr.getActiveNetwork();
                    if(network == null)
                        MyQtActivity.setAppProperty_Bool("InternetOn", false);
                    else
                    {
                        // If the network drops between the two calls, the capabilities can come
                        // back null; the exception that follows is handled by the catch below.
                        NetworkCapabilities capabilites = connMgr.getNetworkCapabilities(network);
                        MyQtActivity.setAppProperty_Bool("InternetOn",capabilites.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET ));
                    }

                }
                catch(final Throwable ex)
                {
                    // Any failure reports the device as online, so a failing query does not switch
                    // off features that depend on connectivity.
                    MyQtActivity.setAppProperty_Bool("InternetOn", true);
                    Log.d("Solitaire Mobile: Android", "- Failed to checkInternetConnection ", ex);
                }
                MyQtActivity.setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }

    //------------------------------------------------------------------------------
    public static void requestPersonalizedAdsPermission()
    {
        // Grants permission on the ad side first; when consent checking is enabled and consent has
        // not yet been given, it also asks MyCMP to collect consent.
        MyFyber.requestPersonalizedAdsPermission();
        if(MyConstants.DO_CHECK_FOR_CONSENT){
            if(!MyCMP.doInitAds_ConsentGiven) MyCMP.getConsent();
        }
    }
    //------------------------------------------------------------------------------
    public static void revokePersonalizedAdsPermission()
    {
        // Revokes permission on the ad side and, with consent checking enabled, resets the stored
        // consent and clears the flag, so the next request prompts for consent again.
        MyFyber.revokePersonalizedAdsPermission();
        if(MyConstants.DO_CHECK_FOR_CONSENT){
            MyCMP.consentInformation.reset();
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    /**
     * target selects what is reported: 0 reports all three flags, 1 the banner, 2 the interstitial
     * and 3 the rewarded ad; any other value reports nothing.
     */
    public static void updateQtAdStatus(int target)
    {
        m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                // Returns without reporting if the ad helper has not been created yet.
                if(MyFyber.m_instance==null || m_instance==null) return;
                if(target==0 || target==1) MyQtActivity.setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
                if(target==0 || target==2) MyQtActivity.setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
                if(target==0 || target==3) MyQtActivity.setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);

            }
        });
    }

    public static void setAdVolume(float volume){
        // The volume is stored in a static field that the runnable reads when it runs, so it
        // applies the latest value: setAdVolume(0.2) followed by setAdVolume(0.8) before the UI
        // thread runs applies 0.8 both times.
        myVolume = volume;
        m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                MyFyber.setFyberAdVolume(myVolume);
            }
        });
    }

    /*
        FYBER
        AD
        SECTION
    */
    static public boolean wasBannerRequested = false;
    /**
     * Ad volume used until setAdVolume is first called.
     */
    static public float myVolume = 0.5f;
    public static void requestBanner(){
        // A banner is requested at most once per process; later calls only set the flag again.
        if(!wasBannerRequested) MyFyber.requestFyberBanner();
        wasBannerRequested = true;
    }

    public static void showInterstitial(){
        // Does nothing when no interstitial has been loaded.
        if(MyFyber.wasFyberInterstitialReceived) MyFyber.showFyberInterstitial();
    }

    public static void requestRewarded(){
        // Requests a rewarded ad only when none is loaded, so repeated calls do not start
        // overlapping loads.
        if(!MyFyber.wasFyberRewardedReceived) MyFyber.requestFyberRewarded();
    }

    public static void showRewarded(){
        if(MyFyber.wasFyberRewardedReceived) MyFyber.showFyberRewarded();
    }

    public static void showBannerAd(boolean isMobile, float x, float y, float width, float height){
        // Position and size are passed through unchanged to the ad helper.
        MyFyber.showFyberBannerAd(isMobile,x,y,width,height);
    }
    //END ADs Section

    /*
        TABLET
        FORM
        DETECTION
    */
    public static boolean isTablet() {
        // Estimates the screen diagonal in inches from pixels divided by dpi; for example,
        // 1080x2340 pixels at 400 dpi gives 2.7 by 5.85 inches, about 6.44, which is below the 6.8
        // inch threshold, so the device counts as a phone. Any failure, including a missing
        // activity, also returns false.
        try {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            float x = dm.widthPixels/dm.xdpi;
            float y = dm.heightPixels/dm.ydpi;
            double screenSize = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            Log.d("Solitaire Mobile: Android", "{ screenSize:"+screenSize + " }");

            if(screenSize>=6.8) return true;
            else return false;
        }
        catch(final Throwable ex){
            Log.d("Solitaire Mobile: Android", "- Failed to compute screen size ", ex);
            return false;
        }
    }

    /**
     * Publishes the left and top safe-area insets in pixels, defaulting to 0. API 30 and later
     * reads navigation bar and cutout insets from the current window metrics, API 28 and 29 use
     * the cutout's safe insets, and older versions report 0. Both values are sent on every call,
     * even when they are zero.
     */
    public static void computeInsets(){
        int insetLeft = 0;
        int insetTop = 0;
        WindowManager windowManager = m_instance.getWindowManager();
        if(Build.VERSION.SDK_INT >= 28){
            if(Build.VERSION.SDK_INT>=30){
                WindowInsets windowInsets;
                m_instance.getDisplay();
                windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                // getInsetsIgnoringVisibility counts these bars even while they are hidden, so the
                // layout does not shift when the bars appear or disappear.
                final Insets insets = windowInsets.getInsetsIgnoringVisibility(                                                                // include only non-transient insets
                        WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout()  // include nav bars and cutouts determined by WindowManager
                );
                insetLeft = insets.left;
                insetTop = insets.top;

            }else{
                try{
                    DisplayCutout displayCutout = windowManager.getDefaultDisplay().getCutout();
                    if (displayCutout != null) {
                        List<Rect> rect = displayCutout.getBoundingRects();

                        // Safe insets are used only when the cutout has at least one bounding
                        // rectangle; otherwise both values stay 0.
                        if (rect.size() > 0) {
                            insetLeft = displayCutout.getSafeInsetLeft();
                            insetTop = displayCutout.getSafeInsetTop();
                        }
                    }
                }catch(final Throwable ex){
                    Log.d("Solitaire Mobile: Android", "- Failed to getCutout");
                }
            }
        }
        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop", insetTop);
    }

    /**
     * Volume, mute and zoom keys are sent to super_onKeyDown instead of QtActivity's onKeyDown;
     * all other keys take the usual path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //Volume and zoom keys go to super_onKeyDown
        if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode()==KeyEvent.KEYCODE_ZOOM_IN || event.getKeyCode()==KeyEvent.KEYCODE_ZOOM_OUT){
            return super.super_onKeyDown(keyCode, event);
        }else{
            return super.onKeyDown(keyCode, event);}
    }

    /**
     * Receives one of Android's requested-orientation constants from the native side and applies
     * it on the UI thread, because the activity's orientation must be changed from that thread.
     */
    public static void setScreenOrientation(final int requestedOrientation){
        Log.d("Solitaire Mobile: Android", "............................ setScreenOrientation");
        m_instance.runOnUiThread(new Runnable() {
             @Override
             public void run(){
                 m_instance.setRequestedOrientation(requestedOrientation);
             }
        });
    }

    //------------------------------------------------------------------------------
    //                                                                 Overridden Qt Activity Methods
    //------------------------------------------------------------------------------

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("Solitaire Mobile: Android", "............................ ActivityResult");
        m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                // Results are forwarded to game services only when that helper has been created.
                if(MyGooglePlayGameServices.m_instance!=null) MyGooglePlayGameServices.onActivityResult(requestCode, resultCode, data);
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("Solitaire Mobile: Android", "............................ onConfigurationChanged");
        // The 50 ms tick interval is longer than the 45 ms total, so the timer only fires
        // onFinish, about 45 ms after the configuration change, and then hides the splash screen.
        new CountDownTimer(45, 50) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                m_instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run(){
                        m_instance.hideSplashScreen(0);
                    }
                });
            }
        }.start();
    }

    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Solitaire Mobile: Android", "............................ onCreate");
        // Kept in a static field so other helpers can read it; it is null on a fresh launch.
        mySavedInstanceState = savedInstanceState;
    }

    //-----------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Solitaire Mobile: Android", "............................ Resume");
        m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                // The billing client is refreshed and its data source resumed only when the in-app
                // helper exists; the ad helper is resumed in every case.
                if(MyGoogleInApp.m_instance!=null){
                    MyGoogleInApp.refreshBillingDataSource();//refresh billingclient
                    MyGoogleInApp.billingDataSource.resume();
                }
                MyFyber.onResume();
            }
        });
    }

    //-----------------------------------------
    @Override
    public void onPause(){
        Log.d("Solitaire Mobile: Android", "............................ Pause");
        super.onPause();
        // The ad helper is paused after the superclass has handled the pause.
        MyFyber.onPause();
    }

    //-----------------------------------------
    @Override
    public void onStop(){
        Log.d("Solitaire Mobile: Android", "............................ Stop");
        super.onStop();
        // The ad helper is stopped after the superclass has handled the stop.
        MyFyber.onStop();
    }

    //-----------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("Solitaire Mobile: Android", "............................ OnSaveInstanceState");

    }

    //-----------------------------------------
    @Override
    public void onDestroy(){
        // Stops game services and notifies the ad helper before teardown, then posts a process
        // kill to the main looper.
        Log.d("Solitaire Mobile: Android", "............................ Destroy "+Build.VERSION.SDK_INT);
        if(MyGooglePlayGameServices.m_instance!=null) MyGooglePlayGameServices.onStop();
        if(MyFyber.m_instance!=null) MyFyber.aboutToQuit();
        // The posted kill runs only after onDestroy, including super.onDestroy, has returned;
        // ending the process resets all static state, such as m_instance and wasBannerRequested,
        // before the next launch.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run(){
                Log.d("Solitaire Mobile: Android", "MyQtActivity.onDestroy() - DONE ");
                Process.killProcess(Process.myPid());
            }
        });
        super.onDestroy();
    }

    /**
     * Throws if the vibrator service is unavailable, because hasVibrator is called on the result
     * without a null check.
     */
    public static void prepareForVibrate(){
        mVibrator = (Vibrator) m_instance.getSystemService(VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator() ) isPreparedForVibrate = true;
    }

    /**
     * type is one of "basic", "select", "success", "error" or "warning"; only "basic" uses
     * amplitude, as a level from 1 to 3, and any other type or level produces no vibration. API 26
     * and later use waveforms with explicit strengths on the 0–255 scale, where 0 means off; older
     * versions fall back to fixed durations.
     */
    public static void vibrate(String type, int amplitude){
        prepareForVibrate();
        if(!isPreparedForVibrate) return;
        try{
            if(Build.VERSION.SDK_INT >= 26){
                if(type.compareTo("basic")==0){
                    // Single-segment waveforms: level 1 is 40 ms at strength 6, level 2 is 70 ms
                    // at 8 and level 3 is 150 ms at 10; a repeat index of -1 plays the waveform
                    // once.
                    if(amplitude == 1) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{40}, new int[]{6}, -1));
                    if(amplitude == 2) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{70}, new int[]{8}, -1));
                    if(amplitude == 3) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{150}, new int[]{10}, -1));
                }
                if(type.compareTo("select")==0){
                    mVibrator.vibrate(VibrationEffect.createOneShot(50,VibrationEffect.DEFAULT_AMPLITUDE));
                }
                if(type.compareTo("success")==0){
                    // Plays 50 ms at strength 10, then a 100 ms pause at strength 0, then 150 ms
                    // at strength 6; "error" plays the same shape in reverse.
                    long[] pattern = {50, 100, 150};
                    int[] amplitudes = {10,0,6};
                    mVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                }
                if(type.compareTo("error")==0){
                    long[] pattern = {150, 100, 50};
                    int[] amplitudes = {6,0,10};
                    mVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                }
                if(type.compareTo("warning")==0){
                    long[] pattern = {100, 100, 100};
                    int[] amplitudes = {10,0,6};
                    mVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
                }

            }else{

                if(type.compareTo("basic")==0){
                    if(amplitude == 1) mVibrator.vibrate(35);
                    if(amplitude == 2) mVibrator.vibrate(70);
                    if(amplitude == 3) mVibrator.vibrate(150);
                }
                if(type.compareTo("select")==0){
                    mVibrator.vibrate(50);
                }
                if(type.compareTo("success")==0){
                    mVibrator.vibrate(50);
                    // The 100 ms interval is longer than the 70 ms total, so the timer only fires
                    // onFinish, starting the second pulse 70 ms after the first one began: for
                    // "success", a 50 ms pulse followed by a 150 ms pulse.
                    CountDownTimer countDownTimer = new CountDownTimer(70, 100) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            mVibrator.vibrate(150);
                        }
                    };
                    countDownTimer.start();
                }
                if(type.compareTo("error")==0){
                    mVibrator.vibrate(150);
                    CountDownTimer countDownTimer = new CountDownTimer(70, 100) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            mVibrator.vibrate(50);
                        }
                    };
                    countDownTimer.start();
                }
                if(type.compareTo("warning")==0){
                    mVibrator.vibrate(100);
                    CountDownTimer countDownTimer = new CountDownTimer(70, 100) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            mVibrator.vibrate(100);
                        }
                    };
                    countDownTimer.start();
                }
            }
        }
        catch( Exception e){
            Log.d("Solitaire Mobile: Android", "............................ vibrate FAILED ");
        }
    }

    public static void checkCapabilities(){

       m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always reports the SDK level, but sends "hasHaptic" only when it is true, never
                // false.
                MyQtActivity.setAppProperty_Int("Android_SDK_INT", Build.VERSION.SDK_INT);
                mVibrator = (Vibrator) m_instance.getSystemService(VIBRATOR_SERVICE);
                if (mVibrator != null && mVibrator.hasVibrator()) MyQtActivity.setAppProperty_Bool("hasHaptic", true);

            }
        });
    }

    public static void askReview(){
        // Requests review information asynchronously and launches the review flow on the UI thread
        // only if that request succeeds; failures are ignored, and so is the flow's outcome.
        final ReviewManager manager = ReviewManagerFactory.create(m_instance);
        com.google.android.gms.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            m_instance.runOnUiThread(new Runnable()
            {
                @Override
                public void run(){
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        com.google.android.gms.tasks.Task<Void> flow = manager.launchReviewFlow(m_instance, reviewInfo);
                        flow.addOnCompleteListener(task2 -> {
                            //Do nothing
                        });
                    }
                }
            });
        });
    }


    public static void shareApp(String shareType, String title, String text){
        m_instance.runOnUiThread(new Runnable(){
            @Override
            public void run(){

                // Builds a plain-text send intent with the title as subject and the text as body,
                // then shows it in a system chooser with no chooser title.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");//set correct type!

                Intent shareIntent = Intent.createChooser(sendIntent, null);
                m_instance.startActivity(shareIntent);
            }
        });
    }

    public static void openSettingsForTTS(){
        m_instance.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try{
                    // Opens the text-to-speech settings screen through its action string, in a new
                    // task; if no activity handles the action, the exception is caught and only
                    // logged.
                    Intent ttsIntent = new Intent();
                    ttsIntent.setAction("com.android.settings.TTS_SETTINGS");
                    ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m_instance.startActivity(ttsIntent);
                }catch(final Throwable ex){
                    Log.d("Solitaire Mobile: Android", "- Failed to openSettingsForTTS");
                }
            }
        });
    }


}
