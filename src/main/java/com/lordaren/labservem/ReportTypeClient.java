/*
 * Sends the credentials, the proxy principal and one project handle under getReportTypes, and
 * builds a ReportType from each returned item's reportTypeId, name and contentType. setHandle must
 * be called before invoke. getReportTypes returns null until a read succeeds.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Fetches the kinds of report that can be created for one project.
 */
public class ReportTypeClient extends WebserviceClient {
	private String handle;
	private List<ReportType> reportTypes;

	@Override
	public void invoke() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("proxy", proxyPrincipal);
		// If setHandle was never called, the handle goes into the map as a null value.
		params.put("handle", handle);

		List jsonItems = writeReadArray(params, "reportTypes");
		// On a null array, an error already set is kept, or else the generic text is set, and
		// reportTypes stays null.
		if (jsonItems == null) {
			if (error == null) {
				error = PLEASE_CONTACT_PM;
			}
			return;
		}
		reportTypes = new ArrayList<ReportType>(jsonItems.size());
		for (int i = 0; i < jsonItems.size(); i++) {
			JSONObject item = (JSONObject) jsonItems.get(i);
			ReportType reportType = new ReportType();
			// The casts assume string values. A number in reportTypeId, for example, would throw
			// ClassCastException, while a missing key just stores null.
			reportType.setReportId((String) item.get("reportTypeId"));
			reportType.setName((String) item.get("name"));
			reportType.setContentType((String) item.get("contentType"));
			reportTypes.add(reportType);
		}
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public List<ReportType> getReportTypes() {
		return reportTypes;
	}

	@Override
	protected String getEvent() {
		return "getReportTypes";
	}
}
