/*
 * Static helpers that turn a button press into a phone call or an email. The target comes from a
 * tag on the button, from its label, or from a built-in default. Failures are shown to the user as
 * toasts instead of being thrown.
 */
package com.lordaren.labservem;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

public class MobileServices {

	/**
	 * Calls the number in the button's phoneTag, or the default below when the tag is missing or
	 * empty. ACTION_CALL dials directly, so if startActivity throws, the toast shows the reason.
	 */
	public static void phoneHandler(Button button) {
		try {
			String phone = "800.555.0100";

			if (button.getTag(R.string.phoneTag) != null && button.getTag(R.string.phoneTag).toString().length() > 0) {
				phone = button.getTag(R.string.phoneTag).toString();
			}

			final Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			button.getContext().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(button.getContext().getApplicationContext(),
					"Cannot call.\n" + LabServeUtility.parseException(e),
					Toast.LENGTH_LONG).show();
		}		

	}

	/**
	 * Uses the button's visible text unchanged as the number, so the label must be dialable.
	 */
	public static void callNumberOnButton(Button button) {

		try {
			String phoneNumber = button.getText().toString();

			final Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			button.getContext().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(button.getContext().getApplicationContext(),
					"Cannot call.\n" + LabServeUtility.parseException(e),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * With a non-empty emailTag, the tag address is the first recipient and the default address is
	 * added second. Otherwise only the default is used. The chooser title names the first
	 * recipient.
	 */
	public static void emailHandler(Button button, String subject) {

		String emailTo = "service@contact.example";
		String[] emailToList;

		if (button.getTag(R.string.emailTag) != null && button.getTag(R.string.emailTag).toString().length() > 0) {
			emailTo = button.getTag(R.string.emailTag).toString();
			emailToList = new String[]{emailTo, "service@contact.example"};
		} else {
			emailToList = new String[]{emailTo};
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		// "message/rfc822" limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, emailToList);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		try { 
			// the user can choose the email client
			button.getContext().startActivity(Intent.createChooser(intent, "Send mail to " + emailTo + "..."));      
		} 
		catch (ActivityNotFoundException ex) {
			Toast.makeText(button.getContext().getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}

	}

}
