/*
 * Loads the sample types available for one provisional form and keeps them sorted. invoke sends
 * the inherited credentials and the form id and reads the "sampleTypes" array from the reply. It
 * builds a SampleType from each object and sorts the list by category, then by name.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class CocReadSampleTypesClient extends CocServiceClient {

    private Integer cocProvisionalId;
    private List<SampleType> sampleTypes;

    public void setCocProvisionalId(Integer id) {
        this.cocProvisionalId = id;
    }

    public void setSampleTypes(List<SampleType> sampleTypes) {
        this.sampleTypes = sampleTypes;
    }

    public Integer getCocProvisionalId() {
        return cocProvisionalId;
    }

    public List<SampleType> getSampleTypes() {
        return sampleTypes;
    }

    @Override
    public void invoke() throws Exception {
        final Map<String, String> args = new HashMap<String, String>();
        args.put("username", username);
        args.put("password", password);
        args.put("proxy", proxyPrincipal);
        // cocProvisionalId must be set before invoke, because toString is called on it.
        args.put("id", cocProvisionalId.toString());
        List json = writeReadArray(args, "sampleTypes");
        // Replaces any list given earlier through setSampleTypes.
        sampleTypes = new ArrayList<SampleType>(json.size());
        for (int index = 0; index < json.size(); index++) {
            SampleType type = SampleType.initFromDictionary((JSONObject) json.get(index));
            sampleTypes.add(type);
        }
        // When two categories compare equal the names decide, so the types within each category
        // come out in name order.
        Collections.sort(sampleTypes, new Comparator<SampleType>() {
            @Override
            public int compare(SampleType first, SampleType second) {
                int order = first.getCategory().compareTo(second.getCategory());
                if (order == 0) {
                    order = first.getName().compareTo(second.getName());
                }
                return order;
            }
        });
    }

    @Override
    public String getEvent() {
        return "GetSampleTypes";
    }
}
