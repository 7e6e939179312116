/*
 * Holds the connection's ids and listener, all set at construction. Only the bound service is
 * changed later.
 */
package com.igexin.push.e;

/**
 * Stand-in for the GeTui push SDK's record of one ASNL connection: the two ids it is known by,
 * the id its requests are filed under, its listener, and the service interface once bound.
 */
public class b {

    /**
     * Told when the connection comes up; -1 from onASNLConnected refuses it.
     */
    public interface ASNLListener {
        int onASNLConnected(String packageName, String serviceName, String key, long time);

        void onASNLNetworkConnected();
    }

    private final String packageName;
    private final String serviceName;
    private final String id;
    private final ASNLListener listener;
    private com.igexin.sdk.aidl.a service;

    public b(String packageName, String serviceName, String id, ASNLListener listener) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.id = id;
        this.listener = listener;
    }

    public void a(com.igexin.sdk.aidl.a service) {
        this.service = service;
    }

    public String a() {
        return packageName;
    }

    public String b() {
        return serviceName;
    }

    public ASNLListener c() {
        return listener;
    }

    public String e() {
        return id;
    }
}
