/*
 * Service that cannot be bound; when the user removes the app's task, it cancels the notification
 * with id 2.
 */
package com.ps.prernasetu.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding is not supported.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        Log.e("@@@Removed","Service");
        NotificationManager notificationManager=(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        super.onTaskRemoved(rootIntent);

    }



}
