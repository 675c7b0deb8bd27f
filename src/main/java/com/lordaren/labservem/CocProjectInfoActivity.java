/*
 * Shows and edits one chain-of-custody project form and keeps the server copy in step through
 * background tasks. onCreate builds the form through CocProjectInfoFieldsManager and wires its
 * buttons, and onResume reloads the project with ReadCocProjectTask each time the screen becomes
 * visible. Every listener wired in onCreate first runs SaveCocProjectTask, which rebuilds the
 * project from the form and saves it. Only when that save succeeds does it run a follow-up
 * Runnable that opens a sub-screen, downloads a document or starts the submit flow. Signatures
 * travel to and from the signature screens through the static SignatureHolder and stay in fields
 * until SubmitCocProjectTask sends them. The shared cocProvisional and cocProvisionalIdStr fields
 * are rewritten by the tasks, so each follow-up reads the values left by the last completed task.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.IOException;

public class CocProjectInfoActivity extends LabServeMobileActivity {
	
	static {
		// Static initializer, so it assigns the inherited static log tag once, when the class is
		// first loaded.
		TAG = "CocProjectInfoActivity";
	}

	/**
	 * Intent extra key for the project id; the samples, services and contacts screens receive the
	 * id under this same key.
	 */
	public final static String COC_PROVISIONAL_ID = "cocProvisionalId";
	/**
	 * Extra telling the signature screens which signature is being taken: 1 for the project
	 * signature, 2 for the courier.
	 */
	public final static String COC_SIGNATURE_MODE = "signatureMode";
	/**
	 * Extra set to 1 in the result that TESTINGsubmit hands back to the calling activity.
	 */
	public final static String COC_JUMP_TO_PROJECTS = "jumpToProjects";
	/**
	 * Request codes given to startActivityForResult; onActivityResult branches on the first two,
	 * and CONFIRM_RESULT tags the confirmation screen.
	 */
	public final static int SIGNATURE_RESULT = 1;
	public final static int COURIER_RESULT = 2;
	public final static int CONFIRM_RESULT = 3;
	private final static String SUBMIT_MSG =
		"You will no longer be able to make electronic edits to this project.";
	/**
	 * Owns the form views and converts between them and a CocProvisional; the save and submit
	 * tasks read the form through it rather than trusting cocProvisional.
	 */
	private CocProjectInfoFieldsManager fieldsManager;
	DataClass data;
	/**
	 * Project model last read, saved or submitted; the save and submit tasks overwrite it with a
	 * fresh copy built from the form.
	 */
	CocProvisional cocProvisional;
	/**
	 * Project id as a string; "0" marks a project the server has not yet given an id, and a
	 * successful read replaces it with the server's value.
	 */
	String cocProvisionalIdStr;
	String cocTemplateIdStr;
	/**
	 * Signatures and courier details collected from the sub-screens, held until the submit task
	 * sends them; null means nothing has been captured yet.
	 */
	String signature64;
	String courierSignature64;
	String courierName;
	String courierCompany;
	/**
	 * One progress dialog shared by both download tasks, which reset it to zero and show it before
	 * each download.
	 */
	ProgressDialog dlProgress;
	
	/** Called by the Android platform when the activity is instantiated */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If there's a saved instance passed in from the platform, try to restore
		// application state from it
		if (savedInstanceState != null) {
			// A saved DataClass is pushed back into the application object before the application
			// copy is read below, so the session data survives a recreated activity.
			data = (DataClass) savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile)getApplication()).setData(data);
				Log.w(TAG, "savedInstanceState");
			}
		}
		data = ((LabServeMobile)getApplication()).getData();
		// Without a logged-in session the screen closes, finishing the parent activity instead
		// when this one is nested inside it.
		if (data == null || data.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (this.getParent() != null)
				this.getParent().finish();
			else
				this.finish();
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.coc_project, null);
		setContentView(view);
		// The fields manager has to exist before the listeners below can be attached to its views.
		fieldsManager = new CocProjectInfoFieldsManager(this, view);
		// Read the project and template ids passed in the intent extras
		Intent intent = getIntent();
		cocProvisionalIdStr = intent.getStringExtra(COC_PROVISIONAL_ID);
		cocTemplateIdStr = intent.getStringExtra("cocTemplateId");
		// Signatures and courier data start empty for each new instance and are filled only by
		// onActivityResult.
		signature64 = null;
		courierSignature64 = null;
		courierName = null;
		courierCompany = null;
		fieldsManager.setAddSignatureClickListener(signatureClickListener());
		fieldsManager.setTermsOfServiceClickListener(termsOfServiceClickListener());
		fieldsManager.setAddCourierSignatureClickListener(courierClickListener());
		fieldsManager.setPreviewClickListener(previewClickListener());
		fieldsManager.setSubmitClickListener(submitClickListener());
		fieldsManager.setEditSamplesClickListener(editSamplesClickListener());
		fieldsManager.setEditContactClickListener(editContactClickListener());
		fieldsManager.setEditServicesClickListener(editServicesClickListener());
		// Created once here and reused by every download task.
		createProgressDialog();
	}
	
	/** Called by the Android platform when the activity becomes visible */
	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen if the session was cleared while it was in the background.
		if (((LabServeMobile)getApplication()).getUsername() == null) {
			finish();
			return;
		}
		// Reloads on every resume, so edits made on the samples, contacts or services screens show
		// up on return. The template id is passed as well; it is cleared after the first
		// successful read.
		if (cocProvisionalIdStr != null)
			new ReadCocProjectTask().execute(cocProvisionalIdStr, cocTemplateIdStr);
	}

	/** Called by the Android platform when the activity is returning results from a subactivity */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled sub-screen leaves the stored signatures and courier details untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SIGNATURE_RESULT) {
				// The signature screen returns its image through SignatureHolder, not through the
				// result intent.
				signature64 = SignatureHolder.getSignature();
				fieldsManager.setSignatureImage(signature64);
			} else if (requestCode == COURIER_RESULT) {
				courierName = intent.getStringExtra(CocCourierActivity.COURIER_NAME);
				courierCompany = intent.getStringExtra(CocCourierActivity.COMPANY_NAME);
				courierSignature64 = SignatureHolder.getSignature();
				// Saves the form again; the courier name, company and signature held in the fields
				// are sent only later, by the submit task.
				new SaveCocProjectTask().execute(cocProvisional);
			}
		}
	}

	public void save(View row) {
		// Saves the form as it stands, with no follow-up action.
		cocProvisional = fieldsManager.getCocProvisional();
		new SaveCocProjectTask().execute(cocProvisional);
	}
	
	public void info(View row) {
		// Saves first and opens the help document only if the save succeeded; the null argument is
		// ignored because the task reads the form itself.
		new SaveCocProjectTask().onCompletion(new Runnable() {
			@Override
			public void run() {
				final String HELP_URL =
					"https://www.company.example/m/private" + "/Chain_of_Custody_Help.pdf";
				new DownloadTask().execute(HELP_URL);
			}
		}).execute((CocProvisional)null);
	}
	
	private void createProgressDialog() {
		dlProgress = new ProgressDialog(this);
		dlProgress.setMessage("Downloading");
		dlProgress.setIndeterminate(false);
		// Maximum of 100, so the progress values the downloaders publish are shown as parts of
		// 100.
		dlProgress.setMax(100);
		dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Both the client id and the sampling date must be non-null and non-blank; a value of "  "
	 * trims to length 0 and fails the check.
	 */
	private static boolean okToSave(CocProvisional cocProvisional) {
		return (cocProvisional.getClientsId() != null &&
			cocProvisional.getClientsId().trim().length() != 0 &&
			cocProvisional.getSamplingDate() != null &&
			cocProvisional.getSamplingDate().trim().length() != 0);
	}

	/**
	 * Returns the first problem found as a message, or null when the project may be submitted. The
	 * checks run in order: the model's own validateToSubmit, then the terms checkbox, then the
	 * relinquished-by name and date, so only one message appears at a time.
	 */
	private String okToSubmit(CocProvisional cocProvisional) {
		String toReturn = cocProvisional.validateToSubmit();
		if (toReturn != null) return toReturn;
		if (!fieldsManager.acceptTerms.isChecked()) {
			toReturn = "Must must agree to the Terms of Service";
		} else if (!fieldsManager.hasRelinquishedBy() ||
				   !fieldsManager.hasRelinquishedDate()) {
			toReturn = "Relinquished By and Date must be provided";
		}
		return toReturn;
	}

	private View.OnClickListener signatureClickListener() {
		// The current signature goes into SignatureHolder before the screen opens so that screen
		// can show the existing image; the save must succeed before that happens.
		return new View.OnClickListener() {
			public void onClick(final View view) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						SignatureHolder.setSignature(signature64);
						Intent intent = new Intent(view.getContext(), CocSignatureActivity.class);
						intent.putExtra(COC_SIGNATURE_MODE, 1);
						startActivityForResult(intent, SIGNATURE_RESULT);
					}
				}).execute(cocProvisional);
			}
		};
	}

	private View.OnClickListener courierClickListener() {
		// Same save-then-open pattern as the signature button, passing the stored courier
		// signature through SignatureHolder and the name and company as extras.
		return new View.OnClickListener() {
			public void onClick(final View view) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						SignatureHolder.setSignature(courierSignature64);
						Intent intent = new Intent(view.getContext(), CocCourierActivity.class);
						intent.putExtra(COC_SIGNATURE_MODE, 2);
						intent.putExtra(CocCourierActivity.COURIER_NAME, courierName);
						intent.putExtra(CocCourierActivity.COMPANY_NAME, courierCompany);
						startActivityForResult(intent, COURIER_RESULT);
					}
				}).execute(cocProvisional);
			}
		};
	}

	private View.OnClickListener termsOfServiceClickListener() {
		// Saves, then downloads the terms document and opens it in a viewer.
		return new View.OnClickListener() {
			public void onClick(View view) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						final String TOS_URL =
							"https://www.company.example/m/private" + "/Terms%20of%20Service.pdf";
						new DownloadTask().execute(TOS_URL);
					}
				}).execute((CocProvisional)null);
			}
		};
	}

	/**
	 * The preview is fetched by project id, so it reflects the project only as saved; the save
	 * runs first for that reason.
	 */
	private View.OnClickListener previewClickListener() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						new DownloadPreviewTask().execute(cocProvisionalIdStr);
					}
				}).execute((CocProvisional)null);
			}
		};
	}

	private View.OnClickListener submitClickListener() {
		return new View.OnClickListener() {
			public void onClick(final View view) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						// Saving as a template needs a name, asked for in a dialog; pressing
						// Cancel drops the submit entirely.
						if (fieldsManager.saveAsTemplate.isChecked()) {
							final EditText input = new EditText(CocProjectInfoActivity.this);
							input.setInputType(InputType.TYPE_CLASS_TEXT);
							new AlertDialog.Builder(CocProjectInfoActivity.this)
									.setCancelable(false)
									.setTitle("Template Name")
									.setView(input)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int i) {
											String templateName = input.getText().toString();
											CocProjectInfoActivity.this.submit(view, templateName);
										}
									 })
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									})
									.create()
									.show();
						} else {
							// The submit task turns an empty name into null, which means no
							// template.
							CocProjectInfoActivity.this.submit(view, "");
						}
					}
				}).execute(cocProvisional);
			}
		};
	}

	/**
	 * Asks for a final confirmation, then runs the submit task; on success it opens the
	 * confirmation screen and closes this one.
	 */
	private void submit(final View view, final String templateName) {
		new AlertDialog.Builder(CocProjectInfoActivity.this)
				.setCancelable(false)
				.setTitle("Ready to submit your project?")
				.setMessage(SUBMIT_MSG)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new SubmitCocProjectTask().onCompletion(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(view.getContext(), CocConfirmation.class);
								// This relies on the submit task having just stored the lordaren id
								// in cocProvisional.
								intent.putExtra(CocConfirmation.LORDAREN_ID, cocProvisional.getLordarenId().toString());
								startActivityForResult(intent, CONFIRM_RESULT);
								// Finishing right after starting the confirmation screen takes
								// this form off the back stack, so going back does not return to
								// the submitted project.
								finish();
							}
						}).execute(templateName);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	/**
	 * Makes no server call: it returns RESULT_OK with the jump-to-projects flag to the calling
	 * activity and closes.
	 */
	public void TESTINGsubmit(View view, String templateName) {
		Intent intent = new Intent();
		intent.putExtra(COC_JUMP_TO_PROJECTS, 1);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private View.OnClickListener editSamplesClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						// The sub-screens need a server id, so a project that is still "0", or has
						// no id, opens nothing.
						if (cocProvisionalIdStr != null && !"0".equals(cocProvisionalIdStr)) {
							Intent intent = new Intent(v.getContext(), SampleTypesActivity.class);
							intent.putExtra(COC_PROVISIONAL_ID, cocProvisionalIdStr);
							startActivity(intent);
						}
					}
				}).execute((CocProvisional)null);
			}
		};
	}

	private View.OnClickListener editServicesClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						if (cocProvisionalIdStr != null && !"0".equals(cocProvisionalIdStr)) {
							Intent intent = new Intent(v.getContext(), CocServicesActivity.class);
							intent.putExtra(COC_PROVISIONAL_ID, cocProvisionalIdStr);
							// The clicked view carries the selected sample type name and id as
							// tags.
							intent.putExtra("sampleType", (String)v.getTag(R.string.sampleType));
							intent.putExtra("sampleTypeId", (String)v.getTag(R.string.sampleTypeId));
							// mapToArrays yields two parallel arrays; the first is sent as the ids
							// and the second as the names.
							String[][] sampleTypes =
								LabServeUtility.mapToArrays(cocProvisional.getSampleTypesAsMap());
							intent.putExtra("sampleTypeIds", sampleTypes[0]);
							intent.putExtra("sampleTypes", sampleTypes[1]);
							startActivity(intent);
						}
					}
				}).execute((CocProvisional)null);
			}
		};
	}

	private View.OnClickListener editContactClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new SaveCocProjectTask().onCompletion(new Runnable() {
					@Override
					public void run() {
						if (cocProvisionalIdStr != null && !"0".equals(cocProvisionalIdStr)) {
							Intent intent = new Intent(v.getContext(), CocContactsActivity.class);
							intent.putExtra(COC_PROVISIONAL_ID, cocProvisionalIdStr);
							// The project's current contact ids are passed so the contacts screen
							// can start from them.
							intent.putExtra("cocContacts", cocProvisional.contactIds());
							startActivity(intent);
						}
					}
				}).execute((CocProvisional)null);
			}
		};
	}
	
	/**
	 * Loads one project from the server and fills the form; its parameters are the project id and
	 * an optional template id.
	 */
	private class ReadCocProjectTask extends
		AsyncTask<String, Object, CocProvisionalClient> {
		Context context;
		private final ProgressDialog dialog;
		public ReadCocProjectTask() {
			// Dialogs use the parent activity's context when this screen is nested inside another
			// activity.
			if (getParent() != null)
				context = getParent();
			else
				context = CocProjectInfoActivity.this;
			dialog = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Reading project");
			this.dialog.show();
		}
		@Override
		protected CocProvisionalClient doInBackground(String... cocProvisionalIds) {
			CocProvisionalClient client = new CocProvisionalClient();
			try {
				client.setUsername(((LabServeMobile) getApplication()).getUsername());
				client.setPassword(((LabServeMobile) getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile) getApplication()).getProxyPrincipal());
				client.setCocProvisionalId(cocProvisionalIds[0]);
				// The template id is set only when a second parameter is given; onResume always
				// passes two, even when the template id is null.
				if (cocProvisionalIds.length > 1)
					client.setProjectTemplateId(cocProvisionalIds[1]);
				client.invoke();
			} catch (IOException e) {
				Log.e(TAG, "I/O Exception", e);
				e.printStackTrace();
				client.setError("Unable to establish network connection.\n" +
					"Please try again.");
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
				e.printStackTrace();
				client.setError(LabServeUtility.parseException(e));
			}
			return client;
		}
		@Override
		protected void onPostExecute(final CocProvisionalClient client) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// The outcomes are checked in order: no client, a rejected proxy, a reported error,
			// then success.
			if (client == null) {
				showErrorAfterDialog("Unable to read project", 1011);
			} else if (!client.isProxyOkay()) {
				// A rejected proxy principal is cleared from the session data, and the application
				// restarts once the user taps OK.
				new AlertDialog.Builder(CocProjectInfoActivity.this)
					.setCancelable(false)
					.setTitle("Cannot read project")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							((LabServeMobile) getApplication()).getData().invalidateProxyPrincipal();
							LabServeMobileActivity.restartApplication(CocProjectInfoActivity.this);
						}
					}).create().show();
			} else if (client.getError() != null) {
				showErrorAfterDialog("Unable to read project\n" +
					client.getError(), 1012);
			} else {
				// On success the server's id replaces "0" for a new project, and the template id
				// is cleared so later reloads do not pass it again.
				cocProvisional = client.getCocProvisional();
				cocProvisionalIdStr = cocProvisional.getCocProvisionalId().toString();
				cocTemplateIdStr = null;
				fieldsManager.setCocProvisional(cocProvisional);
				fieldsManager.setSaveAsTemplate(client.getSaveNewProjectsAsTemplates());
			}
		}
	}

	/**
	 * Saves the form to the server, then either runs a follow-up Runnable or, for a brand-new
	 * project, reloads it under its new id. Whatever argument execute receives is ignored.
	 */
	private class SaveCocProjectTask extends
		AsyncTask<Object, Object, CocSaveProjectInfoClient> {
		Context context;
		private final ProgressDialog dialog;
		private Runnable completionHandler;
		public SaveCocProjectTask() {
			if (getParent() != null)
				context = getParent();
			else
				context = CocProjectInfoActivity.this;
			dialog = new ProgressDialog(context);
		}
		/**
		 * Returns this so the handler can be chained before execute; without a handler, only the
		 * new-project reload can follow a save.
		 */
		public SaveCocProjectTask onCompletion(Runnable handler) {
			this.completionHandler = handler;
			return this;
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Saving project");
			this.dialog.show();
		}
		@Override
		protected CocSaveProjectInfoClient doInBackground(Object... args) {
			CocSaveProjectInfoClient client = new CocSaveProjectInfoClient();
			// The model is always rebuilt from the form and replaces cocProvisional, which is why
			// callers can pass null.
			cocProvisional = fieldsManager.getCocProvisional();
			// When validation fails, the network call is skipped and the error is reported, so no
			// follow-up runs.
			if (!okToSave(cocProvisional)) {
				client.setError("A Project ID and Sampling Date are required");
			} else {
				try {
					client.setUsername(((LabServeMobile) getApplication()).getUsername());
					client.setPassword(((LabServeMobile) getApplication()).getPassword());
					client.setProxyPrincipal(((LabServeMobile) getApplication()).getProxyPrincipal());
					client.setCocProvisional(cocProvisional);
					client.setResamplingReminder(fieldsManager.getResamplingReminder());
					client.invoke();
				} catch (IOException e) {
					Log.e(TAG, "I/O Exception", e);
					e.printStackTrace();
					client.setError("Unable to establish network connection.\n" +
						"Please try again.");
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					e.printStackTrace();
					client.setError(LabServeUtility.parseException(e));
				}
			}
			return client;
		}
		@Override
		protected void onPostExecute(final CocSaveProjectInfoClient client) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (client == null) {
				showErrorAfterDialog("Unable to save project", 1011);
			} else if (!client.isProxyOkay()) {
				new AlertDialog.Builder(CocProjectInfoActivity.this)
					.setCancelable(false)
					.setTitle("Cannot save project")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							((LabServeMobile) getApplication()).getData().invalidateProxyPrincipal();
							LabServeMobileActivity.restartApplication(CocProjectInfoActivity.this);
						}
					}).create().show();
			} else if (client.getError() != null) {
				showErrorAfterDialog("Unable to save project\n" +
					 client.getError(), 1012);
			} else {
				// The saved message is shown before the follow-up, which may then start another
				// screen or task on top of it.
				showErrorAfterDialog("Project Saved", 1011);
				if (this.completionHandler != null) {
					this.completionHandler.run();
				} else if ("0".equals(cocProvisionalIdStr)) {
					cocProvisionalIdStr = client.getCocProvisionalIdStr();
					new ReadCocProjectTask().execute(cocProvisionalIdStr);
				}
			}
		}
	}

	/**
	 * Downloads a document from a URL with a progress bar, then hands the file to an external
	 * viewer.
	 */
	private class DownloadTask extends
		AsyncTask<String, Integer, DownloadResult> implements AsyncDownload {
		Context context;
		public DownloadTask() {
			// use the parent activity as context when hosted inside one
			if (getParent() != null)
				context = getParent();
			else
				context = CocProjectInfoActivity.this;
		}
		@Override
		protected void onPreExecute() {
			if (dlProgress != null) {
				dlProgress.setProgress(0);
				dlProgress.show();
			}
		}
		@Override
		protected DownloadResult doInBackground(String... sUrl) {
			try {
				Log.e(TAG, "downloading " + sUrl[0]);
				URLDownloader downloader = new URLDownloader();
				downloader.setUrlString(sUrl[0]);
				// Passing this lets URLDownloader call updateProgress back during the transfer.
				downloader.setAsyncDownload(this);
				downloader.download();
				return new DownloadResult(downloader.getFile(),
					downloader.getContentType());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "DownloadTask I/O Exception", e);
				return new DownloadResult("Unable to establish network connection.\n" +
					"Please try again.");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "DownloadTask Exception", e);
				return new DownloadResult(
					LabServeUtility.parseException(e));
			}
		}
		/**
		 * Callback for the downloader; publishProgress forwards the values to onProgressUpdate on
		 * the UI thread.
		 */
		public void updateProgress(Integer... progress) {
			super.publishProgress(progress);
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (dlProgress != null) {
				dlProgress.setProgress(progress[0]);
			}
		}
		@Override
		protected void onPostExecute(DownloadResult result) {
			if (dlProgress != null && dlProgress.isShowing()) {
				dlProgress.dismiss();
			}
			// The result is checked as null, then error text, then success; on success only an
			// existing file is opened, and otherwise nothing is shown.
			if (result == null) {
				showErrorAfterDialog("Unable to download report", 1013);
			} else if (result.error != null) {
				showErrorAfterDialog(result.error, 1014);
			} else {
				String contentType = result.contentType;
				// Drops any parameters from the content type, so "application/pdf; charset=binary"
				// becomes "application/pdf" and the viewer lookup matches the bare type.
				int pos = contentType.indexOf(";");
				if (pos != -1) {
					contentType = contentType.substring(0, pos);
				}
				if (result.file.exists()) {
					// The authority is the package name plus ".provider", which has to match the
					// FileProvider declared for the app; read permission is granted so the viewer
					// can open the content URI.
					Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", result.file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, contentType);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	 * Submits the project after checking it, taking the template name as its single parameter; on
	 * success it stores the returned id in cocProvisional and runs the follow-up.
	 */
	private class SubmitCocProjectTask extends
		AsyncTask<String, Object, CocSubmitClient> {
		Context context;
		private final ProgressDialog dialog;
		private Runnable completionHandler;
		public SubmitCocProjectTask() {
			if (getParent() != null)
				context = getParent();
			else
				context = CocProjectInfoActivity.this;
			dialog = new ProgressDialog(context);
		}
		public SubmitCocProjectTask onCompletion(Runnable handler) {
			this.completionHandler = handler;
			return this;
		}
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Saving project");
			this.dialog.show();
		}
		
		@Override
		protected CocSubmitClient doInBackground(String... args) {
			String templateName = args[0];
			// Blank names become null: "   " trims to length 0, so no template is named.
			if (templateName != null && templateName.trim().length() == 0)
				templateName = null;
			cocProvisional = fieldsManager.getCocProvisional();
			CocSubmitClient client = new CocSubmitClient();
			// The model built from the form is checked locally, and any message stops the submit
			// before a network call is made.
			String errorCheck = okToSubmit(cocProvisional);
			if (errorCheck != null) {
				client.setError(errorCheck);
			} else {
				try {
					client.setUsername(((LabServeMobile) getApplication()).getUsername());
					client.setPassword(((LabServeMobile) getApplication()).getPassword());
					client.setProxyPrincipal(((LabServeMobile) getApplication()).getProxyPrincipal());
					// A non-numeric id makes Integer.valueOf throw NumberFormatException, which is
					// caught below and turned into an error message.
					client.setCocProvisionalId(Integer.valueOf(cocProvisionalIdStr));
					client.setRelinquishedBy(cocProvisional.getRelinquishedBy());
					client.setRelinquishedDate(cocProvisional.getRelinquishedDate());
					client.setRelinquishedTime(cocProvisional.getRelinquishedTime());
					client.setTemplateName(templateName);
					client.setCourierName(courierName);
					client.setCourierCompany(courierCompany);
					// Signatures are sent only if they were captured; the courier name and company
					// are sent even when null.
					if (signature64 != null)
						client.setSignature64(signature64);
					if (courierSignature64 != null)
						client.setCourierSignature64(courierSignature64);
					client.invoke();
				} catch (IOException e) {
					Log.e(TAG, "I/O Exception", e);
					e.printStackTrace();
					client.setError("Unable to establish network connection.\n" +
						"Please try again.");
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					e.printStackTrace();
					client.setError(LabServeUtility.parseException(e));
				}
			}
			return client;
		}
		@Override
		protected void onPostExecute(final CocSubmitClient client) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (client == null) {
				showErrorAfterDialog("Unable to submit project", 1011);
			} else if (!client.isProxyOkay()) {
				new AlertDialog.Builder(CocProjectInfoActivity.this)
					.setCancelable(false)
					.setTitle("Cannot submit project")
					.setMessage(client.getProxystatus())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							((LabServeMobile) getApplication()).getData().invalidateProxyPrincipal();
							LabServeMobileActivity.restartApplication(CocProjectInfoActivity.this);
						}
					}).create().show();
			} else if (client.getError() != null) {
				// Validation and server errors get a dialog that only dismisses, leaving the form
				// open for correction.
				new AlertDialog.Builder(CocProjectInfoActivity.this)
					.setCancelable(false)
					.setTitle("Cannot submit project")
					.setMessage(client.getError())
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
			} else {
				// A response with no error but also no lordaren id still counts as a failure. The
				// confirmation step needs that id.
				Integer lordarenId = client.getLordarenId();
				if (lordarenId != null) {
					cocProvisional.setLordarenId(lordarenId);
					if (this.completionHandler != null) {
						this.completionHandler.run();
					}
				} else {
					showErrorAfterDialog("Cannot submit project", 0);
				}
			}
		}
	}

	/**
	 * Same flow as DownloadTask, but it fetches the project's preview document from the server by
	 * project id instead of from a fixed URL.
	 */
	private class DownloadPreviewTask extends
		AsyncTask<String, Integer, DownloadResult> implements AsyncDownload {
		Context context;
		Activity activity;
		public DownloadPreviewTask() {
			// use the parent activity as context when hosted inside one
			if (getParent() != null)
				context = getParent();
			else
				context = CocProjectInfoActivity.this;
			// The activity itself, not its parent, is kept for the storage-permission check and
			// for reaching the application object from the background thread.
			activity = CocProjectInfoActivity.this;
		}
		@Override
		protected void onPreExecute() {
			if (dlProgress != null) {
				dlProgress.setProgress(0);
				dlProgress.show();
			}
		}
		@Override
		protected DownloadResult doInBackground(String... cocProvisionalId) {
			try {
				// Runs the storage permission check before the client writes the downloaded file.
				WebserviceClient.verifyStoragePermissions(activity);
				CocPreviewClient client = new CocPreviewClient();
				client.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
				client.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
				client.setProxyPrincipal(((LabServeMobile) activity.getApplication()).getProxyPrincipal());
				client.setAsyncDownload(this);
				// The single parameter is the project id string supplied by the preview listener.
				client.setId(cocProvisionalId[0]);
				client.invoke();
				return new DownloadResult(client.getFile(),
					client.getContentType());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "DownloadTask I/O Exception", e);
				return new DownloadResult("Unable to establish network connection.\n" +
					"Please try again.");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "DownloadTask Exception", e);
				return new DownloadResult(
					LabServeUtility.parseException(e));
			}
		}
		public void updateProgress(Integer... progress) {
			super.publishProgress(progress);
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (dlProgress != null) {
				dlProgress.setProgress(progress[0]);
			}
		}
		@Override
		protected void onPostExecute(DownloadResult result) {
			if (dlProgress != null && dlProgress.isShowing()) {
				dlProgress.dismiss();
			}
			if (result == null) {
				showErrorAfterDialog("Unable to download Chain of Custody", 1013);
			} else if (result.error != null) {
				showErrorAfterDialog(result.error, 1014);
			} else {
				String contentType = result.contentType;
				// Strips content-type parameters the same way as DownloadTask before a viewer is
				// chosen.
				int pos = contentType.indexOf(";");
				if (pos != -1) {
					contentType = contentType.substring(0, pos);
				}
				if (result.file.exists()) {
					Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", result.file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, contentType);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

}
