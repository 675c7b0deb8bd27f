/*
 * Shows a paged list of projects fetched from the server, with a search header and a "fetch more"
 * footer. Once the activity exists, setup restores any saved data, finishes the activity when no
 * user is logged in, and reuses a retained adapter or starts a ProjectListTask. The task first
 * loads account associations, then requests a first page of 50 projects, a reload of every row
 * already shown, or the next page. Back on the UI thread it merges the results into the shared
 * adapter, drops the footer when a page comes back short, and restores the scroll position.
 * Clicking a project offers it to the host activity, or opens its details when the host declines
 * it.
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
import java.util.List;

public class ProjectListFragment extends Fragment {

    private static final String TAG = "ProjectListFragment";

    /**
     * Page size for each request; a list holding exactly this many rows is taken to have more
     * available, so the fetch footer is kept.
     */
    public static final int MAX_RECORDS_FETCHED = 50;
    LinearLayout layout;
    Activity activity;
    ViewGroup container;
    LayoutInflater inflater;
    ProjectListAdapter projectListAdapter;
    View footerView;
    ProjectInterface projectInterface;
    Bundle savedInstanceState;
    public static ProjectFragmentActivity instance;

    /**
     * The host is cast to ProjectInterface so item clicks can hand it the chosen project; a host
     * that does not implement it leaves projectInterface null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            projectInterface = (ProjectInterface) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = null;
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState ;
        footerView = inflater.inflate(R.layout.project_list_fetch, container, false);
        layout = (LinearLayout) inflater.inflate(R.layout.project_list, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setup(savedInstanceState);
    }

    private void setup(Bundle savedInstanceState) {

        // Data saved in the bundle under "data" replaces the application's data, so a recreated
        // process resumes the same session.
        if (savedInstanceState != null) {
            DataClass savedData = (DataClass) savedInstanceState.get("data");
            if (savedData != null) {
                ((LabServeMobile) super.getActivity().getApplication()).setData(savedData);
                Log.w(TAG, "savedInstanceState");
            }
        }
        DataClass data = ((LabServeMobile) activity.getApplication()).getData();
        // Without a username there is no session, so the parent activity (when nested) or this
        // activity is finished.
        if (data == null || data.username == null || data.username.trim().length() == 0) {
            Log.w(TAG, "no saved data, logging out");
            if (activity.getParent() != null) {
                activity.getParent().finish();
            } else {
                activity.finish();
            }
        } else {
            Log.w(TAG, "username="+data.username);
            // A "search" extra marks a results screen opened by onSearchButton; such screens get
            // no search header and their task shows "Searching projects".
            String search = activity.getIntent().getStringExtra("search");
            // After a configuration change the previous adapter and its loaded rows are reused, so
            // a fetch happens only when it is empty.
            projectListAdapter = (ProjectListAdapter) activity.getLastNonConfigurationInstance();
            if (projectListAdapter == null) {
                Log.w(TAG, "No projectListAdapter retained");
                projectListAdapter = new ProjectListAdapter(activity);
            }
            String firstName = ((LabServeMobile) activity.getApplication()).getFirstName();
            ((TextView) layout.findViewById(R.id.listTitle)).setText("Welcome " + firstName);
            final ListView lv = (ListView) layout.findViewById(R.id.pListView);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Reading through the ListView accounts for the header row; header and footer
                    // rows added without data give null, which the check skips.
                    Project p = (Project) lv.getItemAtPosition(position);
                    boolean canSelect = false;
                    if (p != null) {
                        // When the host returns false, the project's details screen opens instead,
                        // keyed by its lordarenId.
                        canSelect = projectInterface.setSelectedProject(p);
                        if (canSelect == false) {
                            // goto to details page
                            Intent intent = new Intent(view.getContext(),
                                    ProjectDetailsActivity.class);
                            intent.putExtra("lordarenId", p.getLordarenId());
                            startActivityForResult(intent, 0);
                        }
                    }
                }

            });

            if (search == null) {
                View header = inflater.inflate(R.layout.search_projects_header, container, false);
                ((EditText) header.findViewById(R.id.searchField)).setHint("Search Projects");
                lv.addHeaderView(header);
            }

            // The footer shows when nothing is loaded yet or a full page is held: a retained
            // adapter with 50 rows shows it, one with 37 does not.
            if (projectListAdapter.getCount() == 0 || projectListAdapter.getCount() == MAX_RECORDS_FETCHED) {
                lv.addFooterView(footerView);
            }

            if (projectListAdapter.getCount() == 0) {
                Log.w(TAG, "projectListAdapter.getCount() == 0");

                // The search term is the only argument; without one a null array is passed, so
                // doInBackground sets no search.
                new ProjectListTask(search != null).execute((search == null ? (String[]) null : new String[] { search }));

            } else {
                Log.w(TAG, "projectListAdapter.getCount() > 0");

                // The adapter is attached here only when rows exist; otherwise onPostExecute
                // attaches it after the fetch.
                lv.setAdapter(projectListAdapter);
            }
        }
    }

    /**
     * Opens a new list screen for the typed term rather than filtering this one; that screen reads
     * the term from its "search" extra.
     */
    public void onSearchButton(View view) {
        String search = ((TextView) layout.findViewById(R.id.searchField)).getText().toString();
        Intent intent = new Intent(view.getContext(),
                ProjectListActivity.class);
        intent.putExtra("search", search);
        startActivityForResult(intent, 0);
    }

    /**
     * Reloads every row currently shown from the start, keeping this screen's search term.
     */
    public void onRefresh(View view) {
        new ProjectListTask(false, false).execute(new String[] { activity.getIntent().getStringExtra("search") });
    }

    /**
     * Requests the page after the rows already held and appends it.
     */
    public void onFetchMore(View view) {
        new ProjectListTask(false, true).execute(new String[] { activity.getIntent().getStringExtra("search") });
    }

    /**
     * Clearing first makes the task fetch a fresh first page with no search term, instead of
     * reloading the shown count.
     */
    public void refreshAll() {
        projectListAdapter.clearAll();

        new ProjectListTask(false, false).execute((String[]) null);
    }

    /**
     * The toast is delayed one second so it appears after onPostExecute has dismissed the progress
     * dialog.
     */
    private void showErrorAfterDialog(final String msg, final int errorCode) {
        Log.w(TAG, msg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }, 1000);
    }

    /**
     * Fetches off the UI thread and returns the client itself, whose error or project list
     * onPostExecute then reads.
     */
    protected class ProjectListTask extends AsyncTask<String, Object, ProjectListClient> {

        private final ProgressDialog dialog;
        private boolean isSearch = false;
        private boolean nextPage = false;
        Activity context;

        ProjectListTask(boolean isSearch, boolean nextPage) {
            this.isSearch = isSearch;
            this.nextPage = nextPage;
            // A nested activity shows the dialog through its parent's window.
            if (activity.getParent() != null) {
                context = activity.getParent();
            } else {
                context = activity;
            }
            dialog = new ProgressDialog(context);
        }

        ProjectListTask(boolean isSearch) {
            this(isSearch, false);
        }

        @Override
        protected void onPreExecute() {
            Log.w(TAG, "onPreExecute");
            if (dialog != null) {
                dialog.setMessage((isSearch ? "Searching projects" : "Reading projects"));
                dialog.show();
            }
        }

        @Override
        protected ProjectListClient doInBackground(final String... args) {
            Log.w(TAG, "doInBackground");

            // Associations are stored in the app data only when the call reports no error; any
            // exception is logged and the project fetch still runs.
            AssociatedAccountsClient a = new AssociatedAccountsClient();
            try {
                a.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
                a.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
                a.invoke();
                if (a.getError() == null) {
                    ((LabServeMobile) activity.getApplication()).getData().setAssociationMap(a.getAssociationMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", "Exception reading associations", e);
            }

            ProjectListClient p = new ProjectListClient();
            try {
                p.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
                p.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
                p.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());

                // args is null when the task is started with (String[]) null; onRefresh and
                // onFetchMore pass one element that may itself be null.
                if (args != null && args[0] != null) {
                    p.setSearch(args[0]);
                }
                // Default is the first 50; with 80 rows shown and no nextPage, the branch below
                // asks for start 0 and count 80 to reload the whole visible list.
                p.setCount(MAX_RECORDS_FETCHED);

                // refresh: reload all projects already shown, which are cleared when they arrive
                if (!nextPage && projectListAdapter.getProjectCount() > 0) {
                    p.setStartNum(0);
                    p.setCount(projectListAdapter.getProjectCount());
                // RETRIEVE FURTHER AFTER CALL TO GET MORE RECORDS BECAUSE EXCEEDED 50 MAX FETCHED
                } else if (nextPage) {
                    // With 50 rows held, the request starts at 51 with count 50.
                    p.setStartNum(projectListAdapter.getProjectCount()+1);
                }

                p.invoke();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", "I/O error reading project", e);
                p.setError("Unable to establish network connection.\nPlease try again.");
                return p;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR", "Exception reading project", e);
                p.setError(LabServeUtility.parseException(e));
                return p;
            }
            return p;
        }

        @Override
        protected void onPostExecute(final ProjectListClient p) {
            // Dismissed before any alert or toast is shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A rejected proxy is reported before other errors; pressing OK invalidates the stored
            // proxy principal.
            if (p != null && !p.isProxyOkay()) {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("Cannot read project list")
                        .setMessage(p.getProxystatus())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DataClass data = ((LabServeMobile) activity
                                        .getApplication()).getData();

                                data.invalidateProxyPrincipal();
                            }
                        }).create().show();
                return;
            } else if (p == null) {
                Log.e("ERROR", "ProjectListClient (p) is null");
                showErrorAfterDialog("Unable to read project list", 1001);
                return;
            } else if (p.getError() != null) {
                Log.e("ERROR", "Unable to read project list\n" + p.getError());
                Log.e("ERROR", p.toString());
                showErrorAfterDialog("Unable to read project list\n" + p.getError(), 1002);
                return;
            }
            final ListView lv = (ListView) layout.findViewById(R.id.pListView);
            try {
                // Save ListView scroll state
                Parcelable listState = lv.onSaveInstanceState();

                List<Project> projectList = p.getProjectList();
                // Matches the refresh branch in doInBackground: shown rows are replaced, not
                // appended.
                if (!nextPage && projectListAdapter.getProjectCount() > 0) {
                    projectListAdapter.clearAll();
                }
                projectListAdapter.addProjects(projectList);

                lv.setAdapter(projectListAdapter);

                // A short page ends the list, e.g. 12 results remove the footer, while exactly 50
                // keep it for onFetchMore.
                if (projectList.size() < MAX_RECORDS_FETCHED) {
                    lv.removeFooterView(footerView);
                }

                lv.onRestoreInstanceState(listState);

            } catch (Exception e) {
                Toast.makeText(activity, LabServeUtility.parseException(e),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

}
