/*
 * Shows a full-window splash image taken from this activity's manifest meta-data, then launches
 * MyQtActivity and finishes itself. The image key depends on whether the display is taller than it
 * is wide, with a generic key as fallback. startMain runs on the first draw of the window, or at
 * once if setup throws, and it posts a delayed launch that also clears the static instance.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity
{
    /**
     * The draw listener and the error path reach startMain through this; it is cleared once the
     * launch has run.
     */
    public static MySplashScreenActivity m_instance = null;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    //============
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_instance = this;
        
        try
        {
            PackageManager pm = getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int drawableSplashId = 0;
            
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            String myKey = "android.app.splash_screen_drawable_portrait";
            // Square or wider screens use the landscape key; for example, 2400 x 1080 picks
            // landscape.
            if(metrics.heightPixels <= metrics.widthPixels)
            {
                myKey = "android.app.splash_screen_drawable_landscape";
            }
            // Falls back to the generic key when the orientation-specific one is absent.
            if(!ai.metaData.containsKey(myKey)) myKey = "android.app.splash_screen_drawable";
            
            if(ai.metaData.containsKey(myKey))
            {
                drawableSplashId = ai.metaData.getInt(myKey);

                // Full-window image view scaled to fit the screen
                ImageView splash_image = new ImageView(this);
                splash_image.setImageDrawable(getResources().getDrawable(drawableSplashId, this.getTheme()));
                splash_image.setScaleType(ImageView.ScaleType.FIT_XY);
                splash_image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                
                setContentView(splash_image);
                
                Log.d("Solitaire Mobile: Android", "m_splashScreen created and set!");
                // Starts the main activity once the splash has been drawn. The listener stays, and
                // later draws start nothing.
                this.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener()
                {
                    private boolean wasMainStarted = false;

                    @Override
                    public void onDraw()
                    {
                        Log.d("Solitaire Mobile: Android", "onDraw");
                        if(!wasMainStarted)
                        {
                            wasMainStarted = true;
                            m_instance.startMain();
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("Solitaire Mobile: Android", "m_splashScreen NOT created and set!");
            // If setup fails, the splash is skipped and the main activity is launched straight
            // away.
            m_instance.startMain();
        }
    }//onCreate()

    //===============
    public void startMain()
    {
        final Runnable r = new Runnable()
        {
            public void run()
            {
                Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
                // Starts the main activity in a new task with CLEAR_TOP and no animation, then
                // finishes this one and drops its static reference.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                m_instance = null;
            }
        };

        // The launch runs 40 ms later on the main looper, after the current draw pass has
        // returned.
        handler.postDelayed(r, 40);
    }//startMain()
}//class
