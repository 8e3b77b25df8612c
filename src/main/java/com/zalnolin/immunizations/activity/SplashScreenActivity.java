/*
 * Launch screen. When it is the root of its task, it shows the splash layout and runs a background
 * task that records the firstLoad preference and pauses for one second. When that task completes,
 * the screen opens the Immunisation activity with the component's asset URL and finishes. onStart
 * starts the task and onStop cancels it, so the next activity opens only if the splash stays
 * visible until the task completes.
 */
package com.zalnolin.immunizations.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.zalnolin.fmslib.FMSPreferences;
import com.zalnolin.fmslib.ui.FMSActivity;
import com.zalnolin.immunizations.R;

public class SplashScreenActivity extends FMSActivity {
	
	private ProgressDialog dialogprogress = null;
	private FirstRunAsyncTask firstRunTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Only continue when this activity is the root of its task,
    	// so the splash screen runs once at launch
    	if (!isTaskRoot())
    	{
    		finish();
    		return;
    	}
    	
        setContentView(R.layout.immunization_splash_screen);
        
        ActionBar mActionBar = getSupportActionBar();
		
		if (mActionBar != null) {
			mActionBar.hide();
		}
		
		dialogprogress = new ProgressDialog(this);
		dialogprogress.setCancelable(false);
		dialogprogress.setMessage(getString(R.string.dialog_loading));
    }
    
    @Override
    protected void onStart()
    {    	
    	super.onStart();
    	    	
    	// Runs on every start, not only the first. onStop cancels a run that has not finished, and
    	// leaving through startLancherActivity finishes this activity, so it starts at most once.
    	firstRunTask = new FirstRunAsyncTask();
    	firstRunTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	// cancel(true) interrupts the sleeping worker. A cancelled AsyncTask skips onPostExecute,
    	// so leaving the splash early does not open the Immunisation activity.
    	firstRunTask.cancel(true);
    }
    
    /**
     * Reloads the splash drawable when a configuration change reaches this activity without
     * recreating it, so the image is taken from the new configuration's resources.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ImageView sp = findViewById(R.id.ImageViewSplash);
        sp.setImageResource(R.drawable.splash_screen_bg);
	}
    
    /**
     * The launch arguments are empty UniqueID and componentName extras plus the Immunizations
     * component's asset URL. Finishing afterwards keeps the splash off the back stack.
     */
    public void startLancherActivity(){
		startActivity(new Intent(SplashScreenActivity.this, Immunisation.class).putExtra("UniqueID", "").
				putExtra("componentName", "")
				.putExtra("componentURL","file:///android_asset/components/Immunizations"));
		finish();
	}
    
    class FirstRunAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected synchronized Void doInBackground(String... params) 
        {
			// After any run firstLoad is false: an existing false value is left alone, and a
			// missing or true value is written as false.
			if(FMSPreferences.preferenceExists(FMSPreferences.DEFAULT_PREFERENCES_NAME, "firstLoad") && FMSPreferences.preferenceBoolean(FMSPreferences.DEFAULT_PREFERENCES_NAME, "firstLoad") == false)
			{         
            }
			else
			{
	            FMSPreferences.setPreferenceBoolean(FMSPreferences.DEFAULT_PREFERENCES_NAME, "firstLoad", false);
			}
			
			try {
                // This one-second sleep keeps the splash on screen. An interrupt from onStop's
                // cancel ends it early and is only printed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			
			return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
        	startLancherActivity();
        }

    }
}
