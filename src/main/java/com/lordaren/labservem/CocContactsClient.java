/*
 * Fetches the account's contacts under GetContacts and turns each item of the array into a
 * CocContact through CocContact.initFromDictionary. The list is null until invoke succeeds.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Fetches the contacts of the account, from which a chain of custody's contacts are chosen.
 */
public class CocContactsClient extends CocServiceClient {
	private List<CocContact> contacts;

	public List<CocContact> getContacts() {
		return contacts;
	}

	@Override
	public void invoke() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("username", username);
		args.put("password", password);
		args.put("proxy", proxyPrincipal);

		List data = writeReadArray(args, "contacts");
		// With no array, an error already set is kept, or else the generic text is set; contacts
		// then stays null rather than empty.
		if (data == null) {
			if (error == null) {
				error = PLEASE_CONTACT_PM;
			}
			return;
		}
		contacts = new ArrayList<CocContact>(data.size());
		for (int i = 0; i < data.size(); i++) {
			// Every item is cast to JSONObject, so an item of any other type throws
			// ClassCastException.
			contacts.add(CocContact.initFromDictionary((JSONObject) data.get(i)));
		}
	}

	@Override
	public String getEvent() {
		return "GetContacts";
	}
}
