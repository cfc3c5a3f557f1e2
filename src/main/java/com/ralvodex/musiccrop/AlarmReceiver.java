/*
 * Turns an alarm broadcast back into an Alarm from its parcelled bytes and deletes that alarm
 * through Alarms. If the alarm is recent enough, it then opens RecorderMainActivity with a
 * recorder task extra. A CPU wake lock is held around all of this handling.
 */
package com.ralvodex.musiccrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

public class AlarmReceiver extends BroadcastReceiver {


	/**
	 * If the alarm is older than STALE_WINDOW, ignore.
	 */
	private static final int STALE_WINDOW = 30 * 60 * 1000;

	@Override
	public void onReceive(final Context context, Intent intent) {

		AlarmAlertWakeLock.acquireCpuWakeLock(context);
		handleIntent(context, intent);
		AlarmAlertWakeLock.releaseCpuLock();

	}



	private void handleIntent(Context context, Intent intent) {

		if (Alarms.ALARM_ALERT_ACTION.equals(intent.getAction())) {

			byte[] data = intent.getByteArrayExtra(Alarms.ALARM_RAW_DATA);
    		Alarm alarm = null;
    		if (data != null) {
    			Parcel in = Parcel.obtain();
    			in.unmarshall(data, 0, data.length);
    			// Unmarshalling leaves the read position at the end, so it must return to 0 before
    			// CREATOR reads the fields.
    			in.setDataPosition(0);
    			alarm = Alarm.CREATOR.createFromParcel(in);
    			in.recycle();
    		}
    		else {
    			Log.wtf("(data == null)");
    		}
			if (alarm == null) {
				Log.e("(alarm == null)");
				return;
			}

			Alarms.deleteAlarm(context, alarm.id);

			Log.e("deleteAlarm!!!!");

			//check expire
			long time = System.currentTimeMillis();
			// Stale alarms are already deleted above. For example, an alarm due at T still
			// launches the recorder until T plus 1,800,000 ms.
			if (time <= alarm.time + STALE_WINDOW) {
				Intent i = new Intent(context,RecorderMainActivity.class);
				i.putExtra("recorder_task", 1);
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_CLEAR_TOP);

				context.startActivity(i);
			}

		}

	}



}
