package com.lordaren.labservem;

public class LocalHost implements WebserviceHost {

    private String protocol = "http";
    private String ip = "192.168.0.22";
    private String port = "8080";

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
