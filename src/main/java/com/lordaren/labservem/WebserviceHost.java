package com.lordaren.labservem;

/**
 * This interface is used by {@link WebserviceClient} to access a remote host.
 */
public interface WebserviceHost {
	/**
	 * Protocol strings that WebserviceClient compares against getProtocol().
	 */
	final String HTTP_PROTOCOL="http", HTTPS_PROTOCOL="https";
	public String getIP();
	public String getPort();
	public String getProtocol();
}
