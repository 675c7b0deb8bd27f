/*
 * An abstract base for the app's activities. onCreate records the app version once in
 * WebserviceClient.agentVersion. The state hooks serialize the application's DataClass under
 * "data", with the subclass's current item selection written in first, and put it back into the
 * application on restore. Helpers show delayed error toasts and restart the tabbed main screen.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * Base class for the app's activities.
 */
public abstract class LabServeMobileActivity extends Activity {
	/**
	 * This field is static, so every subclass shares one TAG; assigning it in one subclass changes
	 * it for all.
	 */
	protected static String TAG="LabServeMobileActivity (unknown subclass)";
	/**
	 * The selection is saved only when both this field and selectedItem are non-null.
	 */
	protected String activityTabName;  
	protected String selectedItem;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (WebserviceClient.agentVersion == null) {
			try {
				WebserviceClient.agentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) { // Name not found
			}
		}
	}//onCreate

	/**
	 * Starts LabServeActivity with CLEAR_TOP and NEW_TASK, so the tab screen comes up again above
	 * the task.
	 */
	static final void restartApplication(Activity activity) {
		Intent i = new Intent(activity, LabServeActivity.class);  
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
    	activity.startActivityForResult(i,0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		Log.w(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// save the data
		DataClass data = ((LabServeMobile) getApplication()).getData();
		if (activityTabName!=null && selectedItem!=null) {
			data.setItemSelection(activityTabName, selectedItem);
		}
		outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		Log.w(TAG, "onSaveInstanceState");
		if (savedInstanceState != null) {
			DataClass restoredData = (DataClass) savedInstanceState.getSerializable("data");
			if (restoredData != null) {
				Log.w(TAG, "onSaveInstanceState:data restored");
				((LabServeMobile) getApplication()).setData(restoredData);
			}
		}		
	}

	public void noViewerError(String type) {
		// "application/pdf" becomes "pdf", which gives "Please install a viewer to display pdf".
		// "application/" becomes "these types of". Other types such as "image/png" are kept whole.
		if (type.startsWith("application/")) {
			type = type.substring(type.indexOf("/")+1);
			if (type.trim().length()==0) {
				type="these types of";
			}
		}
		showErrorAfterDialog("Please install a viewer to display "+type,1016);		
	}
	
	public void showErrorAfterDialog(final String msg, int errorNumber) {
		Log.w(TAG, msg);
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LabServeMobileActivity.this,msg, Toast.LENGTH_LONG).show();
				}
			}
		, 1000);				
	}

} // LabServeMobileActivity
