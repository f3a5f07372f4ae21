package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import org.qtproject.stubs.QtSide;

/**
 * Stand-in for Qt 5's QtActivity (Qt's Android classes are not here): a plain Activity whose key
 * presses and splash hiding reach the Qt side's stand-in.
 */
public class QtActivity extends Activity {
    /** Qt's own key handling: the key goes to Qt. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QtSide.keysToQt.add(keyCode);
        Log.d(QtSide.TAG, "onKeyDown " + keyCode);
        return true;
    }

    /** The Activity's own key handling, past Qt. */
    public boolean super_onKeyDown(int keyCode, KeyEvent event) {
        QtSide.keysPastQt.add(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public void hideSplashScreen(int duration) {
        QtSide.splashHides++;
        Log.d(QtSide.TAG, "hideSplashScreen " + duration);
    }
}
