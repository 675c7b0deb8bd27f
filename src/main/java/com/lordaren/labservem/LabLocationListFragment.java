/*
 * Shows the list of lab locations and lets the user pick one. When the host activity is ready,
 * setup puts any saved DataClass back into the application. It closes the host if no user name is
 * set. It then reuses a retained adapter or builds a new one, wires clicks on gListView, and
 * starts LocationListTask. The task fetches the locations in the background with the stored
 * credentials. Back on the UI thread it fills the adapter, or shows the error as a toast one
 * second later. onAttach must run before setup, because setup and the task read the activity
 * field.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

public class LabLocationListFragment extends Fragment {
	public static Activity instance;
	final String TAG = "LabLocationListFragment";
	/**
	 * Set in onAttach. The cast means the host must be a LabLocationFragmentActivity, or attaching
	 * throws ClassCastException.
	 */
	LabLocationFragmentActivity activity;
		
	ViewGroup container;
	Bundle savedInstanceState;
	LayoutInflater inflater;
	LabLocationListAdapter labLocationListAdapter;
	LinearLayout layout;

	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = (LabLocationFragmentActivity) activity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		instance = null;
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = (LinearLayout)inflater.inflate(R.layout.lab_locations_list, container, false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// Setup runs here, after onCreateView has returned the layout, because it looks up
		// gListView through the activity.
		setup(savedInstanceState);
 	}

	private void setup(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The serialized DataClass is stored under "data". It replaces the application's copy
			// so the login check below sees the restored user.
			DataClass restoredData = (DataClass) savedInstanceState.get("data");
			if (restoredData != null) {
				((LabServeMobile) super.getActivity().getApplication()).setData(restoredData);
				Log.w(TAG, "savedInstanceState");			
			}
		}		

		DataClass data = ((LabServeMobile) activity.getApplication()).getData();
		// A null DataClass, a null user name, or one that is empty or only whitespace (such as "
		// ") counts as logged out.
		if ((data == null || data.username == null || data.username.trim().length() == 0)) {
			Log.w(TAG, "no saved data, logging out");
			// Inside a tab host the parent is finished, so the whole tabbed screen closes and not
			// just this tab's activity.
			if (activity.getParent()!=null) {
				activity.getParent().finish();
			} else {
				activity.finish();				
			}
			// Returning here skips the adapter, the click listener and the network task.
			return;
		} else {
			Log.w(TAG, "username=" + data.username);
		}

		// Reuses the adapter object passed over from the previous activity instance across a
		// configuration change, so loaded rows survive a rotation.
		labLocationListAdapter = (LabLocationListAdapter)activity.getLastNonConfigurationInstance();
		if( labLocationListAdapter==null ){
			Log.w(TAG, "No projectListAdapter retained");
			labLocationListAdapter=new LabLocationListAdapter(activity);
		}
		// Prepare ListView - control to choose one location from the list.
 		final ListView lv = (ListView)activity.findViewById(R.id.gListView);
 		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// The adapter's items must be Strings, because the clicked item is cast to a
 				// location id.
 				String locationId = (String) lv.getItemAtPosition(position);
 				// A LabLocationActivity is opened with the id as extra "locationId" only when
 				// setLocationId returns false. A true result ends the click here.
 				if ((locationId != null) && (!activity.setLocationId(locationId))) {
	 				Intent intent = new Intent(view.getContext(), LabLocationActivity.class);
					intent.putExtra("locationId", locationId);
					startActivityForResult(intent, 0);
 				} // if
 			} // onItemClick
        }); // setOnItemClickListener

		// The params are null because doInBackground ignores them.
		new LocationListTask().execute((Object[]) null);
    }
	
 	/**
 	 * The result type is the client itself, which carries either the fetched locations or an error
 	 * text for onPostExecute to check.
 	 */
 	private class LocationListTask extends AsyncTask<Object, Object, LabLocationListClient> {
		Activity context;
        private final ProgressDialog dialog;

        public LocationListTask() {
        	// The progress dialog belongs to the parent activity when there is one, so it shows
        	// over the tab host window.
        	if (activity.getParent()!=null) {
        		context = activity.getParent();
        	} else {
        		context = activity;
        	}
	    	this.dialog = new ProgressDialog(context);
	    }

	    @Override
	    protected void onPreExecute() {
	    	if (dialog!=null) {
	    		dialog.setMessage("Reading locations");
	    		dialog.show();
	    	}
        }

	    @Override
	    protected LabLocationListClient doInBackground(Object... params) {
	    	LabLocationListClient c = new LabLocationListClient();
	    	try {
				// The credentials are read from the application's DataClass at run time, on the
				// background thread.
				c.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				c.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				c.invoke();
	    	} catch (IOException ioe) {
	    		ioe.printStackTrace();
	    		Log.e("ERROR","I/O error reading locations", ioe);
	    		c.setError("Unable to establish network connection.\nPlease try again.");
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Log.e("ERROR","Exception reading locations", e);
	    		c.setError(LabServeUtility.parseException(e));
	    	} 
	    	return c;
	    }

	    @Override
	    protected void onPostExecute(LabLocationListClient c) {
	    	// The dialog is dismissed first, and the error toast below is delayed one second so it
	    	// appears after the dialog has gone.
	    	if (dialog!=null && dialog.isShowing()) dialog.dismiss();
			if (c==null) {
				Log.e("ERROR","LocationListClient (c) is null");
				showErrorAfterDialog("Unable to read location list",4001);
			} else if (c.getError() != null) {
				Log.e("ERROR","Unable to read location list\n" + c.getError());
				Log.e("ERROR",c.toString());
				showErrorAfterDialog("Unable to read location list\n" + c.getError(),4002);
			} else {
				ListView view = (ListView)activity.findViewById(R.id.gListView);
				try {
	    		    // Saving and restoring the list state around setAdapter keeps the scroll
	    		    // position when the adapter is set again.
	    		    Parcelable state = view.onSaveInstanceState();
					List<LabLocation> labServeLocations = c.getLabLocations();
					labLocationListAdapter.addLocations(labServeLocations);
					view.setAdapter(labLocationListAdapter);
		            view.onRestoreInstanceState(state);					
	    		} catch (Exception e) {
        			Toast.makeText(activity,LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
	    		}					
			}
	    }		
	}
	
	/**
	 * The toast waits one second so it appears after the progress dialog has gone; errorCode is
	 * not used.
	 */
	private void showErrorAfterDialog(final String msg, int errorCode) {
		// onPostExecute calls this on the main thread, so the new Handler posts the toast to the
		// main looper.
		Log.w(TAG, msg);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity,msg, Toast.LENGTH_LONG).show();
			}
		}
		, 1000);				
	}

}
