/*
 * Shows one lab location inside its host activity and opens what its entries point to. The host
 * calls setLocationId, which either reuses a location from the static cache or runs LocationTask
 * to fetch it with the stored credentials. The location is then handed to the adapter while the
 * list keeps its scroll position. Clicking an entry opens map links in a viewer and downloads
 * anything else with DownloadTask, which reports progress to a shared dialog and opens the file
 * through a FileProvider. Setup runs once the activity exists, and the screen is closed when no
 * logged-in user is stored.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LabLocationFragment extends Fragment {

	private static final String TAG = "LabLocationFragment";		
	/**
	 * Download progress dialog, created once by setLocationId and reused by every DownloadTask; it
	 * is null until then, so the download callbacks check it first.
	 */
	ProgressDialog dlProgress;
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	/**
	 * Host activity, set in onAttach; its findViewById is used to reach this fragment's views.
	 */
	LabLocationFragmentActivity activity;
	LabLocationAdapter labLocationAdapter;
	
	LinearLayout layout;  //the view
	
	@Override
    public void onAttach(Activity activity) {
    // This is called when the Fragment is attached to its parent Activity
    	super.onAttach(activity);
    	// Because of this cast, the fragment can only be attached to a
    	// LabLocationFragmentActivity; any other host throws ClassCastException.
    	this.activity = (LabLocationFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
						ViewGroup container,
						Bundle savedInstanceState) {

		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = (LinearLayout)inflater.inflate(R.layout.lab_location, container, false);
		 
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until here because it looks views up through the activity, which needs this
		// fragment's layout to be in place.
		setup(savedInstanceState);
	}

	private void setup(Bundle savedInstanceState)  {
		
		// After recreation, the serialized DataClass saved under "data" is put back into the
		// application before it is read below.
		if (savedInstanceState != null) {
			DataClass dc = (DataClass) savedInstanceState.get("data");

			if (dc != null) {
				((LabServeMobile) super.getActivity().getApplication()).setData(dc);            
		        Log.w(TAG,"savedInstanceState");
		 	}
		}

		DataClass data = ((LabServeMobile) activity.getApplication()).getData();
		// A missing DataClass or a blank username (null, empty or whitespace only) counts as
		// logged out. The parent activity is finished when there is one, and setup stops before
		// the list is wired.
		if ((data == null) || (data.username == null || data.username.trim().length() == 0)) {
			Log.w(TAG,"no saved data, logging out");
			if (activity.getParent() != null) {
				activity.getParent().finish();
			} else {
				activity.finish();
			}
			return;
		}
		Log.w(TAG, "username=" + data.username);
		
		// Reuses an adapter the activity retained across a configuration change; otherwise creates
		// one bound to the activity.
		labLocationAdapter = (LabLocationAdapter) activity.getLastNonConfigurationInstance();
        if (labLocationAdapter == null) {

            Log.w(TAG,"No labLocationAdapter retained");
             labLocationAdapter = new LabLocationAdapter(activity);  //passing in the context
        }
		
		//Pick a lab
		ListView lv = (ListView)activity.findViewById(R.id.labLocationListView);
		
       	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    		// Items are expected to be URL strings; a null item is ignored.
		    		String url = (String) lv.getItemAtPosition(position);
		    		if (url != null) {
		    			// Any URL containing maps.google.com is handed to a viewer app with
		    			// ACTION_VIEW; every other URL is downloaded and then opened.
		    			if (url.indexOf("maps.google.com") != -1) {

		    				Uri webpage = Uri.parse(url);
	
		    				Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
		    				startActivity(myIntent);
		    			} else {
		    				//file download
		    				new DownloadTask().execute(url);
		    			}
		    		}
		   	}
			
        });
	}
	
	/**
	 * Downloads one URL on a worker thread and opens the result; it is also the AsyncDownload
	 * callback, so URLDownloader can report progress through it.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, DownloadResult> implements AsyncDownload  {
		Context context;
		
		/**
		 * Uses the parent activity as context when this activity is embedded in one, otherwise the
		 * activity itself.
		 */
		public DownloadTask() {
			if (activity.getParent() != null) {
				context = activity.getParent();
			} else {
				context = activity;
			}
		}
		
		@Override
        protected void onPreExecute()
	     {
	         // Resets and shows the shared progress bar; if setLocationId has not created it yet,
	         // the download runs without one.
	         if (dlProgress != null) {
		         dlProgress.setProgress(0);
		         dlProgress.show();
	         }
	     }

		
        protected DownloadResult doInBackground(String... inParams) {
            try {
        		
        		//Download file
        		//-------------------------------------------------------
                Log.e("LabLocationFragment","downloading " + inParams[0]);
      		
        		URLDownloader urlDownloader = new URLDownloader();
        		urlDownloader.setUrlString(inParams[0]);
        		urlDownloader.setAsyncDownload(this);
        		urlDownloader.download();
                // Both the file and its content type are returned so onPostExecute can pick a
                // viewer.
                return new DownloadResult(urlDownloader.getFile(), urlDownloader.getContentType());

            } catch (IOException e) {
        		e.printStackTrace();
        		Log.e("LabLocationFragment","DownloadTask I/O Exception", e);
        		// Failures are returned as a DownloadResult carrying a message rather than thrown,
        		// so onPostExecute reports them on the UI thread.
        		return new DownloadResult("Unable to establish network connection.\nPlease try again.");

            } catch (Exception e) {
        		e.printStackTrace();
        		Log.e("LabLocationFragment","DownloadTask Exception", e);
        		return new DownloadResult(LabServeUtility.parseException(e));
        	}
        }
        
        /**
         * URLDownloader calls this during the download; publishProgress is protected, so this
         * method exposes it, and the values reach onProgressUpdate on the UI thread.
         */
        public void updateProgress(Integer ... progress) {
            super.publishProgress(progress);
        }
        
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (dlProgress != null) {
                // Only the first value is used, on the 0 to 100 scale set in setLocationId.
                dlProgress.setProgress(progress[0]);
            }
        }
        @Override
        protected void onPostExecute(DownloadResult result) {
            if (dlProgress != null  && dlProgress.isShowing()) {
     			dlProgress.dismiss();
            }
    		if (result == null) {
    			showErrorAfterDialog("Unable to download report", 1013);
    			return;

    		} else if (result.error != null) {
    			showErrorAfterDialog(result.error, 1014);
    			return;
    			
    		}
    		String contentType = result.contentType;
    		// Drops parameters from the content type, e.g. "application/pdf; charset=binary"
    		// becomes "application/pdf" before it is set on the intent.
    		int posn = contentType.indexOf(";");
    		if (posn != -1) {
    			contentType = contentType.substring(0,posn);
    		}
    		// If the file is not there, nothing is opened and no message is shown.
    		if (result.file.exists()) {
            	// The authority is the package name plus ".provider", which must match the
            	// FileProvider declared for the app.
            	Uri localUri = FileProvider.getUriForFile(context,
                		context.getApplicationContext().getPackageName() + ".provider",
                		result.file);
               
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(localUri,contentType);
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Grants the receiving viewer read access to the content URI, which it could not
                // open otherwise.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                	startActivity(target);
                } catch (ActivityNotFoundException e){
                	// No installed app handles this type, so the user is asked to install a
                	// viewer.
                	noViewerError(contentType);
                } catch (Exception e) {
                	showErrorAfterDialog(LabServeUtility.parseException(e), 1015);
               }
    		}
       }
   }
	
	/**
	 * Builds a readable type name: "application/pdf" becomes "pdf", a bare "application/" becomes
	 * "these types of", and other types such as "text/html" stay as they are.
	 */
	private void noViewerError(String contentType) {

		if (contentType.startsWith("application/")) {
			contentType = contentType.substring(contentType.indexOf("/") + 1); 
			if (contentType.trim().length() == 0) {
				contentType = "these types of";
			}
		}
		
		showErrorAfterDialog("Please install a viewer to display " + contentType + " files." , 1016);
	}
	
	private void showErrorAfterDialog(final String msg, final int errorCode) {
		Log.w(TAG, msg);
		// The toast is posted one second later on the calling thread's handler, after the caller
		// has already dismissed its progress dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}, 1000);

	}
    
	/**
	 * Static, so fetched locations are kept for the life of the process and shared by all
	 * instances; the map is keyed by location id and filled only after a location has been shown.
	 */
	static Map<String,LabLocation> cachedLocations = new HashMap<String,LabLocation>();
	
	public void setLocationId(String locationId) {
		// Creates the download dialog once, as a horizontal bar from 0 to 100.
		if (dlProgress == null) {
			dlProgress = new ProgressDialog(activity.getParent() != null ? activity.getParent() : activity);
			dlProgress.setMessage("Downloading Certificate");
	
	        dlProgress.setIndeterminate(false);
	        dlProgress.setMax(100);
	        dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		final ListView lv = (ListView)activity.findViewById(R.id.labLocationListView);
     	// A cached location is shown at once; otherwise LocationTask fetches it and fills the
     	// cache.
     	LabLocation labLocation = cachedLocations.get(locationId);
     	if (labLocation == null) {
     		new LocationTask().execute(locationId);
     		
     	} else {
     		// The scroll position is saved before setAdapter and restored after it, because
     		// setting the adapter resets it.
     		Parcelable state = lv.onSaveInstanceState();
     		//call adapter method to show data
     		labLocationAdapter.setLabLocation(labLocation);
     		lv.setAdapter(labLocationAdapter);
     		lv.onRestoreInstanceState(state);
     	}
		
	}
	
	private class LocationTask extends AsyncTask<String, Object, LabLocationClient> {
		private final ProgressDialog dialog;
		Activity context;
		
		public LocationTask() {
			if (activity.getParent() != null) {
				context = activity.getParent();
			} else {
				context = activity;
			}
			// Created up front with the same context choice as DownloadTask, so onPreExecute can
			// show it.
			this.dialog = new ProgressDialog(context);
		}

		// can use UI thread here
		protected void onPreExecute() {
			if (this.dialog != null) {
				this.dialog.setMessage("Reading location");
				this.dialog.show();
			}
		}

		// automatically done on worker thread (separate from UI thread)
		protected LabLocationClient doInBackground(final String... args) {
	     	// Credentials come from the application object. Errors are stored on the client
	     	// instead of thrown, so onPostExecute gets the client back and checks getError.
	     	LabLocationClient c = new LabLocationClient();
		   	try {
		   		c.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
		   		c.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
		   		c.setLocationId(args[0]);
		   		c.invoke();
		   		return c;
		   		
		   	} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR","I/O error reading location",e);
               	c.setError("Unable to establish network connection.\nPlease try again.");
               	return c;

		   	} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR","Exception reading location",e);
               	c.setError(LabServeUtility.parseException(e));
               	return c;
		   	}
		}

		// can use UI thread here
		protected void onPostExecute(final LabLocationClient c) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Either failure case shows a delayed toast and leaves the list unchanged.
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

			ListView lv = (ListView)activity.findViewById(R.id.labLocationListView);
		 	try {
		 		//show the lab description as the title
		 		TextView title = (TextView)activity.findViewById(R.id.labLocationTitle);
		 		// The location's description becomes the screen title.
		 		title.setText(c.getLabLocation().getDescription());
		 	 
			 	//store the scroll position so we can restore it below
			 	Parcelable state = lv.onSaveInstanceState();
			 		
			 	LabLocation labLocation = c.getLabLocation();
			 	//call adapter method to show data
			 	labLocationAdapter.setLabLocation(labLocation);
			 	lv.setAdapter(labLocationAdapter);
			 	lv.onRestoreInstanceState(state);
			 	// Cached only after the display has succeeded, under the id the client was asked
			 	// for.
			 	cachedLocations.put(c.getLocationId(), labLocation);
	
		 	} catch (Exception e) {
			 	// Any failure while updating the views is shown as a toast right away.
			 	Toast.makeText(activity, LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
		 	}
		}
	}
}
