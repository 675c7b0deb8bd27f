/*
 * An Application subclass that holds one DataClass for the whole process. Its getters and setters
 * forward to that object's fields, so every activity shares the login state, account details and
 * preferences through getApplication(). setData swaps in a whole object when a saved bundle is
 * restored. It also reports the app version name and asks for the storage permissions when they
 * are missing.
 */
package com.lordaren.labservem;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * LabServeMobile class. Application data.
 */
public class LabServeMobile extends Application {
	/**
	 * Starts as an empty DataClass, so the getters work before any login. setData replaces the
	 * object, so a reference taken earlier from getData keeps pointing at the old one.
	 */
	DataClass data = new DataClass();
	public static final String DEPLOYMENT_ID = "1";
	// Storage Permissions variables
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both permissions are requested together under request code 1. The answer goes to the
	 * activity's onRequestPermissionsResult with that code.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};


	public void setData(DataClass d) {
		data = d;
	}

	public DataClass getData() {
		return data;
	}
	
	/**
	 * Logged in means a non-empty password, whatever the user name. A null DataClass gives false.
	 */
	public boolean isLoggedIn() {
		return (data!=null && data.password != null
				&& data.password.length() > 0);
	}
	
	public String getUsername() {
		return data.username;
	}

	public void setUsername(String username) {
		data.username = username;
	}
	
	public String getPassword() {
		return data.password;
	}

	public void setPassword(String password) {
		data.password = password;
	}

	public String getProxyPrincipal() {
		return data.proxyPrincipal;
	}

	public void setProxyPrincipal(String proxyPrincipal) {
		data.proxyPrincipal = proxyPrincipal;
	}

	public String getAccountNum() {
		return data.accountNum;
	}

	public void setAccountNum(String accountNum) {
		data.accountNum = accountNum;
	}
	
	public String getAccountName() {
		return data.accountName;
	}

	public void setAccountName(String accountName) {
		data.accountName = accountName;
	}
	
	public String getFirstName() {
		return data.firstName;
	}

	public void setFirstName(String firstName) {
		data.firstName = firstName;
	}

	public String getLastName() {
		return data.lastName;
	}

	public void setLastName(String lastName) {
		data.lastName = lastName;
	}

	public String getPmPhone() {
		return data.pmPhone;
	}

	public void setPmPhone(String phone) {
		data.pmPhone = phone;
	}

	public String getPmEmail() {
		return data.pmEmail;
	}

	public void setPmEmail(String email) {
		data.pmEmail = email;
	}
	
	public boolean isAutologin() {
		return data.autologin;
	}
	
	public void setAutologin(boolean value) {
		data.autologin = value;
	}

	public String getRegistrationId() {
		return data.registrationId;
	}

	public void setRegistrationId(String registrationId) {
		data.registrationId = registrationId;
	}

	/**
	 * A null preference string comes back as "", so callers can use it without a null check.
	 */
	public String getPreferences() {
		if (data.preferences != null) {
			return data.preferences;
		} else {
			return "";
		}
	}

	public void setPreferences(String preferences) {
		data.preferences = preferences;
	}
	
	public boolean getSaveNewProjectsAsTemplates() {
		return data.getSaveNewProjectsAsTemplates();
	}
	
	public void setSaveNewProjectsAsTemplates(boolean state) {
		data.setSaveNewProjectsAsTemplates(state);
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) { // Name not found
				// "unknown" is returned when the package lookup throws.
				return "unknown";
		} 
	}

	// Requests the storage permissions when write access is not granted.
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only write access is checked. When it is missing, both permissions are requested; when
		// it is granted, nothing is requested.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}
}
