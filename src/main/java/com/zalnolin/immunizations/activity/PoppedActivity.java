/*
 * Base activity for pop-up screens. It hides the support action bar and gives subclasses shared
 * helpers to call after they set their layout: orientation locking by device class, a title bar
 * setter, and a bottom bar. When BaseTargetInstance allows it, the bottom bar's library button
 * leaves the component through exitComponent. Each helper looks its views up by ID and does
 * nothing when the layout lacks them.
 */
package com.zalnolin.immunizations.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.fmslib.ui.FMSActivity;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.BaseTargetInstance;

public class PoppedActivity extends FMSActivity {

	private static int popCount = 0;
	/**
	 * Only set_orientation_according_to_screen changes this, setting it to true on non-phone
	 * devices; nothing in this class sets it back to false.
	 */
	public boolean it_is_tab = false;
	protected boolean allowCastomTitle = true;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        ActionBar mActionBar = getSupportActionBar();
			
			if (mActionBar != null) {
				mActionBar.hide();
			}
	    }
	 
	 /**
	  * The result depends only on device class. Both orientation branches lock phones to portrait,
	  * let other devices follow the sensor, and mark those devices as tablets.
	  */
	 public void set_orientation_according_to_screen()
		{
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
	    	{
				if(FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					it_is_tab = true;
				}
	    	} 
	      else 
	      {
	    	  if(FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					it_is_tab = true;
				}
	    	}	
		}
	 
	/**
	 * Writes the title into the layout's title bar TextView instead of the window title and gives
	 * its parent the gradient background; with no such view in the layout the call does nothing.
	 */
	public void setTitle(CharSequence title) {
		TextView v = findViewById(R.id.TextView01_TitleBar);
		if(v != null){
		    ((View)v.getParent()).setBackgroundResource(R.drawable.lancher_title_gradient_bg);
		    v.setText(title);
		}
	}
	
	protected void initBottomBar(){
		ImageView imageButtonLibrary = 
				findViewById(R.id.ImageButtonLibrary);
		LinearLayout tableLayoutSection =
				findViewById(R.id.TableLayoutSection);
		
		if(imageButtonLibrary != null){
			
			// The library button and its section are shown or removed together, and only a shown
			// button gets a click listener.
			if(BaseTargetInstance.getInstance().isShowLibraryBtn()){
				imageButtonLibrary.setVisibility(View.VISIBLE);
				tableLayoutSection.setVisibility(View.VISIBLE);
				
				imageButtonLibrary.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						exitComponent();
					}
				});
			}else{
				imageButtonLibrary.setVisibility(View.GONE);
				tableLayoutSection.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hands this activity to BaseTargetInstance before calling finish, so its exit handling runs
	 * while the activity is not yet finishing.
	 */
	protected void exitComponent() {
		BaseTargetInstance.getInstance().exitComponent(PoppedActivity.this);
		finish();
	}
	
	/**
	 * Returning false declines the search request, so the search key opens nothing on these
	 * screens.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
}
