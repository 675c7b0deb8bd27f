/*
 * Holds one report's date, handle, report type and content type as plain strings, set and read
 * through accessors, with no checks or conversion.
 */
package com.lordaren.labservem;

/**
 * An issued report of a project, as listed by GetProject.
 */
public class Report {
	private String date;
	private String handle;
	private String reportType;
	private String contentType;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
