package com.lordaren.labservem;

import android.os.Bundle;
import android.util.Log;

public class AboutActivity extends LabServeMobileActivity {
	static {
		TAG = "AboutActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		// if there's something in savedInstanceState, then we set the current data, which should be logged in state
		if(savedInstanceState != null) {			
			DataClass dc = (DataClass)savedInstanceState.get("data");
			if(dc != null) {
				((LabServeMobile)getApplication()).setData(dc);
			}
		}
		// we check to make sure we have logged in instance, otherwise close window
		// this is to prevent people from launching this activity externally
		DataClass data = ((LabServeMobile)getApplication()).getData();
		// Both a missing data object and a missing username count as logged out; finishing the
		// parent closes the whole hosting screen, not just this tab.
		if(data == null || data.username == null) {
			Log.w(TAG,"no saved data, logging out");
			if(this.getParent() != null) {
				this.getParent().finish();
			} else {
				this.finish();
			}
		}		
		// Runs even after finish() was called, so the layout is still set before the activity
		// closes.
		setContentView(R.layout.about);
	}
	
	@Override
	public void onBackPressed() {
		if(this.getParent() != null) {
			this.getParent().onBackPressed();
		} else {
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on every resume because the session may have been cleared while this screen
		// was in the background.
		if(((LabServeMobile)this.getApplication()).getUsername() == null) {
			this.finish();
		}
	    
	}	
}
