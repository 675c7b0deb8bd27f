/*
 * Shows the report types available for one project and asks the web service to create the one the
 * user taps. onCreate puts any saved DataClass back into the application and leaves if no user is
 * logged in. It then starts ReportTypeTask with the lordarenId extra, whose result fills
 * CreateReportListAdapter before that adapter is attached to the list. A tap yields the row's
 * report type id: the cancel row's "-1" finishes the activity, and any other id runs
 * CreateReportTask with the handle and that id. Both tasks read credentials from the application
 * object on a background thread and show failures through showErrorAfterDialog.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Lists the report types that can be created for one project and requests the chosen one; the
 * project handle arrives as the "lordarenId" intent extra.
 */
public class CreateReportActivity extends LabServeMobileActivity {
    /**
     * Holds the rows and the parallel type ids; it has no rows until ReportTypeTask's result is
     * added, and it becomes the list's adapter only at that point.
     */
    CreateReportListAdapter createReportListAdapter;
    /**
     * Horizontal 0–100 progress dialog prepared by createProgressDialog in onCreate.
     */
    ProgressDialog dlProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any logging below, so messages from this activity and its inner tasks carry
        // this tag.
        TAG = "CreateReportActivity";
        // After the process is recreated, the saved DataClass is put back into the application
        // before it is read at the next step, so the login check sees it.
        if (savedInstanceState != null) {
            DataClass data = (DataClass) savedInstanceState.get("data");
            if (data != null) {
                ((LabServeMobile) getApplication()).setData(data);
                Log.w(TAG, "savedInstanceState");
            }
        }
        DataClass data = ((LabServeMobile) getApplication()).getData();
        // Without a logged-in user the host (parent) or this activity is finished.
        if (data == null || data.username == null) {
            Log.w(TAG, "no saved data, logging out");
            if (getParent() != null) {
                getParent().finish();
            } else {
                finish();
            }
            return;
        }
        // Reached only when a user is logged in; the early return above skips inflating the
        // layout.
        setContentView(R.layout.create_report_list);

        // Reuses an adapter retained across a configuration change; when none is returned, a fresh
        // one is made.
        createReportListAdapter = (CreateReportListAdapter) getLastNonConfigurationInstance();
        if (createReportListAdapter == null) {
            createReportListAdapter = new CreateReportListAdapter(this);
        }
        Intent intent = getIntent();
        // Final so the click listener and the task arguments can capture it; null when the extra
        // is absent.
        final String lordarenIdStr = intent.getStringExtra("lordarenId");

        final ListView lv = (ListView) findViewById(R.id.gListView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item is a report type id string from CreateReportListAdapter.getItem;
                // positions past its id list give null and the tap is ignored.
                final Object item = lv.getItemAtPosition(position);
                if (item == null) return;
                String reportTypeId = (String) item;
                // "-1" is the id the adapter gives the cancel row it appends after the real report
                // types.
                if ("-1".equals(reportTypeId)) {
                    CreateReportActivity.this.finish();
                } else {
                    // The argument order, handle then type id, matches what
                    // CreateReportTask.doInBackground reads as params[0] and params[1].
                    new CreateReportTask().execute(new String[]{lordarenIdStr, reportTypeId});
                }
            }
        });

        createProgressDialog();
        // Starts the type fetch; the list has no adapter until its onPostExecute sets one.
        new ReportTypeTask().execute(new String[]{lordarenIdStr});
    }

    private void createProgressDialog() {
        dlProgress = new ProgressDialog(this);
        dlProgress.setMessage("Downloading");
        dlProgress.setIndeterminate(false);
        dlProgress.setMax(100);
        dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    public void showErrorAfterDialog(final String msg, int errorCode) {
        Log.w(TAG, msg);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CreateReportActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, 1000);

    }

    /**
     * Fetches the report types for one project handle off the UI thread. Its progress dialog is
     * attached to the parent activity when this one is hosted in a parent, otherwise to this
     * activity.
     */
    private class ReportTypeTask extends AsyncTask<String, Object, ReportTypeClient> {
        Context context;
        private final ProgressDialog dialog;

        public ReportTypeTask() {
            if (getParent() != null)
                context = getParent();
            else
                context = CreateReportActivity.this;

            // Built in the constructor, which runs where execute is called, here on the UI thread
            // in onCreate.
            dialog = new ProgressDialog(context);
        }

        @Override
        public void onPreExecute() {
            dialog.setMessage("Reading reports");
            dialog.show();
        }

        @Override
        public ReportTypeClient doInBackground(String... params) {
            ReportTypeClient reportTypeClient = new ReportTypeClient();
            try {
                reportTypeClient.setUsername(((LabServeMobile) getApplication()).getUsername());
                reportTypeClient.setPassword(((LabServeMobile) getApplication()).getPassword());
                reportTypeClient.setProxyPrincipal(((LabServeMobile) getApplication()).getProxyPrincipal());
                reportTypeClient.setHandle(params[0]);
                reportTypeClient.invoke();
            } catch (IOException ex) {
                Log.e(TAG, "I/O Exception", ex);
                ex.printStackTrace();
                reportTypeClient.setError("Unable to establish network connection.\nPlease try again.");
            } catch (Exception ex) {
                Log.e(TAG, "Exception", ex);
                ex.printStackTrace();
                reportTypeClient.setError(LabServeUtility.parseException(ex));
            }
            return reportTypeClient;
        }

        @Override
        public void onPostExecute(ReportTypeClient reportTypeClient) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (reportTypeClient == null) {
                CreateReportActivity.this.showErrorAfterDialog("Unable to read reports", 3001);
                return;
            }
            if (!reportTypeClient.isProxyOkay()) {
                new AlertDialog.Builder(CreateReportActivity.this)
                        .setCancelable(false)
                        .setTitle("Cannot read reports")
                        .setMessage(reportTypeClient.getProxystatus())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((LabServeMobile) getApplication()).getData().invalidateProxyPrincipal();
                                LabServeMobileActivity.restartApplication(CreateReportActivity.this);
                            }
                        }).create().show();
            } else if (reportTypeClient.getError() != null) {
                CreateReportActivity.this.showErrorAfterDialog("Unable to read report\n" + reportTypeClient.getError(),
                        3012);
            } else {
                // addReportTypes rebuilds both lists and appends the cancel row. The adapter is
                // attached only after it is filled, because getCount reads viewList, which is null
                // before then.
                createReportListAdapter.addReportTypes(reportTypeClient.getReportTypes());
                final ListView lv = (ListView) findViewById(R.id.gListView);
                lv.setAdapter(createReportListAdapter);
            }
        }
    }

    /**
     * Asks the service to create a report of the chosen type for the handle. On success the
     * activity finishes; otherwise a fixed message tells the user to contact their project
     * manager.
     */
    private class CreateReportTask extends AsyncTask<String, Object, CreateReportClient> {
        Context context;
        private final ProgressDialog dialog;

        public CreateReportTask() {
            if (getParent() != null)
                context = getParent();
            else
                context = CreateReportActivity.this;

            dialog = new ProgressDialog(context);
        }

        @Override
        public void onPreExecute() {
            dialog.setMessage("Reading reports");
            dialog.show();
        }

        @Override
        public CreateReportClient doInBackground(String... params) {
            CreateReportClient createReportClient = new CreateReportClient();
            try {
                createReportClient.setUsername(((LabServeMobile) getApplication()).getUsername());
                createReportClient.setPassword(((LabServeMobile) getApplication()).getPassword());
                createReportClient.setProxyPrincipal(((LabServeMobile) getApplication()).getProxyPrincipal());
                createReportClient.setHandle(params[0]);
                // params[1] is the report type id passed from the click listener.
                createReportClient.setReportTypeId(params[1]);
                createReportClient.invoke();
            } catch (IOException ex) {
                Log.e(TAG, "I/O Exception", ex);
                ex.printStackTrace();
                createReportClient.setError("Unable to establish network connection.\nPlease try again.");
            } catch (Exception ex) {
                Log.e(TAG, "Exception", ex);
                ex.printStackTrace();
                createReportClient.setError(LabServeUtility.parseException(ex));
            }
            return createReportClient;
        }

        @Override
        public void onPostExecute(CreateReportClient createReportClient) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // success() stays false when invoke threw, when the service replied with an error
            // (invoke returns before setting it), and when the reply was anything other than YES.
            if (!createReportClient.success()) {
                CreateReportActivity.this.showErrorAfterDialog(
                        "Please contact your Project Manager for assistance with generating the report you have selected.",
                        3013);
            } else {
                CreateReportActivity.this.finish();
            }
        }
    }

}
