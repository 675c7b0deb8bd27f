/*
 * Sends a COC provisional record's samples to the server as the SaveServices event, in requests of
 * at most 25 samples, and keeps the requireNotifyees flag from the responses.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CocSaveServicesClient extends CocServiceClient {

	Integer cocProvisionalId;
    CocProvisionalSample[] samples;
    boolean requireNotifyees;
    
    public void setCocProvisionalId(Integer cocProvisionalId) {
    	this.cocProvisionalId = cocProvisionalId;
    }

    public void setSamples(CocProvisionalSample[] samples) {
        this.samples = samples;
    }
    
    public boolean getRequireNotifyees() {
    	return requireNotifyees;
    }

    @Override
    public void invoke() throws Exception {

    	Map<String, String> dataMap = new HashMap<>();
    	dataMap.put("username", username);
    	dataMap.put("password", password);
    	dataMap.put("proxy", proxyPrincipal);
    	dataMap.put("id", cocProvisionalId.toString());

    	// Break samples into 25 per batch
    	
    	int origin = 0;
    	// Sixty samples go out as batches of 25, 25 and 10 at origins 0, 25 and 50; an empty array
    	// sends nothing and leaves requireNotifyees unchanged.
    	while (origin < samples.length) {
    		
    		int len = Math.min(25, samples.length - origin);
    		CocProvisionalSample[] inSamples = new CocProvisionalSample[len];
    		System.arraycopy(samples, origin, inSamples, 0, len);
	    	
	    	JSONArray   jsonArray = new JSONArray();
	        for (CocProvisionalSample sample : inSamples) {
				Map<String, String> map = sample.toMap();
				JSONObject obj = new JSONObject(map);
				jsonArray.add(obj);
	        }
	        JSONObject  json = new JSONObject();
	        json.put("samples", jsonArray);
	        // The same dataMap is reused, so each batch replaces only jsonData while the
	        // credentials and id stay.
	        dataMap.put("jsonData", json.toJSONString());
	
	        // Send Services to COC Server
	        JSONObject response = writeReadObject(dataMap);
	        Object obj = response.get("requireNotifyees");
	        // Each batch overwrites the flag, so after invoke it reflects only the last batch's
	        // response.
	        requireNotifyees = "YES".equals((String) obj);
	       	origin += 25;
    	}	
    }

    @Override
    public String getEvent() {
        return "SaveServices";
    }
}
