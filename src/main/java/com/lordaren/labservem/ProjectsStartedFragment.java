/*
 * Shows the user's started chains of custody, together with templates and reminders, in one list
 * filled from three web service clients by a background task. setup runs on every resume and takes
 * the session data from the application. If no username is set it finishes the activity; otherwise
 * it reuses a retained adapter or makes one, wires row clicks, adds the search header and fetch
 * footer once, and then either shows the adapter or starts a fetch. The three lists from the last
 * good fetch are kept in fields, which the search button filters locally. Deletes run in their own
 * task, and their completion handler starts a full refetch.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectsStartedFragment extends Fragment {
	

	/**
	 * Request code for opening project info; onActivityResult looks at the result only when this
	 * code and RESULT_OK both match.
	 */
	public static final int COC_PROJECT_INFO_RESULT_CODE = 100;
	/**
	 * Dialog bodies for the template/reminder click; which one is shown is decided from the
	 * clicked position.
	 */
	public static final String FROM_REMINDER = "This will create a new Chain of Custody from the reminder";
	public static final String FROM_TEMPLATE = "This will create a new Chain of Custody from the template";

	/**
	 * Session data, read again from the application on every setup and put back into the
	 * application by onActivityCreated when restored from a bundle.
	 */
	DataClass data;
	/**
	 * The bundle, inflater and container from onCreateView are kept so setup can inflate the
	 * search header later.
	 */
	Bundle savedInstanceState;
	LayoutInflater inflater;
	ViewGroup container;
	LinearLayout layout;
	/**
	 * Inflated once per view creation, added at most once, and removed when a fetch returns a
	 * short page.
	 */
	View footerView;
	private static final String TAG = "ProjectsStartedFragment";
	/**
	 * Set in onAttach and used for the application, the intent and dialogs, so every task and
	 * setup call assumes the fragment is attached.
	 */
	Activity activity;
	/**
	 * Stays null when the host activity does not implement the interface, because the cast failure
	 * is only printed.
	 */
	ProjectStartedInterface projectStartedInterface;
	public static ProjectsStartedFragment instance;
	/**
	 * Lists from the last successful fetch; all three are assigned together in onPostExecute and
	 * are null before it.
	 */
	List<CocProvisional> projects;
	List<ProjectTemplate> templates;
	List<ProjectTemplate> reminders;

	ProjectsStartedListAdapter projectsStartedListAdapter;
    /**
     * Page-size threshold: the footer stays while the adapter or fetched project count equals it,
     * and is removed when fewer projects arrive.
     */
    public static final int MAX_RECORDS_FETCHED = 100;

    @Override
    public void onAttach(Activity activity){
        // Runs before onCreateView and onResume, so activity is set before setup needs it.
        super.onAttach(activity);
        // use activity instead of getActivity()
        this.activity = activity;
        try {
            projectStartedInterface = (ProjectStartedInterface) activity;
        }
        catch (ClassCastException ex){
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.instance = null;
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		// attachToRoot is false, so the views are returned unattached and the ListView in layout
		// survives across resumes.
		this.footerView = inflater.inflate(R.layout.project_list_fetch, container, false);
		this.layout = (LinearLayout) inflater.inflate(R.layout.projects_started_list, container, false);
		return this.layout;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// The restored data is pushed into the application because setup reads it from there, not
		// from this field.
		if (savedInstanceState != null) {
			this.data = (DataClass) savedInstanceState.get("data");
			if (this.data != null) {
				((LabServeMobile) getActivity().getApplication()).setData(this.data);
				Log.w(TAG, "savedInstanceState");
			}
		}
	}

    @Override
    public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from CocProjectInfoActivity rebuilds the listeners
		// and may refetch.
		setup();
	}
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK && requestCode == COC_PROJECT_INFO_RESULT_CODE) {
            intent.getIntExtra("jumpToProjects", 0);
        }
    }

	private void setup() {
		this.data = ((LabServeMobile) activity.getApplication()).getData();
		// A missing session, or a username that is empty after trimming, finishes the parent
		// activity if there is one, else this activity; the return skips all view work.
		if (this.data == null || this.data.username == null || this.data.username.trim().length() == 0) {
			Log.w(TAG, "no saved data, logging out");
			if(activity.getParent() != null){
				activity.getParent().finish();
			} else {
				activity.finish();
			}

			return;
		}

		Log.w(TAG, "username=" + this.data.username);

		// When a search extra is present, no search header is added and the first fetch is flagged
		// as a search.
		final String search = activity.getIntent().getStringExtra("search");
		// Reuses an adapter the activity retained across a configuration change; only a freshly
		// made adapter gets the delete listener here.
		this.projectsStartedListAdapter = (ProjectsStartedListAdapter) activity.getLastNonConfigurationInstance();
		if (this.projectsStartedListAdapter == null) {
			Log.w(TAG, "No projectListAdapter retained");
			this.projectsStartedListAdapter = new ProjectsStartedListAdapter(activity);
			this.projectsStartedListAdapter.setDeleteListener(deleteListener());
		}
		String firstName = ((LabServeMobile) activity.getApplication()).getFirstName();

		TextView listTitle = (TextView) this.layout.findViewById(R.id.listTitle);
		listTitle.setText("Welcome " + firstName);

		final ListView lv = (ListView) this.layout.findViewById(R.id.pListView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
				// Header and footer views added without data have a null item, so taps on them
				// return here.
				Object o = lv.getItemAtPosition(position);
				if (o == null) {
					return;
				}

				if (o instanceof CocProvisional) {
					CocProvisional project = (CocProvisional) o;

					// A true result means the host took the selection and nothing more happens;
					// false opens project info for this provisional id with no template id.
					final boolean canSelect = projectStartedInterface.setSelectedProject(project);
					if (canSelect) {

					} else {
						Intent intent = new Intent(itemView.getContext(), CocProjectInfoActivity.class);
						intent.putExtra("cocProvisionalId", project.getCocProvisionalId().toString());
						intent.putExtra("cocTemplateId", (String) null);
						startActivityForResult(intent, COC_PROJECT_INFO_RESULT_CODE);
					}
				}

				if (o instanceof ProjectTemplate) {
					ProjectTemplate template = (ProjectTemplate) o;

					final Intent intent = new Intent(itemView.getContext(), CocProjectInfoActivity.class);
					// Provisional id "0" together with a template id opens a new chain of custody
					// built from that template or reminder.
					intent.putExtra("cocProvisionalId", "0");
					intent.putExtra("cocTemplateId", template.getProjectId().toString());

					// Example: with 2 reminders, positions up to 4 give 2 > position - 3 and show
					// FROM_REMINDER, while position 5 gives 2 > 2 and shows FROM_TEMPLATE.
					final String message = (reminders.size() > position - 3) ? FROM_REMINDER : FROM_TEMPLATE;

					AlertDialog alertDialog = new AlertDialog.Builder(itemView.getContext()).setCancelable(false).setTitle("Create Chain of Custody?")
							.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Request code 0 does not match COC_PROJECT_INFO_RESULT_CODE,
									// so onActivityResult ignores this result.
									startActivityForResult(intent, 0);
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}
			}
		});

		// The ListView persists between resumes, so the header count check keeps the header from
		// being added again on each resume.
		if (search == null && lv.getHeaderViewsCount() == 0) {
			View searchHeader = this.inflater.inflate(R.layout.search_projects_header, this.container, false);
			EditText searchField = (EditText) searchHeader.findViewById(R.id.searchField);
			searchField.setHint("Search Projects");

			lv.addHeaderView(searchHeader);

		}

		// The footer is added when the list is still empty, because the first fetch has not run,
		// or when a full page of MAX_RECORDS_FETCHED rows suggests more are waiting; like the
		// header, only once.
		if ((this.projectsStartedListAdapter.getCount() == 0 || this.projectsStartedListAdapter.getCount() == MAX_RECORDS_FETCHED)
				&& lv.getFooterViewsCount() == 0) {
			lv.addFooterView(footerView);
		}

		// The search text also reaches the results through onPostExecute, which reads the same
		// intent extra and filters the fresh lists.
		if (this.projectsStartedListAdapter.getCount() == 0) {
			Log.w(TAG, "projectListAdapter.getCount() == 0");
			new ProjectsStartedListTask(search != null).execute(search == null ? (String[]) null : new String[] { search });
		} else {
			Log.w(TAG, "projectsStartedListAdapter.getCount() > 0");
			// A retained non-empty adapter is attached without any network call.
			lv.setAdapter(this.projectsStartedListAdapter);
		}

	}

	/**
	 * The adapter is expected to tag each delete button with the client project id, record type
	 * and coc id. The type picks the dialog title, the client project id becomes the message, and
	 * the coc id is read only once OK is pressed.
	 */
	public View.OnClickListener deleteListener() {
		return new View.OnClickListener() {
			public void onClick(final View view) {
				final String clientsProjectId = (String) view.getTag(R.string.clientsProjectId);
				final CocRecordType type	  = (CocRecordType) view.getTag(R.string.type);
				String title;

				switch (type){
					case COC_TEMPLATE_TYPE:
						title = "Delete template?";
						break;

					case COC_RESAMPLING_TYPE:
						title = "Delete reminder?";
						break;

					default:
						title = "Delete Chain of Custody?";
						break;
				}

				AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setCancelable(false).setTitle(title).setMessage(clientsProjectId)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								final Integer id = (Integer) view.getTag(R.string.cocId);
								deleteRecord(id, type);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
		};
	}

	public void deleteRecord(final Integer id, final CocRecordType type) {
		// The completion handler runs from onPostExecute on the UI thread, so the refetch starts
		// only after the delete finishes, whether or not it succeeded.
		new DeleteRecordTask(type).setCompletionHandler(new Runnable() {
			public void run() {
				new ProjectsStartedListTask(false, false).execute((String[]) null);
			}
		}).execute(id);
	}

	/**
	 * Filtering works on the lists kept from the last successful fetch, so it makes no new
	 * request. Before any fetch those lists are null and nothing is filtered.
	 */
	public void onSearchButton(final View view) {
		if (this.projects == null) {
			return;
		}
		final TextView searchField = (TextView) this.layout.findViewById(R.id.searchField);
		// An empty criteria keeps every row, because indexOf("") returns 0 for any string.
		final String criteria =searchField.getText().toString();

		final List<CocProvisional> filteredProjects = filterProjects(this.projects, criteria);
		// templates and reminders are non-null here because they are assigned in the same step as
		// projects.
		final List<ProjectTemplate> filteredTemplates = filterTemplates(this.templates, criteria);
		final List<ProjectTemplate> filteredReminders = filterTemplates(this.reminders, criteria);
		this.projectsStartedListAdapter.clearAll();
		this.projectsStartedListAdapter.addProjects(filteredProjects, filteredTemplates, filteredReminders);
		this.projectsStartedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Case-insensitive substring match over client id, description and PO number, keeping input
	 * order. Null fields count as empty, so they match only an empty criteria; for example "ab"
	 * keeps a project whose client id is "XAB1".
	 */
	private List<CocProvisional> filterProjects(final List<CocProvisional> projects, final String criteria) {
		final List<CocProvisional> filtered = new ArrayList<CocProvisional>();
		final String lowerCriteria = criteria.toLowerCase();
		for (final CocProvisional project : projects) {
			String clientId = project.getClientsId() != null ? project.getClientsId() : "";
			String description = project.getProjectDescription() != null ? project.getProjectDescription() : "";
			String poNumber = project.getPoNumber() != null ? project.getPoNumber() : "";

			final int match1 = clientId.toLowerCase().indexOf(lowerCriteria);
			final int match2 = description.toLowerCase().indexOf(lowerCriteria);
			final int match3 = poNumber.toLowerCase().indexOf(lowerCriteria);

			if (match1 != -1 || match2 != -1 || match3 != -1) {
				filtered.add(project);
			}
		}
		return filtered;
	}

	/**
	 * Same substring rule as filterProjects, applied to the template name only.
	 */
	private List<ProjectTemplate> filterTemplates(final List<ProjectTemplate> templates, final String criteria) {
		final List<ProjectTemplate> filtered = new ArrayList<ProjectTemplate>();
		final String lowerCriteria = criteria.toLowerCase();
		for (final ProjectTemplate template : templates) {
			String templateName = template.getTemplateName() != null ? template.getTemplateName() : "";
			int match = templateName.toLowerCase().indexOf(lowerCriteria);

			if (match != -1) {
				filtered.add(template);
			}
		}
		return filtered;
	}

	

	public void onRefresh(final View view) {
		// The old rows stay visible until onPostExecute replaces them.
		new ProjectsStartedListTask(false, false).execute((String[]) null);
	}

	/**
	 * Runs the same full fetch of all three lists as onRefresh.
	 */
	public void onFetchMore(final View view) {
		new ProjectsStartedListTask(false, true).execute((String[]) null);
	}

	public void refreshAll(){
		// Unlike onRefresh, the rows are cleared before the fetch starts.
		projectsStartedListAdapter.clearAll();
		new ProjectsStartedListTask(false, false).execute((String[]) null);
	}



	private void showErrorAfterDialog(final String msg, final int errorCode) {
		Log.w(TAG, msg);

		// The Handler is bound to the calling thread, which is the UI thread since callers are
		// onPostExecute methods; the toast appears 1000 ms after the progress dialog was
		// dismissed.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}, 1000);
	}

	/**
	 * Shows a progress dialog, deletes one record through the client matching its type, then
	 * reports the outcome and runs the optional completion handler.
	 */
	protected class DeleteRecordTask extends AsyncTask<Integer, Object, CocDeleteClient> {
		private final ProgressDialog dialog;
		private CocRecordType type;
		private Runnable completionHandler;

		public DeleteRecordTask(final CocRecordType type) {
			this.type = type;
			this.dialog = new ProgressDialog(ProjectsStartedFragment.this.activity);
		}

		/**
		 * Returns this so it can be chained; it must be called before execute for the handler to
		 * run.
		 */
		public DeleteRecordTask setCompletionHandler(Runnable runnable) {
			this.completionHandler = runnable;
			return this;
		}

		@Override
		protected void onPreExecute() {
			Log.w(TAG, "onPreExecute");
			if (this.dialog != null) {
				this.dialog.setMessage("Deleting...");
				this.dialog.show();
			}
		}

		@Override
		protected CocDeleteClient doInBackground(final Integer... id) {
			Log.w(TAG, "doInBackground");
			CocDeleteClient cocDeleteClient = null;

			// Each record type maps to its own delete client subclass.
			switch (this.type){
				case COC_RECORD_TYPE:
					cocDeleteClient = new CocDeleteClient();
					break;
				case COC_TEMPLATE_TYPE:
					cocDeleteClient = new CocDeleteTemplateClient();
					break;
				case COC_RESAMPLING_TYPE:
					cocDeleteClient = new CocDeleteResamplingReminderClient();
					break;

				default:
					break;
			}

			try {
				cocDeleteClient.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				cocDeleteClient.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				cocDeleteClient.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());
				// Only the first id passed to execute is used.
				cocDeleteClient.setId(id[0]);

				cocDeleteClient.invoke();

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", "I/O error reading project", e);
				cocDeleteClient.setError("Unable to establish network connection.\nPlease try again.");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR", "Exception reading project", e);
				cocDeleteClient.setError(LabServeUtility.parseException(e));
			}
			return cocDeleteClient;
		}

		@Override
		protected void onPostExecute(final CocDeleteClient cocDeleteClient) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// The adapter is cleared only after a delete call without error; the completion
			// handler then reloads the list.
			if (cocDeleteClient.getError() == null) {
				projectsStartedListAdapter.clearAll();
				projectsStartedListAdapter.notifyDataSetChanged();
			}
			// Success shows "Deleted", otherwise any error text is shown; a client with neither
			// shows no message.
			if(cocDeleteClient.getSuccess()) {
				showErrorAfterDialog("Deleted", 0);

			} else if (cocDeleteClient.getError() != null) {
				showErrorAfterDialog(cocDeleteClient.getError(), 0);
			}

			if(this.completionHandler != null){
				this.completionHandler.run();
			}
		}
	}

	/**
	 * Fetches provisional chains of custody, templates and reminders in sequence, then replaces
	 * the adapter rows with them, filtered by any search extra.
	 */
	protected class ProjectsStartedListTask extends AsyncTask<String, Object, CocServiceClient[]> {
		private final ProgressDialog dialog;
		private boolean isSearch = false;
		Activity context;
		

		ProjectsStartedListTask(final boolean isSearch, final boolean isFetchMore) {
			this.isSearch = isSearch;

			// When the activity is nested in a parent, the progress dialog is built on the parent.
			if(activity.getParent() != null){
				context = activity.getParent();
			}
			else{
				context = activity;
			}

			this.dialog = new ProgressDialog(context);
		}

		ProjectsStartedListTask(final boolean isSearch) {
			// Used by setup; this is never a fetch-more call.
			this(isSearch, false);
		}

		@Override
		protected void onPreExecute() {
			Log.w(TAG, "onPreExecute");
			if (this.dialog != null) {
				this.dialog.setMessage(this.isSearch ? "Searching projects" : "Reading projects");
				this.dialog.show();
			}
		}

		@Override
		protected CocServiceClient[] doInBackground(final String... projectname) {
			Log.w(TAG, "doInBackground");
			CocProvisionalListClient cocProvisionalListClient = new CocProvisionalListClient();
			ProvisionalCocTemplatesClient provisionalCocTemplatesClient = new ProvisionalCocTemplatesClient();
			CocReminderListClient cocReminderListClient = new CocReminderListClient();

			// Any exception stops the remaining calls, and the error is stored on the provisional
			// client only, so onPostExecute treats any failure as a project list failure.
			try {
				cocProvisionalListClient.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				cocProvisionalListClient.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				cocProvisionalListClient.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());

				cocProvisionalListClient.invoke();

				provisionalCocTemplatesClient.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				provisionalCocTemplatesClient.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				provisionalCocTemplatesClient.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());

				provisionalCocTemplatesClient.invoke();

				cocReminderListClient.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				cocReminderListClient.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				cocReminderListClient.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());

				cocReminderListClient.invoke();

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", "I/O error reading project", e);
				cocProvisionalListClient.setError("Unable to establish network connection.\nPlease try again.");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR", "Exception reading project", e);
				cocProvisionalListClient.setError(LabServeUtility.parseException(e));
			}

			// The fixed order of 0 projects, 1 templates and 2 reminders is what onPostExecute
			// casts by index.
			return new CocServiceClient[] {cocProvisionalListClient, provisionalCocTemplatesClient, cocReminderListClient};
		}

		@Override
		protected void onPostExecute(final CocServiceClient[] cocServiceClients) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			CocProvisionalListClient p = (CocProvisionalListClient) cocServiceClients[0];
			ProvisionalCocTemplatesClient t = (ProvisionalCocTemplatesClient) cocServiceClients[1];
			CocReminderListClient r = (CocReminderListClient) cocServiceClients[2];

			// A bad proxy is handled first: its status is shown, and OK invalidates the proxy
			// principal in the session data.
			if (p != null && !p.isProxyOkay()) {
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle("Cannot read project list")
						.setMessage(p.getProxystatus()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((LabServeMobile) activity.getApplication()).getData().invalidateProxyPrincipal();
							}
						}).create();
				alertDialog.show();
			} else if (p == null) {
				Log.e("ERROR", "ProjectListClient (p) is null");
				showErrorAfterDialog("Unable to read project list", 1001);
			} else if (p.getError() != null) {
				Log.e("ERROR", "Unable to read project list\n" + p.getError());
				Log.e("ERROR", p.toString());
				showErrorAfterDialog("Unable to read project list\n" + p.getError(), 1002);
			} else {
        		ListView lv = (ListView) layout.findViewById(R.id.pListView);
        		try {
    	    		// setAdapter resets the scroll position, so it is saved here and restored
    	    		// after the rows are replaced.
    	    		Parcelable state = lv.onSaveInstanceState();
					projects = p.getProjectList();
					templates = t.getProjectList();
					reminders = r.getProjectList();

					// The adapter is cleared only once all three lists have arrived, so a failed
					// fetch leaves the current rows in place. A search extra filters the fresh
					// lists as the search button does.
					projectsStartedListAdapter.clearAll();
					String search = activity.getIntent().hasExtra("search") ? activity.getIntent().getStringExtra("search") : "";
					projectsStartedListAdapter.addProjects(filterProjects(projects, search),
							filterTemplates(templates, search), filterTemplates(reminders, search));
					lv.setAdapter(projectsStartedListAdapter);
					// Only the project count decides: 40 projects remove the footer, while exactly
					// 100 keep it even if templates and reminders add more rows.
					if (projects.size() < MAX_RECORDS_FETCHED) {
						lv.removeFooterView(footerView);
					}
					lv.onRestoreInstanceState(state);
        		} catch (Exception e) {
	        		// Any failure while rebuilding the list becomes a long toast.
	        		Toast.makeText(activity, LabServeUtility.parseException(e), Toast.LENGTH_LONG).show();
        		}
			}
		}
	}
}
