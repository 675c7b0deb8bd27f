/*
 * Hosts the location fragment from the location_fragment layout and passes location selections to
 * it. setLocationId records the choice in the shared DataClass under "LabLocation" before
 * forwarding it. After the activity is recreated, onRestoreInstanceState can therefore reload the
 * data and show the same location again.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class LabLocationFragmentActivity extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_fragment);		
    }
    
    public boolean setLocationId(String locationId) {
    	LabLocationFragment locationFragment = (LabLocationFragment)
                getSupportFragmentManager().findFragmentById(R.id.location_fragment);
    	// Any failure to record the selection, such as no DataClass being set, is ignored, and the
    	// fragment is still updated.
    	try {
    		((LabServeMobile) getApplication()).getData().setItemSelection("LabLocation",locationId);
    	} catch (Exception e ) {
    		//ignore
    	}
        // Returns false, and shows nothing, when the fragment is missing or was not declared in
        // the layout.
        if (locationFragment != null && locationFragment.isInLayout()) {
        	locationFragment.setLocationId(locationId);
            return true;
        }
        
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when no user is logged in.
        if (((LabServeMobile) getApplication()).getUsername() == null) finish();
    }

	private static final String TAG = "LabLocationFragmentActivity";

	@Override
	public void onBackPressed() {
		// When this activity is embedded in a parent activity, the parent handles back.
		if (this.getParent() != null) {
			this.getParent().onBackPressed();
		} else {
			finish();
		}
	}

	//Android may terminate the activity rather than switch when the screen rotates,
	//so state is saved and restored manually.
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		 Log.w(TAG,"onSaveInstanceState");
		 super.onSaveInstanceState(outState);
		 outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
    }
   
   
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {	   	
		 super.onRestoreInstanceState(savedInstanceState);
		 Log.w(TAG,"onSaveInstanceState");
	     if (savedInstanceState != null) {
		     DataClass dc = (DataClass) savedInstanceState.getSerializable("data");
		     if (dc != null) {
		    	 Log.w(TAG,"onSaveInstanceState:data restored");
		    	 ((LabServeMobile) getApplication()).setData(dc);            
		    	 String locationId = dc.getItemSelection("LabLocation");
		    	 if (locationId != null) {
		    		 setLocationId(locationId);
		    	 }
			 }
	     }
    }
}
