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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity showing a lab location and its accreditation certificates.
 */
public class LabLocationActivity extends LabServeMobileActivity {

    LabLocationAdapter labLocationAdapter;
    /**
     * Shared by every instance of this activity and never cleared, so a location read once is
     * shown from memory for the rest of the process without asking the web service again.
     */
    static Map<String,LabLocation> cachedLocations = new HashMap<String,LabLocation>();
    ProgressDialog dlProgress;

    /**
     * On creation, set the view to lab_locations_list and read the location id
     * that has been passed in. The location is taken from the cache or read from
     * the web service. Clicking the address row opens a map; clicking a
     * certificate row downloads and opens the certificate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	TAG = "LabLocationListActivity";
	
	// If this activity is being created from an Android life cycle stimulus
	// then the data needs to be restored from the Bundle
	if (savedInstanceState != null) {
	    DataClass dc = (DataClass) savedInstanceState.get("data");
	    if (dc != null) {
		((LabServeMobile) getApplication()).setData(dc);
		Log.w(TAG, "savedInstanceState");
	    }
	}
	
	// If no data is available, logout
	// This happens if the Android life cycle has caused this
	// activity to terminate and the user hit the back button
	// to get back here.
	DataClass dc = ((LabServeMobile) getApplication()).getData();
	// Missing data or username means the session is gone; finish the tab host parent if there is
	// one, otherwise this activity. onCreate still runs to the end after finish().
	if (dc == null || dc.username == null) {
	    Log.w(TAG, "no saved data, logging out");
	    if (getParent() != null) {
		getParent().finish();
	    } else {
		finish();
	    }
	}
	
	setContentView(R.layout.lab_locations_list);
	final Intent receivedIntent = getIntent();
	String locationId = receivedIntent
		.getStringExtra("locationId");

	// Construct the LabLocationAdapter (used to contain the location
	// data)
	labLocationAdapter = (LabLocationAdapter) getLastNonConfigurationInstance();
	if (labLocationAdapter == null) {
	    Log.w(TAG, "No labLocationAdapter retained");
	    labLocationAdapter = new LabLocationAdapter(this);
	}

	// create and assign an OnItemClick listener to the list view
	final ListView lv = (ListView) findViewById(R.id.gListView);
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, final View view,
		    int position, long id) {

		// Items are the URLs held by the adapter; header rows hold null, so tapping a header does
		// nothing.
		final String url = (String) lv.getItemAtPosition(position);
		if (url == null) {
		    return;
		}
		else if (url.indexOf("maps.google.com") != -1) {
	                Uri locationUri = Uri.parse(url);
	                Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationUri);
	                startActivity(mapIntent);
		} else {
		    DownloadTask dlTask = new DownloadTask();
		    dlTask.execute(url);
		}
	    }
	});

	// Always true here, since a new activity instance starts with no dialog; max 100 fits the
	// percent values passed to onProgressUpdate. Like the other dialogs, it is built on the tab
	// host parent when there is one.
	if (dlProgress == null) {
	    dlProgress = new ProgressDialog(getParent() != null ? getParent() : this);
	    dlProgress.setMessage("Downloading Certificate");
	    dlProgress.setIndeterminate(false);
	    dlProgress.setMax(100);
	    dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	// A null locationId is a valid HashMap key, so a missing extra still looks up, and later
	// stores, one entry.
	LabLocation lab = LabLocationActivity.cachedLocations.get(locationId);
	if (lab == null) {
	    LocationTask locationTask = new LocationTask();
	    locationTask.execute(locationId);
	} else {
	    // Saving and restoring the list state around setAdapter keeps the scroll position and
	    // selection that replacing the adapter would reset.
	    ((TextView) findViewById(R.id.pageTitle)).setText(lab.getDescription());
	    Parcelable state = lv.onSaveInstanceState();
	    labLocationAdapter.setLabLocation(lab);
	    lv.setAdapter(labLocationAdapter);
	    lv.onRestoreInstanceState(state);
	}
    }

    @Override
    public void noViewerError(String contentType) {
        // Only "application/..." types are shortened to their subtype, e.g. "application/pdf"
        // gives "pdf" and the message asks for a viewer for "pdf files"; "application/" alone
        // becomes "these types of".
        if (contentType.startsWith("application/")) {
            contentType = contentType.substring(contentType.indexOf("/") + 1);
            if (contentType.trim().length() == 0) {
                contentType = "these types of";
            }
        }
        showErrorAfterDialog(
                new StringBuffer().append("Please install a viewer to display ")
                        .append(contentType).append(" files.").toString(), 1016);
    }
    
    @Override
    public void showErrorAfterDialog(final String msg, int errorCode) {
	    // Display the error message
	    Log.w(TAG, msg);
	    
	    // The toast is posted a second later so it appears after the progress dialog dismissed
	    // just before has gone. errorCode is not used here.
	    Handler handler = new Handler();
	    final Context context = this;
	    handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
	        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	    }
	    }, 1000);

    }
    
    /**
     * Either file and contentType are set on success, or only error is set on failure; callers
     * check error first.
     */
    private class DownloadResult {
        public File file;
        public String contentType;
        public String error;
        public DownloadResult(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
        public DownloadResult(String error) {
            this.error = error;
        }
    }

    /**
     * Downloads a certificate and opens it in a viewer.
     */
    private class DownloadTask extends AsyncTask<String, Integer, DownloadResult> implements AsyncDownload {
        Context context;
        /**
         * Use the tab host parent when present so the FileProvider URI and the viewer run against
         * the outer activity.
         */
        public DownloadTask() {
          if (LabLocationActivity.this.getParent() != null) {
              context = LabLocationActivity.this.getParent();
            } else {
              context = LabLocationActivity.this;
            }
        }

      @Override
      protected void onPreExecute() {
            // Reset the progress bar
            if (dlProgress != null) {
              dlProgress.setProgress(0);
              dlProgress.show();
            }
        }

        @Override
        protected DownloadResult doInBackground(String... urls) {
            try {
              WebserviceClient.verifyStoragePermissions(LabLocationActivity.this);
              Log.e(TAG, "downloading "+urls[0]);
              URLDownloader downloader = new URLDownloader();
              downloader.setUrlString(urls[0]);
              downloader.setAsyncDownload(this);
              downloader.download();
              return new DownloadResult(downloader.getFile(),downloader.getContentType());
            } catch (IOException ioe) {
              ioe.printStackTrace();
              Log.e(TAG, "DownloadTask I/O Exception", ioe);
              return new DownloadResult("Unable to establish network connection.\nPlease try again.");
            } catch (Exception e) {
              e.printStackTrace();
              Log.e(TAG, "DownloadTask Exception", e);
              return new DownloadResult(LabServeUtility.parseException(e));
            }
        }

        @Override
        public void updateProgress(Integer... values) {
            // Lets URLDownloader report progress through the protected publishProgress; values[0]
            // is taken as the percent shown in dlProgress.
            super.publishProgress(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (dlProgress != null) {
              dlProgress.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            // Close the dialog box
            if (dlProgress != null && dlProgress.isShowing()) {
              dlProgress.dismiss();
            }
            if (result == null) {
              showErrorAfterDialog("Unable to download report", 1013);
            } else if (result.error != null) {
              showErrorAfterDialog(result.error, 1014);
            } else {
                String contentType = result.contentType;
                // Parameters are dropped so the viewer matches the bare MIME type, e.g.
                // "application/pdf; charset=UTF-8" becomes "application/pdf".
                int intLoc = contentType.indexOf(";");
                if (intLoc != -1) {
                  contentType = contentType.substring(0, intLoc);
                }
                // Start an Activity that opens the certificate
                if (result.file.exists()) {
                  // The authority is the package name plus ".provider" and must match the provider
                  // declared for this app, or getUriForFile throws.
                  Uri pdfUri = FileProvider.getUriForFile(context, context
                          .getApplicationContext().getPackageName()
                          + ".provider", result.file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                  intent.setDataAndType(pdfUri, contentType);
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  // Without the read grant the external viewer cannot open the content URI.
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                      noViewerError(contentType);
                    } catch (Exception e) {
                      showErrorAfterDialog(LabServeUtility.parseException(e), 1015);
                    }
                }
            }
        }
    }

    /**
     * Reads one lab location in the background and, on success, fills the list and caches the
     * result under the requested id.
     */
    private class LocationTask extends AsyncTask<String, Object, LabLocationClient> {
        private final ProgressDialog dialog;

        Activity context;

        public LocationTask() {
            if (LabLocationActivity.this.getParent() != null) {
              context = LabLocationActivity.this.getParent();
            } else {
              context = LabLocationActivity.this;
            }
            // The dialog is built on the parent when there is one, so it shows over the tab host.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
              dialog.setMessage("Reading location");
              dialog.show();
            }
        }

        @Override
        protected LabLocationClient doInBackground(String... params) {
            LabLocationClient c = new LabLocationClient();
            try {
              c.setUsername(((LabServeMobile) getApplication()).getUsername());
              c.setPassword(((LabServeMobile) getApplication()).getPassword());
              c.setLocationId(params[0]);
              c.invoke();
            } catch (IOException ioe) {
              ioe.printStackTrace();
              Log.e("ERROR", "I/O error reading location", ioe);
              // Errors are stored on the client instead of being thrown, so onPostExecute always
              // gets a non-null client and sorts success from failure through getError().
              c.setError("Unable to establish network connection.\nPlease try again.");
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("ERROR", "Exception reading location", e);
              c.setError(LabServeUtility.parseException(e));
            }
            return c;
        }

        @Override
        protected void onPostExecute(LabLocationClient c) {
            // Close the dialog box
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }
            if (c == null) {
              Log.e("ERROR", "LocationListClient (c) is null");
              showErrorAfterDialog("Unable to read location list", 4001);
            } else if (c.getError() != null) {
              Log.e("ERROR", "Unable to read location list" + "\n" + c.getError());
              Log.e("ERROR", c.toString());
              // Display the text of a returned error
              showErrorAfterDialog("Unable to read location list" + "\n"
                      + c.getError(), 4002);
            } else {
              ListView lv = (ListView) findViewById(R.id.gListView);
              // Set Title for TextView
              try {
                TextView title = (TextView) findViewById(R.id.pageTitle);
                title.setText(c.getLabLocation().getDescription());

                // Save the ListView state (= includes scroll position) as a
                // Parceble
                Parcelable state = lv.onSaveInstanceState();
                LabLocation lab = c.getLabLocation();
                // Set new items
                labLocationAdapter.setLabLocation(lab);
                lv.setAdapter(labLocationAdapter);

                // Restore previous state (including selected item index and
                // scroll position)
                lv.onRestoreInstanceState(state);
                // Cached only after the list was filled without an exception, so a location whose
                // display failed is read again next time.
                LabLocationActivity.cachedLocations.put(c.getLocationId(), lab);
              } catch (Exception e) {
                // Display the text of a Caught Exception
                Toast.makeText(LabLocationActivity.this,
                        LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
              }
            }
        }
    }
}
