/*
 * Builds a time from the date and time pickers and, if that moment is still ahead, stores it as a
 * new task, reschedules the next alarm and closes.
 */
package com.ralvodex.musiccrop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Asks for the date and time of a recording task and schedules it.
 */
public class SetTask extends Activity implements View.OnClickListener {
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_task);
		mDatePicker = (DatePicker) findViewById(R.id.task_date);
		mTimePicker = (TimePicker) findViewById(R.id.task_time);
		findViewById(R.id.task_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar time = Calendar.getInstance();
		time.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
		// Seconds and milliseconds are zeroed, so a time in the current minute counts as past once
		// that minute has begun.
		time.set(Calendar.MILLISECOND, 0);
		if (time.getTimeInMillis() <= System.currentTimeMillis()) {
			Toast.makeText(this, R.string.tasktimeinvailed, Toast.LENGTH_SHORT).show();
			return;
		}
		Alarms.addAlarm(this, time.getTimeInMillis());
		// setNextAlert schedules the earliest stored task, which may be an earlier one than this.
		Alarms.setNextAlert(this);
		finish();
	}
}
