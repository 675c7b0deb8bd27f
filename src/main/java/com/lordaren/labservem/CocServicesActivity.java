/*
 * Shows and edits the lab services chosen for the samples of one sample type in a provisional Coc
 * record, and saves them back to the server. onCreate checks that the application still holds
 * login data, reads the record and sample-type ids from the launching Intent, builds the field and
 * fill managers, and starts a ReadServicesTask that fills the analysis and turnaround spinners.
 * ReadServicesTask, SaveServicesTask and AddSamplesTask each make their network calls on a
 * background thread. Each task builds its client from the application's credentials and turns any
 * exception into error text on that client. Back on the UI thread, each checks proxy status first,
 * then the error, and runs its completion handler only on success. save, changeSampleType and
 * addSamples chain these tasks so that the current samples are saved before the activity closes,
 * switches type or adds new samples. The tasks and spinner listeners share the cocProvisionalId,
 * sampleTypeId and services fields.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CocServicesActivity extends LabServeMobileActivity {
    /**
     * Parsed from the "cocProvisionalId" extra and sent with every read, save and add request;
     * startCocServicesActivity passes it on unchanged when switching sample type.
     */
    private Integer cocProvisionalId;
    /**
     * The sample type this screen edits; it is sent to the services read, the samples query and
     * the add request, and changeSampleType looks up its string form in sampleTypeIds.
     */
    private Integer sampleTypeId;
    /**
     * Parallel to sampleTypeIds: the same index gives a type's display name and its id, and
     * changeSampleType depends on this pairing.
     */
    private List<String> sampleTypes;
    private List<String> sampleTypeIds;

    static {
        // Sets the tag used by this class's Log calls.
        TAG = "CocServicesActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Always call the superclass
        // After the process is recreated, the saved DataClass is put back into the application
        // before it is read below, so the login check can see it.
        if (savedInstanceState != null) {
            DataClass savedData = (DataClass) savedInstanceState.get("data");
            if (savedData != null) {
                ((LabServeMobile) this.getApplication()).setData(savedData);
                Log.w(TAG, "savedInstanceState");
            }
        }
        DataClass data = ((LabServeMobile) this.getApplication())
                .getData();
        // With no data or no username the session is treated as ended, and onCreate returns before
        // any field is set.
        if (data == null || data.username == null) {
            // No data, login error
            Log.w(TAG, "no saved data, logging out");

            // When this activity is embedded in a parent, the parent is finished so the whole
            // container closes, not only this screen.
            if (getParent() != null) {
                getParent().finish();
            } else {
                this.finish();
            }
            return;
        }


        rootView = LayoutInflater.from(this).inflate(R.layout.coc_services,
                null);
        this.setContentView(rootView);

        Intent intent = getIntent();
        // Integer.valueOf throws if either id extra is missing or not a decimal string, so callers
        // must put both ids as strings, as startCocServicesActivity does with toString.
        cocProvisionalId = Integer.valueOf(intent.getStringExtra("cocProvisionalId"));
        sampleTypeId = Integer.valueOf(intent.getStringExtra(SAMPLE_TYPE_ID));
        // Arrays.asList gives a fixed-size list, which is why changeSampleType copies it into an
        // ArrayList before removing entries.
        sampleTypes = Arrays.asList(intent.getStringArrayExtra(SAMPLE_TYPES));
        String sampleType = intent.getStringExtra(SAMPLE_TYPE);
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        // The " ☰" suffix appears only when there is more than one type to switch to; with a
        // single type, changeSampleType returns at once.
        pageTitle.setText(sampleType + (sampleTypes.size() > 1 ? " ☰" : ""));

        sampleTypeIds = Arrays.asList(intent.getStringArrayExtra(SAMPLE_TYPE_IDS));

        String[] propertyList = getResources().getStringArray(R.array.property_array);

        // The fill manager is built on top of the fields manager, so the fields manager must be
        // created first.
        cocServicesFieldsManager = new CocServicesFieldsManager(this, rootView, sampleTypeId, propertyList);
        cocServicesFillManager = new CocServicesFillManager(this, rootView, cocServicesFieldsManager);

        createProgressDialog();

        // No completion handler is set, so onPostExecute takes its default branch and fills the
        // spinners.
        new ReadServicesTask().execute(sampleTypeId);
    }

    /**
     * Intent extra keys shared by onCreate and startCocServicesActivity; both sides must use the
     * same strings.
     */
    public static final String SAMPLE_TYPE      = "sampleType";
    public static final String SAMPLE_TYPE_ID   = "sampleTypeId";
    public static final String SAMPLE_TYPES     = "sampleTypes";
    public static final String SAMPLE_TYPE_IDS  = "sampleTypeIds";

    ProgressDialog dlProgress;

    CocServicesFillManager cocServicesFillManager;
    CocServicesFieldsManager cocServicesFieldsManager;

    private View rootView;
    /**
     * Stays null until the first default read completes; the spinner listener checks for null
     * before using it.
     */
    private List<LabService> services;

    /**
     * Replaces ReadServicesTask's default spinner setup with a callback that receives only the
     * samples result.
     */
    interface ReadServicesHandler {
        void run(CocGetSamplesClient samplesclient);
    }

    /**
     * Loads the service list for a sample type and the record's samples in one background pass,
     * then either fills the spinners or hands the samples to a completion handler.
     */
    private class ReadServicesTask extends AsyncTask<Integer, Object, CocServiceClient[]> {

        Context context;

        private final ProgressDialog dialog;
        private ReadServicesHandler completion;

        public ReadServicesTask() {
            if (CocServicesActivity.this.getParent() != null) {
                context = CocServicesActivity.this.getParent();
            } else {
                context = CocServicesActivity.this;
            }
            dialog = new ProgressDialog(context);
        }

        /**
         * Returns this so it can be chained before execute; it has to be set before execute,
         * because onPostExecute reads completion.
         */
        public ReadServicesTask setCompletionHandler(ReadServicesHandler handler) {
            this.completion = handler;
            return this;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading");
            dialog.show();
        }

        @Override
        protected CocServiceClient[] doInBackground(Integer... param) {
            LabServiceClient client = new LabServiceClient();
            CocGetSamplesClient samplesClient = new CocGetSamplesClient();
            try {
                client.setUsername(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getUsername());
                client.setPassword(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getPassword());
                client.setProxyPrincipal(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getProxyPrincipal());
                client.setSampleTypeId(param[0].toString());
                client.invoke();

                samplesClient.setUsername(((LabServeMobile) CocServicesActivity.this
                                .getApplication()).getUsername());
                samplesClient.setPassword(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getPassword());
                samplesClient.setProxyPrincipal(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getProxyPrincipal());
                samplesClient.setCocProvisionalId(cocProvisionalId);
                samplesClient.setSampleTypeId(sampleTypeId);
                samplesClient.invoke();

            } catch (IOException e) {
                Log.e(TAG, "I/O Exception", e);
                e.printStackTrace();
                client.setError("Unable to establish network connection.\n"
                        + "Please try again.");
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
                e.printStackTrace();
                client.setError(LabServeUtility.parseException(e));
            }
            // Order matters: onPostExecute casts index 0 to LabServiceClient and index 1 to
            // CocGetSamplesClient.
            return new CocServiceClient[]{client, samplesClient};
        }

        @Override
        protected void onPostExecute(CocServiceClient[] clients) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            LabServiceClient client = (LabServiceClient) clients[0];
            CocGetSamplesClient samplesClient = (CocGetSamplesClient) clients[1];

            if (client == null) {
                showErrorAfterDialog("Unable to read samples", 1011);
                return;
            }

            // Proxy status is checked before the error. On failure, a dialog that cannot be
            // cancelled invalidates the proxy principal and restarts the app, and the error branch
            // is never reached.
            if (! client.isProxyOkay()) {
                new AlertDialog.Builder(CocServicesActivity.this)
                        .setCancelable(false)
                        .setTitle("Cannot save samples")
                        .setMessage(client.getProxystatus())
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        ((LabServeMobile) CocServicesActivity.this
                                                .getApplication()).getData()
                                                .invalidateProxyPrincipal();
                                        restartApplication(CocServicesActivity.this);
                                    }
                                }).create().show();
                return;

            }

            if (client.getError() != null) {
                showErrorAfterDialog("Unable to read samples\n" + client.getError(), 1012);
                return;
            }

            // With a handler, as in the addSamples chain, only the samples are passed on; the
            // spinners are not rebuilt and services is not reassigned.
            if (completion != null) {
                completion.run(samplesClient);
            } else {
                services = client.getServices();
                // Requires at least one service. Index 0 is the no-service entry (see
                // validateServices), and its turnarounds seed both turnaround spinners.
                List<Turnaround> turnarounds = services.get(0).getTurnarounds();
                cocServicesFieldsManager.setupServiceSpinner(services, 1);
                cocServicesFieldsManager.setupTatSpinner(turnarounds, 1);
                cocServicesFieldsManager.setupServiceSpinner(services, 2);
                cocServicesFieldsManager.setupTatSpinner(turnarounds, 2);
                List<String> measurementLabels = client.getMeasurementLabels();
                List<CocProvisionalSample> samples = samplesClient.getSamples();
                cocServicesFieldsManager.setCocProvisionalServicesAndSamples(services, measurementLabels, samples);
                cocServicesFillManager.setUnits(measurementLabels);
                
                // Listeners are attached only after the spinners are filled and services is set,
                // so onItemSelected finds its data in place.
                Spinner analysisSpinner1 = (Spinner)(findViewById(R.id.analysis1));
                analysisSpinner1.setOnItemSelectedListener(itemSelectedListener(1));
                Spinner analysisSpinner2 = (Spinner)(findViewById(R.id.analysis2));
                analysisSpinner2.setOnItemSelectedListener(itemSelectedListener(2));
            }
        }
    }

    /**
     * Posts the given samples for cocProvisionalId. The completion runs only after a successful
     * save, so each caller's next step (finish, switch type or add) never follows a failed save.
     */
    private class SaveServicesTask extends AsyncTask<CocProvisionalSample, Object, CocSaveServicesClient> {

        Context context;

        private final ProgressDialog dialog;
        private Runnable completion;

        public SaveServicesTask() {
            if (CocServicesActivity.this.getParent() != null) {
                context = CocServicesActivity.this.getParent();
            } else {
                context = CocServicesActivity.this;
            }
            dialog = new ProgressDialog(context);
        }

        /**
         * Returns this for chaining; it must be called before execute.
         */
        public SaveServicesTask onCompletionHandler(Runnable completionHandler) {
            this.completion = completionHandler;
            return this;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Saving");
            dialog.show();
        }

        @Override
        protected CocSaveServicesClient doInBackground(CocProvisionalSample... samples) {
            CocSaveServicesClient client = new CocSaveServicesClient();
            try {
                client.setUsername(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getUsername());
                client.setPassword(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getPassword());
                client.setProxyPrincipal(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getProxyPrincipal());
                client.setCocProvisionalId(cocProvisionalId);
                client.setSamples(samples);
                client.invoke();
            } catch (IOException e) {
                Log.e(TAG, "I/O Exception", e);
                e.printStackTrace();
                client.setError("Unable to establish network connection.\n"
                        + "Please try again.");
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
                e.printStackTrace();
                client.setError(LabServeUtility.parseException(e));
            }
            return client;
        }

        @Override
        protected void onPostExecute(CocSaveServicesClient client) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (client == null) {
                showErrorAfterDialog("Unable to save project", 1011);
                return;
            }

            if (! client.isProxyOkay()) {
                new AlertDialog.Builder(CocServicesActivity.this)
                        .setCancelable(false)
                        .setTitle("Cannot save samples")
                        .setMessage(client.getProxystatus())
                                    .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        ((LabServeMobile) CocServicesActivity.this
                                                                    .getApplication()).getData()
                                                                    .invalidateProxyPrincipal();
                                                            restartApplication(CocServicesActivity.this);
                                                    }
                                                }).create().show();
                return;
            }

            // A save error shows a dialog the user dismisses and then returns without running
            // completion, so the activity stays open with its edits.
            if (client.getError() != null) {
                new AlertDialog.Builder(CocServicesActivity.this)
                        .setCancelable(false)
                        .setTitle("Unable to save samples")
                        .setMessage(client.getError())
                        .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                        .create().show();
                return;
            }

            // The success message is shown before completion runs, which may finish this activity
            // or start another.
            showErrorAfterDialog("Samples saved", 1011);

            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Sets up a horizontal, determinate progress dialog with a maximum of 100; it is only
     * configured here, not shown.
     */
    private void createProgressDialog() {
        dlProgress = new ProgressDialog(this);
        dlProgress.setMessage("Downloading");
        dlProgress.setIndeterminate(false);
        dlProgress.setMax(100);
        dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Gathers the current samples from the fields manager, saves them, and closes the activity
     * only if the save succeeds.
     */
    public void save(View v) {
        List<CocProvisionalSample> samples = cocServicesFieldsManager.getSamples();
        new SaveServicesTask()
            .onCompletionHandler(new Runnable() {
                public void run() {
                    CocServicesActivity.this.finish();
                }
            })
            .execute(samples.toArray(new CocProvisionalSample[samples.size()]));
    }

    /**
     * Example: types ["Soil","Water","Air"] with ids ["3","5","7"] and sampleTypeId 5 gives
     * currentType 1. The dialog then lists Soil and Air, and picking which = 1 selects id "7",
     * "Air". The current samples are saved first; only on success is the new instance started and
     * this one finished.
     */
    public void changeSampleType(View v) {
        if (sampleTypes.size() == 1)
            return;
        final List<String> types = new ArrayList<String>(sampleTypes);
        final List<String> typeIds = new ArrayList<String>(sampleTypeIds);
        // The match is by string, so sampleTypeId's decimal form must be present in sampleTypeIds.
        int currentType = typeIds.indexOf(sampleTypeId.toString());

        // The current type is removed from both copies at the same index, so `which` indexes the
        // two lists alike.
        types.remove(currentType);
        typeIds.remove(currentType);
        new AlertDialog.Builder(this)
                .setTitle("Change Sample Type")
                .setItems(types.toArray(new String[types.size()]),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                // The 'which' argument contains the index position of the selected item
                                final List<CocProvisionalSample> samples = cocServicesFieldsManager.getSamples();
                                new SaveServicesTask()
                                        .onCompletionHandler(new Runnable() {
                                            public void run() {
                                                startCocServicesActivity(typeIds.get(which), types.get(which));
                                                CocServicesActivity.this.finish();
                                            }
                                        })
                                        .execute(samples.toArray(new CocProvisionalSample[samples.size()]));
                            }
                        })
                .show();
    }

    /**
     * Passes the full type lists, not the reduced copies, so the new instance can switch again,
     * including back to this type. Ids go as strings because onCreate parses them with
     * Integer.valueOf.
     */
    private void startCocServicesActivity(String newId, String newName) {
        Intent intent = new Intent(rootView.getContext(), CocServicesActivity.class);
        intent.putExtra("cocProvisionalId", cocProvisionalId.toString());
        intent.putExtra(SAMPLE_TYPE, newName);
        intent.putExtra(SAMPLE_TYPE_ID, newId);
        intent.putExtra(SAMPLE_TYPE_IDS, sampleTypeIds.toArray(new String[sampleTypeIds.size()]));
        intent.putExtra(SAMPLE_TYPES, sampleTypes.toArray(new String[sampleTypes.size()]));

        startActivityForResult(intent, 0);
    }

    /**
     * Builds the selection listener for analysis spinner 1 (primary) or 2 (secondary).
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener(final int analysisNumber) {
        return new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View itemSelected, int selectedItemPosition, long selectedId) {
                // Ignores events that arrive before services is loaded, and negative positions.
                if (services == null || selectedItemPosition > services.size() ||
                        selectedItemPosition < 0)
                    return;
                final int position = selectedItemPosition;
                // When validation fails, the dialog's OK resets this spinner to 0, which delivers
                // a new selection through this same listener.
                if (! validateServices(analysisNumber, position))
                    return;

                // Refills this spinner's turnaround choices from the selected service.
                cocServicesFieldsManager.setupTatSpinner(services.get(position).getTurnarounds(), analysisNumber);
                // Position 0 means no service, so updateAll gets "false" for it and "true" for any
                // real service.
                cocServicesFieldsManager.updateAll(analysisNumber == 1 ? CocServicesField.Analysis1 : CocServicesField.Analysis2,
                        new CocServicesFieldValue() {
                            public String value() {
                                return position == 0 ? "false" : "true";
                            }
                        });
                
                // Only the primary spinner follows links. serviceOrdinal turns the selected
                // service's linked id into a list index, or -1 if there is none. Example: picking
                // index 3 whose linked id matches services[5] gives 5, so spinner 2 moves to 5,
                // gets that service's turnarounds, and Analysis2 is updated.
                int analysis2Position = -1;
                if (analysisNumber == 1) {
                    analysis2Position = serviceOrdinal(services.get(position).getLinkedServiceId());
                }
                // Values above 0 leave out both "not found" (-1) and the no-service entry at 0.
                if (analysis2Position > 0) {
                    cocServicesFieldsManager.analysisSpinner2.setSelection(analysis2Position,
                        true);
                    cocServicesFieldsManager.setupTatSpinner(services.get(analysis2Position).getTurnarounds(), 2);
                    cocServicesFieldsManager.updateAll(CocServicesField.Analysis2,
                     	new CocServicesFieldValue() {
                     		public String value() {
                     			return position == 0 ? "false" : "true";
                     		}
                     });
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) { }

        };
    }

    /**
     * Linear search for the list index of a service id; ids of 0 or less mean no link and return
     * -1 without searching.
     */
    private int serviceOrdinal(int serviceId) {
        if (serviceId > 0) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getServiceId() == serviceId) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns false, after showing a dialog, when both spinners would hold the same service. Only
     * positions above 0 count, since 0 is no service.
     */
    private boolean validateServices(final int analysisNumber, final int position) {
        // Example: spinner 2 is at 4 and the user picks 4 in spinner 1, so the dialog shows and
        // false is returned. Two spinners both at 0 never conflict.
        if (position > 0
                && ((analysisNumber == 1 && cocServicesFieldsManager.analysisSpinner2.getSelectedItemPosition() == position)
        || (analysisNumber == 2 && cocServicesFieldsManager.analysisSpinner1.getSelectedItemPosition() == position))) {
            new AlertDialog.Builder(CocServicesActivity.this)
                    .setCancelable(false)
                        .setTitle("You have already selected " + services.get(position).getServiceName())
                       .setMessage("Please select a different service as the "
                              + (analysisNumber == 1? "primary" : "secondary")
                              + " service")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK sets the spinner that triggered the conflict back to 0, no
                                // service.
                                if (analysisNumber == 1)
                                    cocServicesFieldsManager.analysisSpinner1.setSelection(0, true);
                                if (analysisNumber == 2)
                                    cocServicesFieldsManager.analysisSpinner2.setSelection(0, true);
                            }
                        })
                        .create().show();
            return false;
        }

        return true;
    }

    // Asks for the number of samples to add
    public void addSamples(View v) {

        // Fills the dialog area so the count field spans the dialog's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final EditText count = new EditText(this);
        count.setLayoutParams(lp);
        count.setHint("count");
        // Numeric input keeps out letters but still allows empty text or a value too large for
        // Integer; both throw in valueOf and are caught below.
        count.setInputType(InputType.TYPE_CLASS_NUMBER);


        new AlertDialog.Builder(this)
                .setTitle("Add Samples")
                .setView(count)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               try {
                                   addSamples(Integer.valueOf(count.getText().toString()));
                               } catch (Exception e) {
                                   // Empty or non-numeric input is ignored
                               }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Runs save, then the server-side add of count samples for this type, then a fresh read. Each
     * step starts only from the previous step's success handler, so current edits are saved before
     * new samples are created.
     */
    private void addSamples(final Integer count) {
        final List<CocProvisionalSample> samples = cocServicesFieldsManager.getSamples();
        new SaveServicesTask()
                .onCompletionHandler(new Runnable() {
                    public void run() {
                        new AddSamplesTask()
                                .onCompletionHandler(new Runnable() {
                                    public void run() {
                                        // The read fetches both services and samples, but the
                                        // handler uses only the samples, which it passes to the
                                        // fields manager's addSamples.
                                        new ReadServicesTask()
                                                .setCompletionHandler(new ReadServicesHandler(){
                                                    public void run(CocGetSamplesClient samplesclient) {
                                                        List<CocProvisionalSample> samples = samplesclient.getSamples();
                                                        cocServicesFieldsManager.addSamples(samples);
                                                    }
                                                })
                                                .execute(sampleTypeId);

                                    }
                                })
                                .execute(count);
                    }
                })
                .execute(samples.toArray(new CocProvisionalSample[samples.size()]));
    }

    /**
     * Asks the server to create count new samples of the current type in the provisional record.
     */
    private class AddSamplesTask extends AsyncTask<Integer, Object, CocAddSamplesClient> {

        Context context;

        private final ProgressDialog dialog;
        private Runnable completion;

        public AddSamplesTask() {
            if (CocServicesActivity.this.getParent() != null) {
                context = CocServicesActivity.this.getParent();
            } else {
                context = CocServicesActivity.this;
            }
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Creating samples");
            dialog.show();
        }

        public AddSamplesTask onCompletionHandler(Runnable handler) {
            this.completion = handler;
            return this;
        }

        @Override
        protected CocAddSamplesClient doInBackground(Integer... param) {
            // The count comes from a successfully parsed dialog entry, so it is not null.
            Integer count = param[0];
            CocAddSamplesClient client = new CocAddSamplesClient();
            try {
                client.setUsername(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getUsername());
                client.setPassword(((LabServeMobile) CocServicesActivity.this
                        .getApplication()).getPassword());
                client.setProxyPrincipal(((LabServeMobile) CocServicesActivity.this
                 	   	.getApplication()).getProxyPrincipal());
                client.setCocProvisionalId(cocProvisionalId);
                // The new samples are created for the sample type currently being edited.
                client.setTypeId(sampleTypeId);
                client.setCount(count);
                client.invoke();
            } catch (IOException e) {
                Log.e(TAG, "I/O Exception", e);
                e.printStackTrace();
                client.setError("Unable to establish network connection.\n"
                        + "Please try again.");
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
                e.printStackTrace();
                client.setError(LabServeUtility.parseException(e));
            }
            return client;
        }

        @Override
        protected void onPostExecute(CocAddSamplesClient client) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (client == null) {
                showErrorAfterDialog("Unable to add samples", 1011);
                return;
            }

            if (! client.isProxyOkay()) {
                new AlertDialog.Builder(CocServicesActivity.this)
                        .setCancelable(false)
                        .setTitle("Cannot add samples")
                        .setMessage(client.getProxystatus())
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        ((LabServeMobile) CocServicesActivity.this
                                                .getApplication()).getData()
                                                .invalidateProxyPrincipal();
                                        restartApplication(CocServicesActivity.this);
                                    }
                                }).create().show();
                return;

            }

            if (client.getError() != null) {
                showErrorAfterDialog("Unable to add samples\n" + client.getError(), 1012);
                return;
            }

            // The success message is shown first, then completion starts the re-read that brings
            // in the new samples.
            showErrorAfterDialog("Samples added", 1011);

            if (completion != null) {
                completion.run();
            }
        }
    }
}
