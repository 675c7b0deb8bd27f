/*
 * Fixed web service endpoint: HTTPS on port 443 at one hard-coded host, with each value returned
 * as a string through the WebserviceHost getters.
 */
package com.lordaren.labservem;

public class LordarenHost implements WebserviceHost {
    private String protocol;
    private String ip;
    private String port;

    public LordarenHost() {
        protocol = "https";
        ip = "www.lab-portal.example";
        port = "443";
    }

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
