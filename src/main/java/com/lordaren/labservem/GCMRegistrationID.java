package com.lordaren.labservem;

/**
 * Holds the project id constant for GCM use.
 */
public class GCMRegistrationID
{
	/** the project id under which all GCM communication is handled */
	public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	
}
