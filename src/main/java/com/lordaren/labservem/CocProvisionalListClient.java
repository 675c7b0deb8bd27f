/*
 * Reads the provisional chains under GetProvisionalCocs, taken from the array keyed "data", and
 * turns each item into a CocProvisional. projectList is null until a read succeeds.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Fetches the user's provisional chains of custody that are started and not submitted.
 */
public class CocProvisionalListClient extends CocServiceClient {
	private List<CocProvisional> projectList;

	public List<CocProvisional> getProjectList() {
		return projectList;
	}

	@Override
	public void invoke() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("username", username);
		args.put("password", password);
		args.put("proxy", proxyPrincipal);

		List data = writeReadArray(args, "data");
		// This has the same effect as an early return: on failure the list is left untouched.
		if (data == null) {
			if (error == null) {
				error = PLEASE_CONTACT_PM;
			}
		} else {
			// The capacity is sized to the array, and the order of the reply is kept.
			projectList = new ArrayList<CocProvisional>(data.size());
			for (int i = 0; i < data.size(); i++) {
				projectList.add(CocProvisional.initFromDictionary((JSONObject) data.get(i)));
			}
		}
	}

	@Override
	public String getEvent() {
		return "GetProvisionalCocs";
	}
}
