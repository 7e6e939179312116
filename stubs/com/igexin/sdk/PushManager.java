package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK's entry (a push service that can't be had here): initialising
 * starts the app's push service and gives this install a client id; the push service hands each
 * message to the intent service registered here.
 */
public class PushManager {
    private static PushManager instance;

    private String clientId;
    private Class<? extends GTIntentService> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        this.intentService = intentService;
    }

    /**
     * null until the SDK is initialised
     */
    public String getClientid(Context context) {
        return clientId;
    }

    Class<? extends GTIntentService> getIntentService() {
        return intentService;
    }
}
