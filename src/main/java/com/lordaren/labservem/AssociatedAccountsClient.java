/*
 * Sends the user's username and password under the GetAssociatedAccounts event and turns the
 * returned array into a map from account number to proxy principal. Call invoke before
 * getAssociationMap, because the map stays null until a read succeeds. Unlike the chain of custody
 * clients below, no proxy principal is sent.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Fetches the accounts the user may act for: account number to proxy principal.
 */
public class AssociatedAccountsClient extends WebserviceClient {
	private Map<String, String> associationMap;

	@Override
	public void invoke() throws Exception {
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("username", username);
		jsonMap.put("password", password);

		List jsonItems = writeReadArray(jsonMap, "associations");
		// A null array counts as failure. Any error already set is kept; otherwise the generic
		// PLEASE_CONTACT_PM text is set, and the map stays null.
		if (jsonItems == null) {
			if (error == null) {
				error = PLEASE_CONTACT_PM;
			}
			return;
		}
		associationMap = new HashMap<String, String>();
		for (int i = 0; i < jsonItems.size(); i++) {
			JSONObject item = (JSONObject) jsonItems.get(i);
			// If two items share an account number, the later item's principal wins. An item
			// missing either key adds a null key or value, which HashMap accepts.
			associationMap.put((String) item.get("accountNum"), (String) item.get("proxyPrincipal"));
		}
	}

	public Map<String, String> getAssociationMap() {
		return associationMap;
	}

	@Override
	protected String getEvent() {
		return "GetAssociatedAccounts";
	}
}
