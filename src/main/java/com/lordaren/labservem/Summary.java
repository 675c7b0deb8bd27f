/*
 * Holds one summary entry's fields as strings plus an external flag; getSummary joins the count
 * and sample type for display.
 */
package com.lordaren.labservem;

public class Summary {

	private String available;
	private String count;
	private String sampleType;
	private String turnaround;
	private String service;
	private boolean isExternal = false;
	private String released = "";
	
	/**
	 * Joins with one space; for example count "3" and sample type "Swab" give "3 Swab", and an
	 * unset field prints as "null".
	 */
	public String getSummary(){
		return String.format("%s %s", this.count, this.sampleType);	
	}

	public String getTurnaround() {
		return turnaround;
	}
	public void setTurnaround(String turnaround) {
		this.turnaround = turnaround;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getSampleType() {
		return sampleType;
	}
	public void setSampleType(String sampleType) {
		this.sampleType = sampleType;
	}

	public void setIsExternal(boolean isExternal){
		this.isExternal = isExternal;
	}
	public boolean isExternal(){
		return this.isExternal;
	}

	public void setReleased(String released){
		this.released = released;
	}
	public String getReleased(){
		return this.released;
	}
	/**
	 * Released defaults to empty, so an entry counts as released only once it is set to a
	 * non-empty string; null counts as not released.
	 */
	public boolean isReleased(){
		return (this.released != null && this.released.length() > 0);
	}
}
