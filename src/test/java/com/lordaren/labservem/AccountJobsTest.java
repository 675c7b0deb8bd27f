/*
 * Drives login, account switching, the contact screen and push settings under Robolectric against
 * the service object inherited from StandInTest. It checks the session in app().getData(), the
 * default shared preferences, the intents started, toasts and dialogs. Each test signs in first,
 * either through the login form with logIn or directly with signIn. idle() is called after the
 * actions whose results are checked next.
 */
package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends StandInTest {

	/**
	 * Fills a fresh LoginActivity's username, password and remembeMe box, then fires loginHandler
	 * with the username field as its view. It idles before returning, so the login's reply has
	 * been handled.
	 */
	private LoginActivity logIn(String username, String password, boolean remember) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.usernameField)).setText(username);
		((EditText) login.findViewById(R.id.passwordField)).setText(password);
		((CheckBox) login.findViewById(R.id.remembeMeCheckbox)).setChecked(remember);
		login.loginHandler(login.findViewById(R.id.usernameField));
		idle();
		return login;
	}

	@Test
	public void goodLoginFillsSessionOpensTabsAndRemembersPassword() {
		LoginActivity login = logIn("jdoe", "secret", true);
		// A first login for this user brings up the push prompt before the tabs open.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you wish to receive push notifications?",
				org.robolectric.Shadows.shadowOf(prompt).getMessage().toString());
		// Answering no lets the login carry on to LabServeActivity.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(LabServeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		DataClass data = app().getData();
		assertEquals("jdoe", data.username);
		assertEquals("Jane", data.firstName);
		assertEquals("Acme Environmental", data.accountName);
		assertEquals("pm@lab.example", data.pmEmail);
		assertTrue(data.autologin);
		// The single association from the reply becomes the session's context proxy map.
		assertEquals(Collections.singletonMap("10002", "acme-west"), data.getContextProxyMap());
		// Because remember was true, the password is kept in the default shared preferences.
		assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(login).getString("password", ""));

		// The next start fills in the remembered password and logs in again without a prompt.
		LoginActivity again = start(LoginActivity.class);
		// Besides the password, the remember box comes back ticked.
		assertEquals("secret", ((EditText) again.findViewById(R.id.passwordField)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.remembeMeCheckbox)).isChecked());
		assertEquals(LabServeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void accentedNameInTheReplyArrivesIntact() {
		// Changing the user record before login makes the reply carry a non-ASCII name, so any
		// charset loss on the way would show as a mismatch here.
		service.getUser("jdoe").put("firstName", "Zoë");
		logIn("jdoe", "secret", false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Zoë", app().getData().firstName);
	}

	@Test
	public void wrongPasswordShowsFailureAndStaysOnForm() {
		LoginActivity login = logIn("jdoe", "wrong", true);
		assertEquals("Login failed.  Please try again.\nInvalid username or password",
				ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(login));
		// Even with remember ticked, a failed login leaves autologin off and stores no password.
		assertFalse(app().isAutologin());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("password", ""));
	}

	@Test
	public void pushOptInWithoutPlayServicesStillCompletesLogin() {
		LoginActivity login = logIn("jdoe", "secret", false);
		// Opting in still reaches the tabs, and the stored answer for this username is checked as
		// exact text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LabServeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("YES.2", PreferenceManager.getDefaultSharedPreferences(login)
				.getString("promptedForPushjdoe", ""));
	}

	@Test
	public void backMenuSwitchesAccountAndStandInAnswersForIt() {
		signIn("jdoe", "secret");
		// The map is set before the tabs start, so the back menu offers the switch.
		app().getData().setAssociationMap(Collections.singletonMap("10002", "acme-west"));
		LabServeActivity tabs = start(LabServeActivity.class);
		assertEquals(4, tabs.getTabWidget().getTabCount());

		tabs.onBackPressed();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Switch to account #10002", menu.getListView().getAdapter().getItem(0));
		org.robolectric.Shadows.shadowOf(menu).clickOnItem(0);
		// Picking the first item sets the proxy principal to that account's principal and restarts
		// the tab activity.
		assertEquals("acme-west", app().getProxyPrincipal());
		assertEquals(LabServeActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());

		ContactActivity contact = start(ContactActivity.class);
		// After the switch, the contact screen shows the switched account's details rather than
		// the user's own.
		assertTrue(((TextView) contact.findViewById(R.id.nameAndAddress)).getText().toString()
				.startsWith("Lee Chen\n20 Harbor Blvd\nOakland, CA 94607"));
	}

	@Test
	public void backMenuLogoutClearsProxyAndAutologin() {
		signIn("jdoe", "secret");
		app().setAutologin(true);
		app().getData().setAssociationMap(Collections.singletonMap("10002", "acme-west"));
		app().getData().setProxyPrincipal("acme-west");
		LabServeActivity tabs = start(LabServeActivity.class);
		tabs.onBackPressed();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// With one associated account, Logout sits at index 1, after the single switch entry.
		assertEquals("Logout", menu.getListView().getAdapter().getItem(1));
		org.robolectric.Shadows.shadowOf(menu).clickOnItem(1);
		assertNull(app().getProxyPrincipal());
		assertFalse(app().isAutologin());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void contactTabShowsPmAndFiresDialAndMail() {
		signIn("jdoe", "secret");
		ContactActivity contact = start(ContactActivity.class);
		// One line each for name, street, city, phone and email, with a trailing newline.
		assertEquals("Pat Morgan\n100 Lab Way\nSpringfield, IL 62702\n555.010.0009\npm@lab.example\n",
				((TextView) contact.findViewById(R.id.nameAndAddress)).getText().toString());
		assertTrue(((CheckBox) contact.findViewById(R.id.notifyProjectConfirmationCheckbox)).isChecked());
		assertTrue(((CheckBox) contact.findViewById(R.id.notifyReportsDeliveredCheckbox)).isChecked());

		contact.findViewById(R.id.phone).performClick();
		Intent call = nextStarted(contact);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial intent's URI is "tel:" plus the phone text exactly as shown.
		assertEquals("tel:555.010.0009", call.getDataString());
		contact.findViewById(R.id.email).performClick();
		Intent chooser = nextStarted(contact);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail goes through a chooser, and its subject combines the account name with account
		// number 10001.
		assertEquals("Account Acme Environmental (10001)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void accountWithoutPmShowsTheThreeLabs() {
		signIn("rlee", "secret2");
		ContactActivity contact = start(ContactActivity.class);
		ViewGroup root = (ViewGroup) contact.findViewById(R.id.contactRoot);
		// For this user, the test expects four children under contactRoot, and the first child's
		// phone button carries a non-empty phone tag.
		assertEquals(4, root.getChildCount());
		Button phone = (Button) root.getChildAt(0).findViewById(R.id.phone);
		assertTrue(phone.getTag(R.string.phoneTag).toString().length() > 0);
	}

	@Test
	public void notificationSettingsAreStoredAndReadBack() {
		signIn("jdoe", "secret");
		app().setRegistrationId("token-1");
		ContactActivity contact = start(ContactActivity.class);
		CheckBox reports = (CheckBox) contact.findViewById(R.id.notifyReportsDeliveredCheckbox);
		// Unticking reports and ticking templates should leave only notifyProjectConfirmation in
		// the stored preferences.
		reports.performClick();
		CheckBox templates = (CheckBox) contact.findViewById(R.id.saveNewProjectsAsTemplatesCheckbox);
		templates.performClick();
		idle();
		assertEquals("notifyProjectConfirmation", service.getUser("jdoe").get("preferences"));

		// Clearing the cached preferences means the reread screen has to show what was stored.
		app().setPreferences(null);
		ContactActivity reread = start(ContactActivity.class);
		assertTrue(((CheckBox) reread.findViewById(R.id.notifyProjectConfirmationCheckbox)).isChecked());
		assertFalse(((CheckBox) reread.findViewById(R.id.notifyReportsDeliveredCheckbox)).isChecked());
		assertTrue(((CheckBox) reread.findViewById(R.id.saveNewProjectsAsTemplatesCheckbox)).isChecked());

		// With no box ticked the app unregisters.
		((CheckBox) reread.findViewById(R.id.notifyProjectConfirmationCheckbox)).performClick();
		idle();
		// Unticking the last box removes the registration id and empties the preferences on the
		// service record.
		assertNull(service.getUser("jdoe").get("registrationId"));
		assertEquals("", service.getUser("jdoe").get("preferences"));
	}

	@Test
	public void newTokenFromFcmIsRegistered() {
		signIn("jdoe", "secret");
		MessagingService messaging = Robolectric.buildService(MessagingService.class).create().get();
		// A new token is sent to the service and also kept in the app.
		messaging.onNewToken("fcm-token-42");
		assertEquals("fcm-token-42", service.getUser("jdoe").get("registrationId"));
		assertEquals("fcm-token-42", app().getRegistrationId());
	}
}
