/*
 * Posts the session credentials and one record id to the service under the event name from
 * getEvent. It sets success to true only when the reply's "success" value is "yes". Subclasses
 * override getEvent to delete other kinds of items with the same request.
 */
package com.lordaren.labservem;

import java.util.HashMap;
import java.util.Map;

public class CocDeleteClient extends CocServiceClient 
{
	private boolean success = false;
	private Integer id;
	
	public CocDeleteClient() 
	{
	
	}

	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public boolean getSuccess()
	{
		return success;
	}
	
	@Override
	public void invoke() throws Exception
	{
		Map<String,String> posts = new HashMap<String,String>();
		posts.put("username", super.username);
		posts.put("password", super.password);
		posts.put("proxy", super.proxyPrincipal);
		// setId must be called before invoke, or id.toString() throws.
		posts.put("id", id.toString());

		Map<String,Object> response = writeReadObject(posts);
		String hasSuccess = (String)response.get("success");
		// success stays false when the reply has no "success" key.
		if(hasSuccess != null)
		{
			success = "yes".equals(hasSuccess);
		}
	}

	@Override
	public String getEvent() 
	{
		return "DeleteCoc";
	}
}
