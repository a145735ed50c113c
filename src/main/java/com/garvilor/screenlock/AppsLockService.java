/*
 * Keeps a screen-off listener alive for as long as the service runs. The receiver is registered in
 * onCreate and unregistered in onDestroy, and each screen-off broadcast starts LockActivity. The
 * service is only started, never bound.
 */
package com.garvilor.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while a lock is set and starts LockActivity each time the screen goes off.
 */
public class AppsLockService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lockIntent = new Intent(context, LockActivity.class);
            // The receiver's context is not an activity, so the start needs a new task; without
            // this flag the framework refuses to start the activity.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
