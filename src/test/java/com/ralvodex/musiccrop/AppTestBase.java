/*
 * Base for tests that run the app under Robolectric. Before each test Device.setUp supplies the
 * RecorderService, and after each one any recording is discarded and the media store is shut down.
 * Helpers launch the main activity from the package's launch intent, wait on a condition while
 * driving the main looper, create ramp WAV files entered in the media store, and read the
 * recording list's rows and their action views.
 */
package com.ralvodex.musiccrop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app on the stand-in device, launched as the launcher launches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected RecorderService service;
	protected RecorderMainActivity activity;

	@Before
	public void setUpDevice() {
		service = Device.setUp();
	}

	@After
	public void endRecording() {
		// endRecording(false) deletes an unfinished recording and does nothing when none is under
		// way.
		service.endRecording(false);
		Device.mediaStore.shutdown();
	}

	protected void launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(RecorderMainActivity.class, launcher).setup().get();
	}

	/** Runs the main looper, while real time passes for the app's threads, until the condition holds. */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		// The wait fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives the app's threads real time, and idling moves the main looper's clock
			// by the same 10 ms, so posted timers fire.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** A WAV file on the device, entered in the media store; sample i is i, a ramp. */
	protected File sound(String name, int millis) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".wav");
		// 44.1 frames per ms at two bytes each: 2000 ms gives 88200 samples in 176400 bytes.
		byte[] data = new byte[millis * 441 / 10 * 2];
		for (int i = 0; i < data.length; i += 2) {
			// Low byte and then high byte of i, little-endian, so sample i holds i as a 16-bit
			// value.
			data[i] = (byte) (i / 2);
			data[i + 1] = (byte) (i / 2 >> 8);
		}
		WavFile.write(file, 44100, 1, data, 0, data.length);
		RecorderService.addToMediaStore(app, file, millis);
		return file;
	}

	protected int mediaStoreRows() {
		Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	protected ExpandableListView list() {
		return (ExpandableListView) activity.findViewById(R.id.recorder_list_view);
	}

	protected int rows() {
		return list().getExpandableListAdapter().getGroupCount();
	}

	protected View row(int position) {
		return list().getExpandableListAdapter().getGroupView(position, false, null, list());
	}

	protected View actions(int position) {
		ExpandableListAdapter adapter = list().getExpandableListAdapter();
		return adapter.getChildView(position, 0, true, null, list());
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
