/*
 * Plain holder for one project's details, filled by setters and read by getters. lordarenId,
 * projectId, received and available start as empty strings. clientProjectId, accountName,
 * contacts, projectDescription and poNumber start null. hasDescription and hasPO are never set
 * directly: setProjectDescription and setPoNumber derive them, and each is true only for a
 * non-null, non-empty value.
 */
package com.lordaren.labservem;

public class Project {
	private String lordarenId = "";
	private String projectId = "";
	private String received = "";
	private String available = "";
	private boolean hasCoc = false;
	private int releasedCount = 0;
	private boolean hasNonExternalServices = false;
	private boolean extendedDetails = false;
	private String clientProjectId;
	private String accountName;
	private String contacts;
	private String projectDescription;
	private String poNumber;
	private boolean hasDescription = false;
	private boolean hasPO = false;
	private int sampleCount;

	public String getLordarenId() {
		return lordarenId;
	}
	public void setLordarenId(String lordarenId) {
		this.lordarenId = lordarenId;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getReceived() {
		return received;
	}
	public void setReceived(String dateReceived) {
		this.received = dateReceived;
	}
	public String getAvailable() {
		return available;
	}
	/**
	 * The value is stored unchanged; the parameter name differs from the field it fills.
	 */
	public void setAvailable(String hasStatus) {
		this.available = hasStatus;
	}
	public boolean hasCoc() {
		return hasCoc;
	}
	public void setHasCoc(boolean hasCoc) {
		this.hasCoc = hasCoc;
	}
	public String getClientProjectId() {
		return clientProjectId;
	}
	public void setClientProjectId(String clientProjectId) {
		this.clientProjectId = clientProjectId;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public String getProjectDescription() {
		return projectDescription;
	}
	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
		// An empty string counts as absent, so setProjectDescription("") makes
		// hasClientDescription false.
		this.hasDescription = (projectDescription != null && projectDescription.length() > 0); 
	}
	public String getPoNumber() {
		return poNumber;
	}
	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
		// Both null and "" give hasPO false, while " " gives true because the text is not trimmed.
		this.hasPO = (poNumber != null && poNumber.length() > 0); 
	}
	public int getSampleCount() {
		return sampleCount;
	}
	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
	public void setReleasedCount(int releasedCount) {
		this.releasedCount = releasedCount;
	}
	public int getReleasedCount() {
		return releasedCount;
	}
	public void setHasNonExternalServices(boolean hasNonExternalServices) {
		this.hasNonExternalServices = hasNonExternalServices;
	}
	public boolean hasNonExternalServices() {
		return hasNonExternalServices;
	}
	public void setExtendedDetails(boolean hasExtendedDetails) {
		this.extendedDetails = hasExtendedDetails;
	}
	public boolean hasExtendedDetails() {
		return extendedDetails;
	}
	public boolean hasPO() {
		return hasPO;
	}
	/**
	 * Reports the flag derived in setProjectDescription, not the stored text itself.
	 */
	public boolean hasClientDescription() {
		return hasDescription;
	}
}
