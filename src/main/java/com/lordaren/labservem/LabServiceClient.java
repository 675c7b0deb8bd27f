/*
 * Fetches the measurement labels and lab services for one sample type by sending the "GetServices"
 * event through writeReadObject, which comes from CocServiceClient. Callers set the sample type
 * id, call invoke, and then read the two lists. Both lists stay null until invoke completes.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LabServiceClient extends CocServiceClient {

    private List<String> measurementLabels;
    private String sampleTypeId;
    /**
     * Built by invoke. Index 0 always holds the placeholder from LabService.noneService(), and the
     * server's entries follow in response order.
     */
    private List<LabService> services;

    public void setSampleTypeId(String sampleTypeId) {
        this.sampleTypeId = sampleTypeId;
    }

    public List<String> getMeasurementLabels() {
        return measurementLabels;
    }

    public List<LabService> getServices() {
        return services;
    }

    @Override
    public String getEvent() {
        return "GetServices";
    }

    @Override
    public void invoke() throws Exception {

        Map<String, String> dict = new HashMap<String, String>();
        dict.put("username", username);	  // specific to GetServices
        dict.put("password", password); // specific to GetServices
        dict.put("proxy", proxyPrincipal);	  // proxy principal
        dict.put("sampleTypeId", this.sampleTypeId);

        // The response must contain "measurementLabels" and "services" arrays. A missing key makes
        // get return null, and the size calls below then throw.
        JSONObject jObj = writeReadObject(dict);

        JSONArray jLabels = (JSONArray) jObj.get("measurementLabels");
        // Copies each label in response order. Every element is cast to String.
        this.measurementLabels = new ArrayList<String>(jLabels.size());
        for (int i = 0; i < jLabels.size(); i++) {
            String label = (String) jLabels.get(i);
            this.measurementLabels.add(label);
        }

        JSONArray jServices = (JSONArray) jObj.get("services");
        int n = jServices.size();
        // Capacity n+1 leaves room for the placeholder plus n server entries. For example, 3
        // services from the server give a list of 4.
        this.services = new ArrayList<LabService>(n+1);
        services.add(LabService.noneService());	  // always seed with "None" service
        for (int i = 0; i < jServices.size(); i++) {
            JSONObject jSvc = (JSONObject) jServices.get(i);
            LabService svc = LabService.initFromDictionary(jSvc);
            this.services.add(svc);
        }

    }

}
