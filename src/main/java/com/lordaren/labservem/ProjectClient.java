/*
 * Fetches one project by its handle from the web service and turns the JSON reply into a Project
 * plus lists of reports, invoices, service summaries and samples. A caller sets the credentials,
 * the handle and the optional extended-details flag, calls invoke, then reads getProject and the
 * list getters. When the reply carries an error, invoke stores it and returns before building
 * anything, so project and the lists keep their earlier values. The summary loop also works out
 * the project's non-external and released counts, and the sampleCounts array gives its final
 * sample count.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Client to fetch the project details of a project by project ID and return a transfer object.
 * 
 */
public class ProjectClient extends WebserviceClient {

	/**
	 * Sent as the "handle" request parameter, so it must be set before invoke.
	 */
	private String handle;  // e.g. 1792106A  
	/**
	 * Built anew by each invoke whose reply has no error; null on a new client until then.
	 */
	private Project project;
	/**
	 * When true, invoke adds extendedDetails=YES to the request; when false the parameter is left
	 * out entirely.
	 */
	private boolean extendedDetails = false;
	
	/**
	 * Each error-free invoke replaces all four lists, and the setters below can also replace them.
	 */
	public List<Report> reports;
	public List<Sample> samples;
	public List<Summary> summary;
	public List<Invoice> invoices;

	@Override
	public void invoke() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("proxy", proxyPrincipal);
		params.put("handle", handle);
		
		if (extendedDetails) {
			params.put("extendedDetails", "YES");
		}
		
		JSONObject json = writeReadObject(params);
		
		// A non-null error ends the call before any object is built, so callers must check
		// getError before reading project or the lists.
		error = (String) json.get("error"); // if an error, just return
		if (error != null) {
			return;
		}
		
		project = new Project();
		project.setExtendedDetails(extendedDetails);
		project.setLordarenId((String) json.get("handle"));
		project.setClientProjectId((String) json.get("clientProjectID"));
		project.setReceived((String) json.get("received"));
		
		String coc = (String) json.get("coc");  // chain-of-custody form
		// Only the exact string "true" sets the flag; null or any other value gives false.
		project.setHasCoc("true".equals(coc));  // might be null
		
		// The reply must carry reports, invoices, summary and samples arrays; if one is missing,
		// its size() call throws and the exception leaves invoke.
		JSONArray reps = (JSONArray) json.get("reports");
		reports = new ArrayList<Report>(reps.size());
		Report report;
		for (int index = 0; index < reps.size(); index++) {
			report = new Report();
			report.setDate((String) ((JSONObject) reps.get(index)).get("date"));
			report.setHandle((String) ((JSONObject) reps.get(index)).get("handle"));
			report.setReportType((String) ((JSONObject) reps.get(index)).get("reportType"));
			report.setContentType((String) ((JSONObject) reps.get(index)).get("contentType"));
			reports.add(report);
		}
		
		JSONArray invs = (JSONArray) json.get("invoices");
		invoices = new ArrayList<Invoice>(invs.size());
		Invoice invoice;
		for (int index = 0; index < invs.size(); index++) {
			invoice = new Invoice();
			invoice.setHandle((String) ((JSONObject) invs.get(index)).get("handle"));
			invoice.setDate((String) ((JSONObject) invs.get(index)).get("date"));
			invoice.setAmount((String) ((JSONObject) invs.get(index)).get("amount"));
			invoices.add(invoice);
		}

		JSONArray summaries = (JSONArray) json.get("summary");
		summary = new ArrayList<Summary>(summaries.size());
		// Example: three summary rows, one external and two released, give hasNonExternalServices
		// true and releasedCount 2.
		int nonExternalCount = 0;
		int releasedCount = 0;
		Summary item;
		for (int index = 0; index < summaries.size(); index++) {
			item = new Summary();
			item.setTurnaround((String) ((JSONObject) summaries.get(index)).get("turnaround"));
			item.setCount((String) ((JSONObject) summaries.get(index)).get("count"));
			item.setService((String) ((JSONObject) summaries.get(index)).get("service"));
			item.setAvailable((String) ((JSONObject) summaries.get(index)).get("available"));
			item.setSampleType((String) ((JSONObject) summaries.get(index)).get("sampleType"));
			item.setReleased((String) ((JSONObject) summaries.get(index)).get("released"));
			
			// service list includes external lab services
			boolean external = "YES".equals((String) ((JSONObject) summaries.get(index)).get("external"));
			// Only the exact value "YES" marks a row external; a missing flag counts as
			// non-external.
			item.setIsExternal(external);
			summary.add(item);
			
			if (!external) {
				nonExternalCount++;
			}
			if (item.isReleased()) {
				releasedCount++;
			}
		}
		
		project.setHasNonExternalServices(nonExternalCount > 0);
		project.setReleasedCount(releasedCount);

		JSONArray samps = (JSONArray) json.get("samples");
		samples = new ArrayList<Sample>(samps.size());
		Sample samp;
		for (int index = 0; index < samps.size(); index++) {
			samp = new Sample();
			samp.setClientsId((String) ((JSONObject) samps.get(index)).get("clientsId"));
			samp.setInfo((String) ((JSONObject) samps.get(index)).get("info"));
			samples.add(samp);
		}
		// This value holds only until the end of invoke, where the summed sampleCounts replace it.
		project.setSampleCount(samples.size());
		
		project.setProjectDescription((String) json.get("projectDescription"));
		project.setPoNumber((String) json.get("poNumber"));

		// use counts of sample data to come up with a sample count
		JSONArray counts = (JSONArray) json.get("sampleCounts");
		// Example: counts "36" and "12" sum to 48. An entry that fails to parse, such as null or
		// "n/a", is skipped, and with no sampleCounts array the project gets 0.
		int sampleCount = 0;
		if (counts != null) {
			for (int index = 0; index < counts.size(); index++) {
				String count = (String) ((JSONObject) counts.get(index)).get("count"); // e.g. "36"
				try {
					sampleCount += Integer.parseInt(count);
				} catch (Exception e) {
				}
			}
		}
		project.setSampleCount(sampleCount);
	}

	public Project getProject() {
		return project;
	}

	/**
	 * @return the handle
	 */
	public String getHandle() {
		return handle;
	}

	/**
	 * @param handle the handle to set
	 */
	public void setHandle(String handle) {
		this.handle = handle;
	}

	/**
	 * @param extendedDetails the extendedDetails to set
	 */
	public void setExtendedDetails(boolean extendedDetails) {
		this.extendedDetails = extendedDetails;
	}

	/**
	 * @return the extendedDetails
	 */
	public boolean getExtendedDetails() {
		return extendedDetails;
	}

	/**
	 * @return the reports
	 */
	public List<Report> getReports() {
		return reports;
	}

	/**
	 * @param reports the reports to set
	 */
	public void setReports(List<Report> reports) {
		this.reports = reports;
	}

	/**
	 * @return the samples
	 */
	public List<Sample> getSamples() {
		return samples;
	}

	/**
	 * @param samples the samples to set
	 */
	public void setSamples(List samples) {
		this.samples = samples;
	}

	/**
	 * @return the summary
	 */
	public List<Summary> getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(List summary) {
		this.summary = summary;
	}

	/**
	 * @return the invoices
	 */
	public List<Invoice> getInvoices() {
		return invoices;
	}

	/**
	 * @param invoices the invoices to set
	 */
	public void setInvoices(List invoices) {
		this.invoices = invoices;
	}

	/**
	 * Overrides the base-class hook with the fixed event name for this request.
	 */
	@Override
	protected String getEvent() {
		return "GetProject";
	}
}
