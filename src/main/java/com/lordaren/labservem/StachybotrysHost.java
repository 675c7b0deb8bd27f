/*
 * Supplies fixed protocol, address and port strings for a web service endpoint through the
 * WebserviceHost interface.
 */
package com.lordaren.labservem;

public class StachybotrysHost implements WebserviceHost {

	private String protocol = "https";
	private String ip = "10.1.100.46";
	private String port = "443";
	
	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public String getIP() {
		return ip;
	}

	@Override
	public String getPort() {
		return port;
	}
}
