package com.ralvodex.musiccrop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import java.util.Map;

/**
 * The recording tasks, kept in the app's preferences as id to time in milliseconds, and the
 * AlarmManager alarm that fires the earliest of them at AlarmReceiver.
 */
public class Alarms {
	public static final String ALARM_ALERT_ACTION = "com.ralvodex.musiccrop.ALARM_ALERT";
	public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
	private static final String PREFERENCES = "alarms";

	private static SharedPreferences getAlarms(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void addAlarm(Context context, long time) {
		SharedPreferences alarms = getAlarms(context);
		int id = 1;
		for (String key : alarms.getAll().keySet()) {
			id = Math.max(id, Integer.parseInt(key) + 1);
		}
		alarms.edit().putLong(String.valueOf(id), time).commit();
	}

	public static void deleteAlarm(Context context, int id) {
		getAlarms(context).edit().remove(String.valueOf(id)).commit();
		setNextAlert(context);
	}

	public static void DeleteAllTask(Context context) {
		getAlarms(context).edit().clear().commit();
		setNextAlert(context);
	}

	/**
	 * Schedules the earliest stored alarm, a past one too, or cancels the alarm when none is left.
	 */
	public static void setNextAlert(Context context) {
		Alarm next = null;
		for (Map.Entry<String, ?> entry : getAlarms(context).getAll().entrySet()) {
			long time = (Long) entry.getValue();
			if (next == null || time < next.time) {
				next = new Alarm(Integer.parseInt(entry.getKey()), time);
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION).setClass(context, AlarmReceiver.class);
		if (next == null) {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
			return;
		}
		Parcel out = Parcel.obtain();
		next.writeToParcel(out, 0);
		intent.putExtra(ALARM_RAW_DATA, out.marshall());
		out.recycle();
		am.set(AlarmManager.RTC_WAKEUP, next.time, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
