package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherShowsLoginFormWithRememberedUser() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("username", "jdoe").commit();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lordaren.labservem");

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		// Runs the work the activity posted to the main looper during setup, so the fields hold
		// their final values when read.
		ShadowLooper.idleMainLooper();

		assertEquals("jdoe", ((EditText) activity.findViewById(R.id.usernameField)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.passwordField)).getText().toString());
		assertFalse(((CheckBox) activity.findViewById(R.id.remembeMeCheckbox)).isChecked());
		assertEquals("© 2021 Acme Testing Co (version 3.0.1)",
				((TextView) activity.findViewById(R.id.versionString)).getText().toString());
		assertFalse(activity.isFinishing());
		assertTrue(((LabServeMobile) activity.getApplication()).getRegistrationId() == null);
	}
}
