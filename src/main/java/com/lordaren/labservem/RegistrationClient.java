/*
 * Sends the user's credentials, a device registration id, notification preferences and the
 * template flag to the Register event, then keeps the status and error from the reply.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

public class RegistrationClient extends WebserviceClient {
	public static final String NOTIFY_NONE = "";
	public static final String NOTIFY_PROJECT_CONFIRMATION = "notifyProjectConfirmation";
	public static final String NOTIFY_REPORTS_DELIVERED = "notifyReportsDelivered";
	/**
	 * Both notification keys joined with a pipe, i.e.
	 * "notifyProjectConfirmation|notifyReportsDelivered".
	 */
	public static final String ALL_NOTIFICATIONS = NOTIFY_PROJECT_CONFIRMATION + "|" + NOTIFY_REPORTS_DELIVERED;

	private String registrationId;
	private boolean createCocTemplates = false;
	private String preferences;
	private String status;

	@Override
	public void invoke() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("username", username);
		args.put("password", password);
		args.put("device", "Android");
		args.put("registrationId", registrationId);
		args.put("preferences", preferences);
		// The template flag is sent as YES only when set; otherwise a blank string is sent.
		args.put("saveNewProjectsAsTemplates", (createCocTemplates) ? "YES" : "");
		Map<String, String> data = writeRead(args);

		// Status and error are overwritten on each call, so after invoke they reflect only the
		// latest reply.
		status = data.get("status");
		error = data.get("error");
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setPreferences(String preferences) {
		this.preferences = preferences;
	}

	public String getPreferences() {
		return preferences;
	}

	public void setCreateCocTemplates(boolean flag) {
		createCocTemplates = flag;
	}

	public boolean getCreateCocTemplates() {
		return createCocTemplates;
	}

	public String getStatus() {
		return status;
	}

	protected String getEvent() {
		return "Register";
	}

}
