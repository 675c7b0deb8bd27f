/*
 * Fetches a user's lab location list from the web service and turns each returned JSON object into
 * a LabLocation.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class LabLocationListClient extends WebserviceClient {
    private List<LabLocation> labLocations;
    
	@Override
	public void invoke() throws Exception {
		// The request carries the username, password and proxy principal held by the client.
		Map<String, String> jsonMap = new HashMap<String,String>();
	    jsonMap.put("username",username);
	    jsonMap.put("password",password);
	    jsonMap.put("proxy",proxyPrincipal);
	    
		// Each element of the returned array is cast to a JSON object; any key an element lacks
		// yields null for that field.
		List jsonItems = writeReadArray(jsonMap, "labLocations");
		
		// A fresh list is built on each call; before invoke runs, getLabLocations returns null.
		labLocations = new ArrayList<LabLocation>();
		for (int i = 0; i < jsonItems.size(); i++) {
			LabLocation labLocation = new LabLocation();
			labLocation.setLocationId((String) ((JSONObject) jsonItems.get(i)).get("locationId"));
			labLocation.setDescription((String) ((JSONObject) jsonItems.get(i)).get("description"));
			labLocation.setAddrLineOne((String) ((JSONObject) jsonItems.get(i)).get("addrLineOne"));
			labLocation.setAddrLineTwo((String) ((JSONObject) jsonItems.get(i)).get("addrLineTwo"));
			labLocation.setAddrLineThree((String) ((JSONObject) jsonItems.get(i)).get("addrLineThree"));
			labLocation.setCity((String) ((JSONObject) jsonItems.get(i)).get("city"));
			labLocation.setState((String) ((JSONObject) jsonItems.get(i)).get("state"));
			labLocation.setCountry((String) ((JSONObject) jsonItems.get(i)).get("country"));
			labLocation.setPostalCode((String) ((JSONObject) jsonItems.get(i)).get("postalCode"));
			labLocation.setPhone((String) ((JSONObject) jsonItems.get(i)).get("phone"));
			labLocation.setFax((String) ((JSONObject) jsonItems.get(i)).get("fax"));
			
			labLocations.add(labLocation);
		}
	}
	
	public List<LabLocation> getLabLocations() {
		return labLocations;
	}

	@Override
	protected String getEvent() {
		return "labLocations";
	}
}
