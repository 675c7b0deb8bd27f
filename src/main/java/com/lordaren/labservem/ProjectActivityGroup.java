/*
 * Container activity that embeds ProjectListActivity through a LocalActivityManager and shows that
 * child's window as its own content. On creation it restores a DataClass from saved state into the
 * application. It finishes itself, or its parent, when no username is stored, and onResume repeats
 * that check. Saved state carries the DataClass under "data".
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class ProjectActivityGroup extends ActivityGroup {
	private static final String TAG = "ProjectActivityGroup";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile) getApplication()).setData(data);
			}
		}
		DataClass labServeData = ((LabServeMobile) getApplication()).getData();
		// Missing data or a null username counts as logged out, and the enclosing parent is
		// finished when there is one.
		if (labServeData == null || labServeData.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		}
		LocalActivityManager m = getLocalActivityManager();
		Intent i = new Intent(this, ProjectListActivity.class);
		Window w = m.startActivity("ProjectListActivity", i);
		// The child's decor view becomes this activity's content, so the embedded list fills the
		// group's screen.
		View v = w.getDecorView();
		this.setContentView(v);
	}

	/**
	 * Activity's default finishFromChild calls finish, so this empty override leaves the group
	 * open and it closes only through its own finish calls.
	 */
	@Override
	public void finishFromChild (Activity child) {
		// a finishing child does not close the group
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onResume() {
        super.onResume();

        if (((LabServeMobile) getApplication()).getUsername() == null) {
        	finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       Log.w(TAG, "onSaveInstanceState");
       super.onSaveInstanceState(outState);
       // onCreate and onRestoreInstanceState read this back under the same "data" key; DataClass
       // must be Serializable.
       outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       Log.w(TAG, "onSaveInstanceState");
       if (savedInstanceState != null) {
    	   DataClass data = (DataClass) savedInstanceState.getSerializable("data");
    	   if (data != null) {
        	   Log.w(TAG, "onSaveInstanceState:data restored");
    		   ((LabServeMobile) getApplication()).setData(data);
    	   }
       }
    }
}
