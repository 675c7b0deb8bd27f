/*
 * Uploads a COC provisional record's project fields to the server as the SaveProjectInfo event and
 * keeps the id string the server returns. The caller sets the record and the optional reminder and
 * notifyee list, calls invoke, then reads getCocProvisionalIdStr.
 */
package com.lordaren.labservem;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class CocSaveProjectInfoClient extends CocServiceClient {

    CocProvisional cocProvisional;
    String resamplingReminder;
    String[] resamplingNotifyees;

    /**
     * Holds the response's "id" value after invoke; it is null before invoke and when the response
     * has no id.
     */
    String cocProvisionalIdStr;

    public void setCocProvisional(CocProvisional cocProvisional) {
        this.cocProvisional = cocProvisional;
    }

    public void setResamplingReminder(String resamplingReminder) {
        this.resamplingReminder = resamplingReminder;
    }

    public void setResamplingNotifyees(String[] addrs) {
        this.resamplingNotifyees = addrs;
    }

    public String getCocProvisionalIdStr() {
        return cocProvisionalIdStr;
    }

    @Override
    public void invoke() throws Exception {

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("username", username);
        dataMap.put("password", password);
        dataMap.put("proxy", proxyPrincipal);
        dataMap.put("id", cocProvisional.getCocProvisionalId().toString());

        // The reminder and notifyee list are optional: when null, the key is left out entirely
        // rather than sent empty.
        if (resamplingReminder != null) {
            dataMap.put("resamplingReminder", resamplingReminder);
        }

        Map<String, String> cocMap = cocProvisional.toMap();
        JSONObject jsonData = new JSONObject(cocMap);
        if (resamplingNotifyees != null) {
            JSONArray notifyees = new JSONArray();
            for (String addr : resamplingNotifyees) {
                notifyees.put(addr);
            }
            jsonData.put("resamplingNotifyees", notifyees);
        }
        dataMap.put("jsonData", jsonData.toJSONString());

        // Send COC Project Info to COC Server
        JSONObject response = writeReadObject(dataMap);
        // The cast assumes the server returns the id as a JSON string; any other type would raise
        // ClassCastException.
        cocProvisionalIdStr = (String) response.get("id");
        Log.w("CocSaveProjectInfo", response.toString());
    }

    @Override
    public String getEvent() {
        return "SaveProjectInfo";
    }
}
