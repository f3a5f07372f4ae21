package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.qtproject.QtTestCase;
import org.qtproject.stubs.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class SmokeTest extends QtTestCase {
    @Test
    public void checkInternetConnectionReachesTheQtSide() {
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);

        MyQtActivity.checkInternetConnection();
        idle();

        assertEquals(true, QtSide.properties.get("InternetOn"));
        assertEquals(false, QtSide.properties.get("checkIC_Pending"));
    }
}
