/*
 * Fixed web service host settings: one IPv4 address, HTTPS, port 443.
 */
package com.lordaren.labservem;

public class CorpLordarenHost implements WebserviceHost {
	@Override
	public String getIP() {
		return "10.1.100.65";
	}
	@Override
	public String getProtocol() {
		return "https";
	}
	@Override
	public String getPort() {
		return "443";
	}
}
