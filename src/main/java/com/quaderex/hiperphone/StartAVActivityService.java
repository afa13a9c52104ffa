package com.quaderex.hiperphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaderex.hiperphone.activity.AVActivity;

/**
 * Opens the call screen with the extras it was given (incoming, video, call_id, remote_contact,
 * acc_id), as a new task, then stops.
 */
public class StartAVActivityService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent screen = new Intent(this, AVActivity.class);
        screen.putExtras(intent);
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
