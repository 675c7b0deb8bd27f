/*
 * Collects the signing details through setters; invoke then sends them with the login fields as a
 * string map via writeReadObject and reads back the id. The template name and both signatures are
 * sent only when set, while the relinquish and courier fields are always put, even when null.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits a provisional chain of custody record; lordarenId holds the server's returned id.
 */
public class CocSubmitClient extends CocServiceClient {
	/**
	 * Must be set before invoke, which calls toString on it.
	 */
	Integer cocProvisionalId;
	String signature64;
	String courierSignature64;
	String templateName;
	String relinquishedBy;
	String relinquishedDate;
	String relinquishedTime;
	String courierName;
	String courierCompany;
	Integer lordarenId;

	public void setCocProvisionalId(Integer cocProvisionalId) {
		this.cocProvisionalId = cocProvisionalId;
	}
	public void setRelinquishedBy(String relinquishedBy) {
		this.relinquishedBy = relinquishedBy;
	}
	public void setRelinquishedDate(String relinquishedDate) {
		this.relinquishedDate = relinquishedDate;
	}
	public void setRelinquishedTime(String relinquishedTime) {
		this.relinquishedTime = relinquishedTime;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}
	public void setCourierCompany(String courierCompany) {
		this.courierCompany = courierCompany;
	}
	public Integer getLordarenId() {
		return lordarenId;
	}
	public void setSignature64(String signature64) {
		this.signature64 = signature64;
	}
	public void setCourierSignature64(String courierSignature64) {
		this.courierSignature64 = courierSignature64;
	}
	@Override
	public void invoke() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// username, password and proxyPrincipal are not declared here and come from
		// CocServiceClient.
		map.put("username", username);
		map.put("password", password);
		map.put("proxy", proxyPrincipal);
		map.put("id", cocProvisionalId.toString());
		map.put("relinquishedBy", relinquishedBy);
		map.put("relinquishedDate", relinquishedDate);
		map.put("relinquishedTime", relinquishedTime);
		map.put("courierName", courierName);
		map.put("courierCompany", courierCompany);
		// A template name is sent only when one was set, under the key saveAsTemplate.
		if (templateName != null) {
			map.put("saveAsTemplate", templateName);
		}
		if (signature64 != null) {
			map.put("signatureImage", signature64);
		}
		if (courierSignature64 != null) {
			map.put("courierSignatureImage", courierSignature64);
		}
		// lordarenId stays null if the reply has no id; a non-numeric one makes valueOf throw.
		String id = (String) writeReadObject(map).get("lordarenId");
		if (id != null) {
			// For example, a reply id of "123" sets lordarenId to 123.
			this.lordarenId = Integer.valueOf(id);
		}
	}
	@Override
	public String getEvent() {
		return "Submit";
	}
}
