/*
 * Shows one project's details and its report list, and lets the user open a report or go on to
 * report creation. onCreate restores saved session data, checks the login, binds the views and
 * reads the project handle from the launching intent; on large layouts it also asks for extended
 * details. Each onResume starts a ProjectTask, which runs ProjectClient off the UI thread and
 * fills the ListView through ProjectDetailsAdapter. Tapping a report starts a DownloadTask, which
 * reports progress into the shared dlProgress dialog and hands the saved file to a viewer app
 * through a FileProvider URI. Failures appear as delayed toasts.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This Activity starts a background task to fetch the project details, including the list of measurement
 * or analysis reports being sent to the customer.
 * 
 */
public class ProjectDetailsActivity extends LabServeMobileActivity {

	/**
	 * Some layouts may lack this view, which is why onPostExecute fills it only when findViewById
	 * found it.
	 */
	TextView projectId; // e.g. client's project Id
	TextView lordarenId;
	TextView dateReceived;
	ProgressDialog dlProgress;
	
	/**
	 * Project handle from the launching intent's "lordarenId" extra; while it is null, onResume
	 * starts no fetch.
	 */
	String lordarenIdStr;
	/**
	 * Filled from Project.getClientProjectId in ProjectTask.onPostExecute.
	 */
	String projectIdStr;
	
	/**
	 * Set in onCreate from the layout tag and passed to ProjectClient.setExtendedDetails on every
	 * fetch.
	 */
	private boolean fetchExtendedDetails = false;

	static {
		// TAG is an inherited static field, so this assignment also changes the value every other
		// reader of LabServeMobileActivity.TAG sees once this class is loaded.
		TAG = "ProjectDetailsActivity";
	}

	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // if called after rotation, savedInstanceState should be non-null, and we must restore data
        if (savedInstanceState != null) {
    		// After a rotation the saved DataClass goes back into the application object before
    		// the login check below reads it.
    		DataClass dc = (DataClass) savedInstanceState.get("data");
    		if (dc != null) {
    			((LabServeMobile) this.getApplication()).setData(dc);
        		Log.w(TAG, "savedInstanceState");
    		}
    	}

  	    DataClass data = ((LabServeMobile) this.getApplication()).getData();
    	// With no session data or no username the screen closes, or its hosting parent closes when
    	// there is one; finish() does not return from onCreate, so the layout below is still set
    	// up.
    	if (data == null || data.username == null) {
    		Log.w(TAG, "no saved data, logging out");
    		if (this.getParent() != null) {
      		  this.getParent().finish();
      	    } else {
      		  this.finish();
      	    }
    	}

        setContentView(R.layout.project_details);
        
        //Confirm that this is a large screen
      	View projView = findViewById(R.id.projectDetailsLayout);
      
		// The layout resource chosen for the screen size carries a tag, and a value starting with
		// layout-large or layout-xlarge turns on extended details.
		if (projView != null) {
			String tag = projView.getTag().toString();
			if (tag != null && (tag.startsWith("layout-large") || tag.startsWith("layout-xlarge"))) {
				fetchExtendedDetails = true;
			}
		}
      
        //Set title of the detail page
        TextView pgTitle = (TextView) findViewById(R.id.pageTitle);
        pgTitle.setText("Project");
        
        // Read out these views when we need to set the project ID and Lordaren ID in new view/page
        this.projectId = (TextView)findViewById(R.id.projectId);
        this.lordarenId = (TextView)findViewById(R.id.lordarenId);
        this.dateReceived = (TextView)findViewById(R.id.dateReceived);
        

        Intent intent = getIntent();
        lordarenIdStr = intent.getStringExtra("lordarenId");
        
        // The download dialog is created once here and reused by every DownloadTask.
        createProgressDialog();
    }

    @Override
	public void onResume() {
		super.onResume();
		// A cleared session username closes this screen before any fetch starts.
		if (((LabServeMobile) this.getApplication()).getUsername() == null) {
			finish();
			return;
		}
		// Because this runs on every resume, returning from CreateReportActivity or from a viewer
		// app fetches the project again and redraws it.
		if (lordarenIdStr != null) {
			new ProjectTask().execute(lordarenIdStr);
		}
	}
    
    public void phoneHandler(View view) {
    	MobileServices.phoneHandler((Button) view);
    }

    public void emailHandler(View view) {
    	StringBuffer buf = new StringBuffer();
    	// The subject reads like "Project ABC (LordaRen ID 123)"; projectIdStr is only set once a
    	// fetch has succeeded.
    	buf.append("Project ").append(projectIdStr).append(" (")
    		.append(this.lordarenId.getText().toString()).append(")");
    	MobileServices.emailHandler((Button) view, buf.toString());
    }


    private void createProgressDialog() {
    	dlProgress = new ProgressDialog(this);
		dlProgress.setMessage("Downloading");
		dlProgress.setIndeterminate(false);
		// Determinate 0–100 scale; DownloadTask pushes values from the download client into it
		// through onProgressUpdate.
		dlProgress.setMax(100);
		dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    
    private void showPdf(String id) {
		new DownloadTask().execute(id);
    }
    
	/**
	 * Builds the wording from the MIME type: "application/pdf" becomes "pdf", a bare
	 * "application/" becomes "these types of", and a type outside application/, such as
	 * "text/plain", is shown whole.
	 */
	public void noViewerError(String contentType) {
		if (contentType.startsWith("application/")) {
			contentType = contentType.substring(contentType.indexOf("/")+1);
			if (contentType.trim().length() == 0)
				contentType = "these types of";
		}
		showErrorAfterDialog("Please install a viewer to display " + contentType + " files, or select a different report.",1016);
	}
    
	/**
	 * Logs the message and shows it as a toast after a short delay.
	 */
	public void showErrorAfterDialog(final String msg, final int errorCode) {
		Log.w(TAG, msg);

    	// A Handler created with no arguments binds to the calling thread's looper, so this method
    	// must run on a thread that has one, as it does here from the onPostExecute methods on the
    	// UI thread; the toast appears 1000 ms later.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast errToast = Toast.makeText(ProjectDetailsActivity.this, msg,
						Toast.LENGTH_LONG);
		        errToast.show();
			}
		}, 1000);
	}


	/**
	 * This AsyncTask class gets the project details in a background thread.
	 *
	 */
	private class ProjectTask extends AsyncTask<String, Object, ProjectClient> {

		private final ProgressDialog dialog;
		Context context; // for Toast, which needs an activity context
		
		public ProjectTask() {
			// Uses the hosting parent activity when there is one, else this activity, and builds
			// the progress dialog on that context.
			if (ProjectDetailsActivity.this.getParent() != null) {
	      		  context = ProjectDetailsActivity.this.getParent();
	      	} else {
	      		  context = ProjectDetailsActivity.this;
	      	}
			
			dialog = new ProgressDialog(context);
		}
	  
		// can use UI thread here
		protected void onPreExecute() {
			this.dialog.setMessage("Reading project");
			this.dialog.show();
		}

		@Override
		protected ProjectClient doInBackground(final String... args) {
			// A client comes back on every path, because exceptions become its error text instead
			// of being thrown; onPostExecute therefore reads getError.
			ProjectClient client = new ProjectClient();
			try {
				client.setUsername(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getUsername());
				client.setPassword(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getProxyPrincipal());
				client.setHandle(args[0]);
				
				client.setExtendedDetails(fetchExtendedDetails);
				
				client.invoke();
			} catch (IOException exc) {
					Log.e(TAG, "I/O Exception", exc);
					exc.printStackTrace();
					client.setError("The app has experienced an error. Please contact the laboratory.\nError Message: "+exc.getMessage());
			} catch (Exception exc) {
	        		Log.e(TAG, "Exception", exc);
		        	exc.printStackTrace();
		        	client.setError(LabServeUtility.parseException(exc));
		        }
			return client;
		}

		// can use UI thread here
		protected void onPostExecute(final ProjectClient client) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			
			if (client == null) {
				showErrorAfterDialog("Unable to read project", 1011);
				return;
			}
			
			// A rejected proxy principal is handled before the general error: the dialog can't be
			// cancelled, and its OK button clears the proxy principal and restarts the app.
			if (!client.isProxyOkay()) {
				new AlertDialog.Builder(ProjectDetailsActivity.this).setCancelable(false).setTitle("Cannot read project")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getData().invalidateProxyPrincipal();
							LabServeMobileActivity.restartApplication(ProjectDetailsActivity.this);							
						}
					}).create().show();
				return;
			}

			// error is null in error-free case
			if (client.getError() != null) {
				showErrorAfterDialog("Unable to read project\n"+client.getError(), 1012);
				return;
			}
			
			Project project = client.getProject();
			projectIdStr = project.getClientProjectId();
			if (projectId != null)
				projectId.setText(projectIdStr);
			lordarenId.setText("LordaRen ID " + project.getLordarenId());
			dateReceived.setText("Received: " + project.getReceived());
			
			List<Report> reports = client.getReports();
			List<Summary> summary = client.getSummary();
			List<Invoice> invoices = client.getInvoices();
			final ListView lv = (ListView)findViewById(R.id.pdListView);
			
			// project reports console is a ListView with header and footer
			if (lv.getFooterViewsCount() == 0) { // omit these on subsequent refresh
				View headerView = LayoutInflater.from(ProjectDetailsActivity.this).inflate(R.layout.project_list_header,null);
				TextView textView = (TextView)headerView.findViewById(R.id.header);
				textView.setText("Contact Your LordaRen P&K Project Manager");
				// The header layout is added as a non-selectable footer with empty data, so it
				// sits below the list items and does not respond to taps.
				lv.addFooterView(headerView, "", false);
			    
			    View footerView = LayoutInflater.from(ProjectDetailsActivity.this).inflate(R.layout.project_call_pm, null);
				// the tags aren't actually visible, but hold the Org/PM's data
				Button emailButton = (Button) footerView.findViewById(R.id.email);
				// The manager's email and phone are stored under tag keys on the buttons that
				// emailHandler and phoneHandler pass to MobileServices.
				emailButton.setTag(R.string.emailTag, ((LabServeMobile) getApplication()).getPmEmail());
				Button phoneButton = (Button) footerView.findViewById(R.id.phone);
				phoneButton.setTag(R.string.phoneTag, ((LabServeMobile) getApplication()).getPmPhone());
				// This footer is selectable but its data is null, so the click listener's null
				// check ignores taps on it.
				lv.addFooterView(footerView, null, true);
			}
			
			// Each successful fetch sets a new adapter, which replaces the previous rows.
			lv.setAdapter(new ProjectDetailsAdapter(ProjectDetailsActivity.this, project, reports, summary, invoices));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		     		Object item = lv.getItemAtPosition(position);
		     		if (item != null) {
		     			// "createReport" is a signal to go to the Report Creator page
		     			if ("createReport".equals(item)) {
		     				// The create-report page gets the same lordarenId extra, and when it
		     				// closes, onResume fetches this project again.
		     				Intent createReportIntent = new Intent(view.getContext(), CreateReportActivity.class);
		     				createReportIntent.putExtra("lordarenId", lordarenIdStr);
		     				startActivityForResult(createReportIntent, 0);
		     			} else {
		     				// The toString of any other row item is used as the report ID for the
		     				// download.
		     				showPdf(item.toString());
		     			}
		    		 }
		    	}
		    });
		}
	}

	/**
	 * Holds either a downloaded file with its MIME type or an error message; the constructor used
	 * decides which fields are set.
	 */
	private class DownloadResult {
		public File file;
		public String contentType; // MIME type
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
	 * The DownloadTask is a background Task that implements AsyncDownload to update the download progress.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, DownloadResult> implements AsyncDownload {

		Context context; // for Toast, which needs an activity context
		
		public DownloadTask() {
			if (ProjectDetailsActivity.this.getParent() != null) {
      		  	context = ProjectDetailsActivity.this.getParent();
      		} else {
      		  	context = ProjectDetailsActivity.this;
      		}
		}
		
		@Override
		protected void onPreExecute() {
			if (ProjectDetailsActivity.this.dlProgress != null) {
				ProjectDetailsActivity.this.dlProgress.setProgress(0);
				ProjectDetailsActivity.this.dlProgress.show();
			}
		}
		
		@Override
		protected DownloadResult doInBackground(final String... args) {
			DownloadResult result = null;
			try {
				WebserviceClient.verifyStoragePermissions(ProjectDetailsActivity.this);
				
				DownloadClient client = new DownloadClient();
				client.setUsername(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getUsername());
				client.setPassword(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile) ProjectDetailsActivity.this.getApplication()).getProxyPrincipal());
				// Passing this task lets DownloadClient call updateProgress from the background
				// thread, and publishProgress then delivers each value to onProgressUpdate on the
				// UI thread.
				client.setAsyncDownload(this);
				client.setId(args[0]);
				client.invoke();
				
				result = new DownloadResult(client.getFile(), client.getContentType());
			} catch (IOException exc) {
				exc.printStackTrace();
				Log.e(LabServeMobileActivity.TAG, "DownloadTask I/O Exception", exc);
				result = new DownloadResult("The app has experienced an error. Please contact the laboratory.\nError Message: "+exc.getMessage());
			} catch (Exception exc) {
		        exc.printStackTrace();
		        Log.e(LabServeMobileActivity.TAG, "DownloadTask Exception", exc);
		        result = new DownloadResult(LabServeUtility.parseException(exc));
		    }
			return result;
		}

		@Override
		public void updateProgress(final Integer... progress) {
			super.publishProgress(progress);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (ProjectDetailsActivity.this.dlProgress != null) {
				// Only the first value is used, on the dialog's 0–100 scale.
				ProjectDetailsActivity.this.dlProgress.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			if (ProjectDetailsActivity.this.dlProgress != null && ProjectDetailsActivity.this.dlProgress.isShowing()) {
				ProjectDetailsActivity.this.dlProgress.dismiss();
			}
			
			// returns when download fails to complete
			if (result == null) {
				ProjectDetailsActivity.this.showErrorAfterDialog("Unable to download report", 1013);
				return;
			}
			
			if (result.error != null) {
				ProjectDetailsActivity.this.showErrorAfterDialog(result.error, 1014);
				return;
			}

			// strip parameters such as the charset from the MIME type, e.g. "application/pdf;charset=ISO-8859-1"
			String contentType = result.contentType;

		    // Example: in "application/pdf;charset=ISO-8859-1" the semicolon is at index 15, so
		    // substring(0, 15) leaves "application/pdf".
		    int pos = contentType.indexOf(";");
		    if (pos != -1) {
		    	contentType = contentType.substring(0, pos);
		    }

			File file = result.file;
			// If the file does not exist, nothing is opened and no message is shown.
			if (file.exists()) {
				// The authority is the package name plus ".provider", which must match the
				// FileProvider authority declared for the app, or getUriForFile throws
				// IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, contentType); // e.g. application/pdf, application/vnd.openxmlformats-officedocument.spreadsheetml.sheet
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Without the read grant, the viewer app could not open the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					startActivity(intent);
			    } catch (ActivityNotFoundException e) {
					noViewerError(contentType); // prompt the user to download a viewer
				} catch (Exception exc) {
					ProjectDetailsActivity.this.showErrorAfterDialog(LabServeUtility.parseException(exc), 1015);
				}
			}
		}
	}
}
