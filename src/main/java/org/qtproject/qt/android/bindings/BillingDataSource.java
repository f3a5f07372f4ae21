/*
 * Keeps one Play Billing client for the app. refresh builds the client on first use and starts a
 * connection whenever the client is not ready. resume queries owned one-time purchases through the
 * same callback that receives purchase updates. destroy ends the connection and drops the client,
 * so a later refresh builds a new one. Each of the three callbacks only logs the response code
 * with a message or a purchase count.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * The Play billing connection behind MyGoogleInApp: refresh connects when there is no
 * connection, resume asks for the purchases once connected, destroy ends the connection.
 */
public class BillingDataSource implements BillingClientStateListener, PurchasesUpdatedListener
{
    /**
     * Null before the first refresh and after destroy, so resume and destroy test for null before
     * any use.
     */
    private BillingClient billingClient = null;

    //=============
    public void refresh(Context context)
    {
        // The client is built once and reused, so repeated refreshes keep one listener
        // registration; after destroy the field is null again and a new client is built here.
        if(billingClient == null)
        {
            // This object receives purchase updates. Pending purchases must be enabled for
            // one-time products before the Billing library will build the client.
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        }

        // The connection result arrives in onBillingSetupFinished or onBillingServiceDisconnected.
        // Nothing reconnects after a disconnect; the next refresh does.
        if(!billingClient.isReady()) billingClient.startConnection(this);
    }//refresh()

    //=============
    public void resume()
    {
        // Right after the first refresh the connection is usually not ready yet, so the purchase
        // query runs only on a resume that follows a finished setup.
        if(billingClient != null && billingClient.isReady())
        {
            // Passing onPurchasesUpdated as the response listener gives query results and live
            // purchase updates one logging path. Only INAPP products are queried.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this::onPurchasesUpdated);
        }
    }//resume()

    //=============
    public void destroy()
    {
        if(billingClient != null)
        {
            billingClient.endConnection();
            // Dropping the reference makes the next refresh build a fresh client, since a client
            // whose connection was ended cannot be connected again.
            billingClient = null;
        }
    }//destroy()

    //=============
    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        Log.d("Solitaire Mobile: Android", "BillingDataSource - setup finished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    //=============
    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d("Solitaire Mobile: Android", "BillingDataSource - service disconnected");
    }

    //=============
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // A null purchase list is logged as a count of 0.
        Log.d("Solitaire Mobile: Android", "BillingDataSource - purchases: " + billingResult.getResponseCode() + " " + (purchases == null ? 0 : purchases.size()));
    }
}//class
