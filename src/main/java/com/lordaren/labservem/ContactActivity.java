/*
 * Shows the signed-in user's project-manager contact card with notification checkboxes, or a list
 * of the three fixed laboratory sites when no valid project manager is returned. onCreate first
 * restores the shared application data and leaves if no user is logged in. It then binds the views
 * and either reuses a Contact retained across a configuration change or starts ContactTask.
 * ContactTask fetches the contact in the background, may download a photo, and on the UI thread
 * saves preferences to the application before rendering. Checkbox taps go through notifyHandler,
 * which runs RegisterTask to register or unregister with the server and resets the checkboxes from
 * stored preferences if that fails.
 */
package com.lordaren.labservem;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ContactActivity extends LabServeMobileActivity {

	static {
		// Sets the static log tag used by the Log.w and Log.e calls below.
		TAG = "ContactActivity";
	}

	/**
	 * Plain snapshot of a ContactClient reply. It can be handed to the next activity instance
	 * through onRetainNonConfigurationInstance and rendered by updateView without fetching again.
	 */
	class Contact {
		String projectManager;

		String labAddress1;

		String labAddress2;

		String labAddress3;

		String city;

		String state;

		String zip;

		String emailAddress;

		String phoneNumber;

		String labPhone;

		String preferences;

		String employeePhoto;

		Bitmap bitmap;

		/**
		 * A null client leaves every field null. A retained Contact with a null projectManager
		 * then fails isValid in onCreate, which shows the laboratory list.
		 */
		public Contact(ContactClient contactClient) {
			if (contactClient == null) {
				return;
			}
			projectManager = contactClient.getProjectManager();
			labAddress1 = contactClient.getLabAddress1();
			labAddress2 = contactClient.getLabAddress2();
			labAddress3 = contactClient.getLabAddress3();
			city = contactClient.getLabCity();
			state = contactClient.getLabState();
			zip = contactClient.getLabZip();
			emailAddress = contactClient.getPmEmail();
			phoneNumber = contactClient.getPmPhone();
			labPhone = contactClient.getLabPhone();
			preferences = contactClient.getPreferences();
			employeePhoto = contactClient.getEmployeePhoto();
			// The same Bitmap object is reused here, so the photo is not decoded again.
			bitmap = contactClient.bitmap;
		}
	}

	/**
	 * Null until ContactTask succeeds or a retained instance is restored;
	 * setNotificationPreferences and updateView both read it.
	 */
	Contact contact;

	TextView labLocation;

	TextView nameAndAddress;

	ImageView header;

	Button phone;

	Button email;

	CheckBox notifyProjectConfirmationCheckbox;

	CheckBox notifyReportsDeliveredCheckbox;

	CheckBox saveNewProjectsAsTemplatesCheckbox;

	ImageView image;

	/**
	 * Assigned to the newest activity in onCreate.
	 */
	static ContactActivity instance;

	/**
	 * Each site array is read by addLaboratory by position: 0 is the title, 1 the street, 2 the
	 * city line and 3 the phone number.
	 */
	private static final String[] labSiteOne = { "Sample Testing Lab - Site One",
			"100 Example Road, Suite 1", "Springfield, ST 00001", "555.010.0001" };

	private static final String[] labSiteTwo = { "Sample Testing Lab - Site Two",
			"200 Example Avenue, Suite 2", "Riverton, ST 00002", "555.010.0002" };

	private static final String[] labSiteThree = { "Sample Testing Lab - Site Three",
			"300 Example Street", "Lakeside, ST 00003", "555.010.0003" };

	/**
	 * The order of this array is the order the sites appear in addLaboratories.
	 */
	private static final String[][] laboratories = { labSiteOne, labSiteTwo, labSiteThree };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		// check for global data
		if (savedInstanceState != null) {
			// Puts the DataClass saved under key "data" back into the application, so the login
			// check below sees the restored data.
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile) getApplication()).setData(data);
			}
		}

		DataClass data = ((LabServeMobile) getApplication()).getData();
		// Without data or a username there is no session. The parent activity is finished when
		// this one is embedded, otherwise this one is. The early return skips setContentView, so
		// no view field is bound.
		if (data == null || data.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
			return;
		}

		setContentView(R.layout.contact);

		labLocation = (TextView) findViewById(R.id.labLocation);
		nameAndAddress = (TextView) findViewById(R.id.nameAndAddress);
		header = (ImageView) findViewById(R.id.contact_header);
		phone = (Button) findViewById(R.id.phone);
		email = (Button) findViewById(R.id.email);
		notifyProjectConfirmationCheckbox = (CheckBox) findViewById(R.id.notifyProjectConfirmationCheckbox);
		notifyReportsDeliveredCheckbox = (CheckBox) findViewById(R.id.notifyReportsDeliveredCheckbox);
		saveNewProjectsAsTemplatesCheckbox = (CheckBox) findViewById(R.id.saveNewProjectsAsTemplatesCheckbox);
		image = (ImageView) findViewById(R.id.image);

		// A Contact handed over by a previous instance of this activity; null on a first start.
		contact = (Contact) getLastNonConfigurationInstance();

		// Runs before the branch below so the checkboxes show stored preferences at once, even
		// while the fetch is still running.
		setNotificationPreferences();

		if (contact == null) {
			new ContactTask().execute((Object[]) null);
		} else if (!isValid(contact.projectManager)) {
			addLaboratories();
		} else {
			updateView();
		}
	}

	/**
	 * Application preferences win. When they are null or empty the contact's preferences are used;
	 * otherwise they overwrite the contact's copy so both stay in step. A box is checked when its
	 * name occurs anywhere in the string, so "notifyProjectConfirmation|notifyReportsDelivered"
	 * checks both boxes.
	 */
	private void setNotificationPreferences() {
		boolean saveNewProjectsAsTemplates = ((LabServeMobile) getApplication())
				.getSaveNewProjectsAsTemplates();
		saveNewProjectsAsTemplatesCheckbox.setChecked(saveNewProjectsAsTemplates);

		String preferences = ((LabServeMobile) getApplication()).getPreferences();
		if (preferences == null || "".equals(preferences)) {
			if (contact != null) {
				preferences = contact.preferences;
			}
		} else {
			if (contact != null) {
				contact.preferences = preferences;
			}
		}

		// If preferences is still null (no application value and no contact), indexOf throws
		// NullPointerException, which is logged here and leaves both boxes as they were.
		try {
			int npcIndex = preferences.indexOf("notifyProjectConfirmation");
			notifyProjectConfirmationCheckbox.setChecked(npcIndex != -1);
			int nrdIndex = preferences.indexOf("notifyReportsDelivered");
			notifyReportsDeliveredCheckbox.setChecked(nrdIndex != -1);
		} catch (Exception e) {
			Log.e(TAG, "Exception in ContactActivity.setNotificationPreferences()", e);
		}
	}

	public void phoneHandler(View view) {
		// The number travels on the button itself, stored under R.string.phoneTag by updateView or
		// addLaboratory.
		MobileServices.phoneHandler((Button) view);
	}

	public void emailHandler(View view) {
		String accountName = ((LabServeMobile) getApplication()).getAccountName();
		String accountNum = ((LabServeMobile) getApplication()).getAccountNum();
		// An account named "North" with number "42" gives "Account North (42)". A null name or
		// number is appended as the text "null".
		String subject = new StringBuffer().append("Account ").append(accountName).append(" (")
				.append(accountNum).append(")").toString();
		MobileServices.emailHandler((Button) view, subject);
	}

	/**
	 * Uses the project manager's phone unless it is blank, then the lab phone, and the project
	 * manager's email unless it is blank, then a fixed service address. Name and address lines are
	 * included only when isValid accepts them.
	 */
	private void updateView() {

		// assumes that project manager is not null -- this should be validated
		// by caller

		// pick up best contact information
		String phone = contact.phoneNumber;
		if (phone == null || phone.trim().length() == 0) {
			phone = contact.labPhone;
		}

		String email = contact.emailAddress;
		if (email == null || email.trim().length() == 0) {
			email = "customerservice@lab.example";
		}

		StringBuffer buffer = new StringBuffer();

		if (isValid(contact.projectManager)) {
			buffer.append(contact.projectManager).append("\n");
		}

		if (isValid(contact.labAddress1)) {
			buffer.append(contact.labAddress1).append("\n");
		}

		if (isValid(contact.labAddress2)) {
			buffer.append(contact.labAddress2).append("\n");
		}

		if (isValid(contact.labAddress3)) {
			buffer.append(contact.labAddress3).append("\n");
		}

		// The city, state and zip are not checked. City "Town", state "ST" and zip "12345" give
		// "Town, ST 12345", and a null part prints as "null".
		buffer.append(contact.city).append(", ").append(contact.state).append(" ")
				.append(contact.zip).append("\n").append(phone).append("\n").append(email).append(
						"\n");

		nameAndAddress.setText(buffer.toString());

		// phoneHandler and emailHandler read the chosen values back from these button tags.
		this.email.setTag(R.string.emailTag, email);
		this.phone.setTag(R.string.phoneTag, phone);

		// The bundled logo is shown when no photo was downloaded or the download failed to decode.
		if (contact.bitmap != null) {
			image.setImageBitmap(contact.bitmap);
		} else {
			image.setImageResource(R.drawable.lordaren_logo);
		}
	}

	private boolean isValid(String str) {
		// Also rejects the literal text "null", not just a null reference or a blank string.
		return str != null && str.trim().length() != 0 && !"null".equals(str);
	}

	/**
	 * Replaces everything under contactRoot with one card per laboratory plus the
	 * contact_no_pm_notify section.
	 */
	private void addLaboratories() {
		ViewGroup contactRoot = (ViewGroup) findViewById(R.id.contactRoot);
		if (contactRoot != null) {
			contactRoot.removeAllViews();
			for (int i = 0; i < laboratories.length; i++) {
				View contactNoPM = addLaboratory(laboratories[i]);
				contactRoot.addView(contactNoPM);
			}

			contactRoot.addView(LayoutInflater.from(this)
					.inflate(R.layout.contact_no_pm_notify, null));
		}

		// The old checkboxes were removed along with contactRoot's children, so the fields are
		// looked up again. notifyHandler then reads the newly inflated boxes; if contactRoot was
		// missing, these lookups return the existing views.
		notifyProjectConfirmationCheckbox = (CheckBox) findViewById(R.id.notifyProjectConfirmationCheckbox);
		notifyReportsDeliveredCheckbox = (CheckBox) findViewById(R.id.notifyReportsDeliveredCheckbox);
	}

	private View addLaboratory(String[] laboratory) {
		// For labSiteOne the card title is "Sample Testing Lab - Site One", and the body has three
		// lines: street, city line and phone.
		View contactNoPm = LayoutInflater.from(this).inflate(R.layout.contact_no_pm, null);
		((TextView) contactNoPm.findViewById(R.id.labLocation)).setText(laboratory[0]);

		StringBuffer address = new StringBuffer();
		address.append(laboratory[1]).append("\n");
		address.append(laboratory[2]).append("\n");
		address.append(laboratory[3]);
		((TextView) contactNoPm.findViewById(R.id.nameAndAddress)).setText(address.toString());

		((Button) contactNoPm.findViewById(R.id.phone)).setTag(R.string.phoneTag, laboratory[3]);
		((Button) contactNoPm.findViewById(R.id.email)).setTag(R.string.emailTag, "");

		return contactNoPm;
	}

	/**
	 * Shows a progress dialog and runs ContactClient off the UI thread. An IOException becomes a
	 * fixed network message and any other exception a parsed one. Errors are stored on the client
	 * rather than thrown, so onPostExecute always receives the client.
	 */
	private class ContactTask extends AsyncTask<Object, Object, ContactClient> {

		private final ProgressDialog dialog = new ProgressDialog(ContactActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Retrieving Information");
			dialog.show();
		}

		@Override
		protected ContactClient doInBackground(Object... params) {

			ContactClient contactClient = new ContactClient();
			try {
				contactClient.setUsername(((LabServeMobile) getApplication()).getUsername());
				contactClient.setPassword(((LabServeMobile) getApplication()).getPassword());
				contactClient.setProxyPrincipal(((LabServeMobile) getApplication())
						.getProxyPrincipal());
				contactClient.invoke();
			} catch (IOException e) {
				contactClient.setError("Unable to establish network connection.\nPlease try again.");
			} catch (Exception e) {
				contactClient.setError(LabServeUtility.parseException(e));
			}

			// The photo is fetched only when the reply named one, even if invoke failed. Any
			// exception here is only printed, so bitmap stays null and updateView shows the logo.
			try {
				if (contactClient.getEmployeePhoto() != null) {
					String url_link = String.format("https://www.lab.example/m/headshots/%s",
							contactClient.getEmployeePhoto());
					Log.d("", url_link);
					URL url = new URL(url_link);
					BitmapFactory.Options options = new BitmapFactory.Options();
					URLConnection conn = url.openConnection();
					conn.connect();
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
					// decodeStream returns null for data it cannot decode. The null is still
					// stored, which gives the same logo fallback.
					Bitmap imageBitmap = BitmapFactory.decodeStream(bis, null, options);
					bis.close();
					if (imageBitmap == null) {
						Log.e("", "BitmapFactory.decodeStream returned null");
					}
					contactClient.bitmap = imageBitmap;
					Log.e("", url_link + " downloaded");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return contactClient;
		}

		// return to UI thread here
		@Override
		protected void onPostExecute(ContactClient contactClient) {

			// Dismissal is wrapped so that an exception from the dialog cannot stop the rest of
			// this callback.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// don't care -- just don't kill app
			}

			if (contactClient == null) {
				showErrorAfterDialog("Unable to read your PM information");
			}

			// The error toast is queued, and processing goes on. A failed call has no project
			// manager, so the laboratory list is shown.
			if (contactClient.getError() != null) {
				showErrorAfterDialog("Unable to read your PM information\n"
						+ contactClient.getError());
			}

			// check for valid data
			if (!isValid(contactClient.getProjectManager())) {
				// Returns before any preferences are saved, so the application keeps its earlier
				// values.
				addLaboratories();
				return;
			}

			// Server preferences replace the stored ones only when present, while the template
			// flag is always stored.
			if (contactClient.getPreferences() != null) {
				((LabServeMobile) getApplication()).setPreferences(contactClient.getPreferences());
			}

			((LabServeMobile) getApplication())
					.setSaveNewProjectsAsTemplates(contactClient.getSaveNewProjectsAsTemplates());

			// contact is set before setNotificationPreferences, which falls back to
			// contact.preferences when the application has none.
			contact = new Contact(contactClient);

			setNotificationPreferences();
			updateView();
		}
	}

	private void showErrorAfterDialog(final String msg) {

		// show the toast once the progress dialog has closed
		(new Handler()).postDelayed(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(ContactActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}, 1000); // wait 1 second
	}

	@Override
	public void onBackPressed() {
		// When embedded, back handling goes to the parent activity instead of closing only this
		// one.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String username = ((LabServeMobile) getApplication()).getUsername();
		// Closes the screen whenever the application no longer holds a username.
		if (username == null) {
			finish();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onCreate receives this object through getLastNonConfigurationInstance. A null here,
		// meaning nothing was fetched yet, makes the next instance fetch again.
		return contact;
	}

	/**
	 * Sends the notification preferences chosen in the checkboxes to the
	 * server, or unregisters when none is chosen.
	 * 
	 * @param view
	 *            Handle to each checkbox with prefs.
	 */

	public void notifyHandler(View view) {

		// With neither box checked the device unregisters with empty preferences; the template box
		// alone does not keep the registration.
		if (!notifyProjectConfirmationCheckbox.isChecked()
				&& !notifyReportsDeliveredCheckbox.isChecked()) {
			RegisterTask rt = new RegisterTask(view.getContext());
			rt.execute(new String[] { "unregister", "" });
		} else {
			StringBuffer prefStringBuf = new StringBuffer();

			if (notifyProjectConfirmationCheckbox.isChecked()) {
				prefStringBuf.append("notifyProjectConfirmation");
			}
			if (notifyReportsDeliveredCheckbox.isChecked()) {
				// The names are joined with "|": both boxes give
				// "notifyProjectConfirmation|notifyReportsDelivered", and only the second gives
				// "notifyReportsDelivered".
				prefStringBuf.append(prefStringBuf.length() > 0 ? "|" : "").append(
						"notifyReportsDelivered");
			}

			// Sent as "true" or "false"; doInBackground only treats exactly "true" as set.
			String saveNewProjectsAsTemplatesStr = String
					.valueOf(saveNewProjectsAsTemplatesCheckbox.isChecked());

			RegisterTask rt = new RegisterTask(view.getContext());
			rt.execute(new String[] { "register", prefStringBuf.toString(),
					saveNewProjectsAsTemplatesStr });
		}
	}

	public void testNotificationHandler(View view) {
	}

	/**
	 * params[0] picks the request, params[1] holds the preference string and an optional params[2]
	 * holds the template flag.
	 */
	private class RegisterTask extends AsyncTask<String, Object, RegistrationClient> {

		private final ProgressDialog dialog = new ProgressDialog(ContactActivity.this);

		private final Context context;

		public RegisterTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("One moment.");
			dialog.show();
		}

		@Override
		protected RegistrationClient doInBackground(String... params) {

			RegistrationClient registrationClient = null;
			// Any action other than "register" uses UnregisterClient, which can be stored here
			// because it is a RegistrationClient type.
			if ("register".equals(params[0])) {
				registrationClient = new RegistrationClient();
			} else {
				registrationClient = new UnregisterClient();
			}
			try {

				String username = ((LabServeMobile) getApplication()).getUsername();
				String password = ((LabServeMobile) getApplication()).getPassword();

				registrationClient.setUsername(username);
				registrationClient.setPassword(password);
				registrationClient
						.setRegistrationId(((LabServeMobile) getApplication()).getRegistrationId());
				registrationClient.setPreferences(params[1]);
				// the unregister request carries no template flag
				registrationClient.setCreateCocTemplates(params.length > 2 && "true".equals(params[2]));
				// Application preferences are updated only if invoke returns normally. After an
				// unregister they become "", which setNotificationPreferences treats as empty, so
				// it falls back to the contact's preferences.
				registrationClient.invoke();
				((LabServeMobile) getApplication()).setPreferences(params[1]);

			} catch (Exception e) {
				// The error is kept on the client so onPostExecute can report it on the UI thread.
				registrationClient.setError(LabServeUtility.parseException(e));
			}

			return registrationClient;
		}

		// return to UI thread here
		@Override
		protected void onPostExecute(RegistrationClient registrationClient) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On failure the stored preferences were never updated, so setNotificationPreferences
			// restores the boxes to the last saved state.
			if (registrationClient.getError() != null) {
				Toast.makeText(ContactActivity.this, registrationClient.getError(), Toast.LENGTH_LONG).show();
				setNotificationPreferences();
			}
		}
	}
}
