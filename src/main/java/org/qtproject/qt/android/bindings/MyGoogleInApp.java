package org.qtproject.qt.android.bindings;

/**
 * In-app billing. MyQtActivity refreshes and resumes the billing source on every resume and
 * destroys it with the activity, once an instance exists.
 */
public class MyGoogleInApp
{
    public static MyGoogleInApp m_instance = null;
    /**
     * This is created with the class, so a refresh works before any MyGoogleInApp has been
     * constructed.
     */
    public static BillingDataSource billingDataSource = new BillingDataSource();

    public MyGoogleInApp()
    {
        m_instance = this;
    }

    public static void refreshBillingDataSource()
    {
        // MyQtActivity.m_instance must be set first, because the billing client is built with it
        // as its context.
        billingDataSource.refresh(MyQtActivity.m_instance);
    }
}
