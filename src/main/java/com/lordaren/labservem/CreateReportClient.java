/*
 * Sends a createReport request with the credentials, proxy principal, project handle and report
 * type id, and reads back whether a report was made and its name. Callers set the fields, call
 * invoke, then read success(), getReportName() or the error.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class CreateReportClient extends WebserviceClient {

    private boolean success;
    private String handle;
    private String reportTypeId;
    private String reportName;

    @Override
    public void invoke() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", this.username);
        params.put("password", this.password);
        params.put("proxy", this.proxyPrincipal);
        params.put("handle", handle);
        params.put("reportTypeId", reportTypeId);

        // An "error" entry in the reply stops parsing, which leaves success false and reportName
        // null.
        JSONObject jsonObj = this.writeReadObject(params);
        this.error = (String) jsonObj.get("error");
        if (error != null) {
            return;
        }
        // Case-insensitive, so "yes" also counts; a missing key gives false.
        success = "YES".equalsIgnoreCase((String) jsonObj.get("success"));
        reportName = (String) jsonObj.get("name");
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(String reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public String getReportName() {
        return reportName;
    }

    public boolean success() {
        return success;
    }

    @Override
    protected String getEvent() {
        return "createReport";
    }

}
