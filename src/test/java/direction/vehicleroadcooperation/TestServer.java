/*
 * Starts an AppServer on a system-chosen port with the given track interval and points the app's
 * API URLs at it.
 */
package direction.vehicleroadcooperation;

import com.zalridex.basestone.rest.ServiceFactory;

import direction.vehicleroadcooperation.api.LtspContact;

import java.io.IOException;

import server.AppServer;

/**
 * Starts the server stand-in on a free port and points the app's contact at it.
 */
public final class TestServer {

    public static AppServer start(int trackInterval) throws IOException {
        AppServer server = new AppServer(0, trackInterval);
        LtspContact.init();
        LtspContact contact = LtspContact.getInstance();
        // Taken before setHost, which changes the server URL, so the API path suffix survives the
        // host swap.
        String path = contact.getApiBaseUrl().substring(contact.getServerUrl().length());
        contact.setHost("localhost:" + server.getPort());
        contact.setApiBaseUrl(contact.getServerUrl() + path);
        ServiceFactory.getDafault().setDefaultBaseUrl(contact.getApiBaseUrl());
        return server;
    }
}
