package com.lordaren.labservem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Session state of the logged-in user. It is kept by LabServeMobile and saved into the activities'
 * bundles under "data". A null username means logged out.
 */
public class DataClass implements Serializable {

	/**
	 * Instances are saved into bundles. Changing this value makes previously serialized sessions
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** Display names of the state codes that lab locations are grouped by. */
	static final Map<String, String> stateMap = new HashMap<String, String>();
	static {
		// Codes and names alternate. Every code must be followed by its name, or the loop below
		// reads past the end or pairs the wrong entries.
		String[] states = { "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas",
				"CA", "California", "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware",
				"DC", "District of Columbia", "FL", "Florida", "GA", "Georgia", "HI", "Hawaii",
				"ID", "Idaho", "IL", "Illinois", "IN", "Indiana", "IA", "Iowa", "KS", "Kansas",
				"KY", "Kentucky", "LA", "Louisiana", "ME", "Maine", "MD", "Maryland",
				"MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota", "MS", "Mississippi",
				"MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
				"NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
				"NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma",
				"OR", "Oregon", "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina",
				"SD", "South Dakota", "TN", "Tennessee", "TX", "Texas", "UT", "Utah",
				"VT", "Vermont", "VA", "Virginia", "WA", "Washington", "WV", "West Virginia",
				"WI", "Wisconsin", "WY", "Wyoming" };
		// Steps by two, so that e.g. i = 0 maps "AL" to "Alabama" and i = 2 maps "AK" to "Alaska".
		for (int i = 0; i < states.length; i += 2) {
			stateMap.put(states[i], states[i + 1]);
		}
	}

	String username;
	String password;
	String proxyPrincipal;
	String accountNum;
	String accountName;
	String firstName;
	String lastName;
	String pmPhone;
	String pmEmail;
	/**
	 * When set, the saved credentials let the next start log in without waiting for the user.
	 */
	boolean autologin;
	String registrationId;
	String preferences;
	/**
	 * Index of the open tab, so the tab host can return to it after being recreated.
	 */
	int currentTabNumber;

	/**
	 * Kept on the device only. It is not part of the preferences text sent to the server.
	 */
	private boolean saveNewProjectsAsTemplates;
	/** Last selected item per tab name. */
	private HashMap<String, String> itemSelections = new HashMap<String, String>();
	/** Associated accounts of the user: account number to proxy principal. */
	private HashMap<String, String> associationMap;

	public boolean getSaveNewProjectsAsTemplates() {
		return saveNewProjectsAsTemplates;
	}

	public void setSaveNewProjectsAsTemplates(boolean saveNewProjectsAsTemplates) {
		this.saveNewProjectsAsTemplates = saveNewProjectsAsTemplates;
	}

	/**
	 * Null when nothing has been selected on that tab yet.
	 */
	public String getItemSelection(String tab) {
		return itemSelections.get(tab);
	}

	/**
	 * A null item is stored as an entry whose value is null. A later call for the same tab
	 * replaces the earlier one.
	 */
	public void setItemSelection(String tab, String item) {
		itemSelections.put(tab, item);
	}

	public void setProxyPrincipal(String proxyPrincipal) {
		this.proxyPrincipal = proxyPrincipal;
	}

	/** Goes back to the user's own account. */
	public void invalidateProxyPrincipal() {
		// Null proxy makes every client act for the logged-in user's own account.
		proxyPrincipal = null;
	}

	public void setAssociationMap(Map<String, String> associationMap) {
		// Copied into a HashMap so the field stays serializable with the session and later changes
		// to the caller's map do not reach it.
		this.associationMap = associationMap == null ? null
				: new HashMap<String, String>(associationMap);
	}

	/** The accounts the user may switch to: account number to proxy principal, or null. */
	public Map<String, String> getContextProxyMap() {
		// Returns the stored map itself, so a change made through it changes the session.
		return associationMap;
	}
}
