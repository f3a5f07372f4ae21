package org.qtproject.qt.android.bindings;

import android.app.Activity;

/** Stand-in for Qt 6's QtActivity (Qt's Android classes are not here): a plain Activity. */
public class QtActivity extends Activity {
}
