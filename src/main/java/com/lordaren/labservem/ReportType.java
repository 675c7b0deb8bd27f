package com.lordaren.labservem;

/**
 * A kind of report that can be created for a project.
 */
public class ReportType {
	/**
	 * Text, because the getReportTypes reply carries reportTypeId as a string.
	 */
	private String reportId;
	private String name;
	private String contentType;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
