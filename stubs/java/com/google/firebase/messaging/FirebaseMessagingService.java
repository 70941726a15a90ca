// Stand-in for Firebase's FirebaseMessagingService, which can't run here: messages are pushed by
// Google's servers. Nothing arrives by itself; onMessageReceived can be called directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
