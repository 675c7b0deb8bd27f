package com.lordaren.labservem;

/**
 * An accreditation certificate of a lab location; uri is a path on the laboratory's web site.
 */
public class AccreditationCertificate {
	/**
	 * Free text as the server sends it; nothing here checks or formats it.
	 */
	private String description;
	private String uri;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Only a path. It needs the laboratory's site in front of it before it can be opened.
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
