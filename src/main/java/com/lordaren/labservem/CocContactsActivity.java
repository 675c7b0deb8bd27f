/*
 * Lets the user pick which account contacts are attached to one provisional Coc record, and saves
 * that choice through a web service. onCreate restores or checks the session data held by the
 * application object. It then reads the record id and the already chosen contact ids from the
 * launching intent and starts ReadAccountContacts, whose result builds the list adapter. save
 * gathers the ticked rows from that adapter, enforces a count of one to three, and hands them to
 * SaveCocContactsTask. save, search and clearSearch all depend on the adapter, which exists only
 * after a successful read, so each checks it for null first.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class CocContactsActivity extends LabServeMobileActivity 
{
	/**
	 * Intent extra key under which the caller passes the currently chosen contact ids as a String
	 * array.
	 */
	public static final String COC_CONTACTS = "cocContacts";
	
	/**
	 * Parsed from the string extra "cocProvisionalId" in onCreate and sent with every save
	 * request.
	 */
	private Integer cocProvisionalId;
	private List<CocContact> contacts;
	/**
	 * Ids chosen before this screen opened; after a successful read it holds the array carried
	 * back through the harness, which is the same array that was passed in.
	 */
	private String[] contactIds;
	/**
	 * Null until ReadAccountContacts succeeds, which is why save, search and clearSearch check it
	 * before use.
	 */
	private CocContactsListAdapter cocContactsListAdapter;
	ProgressDialog dlProgress;

	/**
	 * Assigns the shared static TAG used by the log calls when the class loads, so this class's
	 * log lines carry its name.
	 */
	static
	{
		TAG = "CocContactsActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		// After the process is recreated, the session data comes back from the saved bundle and is
		// put back on the application object before it is read below.
		if(savedInstanceState != null)
		{
			DataClass retData = (DataClass) savedInstanceState.get("data");
			if(retData !=null )
			{
				((LabServeMobile) this.getApplication()) .setData(retData);
				Log.w(TAG,"savedInstanceState");
			}
		}	       
	       DataClass data = ((LabServeMobile) this.getApplication()) .getData();
			// With no data or no username there is no session to load contacts for, so the hosting
			// parent, or this activity if it stands alone, is finished.
			if (((data != null && data.username == null) || (data == null)))
			{
		        Log.w(TAG,"no saved data, logging out");
		        if(getParent() != null)
					getParent().finish();
		        else
					finish();
			}

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.coc_contacts, null);		
		setContentView(view);
		((TextView)findViewById(R.id.pageTitle)).setText("Edit Contacts");
        Intent intent = getIntent();
        // Integer.valueOf throws NumberFormatException if the extra is missing or not a decimal
        // number, so callers must always supply it as a numeric string.
        cocProvisionalId = Integer.valueOf(intent.getStringExtra("cocProvisionalId"));
        contactIds = intent.getStringArrayExtra(CocContactsActivity.COC_CONTACTS);
		createProgressDialog();
		// The id array is passed as varargs and arrives in doInBackground as aContacts.
		new ReadAccountContacts().execute(contactIds);
	}

	private void createProgressDialog()
	{
	    dlProgress = new ProgressDialog(this);
	    dlProgress.setMessage("Downloading");
	    dlProgress.setIndeterminate(false);
	    dlProgress.setMax(100);
	    dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Adds a slot that carries the input ids through the background call, so onPostExecute can
	 * give them to the adapter together with the fetched contacts.
	 */
	private class CocContactsClientHarness extends CocContactsClient 
	{
		String[] cocContacts;
	}
	
	public void save(View view)
	{
		if (cocContactsListAdapter == null)
			return;
		final List<String> selected = cocContactsListAdapter.selectedContacts();
		// Only 1 to 3 ticked contacts are accepted. For example, four ticked rows show the "no
		// more than three" warning, and nothing is sent.
		if(selected.size() == 0 || selected.size() > 3)
		{	
			new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("Warning")
				.setMessage(selected.size() == 0 ? "Please add at least one contact" : "Please add no more than three contacts")
				.setPositiveButton("OK", 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}			        	
					}
				).create().show();
			return;
		}
		new SaveCocContactsTask().execute(selected);
	}
	
	private class SaveCocContactsTask extends AsyncTask<List<String>, Void, CocSaveContactInfoClient> 
	{
	      private final ProgressDialog dialog;
	      Context context;

	      public SaveCocContactsTask() 
	      {
			// When this activity runs inside a parent, the progress dialog is built on the
			// parent's context so it can attach to a visible window.
			if(CocContactsActivity.this.getParent() != null)
			    	context = CocContactsActivity.this.getParent();
			else
				context = CocContactsActivity.this;
			dialog = new ProgressDialog(context);
	      }

	      @Override
	      protected void onPreExecute() 
	      {
	          dialog.setMessage("Saving project");
	          dialog.show();
	      }
	      
		@Override
		protected CocSaveContactInfoClient doInBackground(List<String>... params) 
		{
			// The client object is always returned, even on failure, with its error text set.
			// onPostExecute therefore tells outcomes apart by getError and isProxyOkay, not by
			// null.
			CocSaveContactInfoClient m = new CocSaveContactInfoClient();
			try
			{
		        m.setUsername(((LabServeMobile) CocContactsActivity.this.getApplication()).getUsername());
		        m.setPassword(((LabServeMobile) CocContactsActivity.this.getApplication()).getPassword());                
		        m.setProxyPrincipal(((LabServeMobile) CocContactsActivity.this.getApplication()).getProxyPrincipal());                
				m.setCocProvisionalId(cocProvisionalId);
				m.setContactIds(params[0]);
				
				// Go call the service
				m.invoke();
			}
			catch(IOException e)
			{
				Log.e(TAG, "I/O Exception", e);
				e.printStackTrace();
				m.setError("Unable to establish network connection.\nPlease try again.");		
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				m.setError(LabServeUtility.parseException(e));		
			}
			return m;

		}
		@Override
		protected void onPostExecute(CocSaveContactInfoClient response) 
		{
	        if (dialog != null && dialog.isShowing()) 
	        {
	            dialog.dismiss();
	        }
			if (response == null)
			{
				showErrorAfterDialog("Unable to save project",1011);
			}
			else
			{
				// A rejected proxy principal is handled before any error text. The user must tap
				// OK, then the stored proxy is invalidated and the application restarted.
				if(!response.isProxyOkay())
				{
        			new AlertDialog.Builder(CocContactsActivity.this)
        			.setCancelable(false)
        			.setTitle("Cannot save samples")
        			.setMessage(response.getProxystatus())
        			.setPositiveButton("OK", 
            			new DialogInterface.OnClickListener()
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            					dialog.dismiss();
            		    		((LabServeMobile) CocContactsActivity.this.getApplication()).getData().invalidateProxyPrincipal();
            					CocContactsActivity.restartApplication(CocContactsActivity.this);
            				}			        	
            			}
        			).create().show();
				}
				else
				{
					if (response.getError() != null)
					{
						showErrorAfterDialog("Unable to save contacts\n"+response.getError(),1012);
					}
					else
					{		
						// The same helper shows the success message. The activity then finishes,
						// so the caller sees the updated contacts.
						showErrorAfterDialog("Contacts Updated",1011);	
				        finish();
					}
				}
			}		
		}
	}
	
	private class ReadAccountContacts extends AsyncTask<String , Object, CocContactsClientHarness> 
	{
	      private final ProgressDialog dialog;
	      Context context;

	      public ReadAccountContacts() 
	      {
			if(CocContactsActivity.this.getParent() != null)
			    	context = CocContactsActivity.this.getParent();
			else
				context = CocContactsActivity.this;
			dialog = new ProgressDialog(context);
	      }

	      @Override
	      protected void onPreExecute() 
	      {
	          dialog.setMessage("Saving project");
	          dialog.show();
	      }
	      
		@Override
		protected CocContactsClientHarness doInBackground(String... aContacts) 
		{
			CocContactsClientHarness m = new CocContactsClientHarness();
			try
			{
				// Keeps the input ids with the result so the adapter can pre-tick those rows.
				m.cocContacts = aContacts;
		        m.setUsername(((LabServeMobile) CocContactsActivity.this.getApplication()).getUsername());
		        m.setPassword(((LabServeMobile) CocContactsActivity.this.getApplication()).getPassword());                
		        m.setProxyPrincipal(((LabServeMobile) CocContactsActivity.this.getApplication()).getProxyPrincipal());                
				m.invoke();
			}
			catch(IOException e)
			{
				Log.e(TAG, "I/O Exception", e);
				e.printStackTrace();
				m.setError("Unable to establish network connection.\nPlease try again.");		
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				m.setError(LabServeUtility.parseException(e));		
			}
			return m;

		}
		@Override
		protected void onPostExecute(CocContactsClientHarness response) 
		{
	        if (dialog != null && dialog.isShowing()) 
	        {
	            dialog.dismiss();
	        }
			if (response == null)
			{
				showErrorAfterDialog("Unable to read contacts",1011);
			}
			else
			{
				// Same proxy handling as the save task: acknowledge, invalidate the stored proxy,
				// then restart.
				if(!response.isProxyOkay())
				{
        			new AlertDialog.Builder(CocContactsActivity.this)
        			.setCancelable(false)
        			.setTitle("Cannot save samples")
        			.setMessage(response.getProxystatus())
        			.setPositiveButton("OK", 
            			new DialogInterface.OnClickListener()
            			{
            				@Override
            				public void onClick(DialogInterface dialog, int which) 
            				{
            					dialog.dismiss();
            		    		((LabServeMobile) CocContactsActivity.this.getApplication()).getData().invalidateProxyPrincipal();
            					CocContactsActivity.restartApplication(CocContactsActivity.this);
            				}			        	
            			}
        			).create().show();
				}
				else
				{
					if (response.getError() != null)
					{
						showErrorAfterDialog("Unable to read samples\n"+response.getError(),1012);
					}
					else
					{		
						contacts = response.getContacts();
						contactIds = response.cocContacts;
				        // A new adapter is built on each successful read and set on the list,
				        // replacing any earlier one.
				        cocContactsListAdapter = new CocContactsListAdapter(CocContactsActivity.this);
				        cocContactsListAdapter.addContacts(contacts, contactIds);
						((ListView) findViewById(R.id.cListView)).setAdapter(cocContactsListAdapter);
					}
				}
			}		
		}
	}

	/**
	 * Filters rows by name or billing address; the adapter is only set after a successful read, so
	 * before that there is nothing to filter.
	 */
	public void search(View view)
	{
		if (cocContactsListAdapter == null)
			return;
	   	String constraint = ((EditText)findViewById(R.id.searchField)).getText().toString();
        cocContactsListAdapter.filterContacts(constraint);
	}
	/**
	 * Resets the filter so all rows show, then empties the search box; the box is cleared even
	 * before any adapter exists.
	 */
	public void clearSearch(View view)
	{
		if (cocContactsListAdapter != null)
			cocContactsListAdapter.filterContacts("");
        ((EditText)findViewById(R.id.searchField)).setText("");
	}
}
