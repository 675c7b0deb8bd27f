/*
 * Gives subclasses a makeUrl that points at the fixed COC mobile service path on the configured
 * host, choosing the operation through an event query parameter taken from getEvent.
 */
package com.lordaren.labservem;

import java.net.URI;

public abstract class CocServiceClient extends WebserviceClient {

	private static final String BASE_URL = "/app/webservices/CocMobileService.po";

    @Override
    protected String makeUrl() throws Exception {

        StringBuffer query = new StringBuffer();
        query.append("event=").append(getEvent()).append(version());

        String proto = host.getProtocol();
        String domain = host.getIP();
        // A non-numeric port string throws NumberFormatException.
        int port = Integer.parseInt(host.getPort());

        URI uri = new URI(proto, null, domain, port, BASE_URL, query.toString(), null);
        String url = uri.toASCIIString();
        return url;
    }
}
