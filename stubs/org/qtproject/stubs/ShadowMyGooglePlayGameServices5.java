package org.qtproject.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Qt side's stand-in for the Qt 5 MyGooglePlayGameServices' native methods (Robolectric shadow). */
@Implements(org.qtproject.qt5.android.bindings.MyGooglePlayGameServices.class)
public class ShadowMyGooglePlayGameServices5 {
    @Implementation
    protected static void setFetchSaveReady(String key, String data) {
        QtSide.fetchSaveReady(key, data);
    }

    @Implementation
    protected static void setPushSaveReady(String key, boolean success) {
        QtSide.pushSaveReady(key, success);
    }
}
