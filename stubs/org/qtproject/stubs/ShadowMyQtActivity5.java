package org.qtproject.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The Qt side's stand-in for the Qt 5 MyQtActivity's native methods (Robolectric shadow). */
@Implements(org.qtproject.qt5.android.bindings.MyQtActivity.class)
public class ShadowMyQtActivity5 extends ShadowActivity {
    @Implementation
    protected static void setShowOkDialogFor(String title, String text, String button) {
        QtSide.dialog(title, text, button);
    }

    @Implementation
    protected static void setAdBannerClicked() {
        QtSide.bannerClicked();
    }

    @Implementation
    protected static void setAdRewardedCompleted() {
        QtSide.rewardedCompleted();
    }

    @Implementation
    protected static void setAppProperty_Bool(String property, boolean value) {
        QtSide.property(property, value);
    }

    @Implementation
    protected static void setAppProperty_Float(String property, float value) {
        QtSide.property(property, value);
    }

    @Implementation
    protected static void setAppProperty_Int(String property, int value) {
        QtSide.property(property, value);
    }
}
