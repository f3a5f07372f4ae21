package org.qtproject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.MySplashScreenActivity;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, as the device and the Qt side would do it: the splash screen hands over to the Qt 6
 * activity after its first frame, then the Qt 5 activity starts. Run by the README's start
 * command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;

        System.out.println("== Qt 6: launching MySplashScreenActivity");
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== splash finished: " + splash.isFinishing() + ", started: " + next.getComponent().getClassName());

        MyQtActivity qt6 = Robolectric.buildActivity(MyQtActivity.class, next).setup().get();
        MyQtActivity.checkCapabilities();
        MyQtActivity.checkInternetConnection();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Qt 6 MyQtActivity resumed: " + (qt6.getWindow().getDecorView().getBackground() != null ? "splash background set" : "no background"));

        System.out.println("== Qt 5: launching MyQtActivity");
        Robolectric.buildActivity(org.qtproject.qt5.android.bindings.MyQtActivity.class).setup();
        org.qtproject.qt5.android.bindings.MyQtActivity.checkCapabilities();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Qt 5 MyQtActivity created and resumed");
    }
}
