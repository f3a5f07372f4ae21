package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gsoftteam.solitairemobile.R;

import org.junit.Test;
import org.qtproject.QtTestCase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class ActivityTest extends QtTestCase {
    private static int splashOf(MySplashScreenActivity splash) {
        ImageView image = (ImageView) shadowOf(splash).getContentView();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSplashHandsOverToMyQtActivity40msAfterItsFirstFrame() {
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        assertEquals(R.drawable.splash_portrait, splashOf(splash));
        idleFor(100);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idleFor(39);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idleFor(1);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyQtActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION, intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        assertTrue(splash.isFinishing());
        idleFor(100);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w470dp-h470dp")
    public void aSquareScreenGetsTheLandscapeSplash() {
        assertEquals(R.drawable.splash_landscape, splashOf(Robolectric.buildActivity(MySplashScreenActivity.class).setup().get()));
    }

    @Test
    public void myQtActivityShowsTheSplashOfTheOrientationAndKeepsTheScreenOn() {
        ActivityController<MyQtActivity> controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        assertEquals(R.drawable.splash_portrait, shadowOf(decor.getBackground()).getCreatedFromResId());
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertEquals(R.drawable.splash_landscape, shadowOf(decor.getBackground()).getCreatedFromResId());
    }

    @Test
    public void reportFullyDrawnIsReportedOnce() {
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        MyQtActivity.reportFullyDrawnFunc();
        MyQtActivity.reportFullyDrawnFunc();
        idle();
        assertTrue(shadowOf(activity).getReportFullyDrawn());
        assertEquals(1, logCount("reportFullyDrawnFunc"));
    }

    @Test
    public void hideAndroidSplashScreenOnlyLogs() {
        Robolectric.buildActivity(MyQtActivity.class).setup();
        MyQtActivity.hideAndroidSplashScreen();
        idle();
        assertTrue(logged("hideAndroidSplashScreen 35"));
        assertTrue(org.qtproject.stubs.QtSide.properties.isEmpty());
    }

    @Test
    public void resumeAndDestroyReachBillingOnlyWhenItExists() {
        ActivityController<MyQtActivity> controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        controller.pause().resume();
        assertNull(ReflectionHelpers.getField(MyGoogleInApp.billingDataSource, "billingClient"));

        new MyGoogleInApp();
        controller.pause().resume();
        assertNotNull(ReflectionHelpers.getField(MyGoogleInApp.billingDataSource, "billingClient"));
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(MyGoogleInApp.billingDataSource, "billingClient"));
    }

    @Test
    public void aboutToQuitEndsTheAppAtTheNextPause() {
        ActivityController<MyQtActivity> controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        controller.pause().resume();
        idleFor(5000);
        assertFalse(controller.get().isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        MyQtActivity.aboutToQuit();
        controller.pause();
        assertTrue(controller.get().isFinishing());
        idleFor(3999);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idleFor(1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
