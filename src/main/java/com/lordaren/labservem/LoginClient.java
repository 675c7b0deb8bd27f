/*
 * Sends the username and password as the "WSLogin" event through writeRead, which comes from
 * WebserviceClient, and exposes the reply fields through getters. Callers set the credentials,
 * call invoke, then check getError(). Any key missing from the response leaves its field null.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

public class LoginClient extends WebserviceClient {

	/**
	 * Per-call results, all null until invoke has run.
	 */
	private String status;
	
	private String personId;
	private String accountNum;
	private String accountName;
	private String firstName;
	private String lastName;
	private String pmPhone;
	private String pmEmail;
	private String preferences;
	
	public LoginClient() {
		super();
	}
	
	@Override
    public void invoke() throws Exception {

    	Map<String, String> dict = new HashMap<String, String>();
    	dict.put("username", username);
    	dict.put("password", password);

    	// The response is a flat string map. Each known key is copied, and any other keys are
    	// ignored.
    	Map<String, String> response = writeRead(dict);

    	this.status = response.get("status");
    	// Overwrites the inherited error field. A reply without "error" therefore sets it to null,
    	// which LoginActivity treats as success.
    	this.error = response.get("error");
    	this.personId = response.get("personId");
    	this.accountNum = response.get("accountNum");
    	this.accountName = response.get("accountName");
    	this.firstName = response.get("firstName");
    	this.lastName = response.get("lastName");
    	this.pmPhone = response.get("pmPhone");
    	this.pmEmail = response.get("pmEmail");
    	this.preferences = response.get("preferences");

    }

	@Override
	public String getStatus() {
		return status;
	}

	public String getPersonId() {
		return personId;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPmPhone() {
		return pmPhone;
	}

	public String getPmEmail() {
		return pmEmail;
	}

	public String getPreferences() {
		return preferences;
	}

	@Override
	protected String getEvent() {
		return "WSLogin";
	}

}
