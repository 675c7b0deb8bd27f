/*
 * Fetches one provisional form from the service. invoke sends the inherited credentials, the form
 * id and an optional template id, then parses the reply into a CocProvisional and reads the
 * template-saving flag.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class CocProvisionalClient extends CocServiceClient {

    /**
     * Sent as "id"; it stays "0" unless set before invoke.
     */
    private String cocProvisionalId = "0";
    private String projectTemplateId;
    private CocProvisional cocProvisional;
    private boolean saveNewProjectsAsTemplates;

    public void setCocProvisionalId(String newCocProvisionalId) {
        this.cocProvisionalId = newCocProvisionalId;
    }

    public void setProjectTemplateId(String newProjectTemplateId) {
        this.projectTemplateId = newProjectTemplateId;
    }

    /**
     * Null until invoke has completed.
     */
    public CocProvisional getCocProvisional() {
        return cocProvisional;
    }

    public boolean getSaveNewProjectsAsTemplates() {
        return saveNewProjectsAsTemplates;
    }

    @Override
    public void invoke() throws Exception {
        final Map<String, String> args = new HashMap<String, String>();
        args.put("username", username);
        args.put("password", password);
        args.put("proxy", proxyPrincipal);
        args.put("id", cocProvisionalId);
        if (projectTemplateId != null) {
            args.put("projectTemplateId", projectTemplateId);
        }

        JSONObject object = writeReadObject(args);
        cocProvisional = CocProvisional.initFromDictionary(object);
        // Only the exact string "YES" gives true; a missing key or "yes" gives false.
        saveNewProjectsAsTemplates = "YES".equals(object.get("saveNewProjectsAsTemplates"));
    }

    @Override
    public String getEvent() {
        return "GetProvisionalCoc";
    }
}
