/*
 * Sends the same delete request as CocDeleteClient under a different event name.
 */
package com.lordaren.labservem;

public class CocDeleteResamplingReminderClient extends CocDeleteClient 
{
	public CocDeleteResamplingReminderClient() 
	{
		super();
	}

	@Override
	public String getEvent() 
	{
		return "DeleteResamplingReminder";
	}
}
