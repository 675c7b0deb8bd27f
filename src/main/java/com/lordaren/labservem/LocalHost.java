/*
 * Supplies the protocol, IP and port of a web-service host: plain http with a default address and
 * port 8080, unless the system properties override them.
 */
package com.lordaren.labservem;

public class LocalHost implements WebserviceHost {

    private String protocol = "http";
    // System properties "labserve.local.ip" and "labserve.local.port" point it at another machine.
    private String ip = System.getProperty("labserve.local.ip", "192.168.0.22");
    /**
     * The properties are read once, when the instance is created, so later changes to them only
     * reach new instances.
     */
    private String port = System.getProperty("labserve.local.port", "8080");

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
