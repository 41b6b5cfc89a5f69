/*
 * Runs as an unbound service that only reacts to start intents. When started with the one matching
 * action string, it asks the shared NotificationUtil instance to stop its sound; every other
 * action is ignored.
 */
package com.vellenia.headlight;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellenia.headlight.utils.NotificationUtil;

public class NotificationService extends Service {

    private Context mContext ;
    private NotificationManager mNM;
    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the context handed to NotificationUtil.getInstance when the stop action arrives.
        mContext = this ;
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as on a system restart, or an intent without an action skips the
        // switch and goes straight to the default return.
        if (intent != null && intent.getAction() != null) {
            Log.e("",  "-----------------------------------------= "+intent.getAction() );

            switch ( intent.getAction() ) {

                case "com.android.example.notificationdemo.ACTION_BIG_TEXT_STYLE":

                    NotificationUtil.getInstance(mContext).stopSound() ;
                    break;

                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
