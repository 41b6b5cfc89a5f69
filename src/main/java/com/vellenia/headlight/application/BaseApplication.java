/*
 * Sets up the notification helper and the crash handler when the process starts, and holds static
 * timer flags that LightDevice reads and writes.
 */
package com.vellenia.headlight.application;

import android.app.Application;

import com.vellenia.headlight.utils.CrashHandler;
import com.vellenia.headlight.utils.NotificationUtil;

public class BaseApplication extends Application {

    public static boolean TIMER_COMPLEMENT = true;
    /**
     * LightDevice sets this false when the timer value is 2881 and true for any other value; while
     * it is false, SwitchLight and setAllClose send 2881 again.
     */
    public static boolean isTimer = true;// true 定时间

    public static int timerTime;//获取的定时时间


    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtil.getInstance(this);
        CrashHandler.getInstance().init(getApplicationContext());
    }


    //程序终止的时候执行
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
