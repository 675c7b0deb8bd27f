/*
 * Lists all lab locations for the logged-in user and opens one when tapped. onCreate restores the
 * saved DataClass, checks for a user, wires the list and starts LocationListTask. That task
 * fetches the locations with the stored credentials on a worker thread and hands them to the
 * adapter on the UI thread. The adapter is retained across configuration changes and the DataClass
 * is serialized into the saved state, so a rotation keeps both. Tapping a location records it as
 * the selected item and starts LabLocationActivity with its id.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class LabLocationListActivity extends LabServeMobileActivity {
	
	LabLocationListAdapter labLocationListAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Overwrites the inherited TAG so this class's log lines carry its own name.
		 TAG = "LabLocationListActivity";

	     if (savedInstanceState != null) {
		     // After recreation, the saved DataClass is put back into the application before the
		     // login check reads it.
		     DataClass dc = (DataClass) savedInstanceState.get("data");

			 if (dc != null) {
				 ((LabServeMobile) getApplication()).setData(dc);            
			     Log.w(TAG,"savedInstanceState");
			 }
	     }

	     DataClass data = ((LabServeMobile) getApplication()).getData();
	     // Only a null DataClass or a null username counts as logged out here; a blank name
	     // passes. finish() does not stop onCreate, so the rest of setup still runs.
	     if ((data == null) || (data.username == null)) {
		    Log.w(TAG,"no saved data, logging out");
		    if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
	     }
	     
	     setContentView(R.layout.lab_locations_list);
	     
	     // Reuses the adapter returned by onRetainNonConfigurationInstance before a configuration
	     // change, or creates a new one.
	     labLocationListAdapter = (LabLocationListAdapter) this.getLastNonConfigurationInstance();
         if (labLocationListAdapter == null) {

             Log.w(TAG,"No projectListAdapter retained");
             labLocationListAdapter = new LabLocationListAdapter(this);  //passing in the context
         }
         
         //Pick a lab
		 ListView lv = (ListView)findViewById(R.id.gListView);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, final View view,
		            int position, long id) {
		    		// Header rows carry a null id, so tapping them does nothing.
		    		String locationId = (String) lv.getItemAtPosition(position);
		    		if (locationId != null) {
		    			// Stores the selection in the inherited fields, then launches the detail
		    			// screen with the id as the "locationId" extra and request code 0.
		    			selectedItem = locationId;
		    			activityTabName = "LabLocation";
		    			
		    			Intent myIntent = new Intent(view.getContext(), LabLocationActivity.class);
		    			myIntent.putExtra("locationId",locationId);
		                startActivityForResult(myIntent, 0);
		    		}
		   	}
        });

        // The cast passes a null params array rather than an array holding one null;
        // doInBackground ignores its arguments.
        new LocationListTask().execute((Object[]) null); //start async
	}


	@Override
	public void showErrorAfterDialog(final String msg, final int errorCode) {
		Log.w(TAG, msg);
		// Shows the message as a long toast one second later, after the caller has already
		// dismissed its progress dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LabLocationListActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}, 1000);

	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Closes the screen once no username is stored in the application.
        if (((LabServeMobile) getApplication()).getUsername() == null) finish();
    }

	@Override
	public void onBackPressed() {
		if (this.getParent() != null) {
			this.getParent().onBackPressed();
		} else {
			finish();
		}
	}


	@Override
    public Object onRetainNonConfigurationInstance() {
		Log.w("LabServeMobile","onRetainNonConfigurationInstance");
        return labLocationListAdapter;
    }

	//Android may terminate the activity rather than switch when you rotate the screen,
	//so state is saved and restored manually in this case.
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		 Log.w(TAG,"onSaveInstanceState");
		 super.onSaveInstanceState(outState);
		 // Saved under "data", the key that onCreate and onRestoreInstanceState read back.
		 outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
    }
   
   
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {	   	
		 super.onRestoreInstanceState(savedInstanceState);
		 Log.w(TAG,"onSaveInstanceState, bundle=" + (savedInstanceState == null ? "null" : "not null"));
	     if (savedInstanceState != null) {
		     DataClass dc = (DataClass) savedInstanceState.getSerializable("data");

			 if (dc != null) {
				 Log.w(TAG,"onSaveInstanceState:data restored");
				 ((LabServeMobile) getApplication()).setData(dc);            
			 }
	     }
       }
    
    //Background task so UI thread not blocked while retrieving the Location list
 	private class LocationListTask extends AsyncTask<Object, Object, LabLocationListClient> {
 		/**
 		 * Progress dialog built in the constructor, with the parent activity as context when this
 		 * activity is embedded in one.
 		 */
 		private final ProgressDialog dialog;
 		Activity context;
 		
 		public LocationListTask() {
 			if (getParent() != null) {
 				context = getParent();
 			} else {
 				context = LabLocationListActivity.this;
 			}
 			this.dialog = new ProgressDialog(context);
 		}

 		// can use UI thread here
 		protected void onPreExecute() {
 			if (this.dialog != null) {
 				this.dialog.setMessage("Reading locations");
 				this.dialog.show();
 			}
 		}

 		// automatically done on worker thread (separate from UI thread)
 		protected LabLocationListClient doInBackground(final Object... args) {
 	     	// Errors are stored on the client instead of thrown, so onPostExecute gets the client
 	     	// back and checks getError.
 	     	LabLocationListClient c = new LabLocationListClient();
 		   	try {
 		   		c.setUsername(((LabServeMobile) getApplication()).getUsername());
 		   		c.setPassword(((LabServeMobile) getApplication()).getPassword());
 		   		c.invoke();
 		   		return c;
 		   		
 		   	} catch (IOException e) {
 				e.printStackTrace();
 				Log.e("ERROR","I/O error reading locations",e);
                	c.setError("Unable to establish network connection.\nPlease try again.");
                	return c;

 		   	} catch (Exception e) {
 				e.printStackTrace();
 				Log.e("ERROR","Exception reading locations",e);
                	c.setError(LabServeUtility.parseException(e));
                	return c;
 		   	}
 		}

 		// can use UI thread here
 		protected void onPostExecute(final LabLocationListClient c) {
 			if (this.dialog != null && this.dialog.isShowing()) {
 				this.dialog.dismiss();
 			}
 			// On failure, a delayed toast is shown and the list is left as it was.
 			if (c == null) {
 				// Error
 				Log.e("ERROR","LocationListClient (c) is null");
 				showErrorAfterDialog("Unable to read location list",4001);
 				return;
 			} else {
 				if (c.getError() != null) {
 					Log.e("ERROR","Unable to read location list\n" + c.getError());
 					Log.e("ERROR",c.toString());
 					showErrorAfterDialog("Unable to read location list\n" + c.getError(),4002);
 					return;
 		    	}
 			}

 			ListView lv = (ListView)findViewById(R.id.gListView);
         	try {
         		
 		    	//store the scroll position so we can restore it below
 			 	Parcelable state = lv.onSaveInstanceState();
         		
 			 	List<LabLocation> labLocations = c.getLabLocations();
         		
 			 	//call adapter method to add new locations
 			 	labLocationListAdapter.addLocations(labLocations);
         		
                lv.setAdapter(labLocationListAdapter);
                lv.onRestoreInstanceState(state);

 			 } catch (Exception e) {
 			 	Toast.makeText(LabLocationListActivity.this, LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
 			 }
 		 }
 	}
}
