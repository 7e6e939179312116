/*
 * Holds a protocol, host, server name and API base URL, plus one static default instance that
 * callers read and replace. The server URL is built on demand, while the API URL is stored as
 * given.
 */
package com.zalridex.basestone.context;

/**
 * Where the app's server lives. The default contact gives ServiceFactory its base URL.
 */
public class AppContact {
    /**
     * Null until setDefaultContact runs.
     */
    private static AppContact defaultContact;

    private String protocol = "http";
    private String host = AppConstants.DOMAIN_NAME + ":" + AppConstants.SERVER_PORT;
    private String server = AppConstants.SERVER_NAME;
    private String apiBaseUrl;

    public static AppContact getDefaultContact() {
        return defaultContact;
    }

    public static void setDefaultContact(AppContact contact) {
        defaultContact = contact;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public String getServerUrl() {
        return protocol + "://" + host + "/" + server;
    }
}
