// Stand-in for Firebase's FirebaseInstanceIdService, which can't run here: tokens are issued by
// Google's push servers. The stand-in token never rotates, so onTokenRefresh is never called by
// it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
