/*
 * Shows the login form, prefills it from saved preferences, and logs in on a background LoginTask
 * that calls LoginClient and then, on success, AssociatedAccountsClient. After a success, the
 * first login for each username asks once whether to receive push notifications. Answering "Yes"
 * fetches a Firebase instance token and sends it to the server through RegisterTask. Every success
 * path ends in completeLogin, which copies the account details into the LabServeMobile application
 * object, saves the username, the optional password and the prompted flag to the default
 * SharedPreferences, enables autologin and opens LabServeActivity. A failed login shows a toast
 * and turns autologin off.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

public class LoginActivity extends LabServeMobileActivity {

	/**
	 * Value stored under the per-user prompted key once the push question has been handled. Any
	 * other stored value makes the question appear again at the next login.
	 */
	private static final String PROMPTED_FOR_PUSH_VALUE = "YES.2";

	private static final String TAG = "LoginActivity";

	private static final String PASSWORD_KEY = "password";

	private static final String USERNAME_KEY = "username";
	
	private static final String PROMPTED_FOR_PUSH = "promptedForPush";

	/**
	 * Static, so all instances of the activity share it. It is reloaded from preferences before
	 * each check in onPostExecute.
	 */
	private static String promptedForPush = "";
	
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Firebase is initialised before obtainRegistrationToken below asks it for an instance id.
		FirebaseApp.initializeApp(this);

		if (savedInstanceState != null) {
			// Restores the shared DataClass from the bundle key "data" after the activity is
			// recreated.
			DataClass dc = (DataClass)savedInstanceState.get("data");
			if (dc != null) {
				((LabServeMobile)getApplication()).setData(dc);
			}
		}

		setContentView(R.layout.login);		
		
		obtainRegistrationToken();

		// The saved username and password go into the application object first, and the form
		// fields are then filled from there.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		((LabServeMobile)getApplication()).setUsername(preferences.getString(USERNAME_KEY, ""));
		((LabServeMobile)getApplication()).setPassword(preferences.getString(PASSWORD_KEY, ""));
		
        EditText usernameField = (EditText)findViewById(R.id.usernameField);
        EditText passwordField = (EditText)findViewById(R.id.passwordField);
        CheckBox rememberMeCheckbox = (CheckBox)findViewById(R.id.remembeMeCheckbox);
        TextView versionString = (TextView)findViewById(R.id.versionString);
        
        String username = ((LabServeMobile)getApplication()).getUsername();
        String password = ((LabServeMobile)getApplication()).getPassword();
	    boolean autologin = ((LabServeMobile)getApplication()).isAutologin();

	    usernameField.setText(username);
        passwordField.setText(password);
        // "Remember me" starts checked only when a password was saved, because completeLogin
        // stores an empty password when the box is unchecked.
        rememberMeCheckbox.setChecked(password.length() > 0);
        versionString.setText(Version.version(this));
        
        LabServeMobile.verifyStoragePermissions(this);

        // Logs in at once only when autologin is on and both saved credentials are non-empty. The
        // activity itself is passed as the context because no view was clicked.
        if (autologin && username != null && username.length() > 0 && password != null && password.length() > 0) {
    		(new LoginTask(this)).execute((String[]) null);
		}

	}
	
	public void loginHelp(View v) {
		startActivityForResult(new Intent(v.getContext(), ForgotActivity.class), 0);
	}

    public void loginHandler(View v) {
		(new LoginTask(v)).execute((String[]) null);
	}
	/**
	 * Runs the login off the main thread. It shows a progress dialog, calls the web services in
	 * doInBackground, then in onPostExecute finishes the login, asks about push notifications, or
	 * reports the error.
	 */
	private class LoginTask extends AsyncTask<String, Object, LoginClient> {

		private final ProgressDialog dialog = new ProgressDialog(LoginActivity.this); 
		private final Context context;

		public LoginTask(View v) {
			context = v.getContext();
		}

		public LoginTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected void onPreExecute()  {
			this.dialog.setMessage("Logging on");
			this.dialog.show();
		}

		/**
		 * Reads the current text of the fields rather than the saved preferences, so what the user
		 * typed wins, and both values are trimmed. Errors are stored on the client instead of
		 * thrown, and onPostExecute decides from getError() alone.
		 */
		@Override
		protected LoginClient doInBackground(final String... args) {
			
			LoginClient lClient = new LoginClient();

			try {

				EditText usernameField = (EditText)findViewById(R.id.usernameField);
				EditText passwordField = (EditText)findViewById(R.id.passwordField);

				lClient.setUsername(usernameField.getText().toString().trim());
				lClient.setPassword(passwordField.getText().toString().trim());
				
				lClient.invoke();

			} 

			catch (IOException e1) {
				// Network failures get a fixed message. Any other exception is turned into text by
				// LabServeUtility.parseException.
				lClient.setError("Unable to establish network connection.\nPlease try again.");
			}
			
			catch (Exception e1) {
				lClient.setError(LabServeUtility.parseException(e1));
			} 

			// Associated accounts are fetched only after a successful login. A failure here is
			// printed and ignored, so the login still counts as successful and the association map
			// is left as it was.
			if (lClient.getError() == null) {

				try {						
					
					AssociatedAccountsClient associatedAccountsClient = new AssociatedAccountsClient();
							
					associatedAccountsClient.setUsername(lClient.getUsername());
					associatedAccountsClient.setPassword(lClient.getPassword());
					
					associatedAccountsClient.invoke();
					
					((LabServeMobile)getApplication()).getData().setAssociationMap(associatedAccountsClient.getAssociationMap());
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
	    	    
			
			return lClient;

		}
		
		protected void onPostExecute(final LoginClient lClient) {
			
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			
			// doInBackground always returns a client, so failures normally arrive through
			// getError() rather than this branch.
			if (lClient == null) {
				Toast.makeText(getApplicationContext(), "Login failed. Please try again.", Toast.LENGTH_LONG).show();
			} else if ( lClient.getError() == null) {
				
				// The key is the prefix plus the username, for example "promptedForPush" + "lab1"
				// gives "promptedForPushlab1". This way each user on the device is asked once.
				promptedForPush = preferences.getString(PROMPTED_FOR_PUSH + lClient.getUsername(), "");

				if (PROMPTED_FOR_PUSH_VALUE.equals(promptedForPush)) {
					completeLogin(lClient, context);
				} else {
					(new AlertDialog.Builder(LoginActivity.this))
					.setMessage("Do you wish to receive push notifications?")
					.setCancelable(false)
					.setPositiveButton("Yes", 
							new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface di, 
								int id) {
							register(lClient); 
						}
					})
					.setNegativeButton("No", 
							new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface di, 
								int id) {
							completeLogin(lClient, context); 
						}
					})
					.show();

					// Only the in-memory value changes here. The persisted flag is written by
					// completeLogin, which both dialog buttons reach.
					promptedForPush = PROMPTED_FOR_PUSH_VALUE;
				}

			} else {
				Toast.makeText(getApplicationContext(), "Login failed.  Please try again.\n" + lClient.getError(), Toast.LENGTH_LONG).show();
				((LabServeMobile)getApplication()).setAutologin(false);
			}
			
		}
		

		/**
		 * Requests the Firebase instance token asynchronously and, when it arrives, sends it to
		 * the server with RegisterTask. If the request fails, only a warning is logged.
		 */
		private void register(final LoginClient lClient) {

			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(@NonNull Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								Log.w(TAG, "getInstanceId failed", task.getException());
								return;
							}

							// Get new Instance ID token
							String token = task.getResult().getToken();

							// Log
							Log.d(TAG, token);

							(new RegisterTask(lClient, context)).execute(token);
						}
					});

			// completeLogin runs straight away, without waiting for the token listener or
			// RegisterTask. LabServeActivity therefore opens while registration may still be in
			// progress.
			completeLogin(lClient, context); 
			
		}

	}

	/**
	 * Stores the current Firebase token in the application object as soon as the activity is
	 * created, whatever the user later answers to the push question.
	 */
	private void obtainRegistrationToken() {

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();

						// Log
						Log.d(TAG, token);

						((LabServeMobile)getApplication()).setRegistrationId(token);
					}
				});

	}

	/**
	 * Sends the registration id from params[0] to the server through RegistrationClient, together
	 * with the stored credentials and both notification preferences.
	 */
	private class RegisterTask extends AsyncTask<String, Object, RegistrationClient> {

		private final ProgressDialog dialog = 
				new ProgressDialog(LoginActivity.this); 

		private final Context context;
		private final LoginClient loginClient;

		public RegisterTask(final LoginClient loginClient, final Context ctx) {
			super();
			context = ctx;
			this.loginClient = loginClient;
		}

		@Override
		protected void onPreExecute()  {
			this.dialog.setMessage("One moment.");
			this.dialog.show();
		}

		@Override
		protected RegistrationClient doInBackground(String... params) {

			String registrationId = params[0];
			RegistrationClient rClient = null;

			try {

				// The credentials are read from the application object, where completeLogin stores
				// them.
				String username = ((LabServeMobile)getApplication()).getUsername();
				String password = ((LabServeMobile)getApplication()).getPassword();

				rClient = new RegistrationClient();
				rClient.setUsername(username);
				rClient.setPassword(password);
				rClient.setRegistrationId(registrationId);
				rClient.setPreferences("notifyProjectConfirmation|notifyReportsDelivered");

				// The application's registration id and preferences are updated only if invoke
				// returns without an exception.
				rClient.invoke();
				
				((LabServeMobile)getApplication()).setRegistrationId(registrationId);
				((LabServeMobile)getApplication()).setPreferences("notifyProjectConfirmation|notifyReportsDelivered");
				
		    	Log.v("MessagingService", "REGISTRATION: " + rClient.getStatus());
		    	
			} catch (Exception e1) {
				// rClient is null only if the failure happened before it was constructed. In that
				// case null is handed to onPostExecute.
				if (rClient != null) {
					rClient.setError(LabServeUtility.parseException(e1));
				}
			} 
			
			return rClient;

		}

		/**
		 * The preference string is set on the application again here, whether or not registration
		 * succeeded.
		 */
		protected void onPostExecute(final RegistrationClient rc) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			((LabServeMobile)getApplication()).setPreferences("notifyProjectConfirmation|notifyReportsDelivered");

		}

	}

	/**
	 * Reads and changes views, so it has to run on the main thread. Its callers are onPostExecute
	 * and dialog callbacks, all of which run there.
	 */
	private void completeLogin(LoginClient lClient, Context context) {
		
		/*
		 * Login succeeded, so set global variables appropriately.
		 */
		((LabServeMobile)getApplication()).setUsername(lClient.getUsername());
		((LabServeMobile)getApplication()).setPassword(lClient.getPassword());
		((LabServeMobile)getApplication()).setAccountName(lClient.getAccountName());
		((LabServeMobile)getApplication()).setAccountNum(lClient.getAccountNum());
		((LabServeMobile)getApplication()).setFirstName(lClient.getFirstName());
		((LabServeMobile)getApplication()).setLastName(lClient.getLastName());
		((LabServeMobile)getApplication()).setPmEmail(lClient.getPmEmail());
		((LabServeMobile)getApplication()).setPmPhone(lClient.getPmPhone());
		((LabServeMobile)getApplication()).setPreferences(lClient.getPreferences());

        // The saved password stays empty unless "Remember me" is checked. The username is saved
        // either way.
        String password = "";
        CheckBox rememberMeCheckbox = (CheckBox)findViewById(R.id.remembeMeCheckbox);
        
        if (rememberMeCheckbox.isChecked()) {
        	password = ((LabServeMobile)getApplication()).getPassword();
        }
		
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USERNAME_KEY, ((LabServeMobile)getApplication()).getUsername());
        editor.putString(PASSWORD_KEY, password);
        // Marks this user as asked about push notifications, whatever they answered.
        editor.putString(PROMPTED_FOR_PUSH + ((LabServeMobile)getApplication()).getUsername(), PROMPTED_FOR_PUSH_VALUE);
        editor.commit();
        
        ((LabServeMobile)getApplication()).setAutologin(true);
        
        ((EditText)findViewById(R.id.passwordField)).setText(password);
        
        // Opening LabServeActivity is the last step, after the preferences have been committed and
        // autologin enabled.
        startActivityForResult(new Intent(context, LabServeActivity.class), 0);


    }

}
