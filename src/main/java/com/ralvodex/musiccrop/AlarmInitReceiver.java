/*
 * Schedules the next alarm through Alarms.setNextAlert whenever this receiver gets a broadcast. It
 * holds a partial wake lock until scheduling returns, so the CPU stays awake meanwhile.
 */
package com.ralvodex.musiccrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmInitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wl = AlarmAlertWakeLock.createPartialWakeLock(context);
        wl.acquire();
        Alarms.setNextAlert(context);
        wl.release();
    }
}
