/*
 * Covers scheduled recording tasks: setting one through the menu and SetTask, canceling all,
 * firing, stale tasks and rescheduling after boot. System alarms are observed through
 * ShadowAlarmManager. A fired alarm is replayed by sending its stored PendingIntent and idling the
 * main looper so the receiver runs. Two stored tasks give a single scheduled alarm, and after one
 * fires the next one is scheduled.
 */
package com.ralvodex.musiccrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskTest extends AppTestBase {
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Opens SetTask from the menu and saves the given time. */
	private SetTask setTask(Calendar time) {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_set_recorder));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A started activity is not launched by itself under Robolectric, so the menu's intent is
		// used to build a SetTask here.
		SetTask task = Robolectric.buildActivity(SetTask.class, intent).setup().get();
		((DatePicker) task.findViewById(R.id.task_date)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		TimePicker picker = (TimePicker) task.findViewById(R.id.task_time);
		picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(time.get(Calendar.MINUTE));
		// The task is returned so callers can check isFinishing, which is true when the time was
		// accepted.
		task.findViewById(R.id.task_save).performClick();
		return task;
	}

	/**
	 * Seconds and milliseconds are zeroed because the pickers carry only date, hour and minute,
	 * which lets triggerAtTime equal the time exactly. For example, 10:07:42.500 with 5 gives
	 * 10:12:00.000, and with −1 gives 10:06:00.000, which is already past.
	 */
	private static Calendar minutesFromNow(int minutes) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutes);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	@Test
	public void aTaskSetFromTheMenuIsScheduled() {
		launch();
		Calendar time = minutesFromNow(5);
		assertTrue(setTask(time).isFinishing());
		// The alarm must wake the device at the exact picked time and target AlarmReceiver with
		// the app's action.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(time.getTimeInMillis(), alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.ralvodex.musiccrop.ALARM_ALERT", fired.getAction());
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// The alarm travels as marshalled Parcel bytes. After unmarshall the read position sits at
		// the end, so it is rewound to 0 before createFromParcel.
		byte[] raw = fired.getByteArrayExtra("intent.extra.alarm_raw");
		Parcel in = Parcel.obtain();
		in.unmarshall(raw, 0, raw.length);
		in.setDataPosition(0);
		assertEquals(time.getTimeInMillis(), Alarm.CREATOR.createFromParcel(in).time);
	}

	@Test
	public void aPastTimeIsRefused() {
		launch();
		assertFalse(setTask(minutesFromNow(-1)).isFinishing());
		assertEquals(app.getString(R.string.tasktimeinvailed), ShadowToast.getTextOfLatestToast());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void cancelAllRemovesEveryTask() {
		launch();
		setTask(minutesFromNow(5));
		setTask(minutesFromNow(10));
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_cancel_recorder));
		assertNull(alarms().peekNextScheduledAlarm());
		Alarms.setNextAlert(app);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void aboutShowsTheDetail() {
		launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_property));
		assertEquals(app.getString(R.string.menu_about_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aFiredTaskRecordsAfterTheScreenCloses() throws Exception {
		long now = System.currentTimeMillis();
		Alarms.addAlarm(app, now + 3600000);
		Alarms.addAlarm(app, now - 1000);
		Alarms.setNextAlert(app);
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(now + 3600000, alarms().peekNextScheduledAlarm().triggerAtTime);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(1, start.getIntExtra("recorder_task", 0));

		ActivityController<RecorderMainActivity> screen = Robolectric.buildActivity(RecorderMainActivity.class, start).setup();
		assertEquals(RecorderService.RUNNING, service.getRecorderStatus());
		assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.record_notify, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		long recorded = service.getRecordTime();
		until(() -> service.getRecordTime() > recorded + 300);
		assertEquals(RecorderService.RUNNING, service.getRecorderStatus());
	}

	@Test
	public void aStaleTaskStartsNothing() throws PendingIntent.CanceledException {
		Alarms.addAlarm(app, System.currentTimeMillis() - 31 * 60 * 1000);
		Alarms.setNextAlert(app);
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void bootSchedulesTheStoredTaskAgain() {
		long time = System.currentTimeMillis() + 3600000;
		Alarms.addAlarm(app, time);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time, alarms().peekNextScheduledAlarm().triggerAtTime);
	}
}
