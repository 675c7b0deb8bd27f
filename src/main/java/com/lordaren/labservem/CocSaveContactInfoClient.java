/*
 * Sends the contact ids chosen for one COC provisional record to the server as the SaveContactInfo
 * event, with the credentials and record id alongside a JSON object of the ids; the response is
 * not read.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class CocSaveContactInfoClient extends CocServiceClient {

    private Integer cocProvisionalId;
    private List<String> contactIds;

    public void setCocProvisionalId(Integer cocProvisionalId) {
        this.cocProvisionalId = cocProvisionalId;
    }

    public void setContactIds(List<String> contactIds) {
        this.contactIds = contactIds;
    }

    @Override
    public void invoke() throws Exception {

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("username", username);
        dataMap.put("password", password);
        dataMap.put("proxy", proxyPrincipal);
        // Both the id and contactIds must be set before invoke, since toString and the loop fail
        // on null.
        dataMap.put("id", cocProvisionalId.toString());

        JSONObject jsonData = new JSONObject();

        // Null ids are skipped without using up an index, so keys stay consecutive: [a, null, b]
        // becomes contactId0=a, contactId1=b.
        int index = 0;
        for (String s : contactIds) {
            if (s != null) {
                jsonData.put("contactId" + index++, s);
            }
        }

        dataMap.put("jsonData", jsonData.toJSONString());

        // Send Service Contact to COC Server
        writeReadObject(dataMap);
    }

    @Override
    public String getEvent() {
        return "SaveContactInfo";
    }
}
