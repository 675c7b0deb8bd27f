/*
 * Sends the same delete request as CocDeleteClient under the project template event name.
 */
package com.lordaren.labservem;

public class CocDeleteTemplateClient extends CocDeleteClient 
{
	public CocDeleteTemplateClient() 
	{
		super();
	}

	@Override
	public String getEvent() 
	{
		return "DeleteProjectTemplate";
	}
}
