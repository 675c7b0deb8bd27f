/*
 * Supplies fixed connection details for a webservice host as strings: https protocol, a staging
 * host name and port 443.
 */
package com.lordaren.labservem;

public class BetaHost implements WebserviceHost
{
	private String protocol = "https";
	private String ip = "staging.contoso.example";
	private String port = "443";
	
	public String getProtocol()
	{
		return protocol;
	}

	public String getIP()
	{
		return ip;
	}

	public String getPort()
	{
		return port;
	}
}
