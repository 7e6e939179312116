package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the GeTui push SDK's push service: a message arriving for it (the payload bytes
 * under GTIntentService.EXTRA_PAYLOAD) is handed on to the registered intent service.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> intentService = PushManager.getInstance().getIntentService();
        if (intent != null && intent.hasExtra(GTIntentService.EXTRA_PAYLOAD) && intentService != null) {
            startService(new Intent(this, intentService)
                    .putExtra(GTIntentService.EXTRA_PAYLOAD, intent.getByteArrayExtra(GTIntentService.EXTRA_PAYLOAD)));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
