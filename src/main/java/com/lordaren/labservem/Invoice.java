package com.lordaren.labservem;

/**
 * An invoice of a project, as listed by GetProject. The amount is kept as the server's text.
 */
public class Invoice {
	private String handle;
	private String date;
	/**
	 * The amount is kept as text so the server's formatting is shown unchanged.
	 */
	private String amount;

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
