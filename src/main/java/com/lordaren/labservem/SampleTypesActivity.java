/*
 * Loads the sample types for one provisional id passed in the launching intent, shows them in a
 * list, and sends the edited list back when the user saves. onCreate first restores or checks the
 * application-wide DataClass and closes itself, or its parent, when no user is logged in;
 * otherwise it inflates the layout and starts ReadSampleTypesTask. That task fills
 * sampleTypeListAdapter, which save later reads to start SaveSampleTypesTask, so saving does
 * nothing until a read has succeeded. Both tasks run the web call off the UI thread with the
 * application's credentials and handle proxy rejection, errors and success back on the UI thread.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

public class SampleTypesActivity extends LabServeMobileActivity {

	/**
	 * Parsed from the intent's string extra; ReadSampleTypesTask sends this field rather than its
	 * execute argument.
	 */
	private Integer cocProvisionalId;
	/**
	 * Null until the first read succeeds, and save returns early while it is null.
	 */
	private SampleTypeListAdapter sampleTypeListAdapter;
    ProgressDialog dlProgress; 

	static{
		TAG = SampleTypesActivity.class.getSimpleName();
	}
	
	public static final String SAMPLE_TYPES = "SAMPLE_TYPES";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// State saved by the system may carry the DataClass under "data"; putting it back into the
		// application before the login check below keeps a restored activity from closing.
		if(savedInstanceState != null){
			DataClass dataClass = (DataClass) savedInstanceState.get("data");
			if(dataClass != null){
				((LabServeMobile)getApplication()).setData(dataClass);
				Log.w(TAG, "savedInstanceState");
			}
		}
		DataClass dataClass = ((LabServeMobile)getApplication()).getData();
		// A missing DataClass or username means no logged-in session; finishing the parent when
		// hosted inside one closes the whole container, not just this child.
		if(dataClass == null || dataClass.username == null){
			Log.w(TAG, "no saved data, logging out");
			if(getParent() != null) getParent().finish();
			else finish();
			// Returning here keeps the layout and the network task from starting in a finishing
			// activity.
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.coc_sample_types, null);
		setContentView(layout);
		
		((TextView)findViewById(R.id.pageTitle)).setText("Sample Types");
		
		// Integer.valueOf throws NumberFormatException when the extra is missing or not numeric;
		// for example "42" gives 42, but null fails.
		cocProvisionalId = Integer.valueOf(getIntent().getStringExtra("cocProvisionalId"));
		
		createProgressDialog();
		new ReadSampleTypesTask().execute(cocProvisionalId);
	} 
	
	/**
	 * Sends the adapter's current sample types as the task's varargs; before the list has loaded
	 * there is no adapter and nothing happens.
	 */
	public void save(View button){
		if (sampleTypeListAdapter == null)
			return;
		new SaveSampleTypesTask().execute(sampleTypeListAdapter.getSampleTypes());
	}
	    
    /**
     * Builds, without showing, a horizontal dialog with a range of 0 to 100, kept in dlProgress.
     */
    private void createProgressDialog(){
    	dlProgress = new ProgressDialog(this);  
        dlProgress.setMessage("Downloading");  
        dlProgress.setIndeterminate(false);  
        dlProgress.setMax(100);  
        dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);         
    }
    
	/**
	 * Uses the parent activity as the dialog context when hosted in one, otherwise this activity.
	 */
	private class ReadSampleTypesTask extends AsyncTask<Integer, Object, CocReadSampleTypesClient>{
		Context context;
		private final ProgressDialog dialog;

		public ReadSampleTypesTask(){
			if(getParent() != null) context = getParent();
			else context = SampleTypesActivity.this;
			
			dialog = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage( "Saving project");
			dialog.show();
		}

		@Override
		protected CocReadSampleTypesClient doInBackground(Integer... params) {
			// Errors never propagate: an IOException becomes a fixed network message, any other
			// exception is turned into text by LabServeUtility.parseException, and the same client
			// is returned either way so onPostExecute decides what to show.
			CocReadSampleTypesClient client = new CocReadSampleTypesClient();
			try{
				client.setUsername(((LabServeMobile)getApplication()).getUsername());
				client.setPassword(((LabServeMobile)getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile)getApplication()).getProxyPrincipal());
				client.setCocProvisionalId(cocProvisionalId);
				client.invoke();
			}
			catch(IOException e){
				Log.e(TAG, "I/O Exception", e);
				e.printStackTrace();
				client.setError("Unable to establish network connection.\nPlease try again.");
			}
			catch(Exception e){
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				client.setError(LabServeUtility.parseException(e));
			}
			return client;
		}
		
		@Override
		protected void onPostExecute(final CocReadSampleTypesClient client) {
			// Dismissed first so the error or proxy dialogs below do not appear over it.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();		
			}

			if(client == null ){
				showErrorAfterDialog("Unable to read samples", 1011);
				return;
			}
			
			// Proxy rejection is checked before the generic error; the dialog cannot be cancelled,
			// so the user must press OK, which invalidates the stored proxy principal and restarts
			// the application.
			if(!client.isProxyOkay()){
				new AlertDialog.Builder(SampleTypesActivity.this)						
					.setCancelable(false)
					.setTitle("Cannot save samples")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							((LabServeMobile)getApplication()).getData().invalidateProxyPrincipal();
				   			LabServeMobileActivity.restartApplication(SampleTypesActivity.this);
						}
					}).create().show();
				return;
			}

						
			if(client.getError() != null){
				showErrorAfterDialog("Unable to read samples\n" + client.getError(), 1012);
				return;
			}
			
			// Only a successful read creates the adapter, which is what lets save proceed.
			sampleTypeListAdapter = new SampleTypeListAdapter(SampleTypesActivity.this);
			sampleTypeListAdapter.addSampleTypes(client.getSampleTypes());
           	((ListView)findViewById(R.id.pListView)).setAdapter(sampleTypeListAdapter);			
		}
	}
	
	private class SaveSampleTypesTask extends AsyncTask<SampleType, Object, CocSaveSampleTypesClient>{
		Context context;
		private final ProgressDialog dialog;

		public SaveSampleTypesTask(){
			if(getParent() != null) context = getParent();
			else context = SampleTypesActivity.this;
			
			dialog = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage( "Saving project");
			dialog.show();
		}

		@Override
		protected CocSaveSampleTypesClient doInBackground(SampleType... params) {
			CocSaveSampleTypesClient client = new CocSaveSampleTypesClient();
			try{
				client.setUsername(((LabServeMobile)getApplication()).getUsername());
				client.setPassword(((LabServeMobile)getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile)getApplication()).getProxyPrincipal());
				client.setCocProvisionalId(cocProvisionalId);
				// Arrays.asList wraps the varargs array as the list the service sends.
				client.setSampleTypes(Arrays.asList(params));
				client.invoke();
			}
			catch(IOException e){
				Log.e(TAG, "I/O Exception", e);
				e.printStackTrace();
				client.setError("Unable to establish network connection.\nPlease try again.");
			}
			catch(Exception e){
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				client.setError(LabServeUtility.parseException(e));
			}
			return client;
		}
		
		@Override
		protected void onPostExecute(final CocSaveSampleTypesClient client) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();		
			}

			if(client == null ){
				showErrorAfterDialog("Unable to save project", 1011);
				return;
			}
			if(!client.isProxyOkay()){
				new AlertDialog.Builder(SampleTypesActivity.this)						
					.setCancelable(false)
					.setTitle("Cannot save samples")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							((LabServeMobile)getApplication()).getData().invalidateProxyPrincipal();
				   			LabServeMobileActivity.restartApplication(SampleTypesActivity.this);
						}
					}).create().show();
				return;
			}

						
			if(client.getError() != null){
				showErrorAfterDialog("Unable to save samples\n" + client.getError(), 1012);
				return;
			}
			// On success shows the confirmation through showErrorAfterDialog and then closes this
			// screen.
			showErrorAfterDialog("Samples Updated", 1011);
			finish();
		}
	}
}
