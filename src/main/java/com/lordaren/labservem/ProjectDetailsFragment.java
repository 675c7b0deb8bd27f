/*
 * Shows one project's details: header text fields, the list built by ProjectDetailsAdapter, and
 * two footer rows for reaching the project manager. setLordaRenId stores the id and starts
 * ProjectTask. That task fetches the project on a background thread with the application's stored
 * credentials. Back on the UI thread it fills the header, creates or refreshes the adapter and
 * installs a click listener. A "createReport" handle opens CreateReportActivity; any other handle
 * starts DownloadTask, which shows progress in dlProgress and opens the file in an external viewer
 * through a FileProvider URI. setLordaRenId needs the layout from onCreateView and the activity
 * from onAttach, and onResume reloads whenever an id has been set.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

/**
 * This fragment shows the details for a project. Reports, invoices and chain of
 * custody are shown as a list.
 * The last two list items provides details on how to contact our project
 * manager.
 * 
 * Selecting a report will download the report before displaying its
 * contents.
 * 
 */
public class ProjectDetailsFragment extends Fragment {
	static String TAG = "ProjectDetailsFragment";
	private RelativeLayout layout;
	ListView listView;
	ProjectDetailsAdapter projectDetailsAdapter;
	TextView projectId;
	private String projectIdStr;
	private String lordarenIdStr;
	TextView lordarenId;
	TextView dateReceived;
	ProgressDialog dlProgress;
	/**
	 * Saved in onAttach. It supplies the application object, the list view and the contexts used
	 * by both tasks.
	 */
	private Activity activity;
    Bundle savedInstanceState;
	/**
	 * Passed to ProjectClient.setExtendedDetails so the request asks for extended details.
	 */
	private boolean fetchExtendedDetails = false;

	// constructor
	public ProjectDetailsFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    this.savedInstanceState = savedInstanceState;

	    // Inflate the layout for this fragment
		layout = (RelativeLayout) inflater.inflate(R.layout.project_details, container, false);
		((TextView)layout.findViewById(R.id.pageTitle)).setText("Project");
		// The layout's tag decides the mode: a tag starting with "layout-large" or "layout-xlarge"
		// turns extended details on.
		String viewTag = layout.getTag().toString();
		if(viewTag != null && (viewTag.startsWith("layout-large") || viewTag.startsWith("layout-xlarge")))
			fetchExtendedDetails = true;

	    return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    // setup finds the list through the activity rather than through layout, so it runs once
	    // the activity is created.
	    setup(savedInstanceState);
	}
	
	private void setup(Bundle savedInstanceState) {
        // A saved DataClass is copied back into the application object before being read back
        // below. Without one, the application's current data is used.
        if(savedInstanceState != null) {
        	DataClass dc = (DataClass) savedInstanceState.get("data");
        	if(dc != null) {
					((LabServeMobile) activity.getApplication()).setData(dc);
					Log.w(TAG, "savedInstanceState");
        	}
        }
		DataClass dc = ((LabServeMobile) activity.getApplication()).getData();
		// Only logs; setup continues either way.
		if(dc == null || dc.username == null) {
			Log.w(TAG, "no saved data, logging out");
		}

		listView = (ListView)activity.findViewById(R.id.pdListView);
		// Add our footer
		if(listView.getFooterViewsCount() == 0) {
			View footer = LayoutInflater.from(getActivity()).inflate(R.layout.project_list_header, null);
			((TextView) footer.findViewById(R.id.header)).setText("Contact Your Sample Lab Project Manager");
			// The title footer is not selectable; the contact footer below is, so its buttons can
			// be used.
			listView.addFooterView(footer, "", false);
	        // The email and phone are stored as view tags on the buttons, which phoneHandler and
	        // emailHandler then pass on.
	        footer = LayoutInflater.from(getActivity()).inflate(R.layout.project_call_pm, null);	        
			((Button)footer.findViewById(R.id.email)).setTag(R.string.emailTag, ((LabServeMobile) activity.getApplication()).getPmEmail());
			((Button)footer.findViewById(R.id.phone)).setTag(R.string.phoneTag, ((LabServeMobile) activity.getApplication()).getPmPhone());
			// This footer has null data and is selectable, so its buttons respond.
			listView.addFooterView(footer, null, true);
		}
	}

	/**
	 * Each call finds the header views again, makes sure the download dialog exists and starts a
	 * new ProjectTask. It fails if called before onCreateView, because layout is still null.
	 */
	public void setLordaRenId(String lordarenId) {
		this.lordarenIdStr = lordarenId;
		
		projectId = (TextView)layout.findViewById(R.id.projectId);
		this.lordarenId = (TextView)layout.findViewById(R.id.lordarenId);
		dateReceived = (TextView)layout.findViewById(R.id.dateReceived);
		
		createProgressDialog();

		new ProjectTask().execute(new String[] { lordarenId });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume once an id is known, so returning from CreateReportActivity or a
		// viewer shows fresh data.
		if(lordarenIdStr != null)
			setLordaRenId(lordarenIdStr);
	}

	public void phoneHandler(View phoneButton) {
		MobileServices.phoneHandler((Button)phoneButton);
	}

	/**
	 * The subject reads, for example, "Project P-12 (Sample Lab ID 123)", since the lordarenId
	 * text already carries its prefix.
	 */
	public void emailHandler(View emailButton) {
		// The projectId text holds the client's project id once a project loads.
		String subj = new StringBuffer("Project ")
			.append(projectId.getText().toString())
			.append(" (").append(lordarenId.getText().toString()).append(")")
			.toString();
		MobileServices.emailHandler((Button)emailButton, subj);
	}

	/**
	 * Created once and reused by every download. It is a horizontal 0–100 bar driven by
	 * DownloadTask progress.
	 */
	private void createProgressDialog() {
		if (dlProgress == null) {
			dlProgress = new ProgressDialog(getActivity());
			dlProgress.setMessage("Downloading");
			dlProgress.setIndeterminate(false);
			dlProgress.setMax(100);
			dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
	}

	private void showPdf(String id) {
		new DownloadTask().execute(new String[] { id });
	}

	/**
	 * "application/pdf" becomes "pdf", and a bare "application/" becomes "these types of". Other
	 * types are shown whole.
	 */
	private void noViewerError(String contentType) {
		if (contentType.startsWith("application/")) {
			contentType = contentType.substring(contentType.indexOf("/") + 1);
			if (contentType.trim().length() == 0)
				contentType = "these types of";
		}
		showErrorAfterDialog(new StringBuffer()
				.append("Please install a viewer to display ")
				.append(contentType).append(" files, or select a different report.").toString(), 1016);
	}


	/**
	 * The toast is posted one second later through a Handler on the calling thread's looper, here
	 * the UI thread, so it appears after any dialog closes.
	 */
	private void showErrorAfterDialog(final String msg, int errCode) { 
		Log.w(TAG, msg);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ProjectDetailsFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}, 1000);
	}
	
	private class ProjectTask extends AsyncTask<String, Object, ProjectClient> {
		private final ProgressDialog dialog;
        Context context;

		public ProjectTask() {
	        // Uses the parent when this activity is embedded in another, so the dialog gets the
	        // top-level window.
	        if(activity.getParent() != null)
	        	context = activity.getParent();
	        else
	        	context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Reading project");
			dialog.show();
		}

		@Override
		protected ProjectClient doInBackground(String... ids) {
			ProjectClient projectClient = new ProjectClient();
			// Any exception is caught and stored on the client as an error string, so the client
			// is always returned and onPostExecute decides what to show.
			try {
				projectClient.setUsername(((LabServeMobile) activity
						.getApplication()).getUsername());
				projectClient.setPassword(((LabServeMobile) activity
						.getApplication()).getPassword());
				projectClient.setProxyPrincipal(((LabServeMobile) activity
						.getApplication()).getProxyPrincipal());
				projectClient.setHandle(ids[0]);
				projectClient.setExtendedDetails(fetchExtendedDetails);

				projectClient.invoke();
			} catch (IOException ioe) {
				Log.e(TAG, "I/O Exception", ioe);
				ioe.printStackTrace();
				String errStr = "The app has experienced an error. Please contact the laboratory.\n"
						+ "Error Message: " + ioe.getMessage();
				projectClient.setError(errStr);
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				String errStr = LabServeUtility.parseException(e);
				projectClient.setError(errStr);
			}
			return projectClient;
		}

		@Override
		protected void onPostExecute(ProjectClient projectClient) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Either failure shows a delayed toast and leaves the header and list unchanged.
			if (projectClient == null) {
				showErrorAfterDialog("Unable to read project", 1011);
				return;
			} else if (projectClient.getError() != null) {
				showErrorAfterDialog("Unable to read project\n"
						+ projectClient.getError(), 1012);
				return;
			}

			Project p = projectClient.getProject();
			projectIdStr = p.getClientProjectId();
			if(projectIdStr != null)
				projectId.setText(projectIdStr);
			lordarenId.setText("Sample Lab ID " + p.getLordarenId());
			dateReceived.setText("Received: " + p.getReceived());

			List<Report> reports = projectClient.getReports();
			List<Summary> summaries = projectClient.getSummary();
			List<Invoice> invoices = projectClient.getInvoices();

			// The first load creates and attaches the adapter. Later loads, such as from onResume,
			// rebuild it in place, and notifyDataSetChanged redraws the list.
			if (projectDetailsAdapter == null) {
				projectDetailsAdapter = new ProjectDetailsAdapter(activity,
						p, reports, summaries, invoices);
				listView.setAdapter(projectDetailsAdapter);
			} else {
				projectDetailsAdapter.update(p, reports, summaries, invoices);
				projectDetailsAdapter.notifyDataSetChanged();
			}

			// The listener is replaced on every load. getItemAtPosition yields the adapter's
			// handle for list rows, and null handles do nothing.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Object obj = listView.getItemAtPosition(pos);
					if (obj != null) {
						if ("createReport".equals(obj)) {
							Intent intent = new Intent(view.getContext(),
									CreateReportActivity.class);
							intent.putExtra("lordarenId", lordarenIdStr);
							startActivityForResult(intent, 0);
						} else {
							// The handle, prefix included, is passed unchanged as the download id.
							showPdf(obj.toString());
						}
					}
				}
			});

		}
	}
	
	private class DownloadTask extends AsyncTask<String, Integer, DownloadResult> implements AsyncDownload {
		Context context;
		
		public DownloadTask() {
	        if(activity.getParent() != null)
	        	context = activity.getParent();
	        else
	        	context = activity;
		}
		
		@Override
		protected void onPreExecute() {
			if (dlProgress != null) {
				dlProgress.setProgress(0);
				dlProgress.show();
			}
		}

		@Override
		protected DownloadResult doInBackground(String... params) {
			DownloadResult result;
			try {
				// Storage permissions are checked before anything is written.
				WebserviceClient.verifyStoragePermissions(activity);
				DownloadClient downloadClient = new DownloadClient();
				downloadClient.setUsername(((LabServeMobile) activity.getApplication())
						.getUsername());
				downloadClient.setPassword(((LabServeMobile) activity.getApplication())
						.getPassword());
				downloadClient.setProxyPrincipal(((LabServeMobile) activity
						.getApplication()).getProxyPrincipal());
				// DownloadClient reports progress through updateProgress. That forwards to
				// publishProgress, so onProgressUpdate runs on the UI thread.
				downloadClient.setAsyncDownload(this);

				downloadClient.setId(params[0]);
				downloadClient.invoke();
				// Success carries the file and the server's content type; failures below carry
				// only an error string.
				result = new DownloadResult(downloadClient.getFile(),
						downloadClient.getContentType());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.e(TAG, "DownloadTask I/O Exception", ioe);
				String errStr = "The app has experienced an error. Please contact the laboratory.\n"
						+ "Error Message: " + ioe.getMessage();
				result = new DownloadResult(errStr);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "DownloadTask Exception", e);
				String errStr = LabServeUtility.parseException(e);
				result = new DownloadResult(errStr);
			}
			return result;
		}
		
		public void updateProgress(Integer... values) {
			super.publishProgress(values);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] sets the bar directly, so it is read on the dialog's 0–100 scale.
			if (dlProgress != null)
				dlProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			if (dlProgress != null && dlProgress.isShowing())
				dlProgress.dismiss();

			if (result == null) {
				showErrorAfterDialog("Unable to download report", 1013);
				return;
			} else if (result.error != null) {
				showErrorAfterDialog(result.error, 1014);
				return;
			}

			String type = result.contentType;
			// Parameters are stripped from the type, so "application/pdf; charset=binary" becomes
			// "application/pdf".
			int pos = type.indexOf(";");
			if (pos != -1)
				type = type.substring(0, pos);

			if (result.file.exists()) {
				// The authority is the package name plus ".provider" and must match the
				// FileProvider declared for the app. The read grant lets the viewer open the
				// content URI.
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", result.file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, type);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					noViewerError(type);
				} catch (Exception e) {
					showErrorAfterDialog(LabServeUtility.parseException(e), 1015);
				}
			}
		}
	}

}
