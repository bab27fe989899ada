// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessagingService), not the real library.
// A started service: the intent that starts it (the manifest's "com.google.firebase.MESSAGING_EVENT") is handed
// to onMessageReceived as a RemoteMessage made from its extras, at once, on the thread that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The real service calls this off the main thread.
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
