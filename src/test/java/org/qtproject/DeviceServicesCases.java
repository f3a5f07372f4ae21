/*
 * Runs the device-service scenarios against the activity class a subclass supplies. Each test
 * launches the activity through Robolectric and sets the relevant system service through its
 * shadow. It then calls the Qt-facing method by reflection. It checks what reached
 * QtSide.properties, the vibrator, the started intents or the log.
 */
package org.qtproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Vibrator;

import org.junit.Test;
import org.qtproject.stubs.QtSide;
import org.qtproject.stubs.ShadowReviewManagerFactory;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** The device services the Qt side calls on a running MyQtActivity, for either version. */
public abstract class DeviceServicesCases extends QtTestCase {
    private final Class<? extends Activity> activityClass;
    protected Activity activity;

    protected DeviceServicesCases(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    protected void launch() {
        activity = Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * null means no network at all; true or false gives the active network with or without the
     * internet capability. The properties are cleared first so that the result comes from this
     * check alone. checkIC_Pending must end false on every path.
     */
    private Object internetOnWith(Boolean internetCapability) {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (internetCapability == null) {
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).clearAllNetworks();
        } else {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            if (internetCapability) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        }
        QtSide.clear();
        call(activityClass, "checkInternetConnection");
        idle();
        assertEquals(false, QtSide.properties.get("checkIC_Pending"));
        return QtSide.properties.get("InternetOn");
    }

    @Test
    public void checkInternetConnectionFollowsTheInternetCapability() {
        // Each call launches a fresh activity, so the two settings do not affect each other.
        assertEquals(true, internetOnWith(true));
        assertEquals(false, internetOnWith(false));
    }

    @Test
    public void checkInternetConnectionWithoutANetworkIsOff() {
        assertEquals(false, internetOnWith(null));
    }

    @Test
    public void aFailedInternetCheckCountsAsOn() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null capabilities make the check fail. The failure path still reports the internet as on
        // and clears the pending flag.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        call(activityClass, "checkInternetConnection");
        idle();
        assertEquals(true, QtSide.properties.get("InternetOn"));
        assertEquals(false, QtSide.properties.get("checkIC_Pending"));
        assertTrue(logged("Failed to checkInternetConnection"));
    }

    @Test
    public void checkCapabilitiesReportsTheSdkAndHaptics() {
        launch();
        call(activityClass, "checkCapabilities");
        idle();
        assertEquals(35, QtSide.properties.get("Android_SDK_INT"));
        // The default Robolectric vibrator reports a vibrator, so haptics are reported as present.
        assertEquals(true, QtSide.properties.get("hasHaptic"));
    }

    @Test
    public void withoutAVibratorThereIsNoHapticAndNoVibration() {
        launch();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator, hasHaptic is never set and vibrate starts nothing.
        shadowOf(vibrator).setHasVibrator(false);
        call(activityClass, "checkCapabilities");
        call(activityClass, "vibrate", "basic", 1);
        idle();
        assertNull(QtSide.properties.get("hasHaptic"));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * Cancels first so that an earlier vibration cannot be counted. Returns null when the call
     * started no vibration.
     */
    private long[] patternOf(String type, int intensity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        call(activityClass, "vibrate", type, intensity);
        return shadowOf(vibrator).isVibrating() ? shadowOf(vibrator).getPattern() : null;
    }

    @Test
    public void vibratePlaysTheWaveformOfEachType() {
        launch();
        // Basic intensities 1 to 3 give a single 40, 70 or 150 ms pulse. Success, error and
        // warning give three-step timings.
        assertArrayEquals(new long[] {40}, patternOf("basic", 1));
        assertArrayEquals(new long[] {70}, patternOf("basic", 2));
        assertArrayEquals(new long[] {150}, patternOf("basic", 3));
        assertArrayEquals(new long[] {50, 100, 150}, patternOf("success", 0));
        assertArrayEquals(new long[] {150, 100, 50}, patternOf("error", 0));
        assertArrayEquals(new long[] {100, 100, 100}, patternOf("warning", 0));
        // select plays one 50 ms vibration with no pattern, so its length is read from
        // getMilliseconds.
        patternOf("select", 0);
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void vibrateIgnoresUnknownTypesAndIntensities() {
        launch();
        // Intensity 0 or 4 for basic, and any unknown type, start nothing.
        assertNull(patternOf("basic", 0));
        assertNull(patternOf("basic", 4));
        assertNull(patternOf("buzz", 1));
    }

    @Test
    public void aPhoneIsNoTablet() {
        launch();
        // The default Robolectric screen is smaller than the 600dp case below, so it is no tablet.
        assertEquals(false, call(activityClass, "isTablet"));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void aSevenInchScreenIsATablet() {
        launch();
        assertEquals(true, call(activityClass, "isTablet"));
    }

    @Test
    public void computeInsetsSendsBothInsets() {
        launch();
        // Robolectric's activity context has no display; a device's has (ContextImpl.CONTEXT_TYPE_ACTIVITY).
        ReflectionHelpers.setField(activity.getBaseContext(), "mContextType", 2);
        call(activityClass, "computeInsets");
        assertEquals(0, QtSide.properties.get("insetLeft"));
        assertEquals(0, QtSide.properties.get("insetTop"));
    }

    @Test
    public void setScreenOrientationRequestsIt() {
        launch();
        // The requested orientation is applied to the activity unchanged.
        call(activityClass, "setScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void shareAppOffersTheTextInAChooser() {
        launch();
        // The intent is started as a chooser wrapping an ACTION_SEND of plain text with the given
        // subject and body.
        call(activityClass, "shareApp", "share", "A subject", "Come and play");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("A subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openSettingsForTtsStartsTheTtsSettings() {
        launch();
        call(activityClass, "openSettingsForTTS");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", intent.getAction());
        // Only the NEW_TASK bit is checked, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void openSettingsForTtsWithoutTheScreenOnlyLogs() {
        launch();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The call then takes its failure path, which logs and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        call(activityClass, "openSettingsForTTS");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("Failed to openSettingsForTTS"));
    }

    @Test
    public void askReviewRequestsThenLaunchesTheReviewFlow() {
        launch();
        call(activityClass, "askReview");
        idle();
        // launchedFlows reaches 1 only when the review request has completed and the flow has then
        // been launched from it.
        assertEquals(1, ShadowReviewManagerFactory.launchedFlows);
    }
}
