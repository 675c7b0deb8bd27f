/*
 * Asks the service for the account's provisional CoC templates and turns each JSON object in the
 * reply's data array into a ProjectTemplate, which getProjectList then returns.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class ProvisionalCocTemplatesClient extends CocServiceClient {
	private List<ProjectTemplate> projectList;

	public ProvisionalCocTemplatesClient() {
	}

	public List<ProjectTemplate> getProjectList() {
		return projectList;
	}

	public void invoke() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("username", username);
		args.put("password", password);
		args.put("proxy", proxyPrincipal);

		// A null array sets a user-facing error and leaves projectList as it was, which is null if
		// nothing was loaded before.
		List data = writeReadArray(args, "data");
		if (data == null) {
			error = "Please contact your PM";
		} else {
			projectList = new ArrayList<ProjectTemplate>(data.size());
			for (int i = 0; i < data.size(); i++) {
				ProjectTemplate projectTemplate = new ProjectTemplate();
				// Field values are read as strings; a missing or non-numeric projectId is
				// swallowed and leaves the template's id unset.
				String projectId = (String) ((JSONObject) data.get(i)).get("projectId");
				try {
					projectTemplate.setProjectId(Integer.valueOf(projectId));
				} catch (Exception e) {
				}
				projectTemplate.setTemplateName((String) ((JSONObject) data.get(i)).get("templateName"));
				projectTemplate.setDateEntered((String) ((JSONObject) data.get(i)).get("dateEntered"));
				projectTemplate.setOtherInfo((String) ((JSONObject) data.get(i)).get("otherInfo"));
				projectList.add(projectTemplate);
			}
		}
	}

	public String getEvent() {
		return "GetProvisionalCocTemplates";
	}
}
