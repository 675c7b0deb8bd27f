/*
 * Asks the web service for a user's project-manager and lab contact details under the event
 * "GetPMContact" and exposes the reply through getters. The caller sets username, password and
 * proxy principal before invoke. invoke sends those through writeRead and copies each named key of
 * the returned map into a field; a key that is absent leaves its field null. bitmap is not touched
 * by invoke, and the caller fills it after downloading the photo.
 */
package com.lordaren.labservem;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ContactClient extends WebserviceClient {

	private String projectManager;

	private String pmPhone;

	private String pmEmail;

	private String accountName;

	private String accountNum;

	private String labLocation;

	private String labAddress1;

	private String labAddress2;

	private String labAddress3;

	private String labCity;

	private String labState;

	private String labZip;

	private String labPhone;

	private String preferences;

	private String employeePhoto;

	private boolean saveNewProjectsAsTemplates;

	/**
	 * Filled by ContactActivity's ContactTask after the photo download; null when there is no
	 * photo or it could not be decoded.
	 */
	public Bitmap bitmap;

	@Override
	protected String getEvent() {
		// Names the service event this client requests.
		return "GetPMContact";
	}

	@Override
	public void invoke() throws Exception {

		Map<String, String> arguments = new HashMap<String, String>();
		arguments.put("username", this.username);
		arguments.put("password", this.password);
		arguments.put("proxy", this.proxyPrincipal);

		Map<String, String> map = writeRead(arguments);
		projectManager = map.get("projectManager");
		pmPhone = map.get("pmPhone");
		pmEmail = map.get("pmEmail");
		accountName = map.get("accountName");
		accountNum = map.get("accountNum");
		labLocation = map.get("labLocation");
		labAddress1 = map.get("labAddress1");
		labAddress2 = map.get("labAddress2");
		labAddress3 = map.get("labAddress3");
		labCity = map.get("labCity");
		labState = map.get("labState");
		labZip = map.get("labZip");
		labPhone = map.get("labPhone");
		preferences = map.get("preferences");
		employeePhoto = map.get("employeePhoto");
		// Only the exact text "YES" gives true; "yes", "true" or a missing key all give false.
		saveNewProjectsAsTemplates = "YES".equals(map.get("saveNewProjectsAsTemplates"));
	}

	public String getProjectManager() {
		return projectManager;
	}

	public String getPmPhone() {
		return pmPhone;
	}

	public String getPmEmail() {
		return pmEmail;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public String getLabLocation() {
		return labLocation;
	}

	public String getLabAddress1() {
		return labAddress1;
	}

	public String getLabAddress2() {
		return labAddress2;
	}

	public String getLabAddress3() {
		return labAddress3;
	}

	public String getLabCity() {
		return labCity;
	}

	public String getLabState() {
		return labState;
	}

	public String getLabZip() {
		return labZip;
	}

	public String getLabPhone() {
		return labPhone;
	}

	public String getPreferences() {
		return preferences;
	}

	public String getEmployeePhoto() {
		return employeePhoto;
	}

	public boolean getSaveNewProjectsAsTemplates() {
		return saveNewProjectsAsTemplates;
	}

}
