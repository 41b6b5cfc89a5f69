/*
 * Singleton on the application context that owns one SoundPool and the alarm notification.
 * startAlarm plays the saved alarm in a loop and posts notification NOTIFICATION_ID; stopSound
 * stops that stream and cancels the same notification. streamId links the two: startAlarm records
 * the playing stream, and stopSound stops it and resets the field to zero.
 */
package com.vellenia.headlight.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import com.vellenia.headlight.NotificationService;
import com.vellenia.headlight.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The low-voltage alarm: the sound chosen under the "sound" preference, looping, and a
 * notification whose action has NotificationService stop it. The five sounds are loaded when the
 * application starts, so they are ready when the alarm goes off.
 */
public class NotificationUtil {
    /**
     * The notification's stop intent carries this action; it is public so the receiving service
     * can match against it.
     */
    public static final String ACTION_STOP_SOUND = "com.android.example.notificationdemo.ACTION_BIG_TEXT_STYLE";
    /**
     * Channel id for API 26 and later; creating the channel again on each alarm leaves an existing
     * one in place.
     */
    private static final String CHANNEL_ID = "low_voltage";
    /**
     * One fixed id, so a repeated alarm replaces the notification already shown and stopSound
     * cancels it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static NotificationUtil notificationUtil;
    private final Context mContext;
    /**
     * At most one stream plays, so a second play replaces the first; USAGE_ALARM puts the sound on
     * the alarm stream.
     */
    private final SoundPool soundPool;
    /**
     * Alarm number 1 to 5, as saved by SetVoltageDialog, to the pool's sample id.
     */
    private final Map<Integer, Integer> sounddata = new HashMap<>();
    /**
     * Zero means no alarm is playing; SoundPool.play also returns 0 when it fails to start, so a
     * failed start reads as not playing.
     */
    private int streamId = 0;

    private NotificationUtil(Context context) {
        mContext = context.getApplicationContext();
        soundPool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                .build();
        // Alarm i+1 maps to alarms[i], e.g. alarm 3 to R.raw.alarm3; load returns the sample id at
        // once while decoding goes on asynchronously.
        int[] alarms = {R.raw.alarm1, R.raw.alarm2, R.raw.alarm3, R.raw.alarm4, R.raw.alarm5};
        for (int i = 0; i < alarms.length; i++) {
            sounddata.put(i + 1, soundPool.load(mContext, alarms[i], 1));
        }
    }

    public static synchronized NotificationUtil getInstance(Context context) {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil(context);
        }
        return notificationUtil;
    }

    /**
     * Loops the chosen alarm, alarm 1 when none was chosen, and posts the notification.
     */
    public void startAlarm() {
        // Read as an Integer because the default passed is an Integer.
        int sound = (int) SharedPreferencesUtil.getData(mContext, "sound", 1);
        // Volume 1 on both sides, priority 1, loop -1 to repeat until stopped, rate 1 for normal
        // speed.
        streamId = soundPool.play(sounddata.get(sound), 1, 1, 1, -1, 1);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so the channel is created before the builder
        // takes its id; older releases use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Low voltage alarm", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        Intent intent = new Intent(mContext, NotificationService.class).setAction(ACTION_STOP_SOUND);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes it with
        // this intent.
        PendingIntent stopIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String text = "The battery voltage is low. Check the battery, then stop the alarm.";
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Low voltage")
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .addAction(android.R.drawable.ic_lock_silent_mode, "Stop alarm", stopIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Stops the alarm and takes its notification away.
     */
    public void stopSound() {
        // Skips the stop when nothing was started; the notification is cancelled either way.
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
