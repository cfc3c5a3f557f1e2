/*
 * Keeps the CPU running with one partial wake lock, held in a static field shared by every caller
 * until releaseCpuLock drops it.
 */
package com.ralvodex.musiccrop;

import android.content.Context;
import android.os.PowerManager;

/**
 * Partial wake locks that keep the CPU awake while an alarm is handled.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static PowerManager.WakeLock createPartialWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Log.LOGTAG);
	}

	/**
	 * Repeated acquires while the lock is held do nothing, so a single release ends it however
	 * many acquires came first.
	 */
	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			sCpuWakeLock = createPartialWakeLock(context);
			sCpuWakeLock.acquire();
		}
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
