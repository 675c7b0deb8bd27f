/*
 * Sends the full list of sample types for one COC provisional record as the SaveSampleTypes event,
 * wrapping each type's map in a JSON array under "sampleTypes". It records from the response
 * whether notifyees are required.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CocSaveSampleTypesClient extends CocServiceClient {

    private Integer cocProvisionalId;
    private List<SampleType> sampleTypes;
    /**
     * Overwritten by invoke from the server's answer, so a value set beforehand does not survive a
     * call.
     */
    private boolean requireNotifyees;
    
    public void setCocProvisionalId(Integer cocProvisionalId) {
    	this.cocProvisionalId = cocProvisionalId;
    }

    public void setSampleTypes(List<SampleType> sampleTypes) {
        this.sampleTypes = sampleTypes;
    }
    
    public void setRequireNotifyees(boolean requireNotifyees) {
    	this.requireNotifyees = requireNotifyees;
    }
    
    public Integer getCocProvisionalId() {
    	return cocProvisionalId;
    }

    public List<SampleType> getSampleTypes() {
        return sampleTypes;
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
    	
    	JSONArray   jsonArray = new JSONArray();
        // sampleTypes must be non-null; an empty list still sends a request with an empty array.
        for (SampleType sampleType : sampleTypes) {
			Map<String, Object> map = sampleType.toMap();
			JSONObject obj = new JSONObject(map);
			jsonArray.add(obj);
        }
        JSONObject  json = new JSONObject();
        json.put("sampleTypes", jsonArray);
        
        dataMap.put("jsonData", json.toJSONString());

        // Send Sample Types to COC Server
        JSONObject response = writeReadObject(dataMap);
        Object obj = response.get("requireNotifyees");
        // Only the exact string YES gives true; a missing key or any other string gives false, and
        // a non-string value throws ClassCastException.
        requireNotifyees = "YES".equals((String) obj);
    }

    @Override
    public String getEvent() {
        return "SaveSampleTypes";
    }
}
