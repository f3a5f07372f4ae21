/*
 * Bridges a Qt Android activity to the FairBid ad SDK for banner, interstitial and rewarded ads,
 * all kept in static state shared between Qt-facing calls and SDK listener callbacks. initAds
 * creates the single instance once consent allows it, and its constructor configures FairBid on
 * the UI thread, then sets up the interstitial and, if already requested, the banner. Each ad type
 * follows the same cycle: a listener is installed once, a request clears the matching received
 * flag, and the callbacks push flags back to Qt through MyQtActivity.updateQtAdStatus with code 1,
 * 2 or 3 for banner, interstitial or rewarded. The banner sits in a FrameLayout attached to the
 * window's decor root and is scaled and moved to the rectangle Qt last passed to
 * showFyberBannerAd. Almost every step is posted with runOnUiThread, so MyQtActivity.m_instance
 * must exist before any method here is called.
 */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber
{
	private static final String FYBER_APP_ID = "YOUR_FAIRBID_APP_ID";
	private static final String INTERSTITIAL_PLACEMENT = "YOUR_INTERSTITIAL_PLACEMENT_ID";
	private static final String BANNER_PLACEMENT = "YOUR_BANNER_PLACEMENT_ID";
	private static final String REWARDED_PLACEMENT = "YOUR_REWARDED_PLACEMENT_ID";

        /**
         * Becomes true only at the end of the constructor's UI-thread runnable, so
         * requestFyberBanner does nothing until FairBid has been started.
         */
        public static boolean wasFyberInitialized = false;
	
	public static boolean wasFyberInterstitialReceived = false;
	public static boolean wasFyberRewardedReceived = false;	
	public static boolean wasFyberBannerReceived = false;	
	
	/**
	 * Set by the first banner onLoad, which attaches the container to the root view; later loads
	 * take the hide-and-restore path in onLoad instead.
	 */
	private static boolean wasAdBannerAddedToLayout = false;
	
	private static InterstitialListener fyberInterstitialListener;
	private static RewardedListener fyberRewardedAdListener;
	
	/**
	 * The interstitial retry counter may exceed this once: the fourth consecutive failure
	 * increments it to 4 and stops retrying. The rewarded and banner counters are reset on success
	 * but never checked.
	 */
	private static int allowedRetries = 3;	
	private static int mInterstitialAdRetries = 0;
	private static int mRewardedAdRetries = 0;
	private static int mBannerViewRetries = 0;
	
	/**
	 * Only used as a mute switch: any value below 0.01 mutes FairBid, so the default 0.5 starts
	 * unmuted.
	 */
	public static float myVolume = 0.5f;
	
	/**
	 * Single instance made by initAds; listener callbacks call adRevenuePaid through it.
	 */
	public static MyFyber m_instance = null;

	public static FrameLayout bannerView;
	
	private static ViewGroup viewGroup;
	/**
	 * The last rectangle requested by showFyberBannerAd, read by positionFyberBannerAd. The
	 * defaults put a 320x50 banner exactly its own width to the left and its own height above the
	 * origin.
	 */
	private static float bannerX = -320.0f;
	private static float bannerY = -50.0f;
	private static float bannerWidth = 320.0f;
	private static float bannerHeight = 50.0f;
	private static boolean doShowBannerAd = false;
	
	/**
	 * Derived by setUpMetrics from the screen's shorter side; the banner's height-to-width ratio
	 * reported to Qt comes from these two values.
	 */
	public static int finalAdHeight = 50;	
	public static int finalAdWidth = 320;
	
	public static Display display;
	public static DisplayMetrics outMetrics;	

	public static String bannerRenderingSdk= "";

	public static boolean isDeviceWithRoundedCorners = false;
	
	/**
	 * When consent checking is on and consent is missing, this only asks for consent and creates
	 * nothing. Because m_instance must be null, repeated calls after success never build a second
	 * instance or restart FairBid.
	 */
	public static void initAds()
	{
		if( MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven )
		{
			MyCMP.getConsent();
		}
		
		if( (!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) && m_instance == null  )
		{	
			m_instance = new MyFyber();
		}
	}
		
	/**
	 * Refreshes the shared display metrics and banner size. Example phone 1080x2340: ratio 2.17 is
	 * above 16/9 so the rounded-corner flag is set, width becomes max(320,1080)=1080 and height
	 * 1080*0.15625=168. A 1600x2560 tablet has ratio 1.6 (flag false), width 1600 and height
	 * 1600*0.125=200.
	 */
	public static void setUpMetrics()
	{
		display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();			
		outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);         
		
		int minSize = Math.min( outMetrics.widthPixels, outMetrics.heightPixels );
		int maxSize = Math.max( outMetrics.widthPixels, outMetrics.heightPixels );
		
		isDeviceWithRoundedCorners = (maxSize * 1.0f / minSize) > 16.0f/9.0f;
		
		
		finalAdWidth = Math.max(320,minSize);
		float ratio = MyQtActivity.isTablet() ? 0.125f : 0.15625f;
		finalAdHeight = Math.max( 50, (int)(((finalAdWidth * 1.f) * ratio)));
	}
	
	/**
	 * Re-reads metrics on every call, so it also refreshes finalAdWidth and finalAdHeight as a
	 * side effect; equal width and height count as landscape.
	 */
	public static boolean isPortrait()
	{
		setUpMetrics();
		
		return ( outMetrics.widthPixels < outMetrics.heightPixels );
	}

	/**
	 * All setup runs later on the UI thread, so wasFyberInitialized is still false when the
	 * constructor returns.
	 */
	public MyFyber()
	{		
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
				setUpMetrics();
				
				// Consent is granted before FairBid starts, so the mediated networks come up with
				// personalized ads allowed.
				setConsent(true);
					
			    MediationStartedListener mediationListener = new MediationStartedListener() {

				    @Override
				    public void onNetworkStarted(MediatedNetwork mediatedNetwork) {

					    String networkName = mediatedNetwork.getName();
					    String sdkVersion = mediatedNetwork.getVersion();

					    Log.d("Solitaire Mobile: Android", String.format("onNetworkStarted (%s,%s)", networkName, sdkVersion ) );
				    }

				    @Override
				    public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String errorMessage) {

					    String networkName = mediatedNetwork.getName();
					    String sdkVersion = mediatedNetwork.getVersion();

					    Log.d("Solitaire Mobile: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", networkName, sdkVersion, errorMessage ) );
				    }
			     };
				
			    // Applies the stored volume before start so the SDK begins in the right mute
			    // state.
			    FairBid.Settings.setMuted( myVolume < 0.01f );			    
			    FairBid.configureForAppId( FYBER_APP_ID )
                                          .enableLogs()
                                          .disableAutoRequesting()
                                          .withMediationStartedListener( mediationListener )
                                          .start( MyQtActivity.m_instance );
 
								//Turns off automatic requesting functionality.
								//When a ad unit is closed, FairBid will not automatically re-request demand.
								//The developer will need to manually call request() in order to load new ad units.
				
				createInterstitial();
				
				// A banner requested before initialization finished is created here, since
				// requestFyberBanner refused it while wasFyberInitialized was false.
				if( MyQtActivity.wasBannerRequested )
					createAdBanner();
			    
			    wasFyberInitialized = true;
		    }
	    }  );		
	}
	
	public static void revokePersonalizedAdsPermission()	
	{
		setConsent( false );
	}
	
	public static void requestPersonalizedAdsPermission()	
	{
		setConsent( true );
	}
	
	/**
	 * Sets the GDPR and LGPD flags to the same value in one UI-thread step. Any Throwable from the
	 * SDK is caught and dropped, leaving the previous consent in place.
	 */
	public static void setConsent( boolean allowConsent )
	{
		MyQtActivity.m_instance.runOnUiThread(new Runnable() { 
			@Override
			public void run() 
			{
				try 
				{
					if( allowConsent )
					{
						UserInfo.setGdprConsent(true, MyQtActivity.m_instance );
						UserInfo.setLgpdConsent(true,  MyQtActivity.m_instance );
					}
					else
					{
						UserInfo.setGdprConsent(false, MyQtActivity.m_instance );
						UserInfo.setLgpdConsent(false,  MyQtActivity.m_instance );
					}
				}
				catch(Throwable t) 
				{
						
						
				}
			}
	    });
	}

    /**
     * Logs each shown ad as an analytics ad_impression event, but only when both the analytics
     * wrapper and its Firebase instance exist; otherwise it only writes to the log.
     */
    public void adRevenuePaid(ImpressionData impressionData) 
	{
		Log.d("Solitaire Mobile: Android", "adRevenuePaid " + impressionData.toString() );
		                            
        // ad revenue event handling here
        if( MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics!=null )
        {
            Bundle params = new Bundle();
            params.putString("ad_platform", "Fyber_FairBid");
            params.putString("ad_source", impressionData.getDemandSource() );
            String[] adTypes = { "BANNER", "INTERSTITIAL", "REWARDED" };            
            // The placement type's internal code indexes the array, so 0 maps to BANNER, 1 to
            // INTERSTITIAL and 2 to REWARDED.
            params.putString("ad_format", adTypes[ impressionData.getPlacementType().getInternalCode() ] );            
            params.putString("ad_unit_name", impressionData.getNetworkInstanceId() );
            params.putDouble("value", impressionData.getNetPayout() );
            params.putString("currency",  impressionData.getCurrency() );  

            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", params);            
        }
    }
	
	/**
	 * Installs a fresh interstitial listener each time it is called and then requests an ad. A
	 * non-null listener field is what showFyberInterstitial takes as proof of setup.
	 */
	public static void createInterstitial()
	{		
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {  
			    fyberInterstitialListener = new InterstitialListener() {

				    @Override
				    public void onAvailable(String placementId) {
					    Log.d("Solitaire Mobile: Android", "onAvailable -> Fyber Interstitial");	
						// A successful load resets the retry count, so a later failure waits only
						// one minute again.
						mInterstitialAdRetries = 0;
						wasFyberInterstitialReceived = true;
						MyQtActivity.updateQtAdStatus( 2 );						
				    }

				    @Override
				    public void onUnavailable(String placementId) {

						Log.d( "Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Interstitial") );

						wasFyberInterstitialReceived = false;
						MyQtActivity.updateQtAdStatus( 2 );	
						
                        // Retries wait 1, 2 and 3 minutes after the first, second and third
                        // consecutive failures. The fourth failure returns here and no more
                        // requests are made until something calls loadInterstitial again.
                        mInterstitialAdRetries++;  
						if (mInterstitialAdRetries > allowedRetries)
							return;		
			
						// retry with a delay that grows by one minute per failed attempt
						CountDownTimer Counter = new CountDownTimer( mInterstitialAdRetries * 60000, mInterstitialAdRetries * 60000 - 5000 ) 
						{
							public void onTick(long millisUntilFinished) 
							{
							}

							public void onFinish() 
							{		
								loadInterstitial();
							}
						};

						Counter.start();					
				    }

				    @Override
				    public void onRequestStart(String placementId, String requestId) {
					    Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId,requestId) );
				    }
	
				    @Override
				    public void onShowFailure(String placementId, ImpressionData impressionData) {
					    Log.d("Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()) );
						
						// Qt got focus taken away in showFyberInterstitial, so a failed show must
						// give it back. A new request is needed because auto requesting is
						// disabled.
						MyQtActivity.setAppProperty_Bool( "appHasFocus", true );						
						loadInterstitial();
				    }

				    @Override
				    public void onShow(String placementId, ImpressionData impressionData) {
					    Log.d("Solitaire Mobile: Android", "onShow -> Fyber  Interstitial");
					    m_instance.adRevenuePaid(impressionData);
				    }

				    @Override
				    public void onClick(String placementId) {
					    Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber  Interstitial");
				    }

				    // After the ad closes, focus goes back to Qt and the next interstitial is
				    // requested, since FairBid will not do so by itself.
				    @Override
				    public void onHide(String placementId) {	
						
						
						MyQtActivity.m_instance.runOnUiThread( new Runnable() 
						{
							@Override
							public void run() 
							{					 
								Log.d("Solitaire Mobile: Android", "onHide -> Fyber  Interstitial");
								MyQtActivity.setAppProperty_Bool( "appHasFocus", true );						
								loadInterstitial();
							}
						});
				    }
			     };
			   
			   Interstitial.setInterstitialListener( fyberInterstitialListener );
			   
			   loadInterstitial();
		    }
	    } );
	}
	
	/**
	 * Clears the received flag and tells Qt before the result arrives, so Qt treats the
	 * interstitial as not ready until onAvailable fires.
	 */
	public static void loadInterstitial()
	{
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {	
			   wasFyberInterstitialReceived = false;	
			   Interstitial.request( INTERSTITIAL_PLACEMENT );
			   MyQtActivity.updateQtAdStatus( 2 );		
		    }  
		});		
	}	
	
	/**
	 * With no listener yet, this call only sets things up and shows nothing: it starts
	 * initialization if there is no instance, otherwise it rebuilds the interstitial, and the
	 * caller must call again later to show.
	 */
	public static void showFyberInterstitial()
	{		
		if( fyberInterstitialListener != null )
		{
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			    @Override
			    public void run() 
			    { 					   
				   Log.d("Solitaire Mobile: Android", "showFyberInterstitialAd");
					
					if( Interstitial.isAvailable( INTERSTITIAL_PLACEMENT ) ) 
					{
						// Focus is reported as lost only when an ad is really about to show;
						// onHide or onShowFailure sets it back.
						MyQtActivity.setAppProperty_Bool( "appHasFocus", false );						
						
						Interstitial.show( INTERSTITIAL_PLACEMENT  , MyQtActivity.m_instance );
					}
					else
					{   
						Log.d( "Solitaire Mobile: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial" );
					}
				}
			});		
		}
		else
		{
			if( m_instance == null )
				initAds();			
			else
				createInterstitial();
		}
	}	
	
	/**
	 * The first call installs the listener, and createRewarded requests an ad itself; later calls
	 * only request.
	 */
	public static void requestFyberRewarded()	
	{
		Log.d("Solitaire Mobile: Android", "requestFyberRewarded -> Fyber Rewarded");		
		
		if( fyberRewardedAdListener == null )		
			createRewarded();
		else		
			loadRewarded();
	}
	
	/**
	 * Unlike the interstitial, failures here are not retried and closing the ad does not request a
	 * new one; Qt must call requestFyberRewarded again.
	 */
	public static void createRewarded()	
	{
		Log.d("Solitaire Mobile: Android", "createRewarded -> Fyber Rewarded");
		
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
				fyberRewardedAdListener = new RewardedListener() {

				    @Override
				    public void onAvailable(String placementId) {
					    Log.d("Solitaire Mobile: Android", "onAvailable -> Fyber Rewarded");
					      mRewardedAdRetries = 0;
						  wasFyberRewardedReceived = true;
						  MyQtActivity.updateQtAdStatus( 3 );
				    }

				    @Override
				    public void onUnavailable(String placementId) {
						Log.d("Solitaire Mobile: Android", String.format("onUnavailable -> Fyber  Rewarded") );
						
							wasFyberRewardedReceived = false;	
							MyQtActivity.updateQtAdStatus( 3 );
						}

				    @Override
				    public void onShowFailure(String placementId, ImpressionData impressionData) {
					    Log.d("Solitaire Mobile: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()) );
						  
						MyQtActivity.setAppProperty_Bool( "appHasFocus", true );
						wasFyberRewardedReceived = false;	
						MyQtActivity.updateQtAdStatus( 3 );
				    }
				
				    @Override
				    public void onShow(String placementId, ImpressionData impressionData) {				    		
					    Log.d("Solitaire Mobile: Android", "onShow -> Fyber Rewarded");
					    m_instance.adRevenuePaid(impressionData);
					  
				    }

				    @Override
				    public void onClick( String placementId) 
					{
						MyQtActivity.m_instance.runOnUiThread( new Runnable() 
						{
							@Override
							public void run() 
							{		
								Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber Rewarded");
								MyQtActivity.setAppProperty_Bool( "appHasFocus", false );						
							}
						});						
				    }

				    @Override
				    public void onHide(String placementId) 
					{
						MyQtActivity.m_instance.runOnUiThread( new Runnable() 
						{
							@Override
							public void run() 
							{		
								Log.d("Solitaire Mobile: Android", "onAdHidden -> Fyber Rewarded");
								MyQtActivity.setAppProperty_Bool( "appHasFocus", true );
								wasFyberRewardedReceived = false;		
								MyQtActivity.updateQtAdStatus( 3 );
							}
						});			
						
				    }

				    @Override
				    public void onRequestStart(String placementId, String requestId) {
					    Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId,requestId) );
				    }

				    // The reward reaches Qt only when the SDK reports userRewarded as true; a
				    // completion without reward is only logged.
				    @Override
				    public void onCompletion(String placementId, boolean userRewarded) 
				    {   	
					    MyQtActivity.m_instance.runOnUiThread( new Runnable() 
						{
							@Override
							public void run() 
							{	
							   Log.d( "Solitaire Mobile: Android", String.format("onCompletion (%s) -> Fyber  Rewarded",userRewarded) );
							
							   if( userRewarded )
							   {
								   	MyQtActivity.setAdRewardedCompleted();
							   }
								
							}
						});				
				   }
			    };				
							
				Rewarded.setRewardedListener( fyberRewardedAdListener );				
				
				loadRewarded();	
			}
		});	
	}
	
	
	/**
	 * The request is sent before the flag is cleared, but both steps run in the same UI-thread
	 * runnable, and the callbacks that set it true are themselves posted to the same thread.
	 */
	public static void loadRewarded()
	{		
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
				Rewarded.request( REWARDED_PLACEMENT  );
				
				wasFyberRewardedReceived = false;
				MyQtActivity.updateQtAdStatus( 3 );
			}
		});			
	}	
	
	/**
	 * If no rewarded ad is ready this only logs; it does not request a new one.
	 */
	public static void showFyberRewarded()
	{
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
	 	  @Override
		  public void run() 
		  { 		
			  Log.d("Solitaire Mobile: Android", "showFyberRewarded");
			  
			  if( Rewarded.isAvailable( REWARDED_PLACEMENT  ) )			  
			  {
				MyQtActivity.setAppProperty_Bool( "appHasFocus", false );						
				
				Rewarded.show( REWARDED_PLACEMENT , MyQtActivity.m_instance );
			  }
			  else
			  {
				  Log.d("Solitaire Mobile: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
			  }
			 
		  }
	    } );		
	}	
	
	/**
	 * The volume is stored at once on the calling thread and the mute state follows on the UI
	 * thread. Example: 0.005 mutes, 0.5 unmutes; no other level is passed to the SDK.
	 */
	public static void setFyberAdVolume( float requestedVolume )
	{
		myVolume = requestedVolume;
			
			MyQtActivity.m_instance.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{					 	
				try 
				{					
					FairBid.Settings.setMuted( myVolume < 0.01f );
					
					Log.d("Solitaire Mobile: Android", "Fyber-> setAppVolume: "  + myVolume );					
				} 
				catch(Throwable t) 
				{
					Log.d("Solitaire Mobile: Android", "Fyber-> Failed to setFyberAdVolume ", t);					
				}
			}
		});		
	}	
	
	/**
	 * Guards against a second container: a new banner is built only when none exists and FairBid
	 * has started. aboutToQuit clears bannerView, so a later request builds a fresh one.
	 */
	public static void requestFyberBanner()	
	{				
		if( bannerView == null && wasFyberInitialized )		
			createAdBanner();
	}
	

    /**
     * Builds the banner container, starts showing the placement into it, installs the listener and
     * a layout observer on the root view. The container is attached to the window only when the
     * first ad loads.
     */
    public static void createAdBanner() 
	{
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {  
				bannerView = new FrameLayout( MyQtActivity.m_instance );                
                
				bannerView.setClipChildren(false);                
                bannerView.setClipToPadding(false);               
                bannerView.setPaddingRelative(0, 0, 0, 0);
				// Keeps the ad views from taking focus away from the Qt view.
				bannerView.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );

				// On portrait tablets the container gets a fixed size scaled by density. Example:
				// density 2.625 gives 2.625/1.75=1.5, so 320x50 becomes 480x75; density 1.5 gives
				// 0.86, lifted to 1.1, so 352x55.
				if( isPortrait() && MyQtActivity.isTablet() )				    				
				{						
					bannerView.setLayoutParams( new ViewGroup.LayoutParams( (int)(bannerWidth  * Math.max(1.1f, (outMetrics.density) / 1.75f)), 
																							(int)(bannerHeight * Math.max(1.1f, (outMetrics.density) / 1.75f)) ) );
				}
				else
				{
					bannerView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
																							ViewGroup.LayoutParams.WRAP_CONTENT ) );
				}																		

				BannerOptions options = new BannerOptions()
					.placeInContainer(bannerView)
					.setAdaptive(isPortrait() && MyQtActivity.isTablet() );
				

				Banner.show( BANNER_PLACEMENT ,
							 options,
							 MyQtActivity.m_instance);
                
                Banner.setBannerListener( new BannerListener() {

						@Override
						public void onLoad( String placementId ) 
						{						     
							MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							    @Override
							    public void run() 
							    {							
															
								// Example: 168/1080 is about 0.156 on the phone traced in
								// setUpMetrics; clamping to 320x50 on small screens gives 0.15625.
								float heightToImplicitWidthRatio = finalAdHeight * 1.f / (finalAdWidth * 1.f);
								
								MyQtActivity.setAppProperty_Float( "onlineBanner_HtoW_Ratio",  heightToImplicitWidthRatio );							
								
							    Log.d( "Solitaire Mobile: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, Width: %d, Height: %d, H/W:%f}", outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, finalAdWidth,finalAdHeight,  heightToImplicitWidthRatio ) );
							
							
								Log.d("Solitaire Mobile: Android", "onAdLoaded -> Fyber Banner");
								
								mBannerViewRetries = 0;
								
								wasFyberBannerReceived = true;
								MyQtActivity.updateQtAdStatus( 1 );								
										
								// A reload while already attached hides the banner after 10 ms,
								// then restores the saved rectangle at about 105 ms and again at
								// about 205 ms. The values are copied first because the hide call
								// overwrites the statics with the off-screen defaults.
								if( wasAdBannerAddedToLayout )
								{								
									// hide briefly, then restore the last requested placement
									final boolean auxSBA = doShowBannerAd;
									final float auxBX = bannerX;
									final float auxBY = bannerY;
									final float auxBW = bannerWidth;
									final float auxBH = bannerHeight;									
		
									CountDownTimer Counter = new CountDownTimer( 10, 5) 
									{
										public void onTick(long millisUntilFinished) {}

										public void onFinish() 
										{	
											showFyberBannerAd( false, -320.0f, -50.0f,320.0f,50.0f );
										}
									};
									Counter.start();					

									CountDownTimer Counter2 = new CountDownTimer( 100+5, 95) 
									{
										public void onTick(long millisUntilFinished) {}

										public void onFinish() 
										{	
											showFyberBannerAd( auxSBA, auxBX, auxBY, auxBW, auxBH );
										}
									};
									Counter2.start();						

									CountDownTimer Counter3 = new CountDownTimer( 200+5, 195) 
									{
										public void onTick(long millisUntilFinished) {}

										public void onFinish() 
										{											
											showFyberBannerAd( auxSBA,auxBX, auxBY, auxBW, auxBH );
										}
									};
									Counter3.start();	
								
									return;
							    }
								// The first load attaches the container to the root view and
								// applies whatever placement Qt last requested.
								wasAdBannerAddedToLayout = true;
								if( viewGroup != null )
									viewGroup.addView( bannerView );
								showFyberBannerAd( doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight  );
							}
                            });					
						}						

						@Override
						public void onError(String placementId, BannerError bannerError) 
						{  
										    
								// Only the flag and Qt are updated; no retry is scheduled for
								// banners.
								wasFyberBannerReceived = false;
								MyQtActivity.updateQtAdStatus( 1 );
							   
							    Log.d("Solitaire Mobile: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", bannerError.getErrorMessage() ) );								
						}

						@Override
						public void onShow(String placementId, ImpressionData data) 
						{
							// Each shown banner is logged for revenue and then repositioned, since
							// the new creative may have a different size.
							bannerRenderingSdk = data.getRenderingSdk();
							Log.d("Solitaire Mobile: Android", "onAdDisplayed -> Fyber Banner " + bannerRenderingSdk);	
							m_instance.adRevenuePaid(data);
							
							positionFyberBannerAd();
						}

						@Override
						public void onClick(String placementId) {
							Log.d("Solitaire Mobile: Android", "onAdClicked -> Fyber Banner");
						}

						@Override
						public void onRequestStart(String placementId, String requestId) {
							Log.d("Solitaire Mobile: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, requestId));
						}
					});
				
				// The observer is installed only when the decor root is a ViewGroup; it
				// repositions on every layout pass, which also picks up size changes after the ad
				// renders.
				View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
				if( rootView instanceof ViewGroup)
				{
					viewGroup = (ViewGroup)rootView;
					
					bannerView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() 
					{
						@Override
						public void onGlobalLayout() 
						{
							if( bannerView != null )
							{								                           								   
								Log.d("Solitaire Mobile: Android", "-- Fyber -- BANNER SIZE ----- Height: "  + finalAdHeight + " Width:" + finalAdWidth );
											
								positionFyberBannerAd();
							}
						}
					});				
				}								
				
				loadAdBanner();				
		    }
	    } );		
    }

	/**
	 * Does not request an ad; it only marks the banner as not received for Qt, and does nothing
	 * when no container exists.
	 */
	public static void loadAdBanner()
	{			
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
				if( bannerView == null)
					return;
				
				wasFyberBannerReceived = false;
				MyQtActivity.updateQtAdStatus( 1 );
			}
		});
	}
   
    /**
     * Calls made before the container exists are dropped without storing the rectangle, so onLoad
     * then uses the defaults.
     */
    public static void showFyberBannerAd(boolean requestedDoShowBannerAd, float requestedX, float requestedY, float requestedWidth, float requestedHeight)
    {       
        Log.d("Solitaire Mobile: Android", "Fyber - Positioning Ad( " + requestedX + "," + requestedY + ") - (" + requestedWidth + "," + requestedHeight + ")" );
		
		if( bannerView == null)
		{
			return;
		}
		
        doShowBannerAd = requestedDoShowBannerAd;
        bannerX = requestedX;
        bannerY = requestedY;
        bannerWidth = requestedWidth;
        bannerHeight = requestedHeight;
		
		if( requestedDoShowBannerAd )
		{
			// re-attach the banner so it ends up on top of the view hierarchy
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{ 
					if( bannerView != null && viewGroup != null )
					{	
						if( viewGroup.indexOfChild( bannerView ) >= 0 )
							viewGroup.removeView( bannerView );	
					}
					}
				});	
			
			MyQtActivity.m_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{ 
					if( bannerView != null )
					{	
						if( viewGroup != null && viewGroup.indexOfChild( bannerView ) < 0 )
							viewGroup.addView( bannerView );	
						
						positionFyberBannerAd();
					}
					}
				});				
		}
		else
		{
			positionFyberBannerAd();
		}		
    }
	
	/**
	 * Turns the stored rectangle into scale and translation of the container. Pivot 0,0 makes
	 * scaling keep the top-left corner fixed, so the translation is the banner's top-left
	 * position.
	 */
	private static void positionFyberBannerAd()
    {  
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
			
				if( bannerView != null )
                {
                    bannerView.setPivotX(0);
                    bannerView.setPivotY(0);
                }
            
				if( bannerView != null )
				{ 
					float myScale = 1.0f;
					
					if( doShowBannerAd )
					{    
					
						if( isPortrait() && MyQtActivity.isTablet() )                    						
						{      						
							bannerView.getLayoutParams().width = (int)( bannerWidth  * Math.max(1.1f, (outMetrics.density) / 1.75f) );
							bannerView.getLayoutParams().height = (int)( bannerHeight * Math.max(1.1f, (outMetrics.density) / 1.75f) );						
						}
						else
						{						
							bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;										
						}
						
						isPortrait();
						// Scale fits the view into the rectangle and never enlarges it. Example:
						// rectangle 400x60, finalAdWidth 1080, view 960x150 gives min(400/960,
						// 60/150)=0.4. Before layout the view is 0 wide, float division gives
						// infinity and the scale falls back to 1.
						myScale = Math.min( 1.0f, Math.min(Math.min(bannerWidth,  finalAdWidth )/bannerView.getWidth(), bannerHeight/bannerView.getHeight() ) );
                            
                            Log.d("Solitaire Mobile: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() );                                                        
                            Log.d("Solitaire Mobile: Android", "MyFyber.bannerWidth:" + bannerWidth + " MyFyber.bannerHeight:" + bannerHeight);
                            
                     	    Log.d("Solitaire Mobile: Android", "myScale:" + myScale  );
                                                             
							// Reported scales are the drawn size over the requested size; in the
							// example 0.4*960/400=0.96 and 0.4*150/60=1.0.
							MyQtActivity.setAppProperty_Float( "onlineBanner_W_Scale", (1.0f*myScale)*bannerView.getWidth()/bannerWidth );
							MyQtActivity.setAppProperty_Float( "onlineBanner_H_Scale",(1.0f*myScale)*bannerView.getHeight() / bannerHeight );
                                    
                            bannerView.setScaleX( myScale );
                            bannerView.setScaleY( myScale );								
                    
                            // Centers the scaled banner inside any spare space; in the example
                            // (400-384)/2 adds 8 to X and Y gets nothing. Negative spare space is
                            // clamped to 0, so an oversize banner starts at the rectangle's
                            // corner.
                            bannerView.setTranslationX( bannerX + Math.max( 0, (bannerWidth-(bannerView.getWidth() *myScale))/2 ));
                            bannerView.setTranslationY( bannerY + Math.max( 0, (bannerHeight-(bannerView.getHeight()*myScale))/2 ) );

								bannerView.setVisibility( View.VISIBLE );
                            
                            bannerView.invalidate();
						
								// Show is sent again each time the banner is positioned as
								// visible, using the same options as in createAdBanner.
								Banner.show( BANNER_PLACEMENT,
											 new BannerOptions()
											 .placeInContainer(bannerView)
											 .setAdaptive(isPortrait() && MyQtActivity.isTablet() ),
										 MyQtActivity.m_instance);
					}
					else
					{
						
						// The visibility check keeps repeated hide requests from calling
						// Banner.hide again once the container is already invisible.
						if( bannerView.getVisibility() != View.INVISIBLE )
						{ 
							Banner.hide( BANNER_PLACEMENT);
							bannerView.setVisibility( View.INVISIBLE );								
                
							Log.d("Solitaire Mobile: Android", "Banner.hide -> Fyber Banner");
						}
					}
				}
				}
				});
	}	
	
	/**
	 * Hides and detaches the container, destroys the placement and clears bannerView, which lets
	 * requestFyberBanner build a new banner later.
	 */
	public static void aboutToQuit()
    {
          MyQtActivity.m_instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() 
		    {
				if(  bannerView!=null  )
				{
					bannerView.setVisibility( View.INVISIBLE );	
					bannerView.invalidate();
					
					if( viewGroup != null && viewGroup.indexOfChild( bannerView ) >= 0 )
					{
						viewGroup.removeView( bannerView );	
						viewGroup.invalidate();
					}

					Banner.destroy(BANNER_PLACEMENT);
					
					bannerView = null;                
                
                    Log.d("Solitaire Mobile: Android", "MyFyber.bannerView.destroy() - DONE " );
				}
            }
        });
    }
	
    public static void onPause()
    {
    }
    
    public static void onResume()
    {
    }

    public static void onStop()
    {
    }
}
