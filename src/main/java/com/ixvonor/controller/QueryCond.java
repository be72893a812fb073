/*
 * Holds one receipt query as bound from the JSON request: the head and body fields as name-to-text
 * maps, plus the host and port of the server they go to.
 */
package com.ixvonor.controller;

import java.util.Map;

public class QueryCond {

    private Map<String, String> headParamMap;

    private Map<String, String> bodyParamMap;

    private String host;

    /**
     * Boxed, so a port left out of the JSON stays null, which the controller refuses with "port
     * can not be null".
     */
    private Integer port;

    public Map<String, String> getHeadParamMap() {
        return headParamMap;
    }

    public void setHeadParamMap(Map<String, String> headParamMap) {
        this.headParamMap = headParamMap;
    }

    public Map<String, String> getBodyParamMap() {
        return bodyParamMap;
    }

    public void setBodyParamMap(Map<String, String> bodyParamMap) {
        this.bodyParamMap = bodyParamMap;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
