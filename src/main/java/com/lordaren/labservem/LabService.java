/*
 * Models a lab service: an id, a name, its turnaround options and an optional linked service.
 * initFromDictionary builds one from a parsed JSON map, where ids arrive as strings and
 * turnarounds as an array of objects. serviceNames extracts the names for display lists.
 * noneService returns a fixed "None" entry that has a single "Not set" turnaround.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LabService {
	private Integer serviceId;
	private String serviceName;
	private List<Turnaround> turnarounds;
	private String linkedServiceName = "";
	/**
	 * These defaults last only for objects not built by initFromDictionary, which sets
	 * linkedServiceName to null when the key is absent.
	 */
	private int linkedServiceId = -1;
	
	public void setServiceId(Integer id) { serviceId = id; }
	public void setServiceName(String name) { serviceName = name; }
	public void setTurnarounds(List<Turnaround> tas) { turnarounds = tas; }
	public void setLinkedServiceName(String name) { linkedServiceName = name; }
	public void setLinkedServiceId(Integer id) { linkedServiceId = id; }
	public Integer getServiceId() { return serviceId; }
	public String getServiceName() { return serviceName; }
	public List<Turnaround> getTurnarounds() { return turnarounds; }
	public String getLinkedServiceName() { return linkedServiceName; }
	public Integer getLinkedServiceId() { return linkedServiceId; }
	
	@SuppressWarnings("unchecked")
	public static LabService initFromDictionary(Map<String, Object> dict) {
		LabService service = new LabService();
		String idStr = (String) dict.get("serviceId");
		if (idStr != null) {
			// A non-numeric serviceId throws NumberFormatException out of this method, whereas a
			// bad linkedServiceId below is ignored and stays -1.
			service.serviceId = Integer.valueOf(idStr);
		}
		service.serviceName = (String) dict.get("serviceName");
		service.linkedServiceName = (String) dict.get("linkedServiceName");
		String linkedServiceIdStr = (String) dict.get("linkedServiceId");
		if (linkedServiceIdStr != null) {
			try {
				service.linkedServiceId = Integer.parseInt(linkedServiceIdStr);
			} catch (Exception e) {
				// ignore
			}
		}
		// turnarounds is never null after this method; a missing array yields an empty list.
		JSONArray turnaroundDicts = (JSONArray) dict.get("turnarounds");
		int count = 0;
		if (turnaroundDicts != null) {
			service.turnarounds = new ArrayList<Turnaround>(turnaroundDicts.size());
		} else {
			service.turnarounds = new ArrayList<Turnaround>(0);
		}
		while (turnaroundDicts != null && count < turnaroundDicts.size()) {
			service.turnarounds.add(Turnaround.initFromDictionary((JSONObject) turnaroundDicts.get(count))); 
			count++;
		}
		return service;
	}
	
	public static List<String> serviceNames(List<LabService> services) {
		List<String> results = new ArrayList<String>(services.size());
		for (LabService service: services) {
			results.add(service.serviceName);
		}
		return results;
	}
	
	public static LabService noneService() {
		LabService s = new LabService();
		// Id 0 with name "None", and one turnaround named "Not set" with id 1.
		s.serviceId = 0;
		s.serviceName = "None";
		Turnaround t = new Turnaround();
		t.setName("Not set");
		t.setTurnaroundId(1);
		// Arrays.asList returns a fixed-size list, so adding to this service's turnarounds throws
		// UnsupportedOperationException.
		s.turnarounds = Arrays.asList(new Turnaround[] {t});
		return s;
	}
}
