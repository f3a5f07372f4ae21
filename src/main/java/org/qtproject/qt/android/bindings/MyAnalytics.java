package org.qtproject.qt.android.bindings;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics for the activity; MyFyber sends ad revenue through mFirebaseAnalytics once an
 * instance exists.
 */
public class MyAnalytics
{
    public static MyAnalytics m_instance = null;
    public static FirebaseAnalytics mFirebaseAnalytics = null;

    public MyAnalytics()
    {
        m_instance = this;
        // Each new instance replaces both statics. MyQtActivity.m_instance must already be set,
        // because it is the context passed here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }
}
