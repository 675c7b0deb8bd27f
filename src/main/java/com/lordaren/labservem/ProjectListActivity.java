/*
 * Shows the signed-in user's projects as a paged list, with an optional search header and a
 * fetch-more footer, and opens project details when a row is tapped. onCreate restores the shared
 * app data and closes the screen if no username is stored. It then either reuses the adapter kept
 * across a configuration change or starts a ProjectListTask to load the first page. The task
 * fetches associated accounts and then up to fifty projects on a worker thread. On the UI thread
 * it reports a proxy problem, shows an error toast, or merges the rows into the adapter. A search
 * opens a new copy of this activity with the search text as an extra.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class ProjectListActivity extends LabServeMobileActivity
{

  private static final String TAG = "ProjectListActivity";
  /**
   * Page size sent as the fetch count; a page of exactly this many rows is taken to mean more may
   * exist, so the footer is shown.
   */
  final static public int MAX_RECORDS_FETCHED = 50;
  View footerView;
  ProjectListAdapter projectListAdapter;

  /**
   * Set to the most recently created instance in onCreate.
   */
  public static ProjectListActivity instance;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    instance = this;

    // Saved app data is put back before the username check below, so a screen recreated by the
    // system is not closed for lack of data.
    if (savedInstanceState != null)
    {
      DataClass d = (DataClass) savedInstanceState.get("data");
      if (d != null)
      {
        ((LabServeMobile) getApplication()).setData(d);
        Log.w(TAG, "savedInstanceState");
      }
    }

    DataClass  d = ((LabServeMobile) getApplication()).getData();

    // If no saved data or no username logged in, close this screen
    if (d == null || d.username == null || d.username.trim().length() == 0)
    {
      Log.w(TAG, "no saved data, logging out");
      // When hosted in a parent activity the whole parent is closed; in either case onCreate
      // returns without setting a layout or an adapter.
      if (getParent() != null)
      {
        getParent().finish();
      }
      else
      {
        finish();
      }
    }
    else
    {
      Log.w(TAG, "username="+d.username);

      footerView = LayoutInflater.from(this).inflate(R.layout.project_list_fetch, null);

      Intent intent = getIntent();
      String search = intent.getStringExtra( "search" );

      setContentView(R.layout.project_list);

      // Picks up the adapter returned by onRetainNonConfigurationInstance, so after a rotation the
      // loaded rows are shown again without a network call.
      projectListAdapter = (ProjectListAdapter) getLastNonConfigurationInstance();

      if (projectListAdapter == null)
      {
        Log.w(TAG, "No projectListAdapter retained");
        projectListAdapter = new ProjectListAdapter(this);
      }

      String name = ((LabServeMobile) getApplication()).getFirstName();
      if (name == null) name = "";

      ((TextView) findViewById(R.id.listTitle)).setText("Welcome " + name);

      final ListView lv = (ListView) findViewById(R.id.pListView);
      lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent,
			    View view,
			    int position,
			    long id) {

        	  // The header and footer carry a string, not a project, so a click on them opens
        	  // nothing.
        	  final Object o = lv.getItemAtPosition(position);

        	  Project p = o instanceof Project ? (Project) o : null;
        	  if( p != null ) {
        		  selectedItem = p.getLordarenId();
			  	  activityTabName = "Projects";
        		  Intent intent = new Intent(view.getContext(), ProjectDetailsActivity.class);
        			intent.putExtra("lordarenId", p.getLordarenId());
        			startActivityForResult(intent, 0);
        	  }
          }
        });

      // Only the unfiltered list gets the search header; a list opened with a search extra has
      // none.
      if( search == null ) {
    	  	View searchView = LayoutInflater.from(this).inflate(R.layout.search_projects_header, null);
    	  	EditText searchText = (EditText) searchView.findViewById(R.id.searchField);
    	  	searchText.setHint("Search Projects");
    	  	lv.addHeaderView(searchView, "", true);
      }

      // An empty adapter means the first page is still to come, and exactly fifty rows means the
      // last fetch was full; e.g. a retained adapter with 37 rows gets no footer.
      if ( projectListAdapter.getCount() == 0 || projectListAdapter.getCount() == MAX_RECORDS_FETCHED ) {
    	  lv.addFooterView(footerView, "", true);
      }

      if (projectListAdapter.getCount() == 0)
      {
        Log.w(TAG, "projectListAdapter.getCount() == 0");

        // With a search extra, the task is flagged as a search and gets the text as args[0];
        // without one it gets null args and fetches unfiltered.
        new ProjectListTask( (search!=null) ).execute( (search==null?null:new String[] {search}) );
      }
      else
      {
        Log.w(TAG, "projectListAdapter.getCount() > 0");
        lv.setAdapter(projectListAdapter);
      }

    }
  }


  /**
   * The search runs in a new instance of this activity, which reads the extra in onCreate.
   */
  public void onSearchButton(View view) {

	  EditText searchText = (EditText) findViewById(R.id.searchField);
	  String search = searchText.getText().toString();

	  Intent intent = new Intent(view.getContext(), ProjectListActivity.class);
	  intent.putExtra("search", search);
      startActivityForResult(intent, 0);

  }

  public void onRefresh(View view) {
	  // This instance's search extra is passed on, possibly null, so refresh and fetch-more keep
	  // the same filter; doInBackground skips a null first element.
	  new ProjectListTask( false, false ).execute(new String[] { getIntent().getStringExtra( "search" ) });

  }

  public void onFetchMore(View view) {
	  new ProjectListTask( false, true ).execute(new String[] { getIntent().getStringExtra( "search" ) });

  }

  public void refreshAll() {
	  // Clearing first makes getProjectCount zero, so the task fetches a fresh first page of fifty
	  // with no search filter instead of refetching the loaded length.
	  projectListAdapter.clearAll();
	  new ProjectListTask( false, false ).execute((String[]) null);

  }

  private class ProjectListTask extends AsyncTask<String, Object, ProjectListClient> {

	  private final ProgressDialog   dialog;
      private boolean                isSearch           = false;
	  private boolean                nextPage			= false;
      Activity                       context;

      ProjectListTask(boolean isSearch, boolean nextPage) {
			this.isSearch = isSearch;
			this.nextPage = nextPage;

			// The dialog is built on the parent activity when there is one.
			if (getParent() != null) {
				context = getParent();
			} else {
				context = ProjectListActivity.this;
			}

			dialog = new ProgressDialog(context);
		}

		ProjectListTask(boolean isSearch) {
			this(isSearch, false);
		}

      @Override
	  // can use UI thread here
	  protected void onPreExecute() {
		if (this.dialog != null) {
			this.dialog
				.setMessage((isSearch) ? "Searching projects" : "Reading projects");
			this.dialog.show();
		}
      }

      @Override
	  // automatically done on worker thread (separate from UI thread)
	  protected ProjectListClient doInBackground(final String...	args) {

		  AssociatedAccountsClient aac;

    	  aac = new AssociatedAccountsClient();

    	  try {

			  aac.setUsername(((LabServeMobile) getApplication())
							  .getUsername());
			  aac.setPassword(((LabServeMobile) getApplication())
							  .getPassword());

			  aac.invoke();

    		  // The association map is replaced only on success; any exception here is just logged
    		  // and the project fetch still runs.
    		  if( aac.getError() == null ) {
    			  ((LabServeMobile) getApplication())
    					  .getData().setAssociationMap( aac.getAssociationMap() );
    		  }

    	  } catch (Exception e) {
    		  e.printStackTrace();
    		  Log.e("ERROR", "Exception reading associations", e);
    	  }

    	  ProjectListClient p = new ProjectListClient();

    	  try {

			  p.setUsername(((LabServeMobile) getApplication())
							.getUsername());

			  p.setPassword(((LabServeMobile) getApplication())
					  .getPassword());
			  p.setProxyPrincipal(((LabServeMobile) getApplication())
					  .getProxyPrincipal());

			  if( args != null && args[0] != null ) {
				  p.setSearch(args[0]);
			  }

			  p.setCount( MAX_RECORDS_FETCHED );

			  // A refresh fetches again as many rows as are loaded now, from 0, so the visible
			  // length is kept; e.g. 100 loaded gives startNum 0 and count 100. The adapter is
			  // cleared when the rows arrive, on the UI thread.
			  if( !nextPage && projectListAdapter.getProjectCount() > 0) {
					p.setStartNum( 0 );
			  		p.setCount( projectListAdapter.getProjectCount() );
				}
			  else if( nextPage ) {
			  			// A next page starts after the loaded rows; e.g. 50 loaded gives startNum
			  			// 51 with count 50.
			  			p.setStartNum( projectListAdapter.getProjectCount() + 1 );
				}

			  p.invoke();

    	  } catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", "I/O error reading project", e);
				p.setError("Unable to establish network connection.\nPlease try again.");
    	  } catch (Exception e) {
              e.printStackTrace();
				Log.e("ERROR", "Exception reading project", e);
				p.setError( LabServeUtility.parseException(e) );
          }

    	  return p;
      }

      @Override
	  protected void onPostExecute(final ProjectListClient p ) {

		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		// The proxy check comes first and ends by clearing the proxy principal and restarting the
		// app; a null client or an error text instead gives a delayed toast and leaves the list as
		// it was.
		if (p != null && !p.isProxyOkay()) {
			new AlertDialog.Builder(ProjectListActivity.this)
				.setCancelable(false)
				.setTitle("Cannot read project list")
				.setMessage(p.getProxystatus())
				.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Invalidate the proxy principal
						((LabServeMobile) getApplication()).getData()
							.invalidateProxyPrincipal();
						// Restart the application
						LabServeMobileActivity
							.restartApplication(ProjectListActivity.this);
					}
			}).create().show();
    	} else if (p == null) {
    		Log.e("ERROR", "ProjectListClient (p) is null");
			showErrorAfterDialog("Unable to read project list",	1001);

		} else if (p.getError() != null) {
			Log.e("ERROR", "Unable to read project list\n" + p.getError() );
			Log.e("ERROR", p.toString() );
			showErrorAfterDialog("Unable to read project list\n" + p.getError(), 1002);

		} else {
			ListView lv = (ListView) findViewById(R.id.pListView);

			try {
  		      // The scroll position is saved before the adapter is set again and restored
  		      // afterwards, so loading more rows keeps the list where the user was.
  		      Parcelable state = lv.onSaveInstanceState();
			  List<Project> projectList = p.getProjectList();
			  if( !nextPage && projectListAdapter.getProjectCount() > 0) {
				  projectListAdapter.clearAll();
			  }
    	      projectListAdapter.addProjects( projectList );
 		      lv.setAdapter(projectListAdapter);

			  // A short page means the server has no more rows, so the fetch-more footer is
			  // removed.
			  if( projectList.size() < MAX_RECORDS_FETCHED ) {
    	    	lv.removeFooterView(footerView);
			  }

			  lv.onRestoreInstanceState(state);
    	    } catch (Exception e) {
				// Any failure while merging rows is caught here and shown as a toast.
				Toast.makeText(ProjectListActivity.this, LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
			}

    	  }
      }

    }

	@Override
	public void showErrorAfterDialog( final String message, int which) {

		Log.w(TAG, message );

		// The toast is posted one second later through a Handler on this thread, after the
		// progress dialog has been dismissed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(ProjectListActivity.this, message, Toast.LENGTH_LONG).show();
			}
        }, 1000);

	}

	@Override
	public void onBackPressed()
	{
		if (getParent() != null)
		{
			getParent().onBackPressed();
		}
		else finish();
	}

	@Override
	public void onResume() {

		super.onResume();

		// With no username stored, the screen closes when it returns to the front.
		if( ((LabServeMobile) getApplication()).getUsername() == null ) {
			finish();
		}
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Log.w("LabServeMobile", "onRetainNonConfigurationInstance");
		// The adapter, with its already built row views, is the object onCreate picks up again.
		return projectListAdapter;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.w( TAG, "onSaveInstanceState" );

		super.onSaveInstanceState(outState);

		// The whole app data object goes into the bundle under "data", the key that onCreate and
		// onRestoreInstanceState read back.
		outState.putSerializable("data",
		                         ((LabServeMobile) getApplication()).getData());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.w( TAG, "onSaveInstanceState, bundle=" + ((savedInstanceState==null?"null":"not null")) );

		if (savedInstanceState != null) {

			DataClass d =
			    (DataClass) savedInstanceState.getSerializable("data");

			if( d != null ) {

				Log.w( TAG, "onSaveInstanceState:data restored" );

				((LabServeMobile) getApplication()).setData(d);

			}

		}
	}


}
