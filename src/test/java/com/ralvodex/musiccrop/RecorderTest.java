/*
 * Drives recording and playback through RecorderMainActivity's buttons and checks
 * RecorderService's state, the timer text and the WAV files written. The microphone in Device
 * sleeps in step with the bytes it returns, so recording consumes wall-clock time. Tests therefore
 * wait with until on the service's record time or the timer text, and idle the main looper where
 * UI updates are posted. The size checks rest on 88200 bytes per second: 44100 Hz, mono, 2 bytes
 * per sample.
 */
package com.ralvodex.musiccrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecorderTest extends AppTestBase {
	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Gives the resource id the button's drawable was created from, so icon swaps can be compared
	 * with R.drawable ids.
	 */
	private int image(int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String timer() {
		return text(activity.getWindow().getDecorView(), R.id.record_time);
	}

	/**
	 * The second click pauses rather than finishes, so the recording is left paused with its file
	 * open for end, edit or cancel.
	 */
	private void recordFor(long millis) throws InterruptedException {
		click(R.id.record_BTN);
		until(() -> service.getRecordTime() >= millis);
		click(R.id.record_BTN);
	}

	@Test
	public void recordPauseAndResumeCountOnlyTheRecordedTime() throws Exception {
		launch();
		click(R.id.record_BTN);
		assertEquals(RecorderService.RUNNING, service.getRecorderStatus());
		assertEquals(R.drawable.record_stop, image(R.id.record_BTN));
		until(() -> timer().equals("00:00:01"));
		int[] levels = new int[service.getGainBuffer().getsize()];
		assertTrue(service.getGainBuffer().read(levels) > 10);
		assertTrue(levels[0] > 7900 && levels[0] <= 8000);
		assertSame(service.getGainBuffer(), ReflectionHelpers.getField(activity.findViewById(R.id.waveform), "mGainbuffer"));

		click(R.id.record_BTN);
		assertEquals(RecorderService.PAUSE, service.getRecorderStatus());
		assertEquals(R.drawable.record_start, image(R.id.record_BTN));
		assertTrue(shown(R.id.end_record) && shown(R.id.edit_BTN) && shown(R.id.cancel_record));
		// Both wall clock and looper time move 1.1 s while paused, and neither the record time nor
		// the timer may advance.
		long paused = service.getRecordTime();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(paused, service.getRecordTime());
		assertEquals("00:00:01", timer());

		click(R.id.record_BTN);
		assertEquals(RecorderService.RUNNING, service.getRecorderStatus());
		assertFalse(shown(R.id.end_record));
		// Resuming continues from the paused count, so the timer reaches 00:00:02 rather than
		// restarting at zero.
		until(() -> timer().equals("00:00:02"));
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void theWaveformAndItsEndMarkerStayInsideANarrowView() throws Exception {
		launch();
		View waveform = activity.findViewById(R.id.waveform);
		recordFor(6500);
		assertTrue(service.getGainBuffer().read(new int[service.getGainBuffer().getsize()]) > waveform.getWidth() / 2);
		float[] right = { 0 };
		waveform.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				right[0] = Math.max(right[0], stopX);
			}
		});
		assertTrue(right[0] > 0 && right[0] < waveform.getWidth());
	}

	@Test
	public void finishSavesAWavThatIsListedOnTop() throws Exception {
		launch();
		recordFor(1200);
		click(R.id.end_record);
		File file = service.getRecordingFile();
		String title = file.getName().replace(".wav", "");
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int dataSize = (int) file.length() - WavFile.HEADER_SIZE;
		assertEquals(1, rows());
		assertEquals(title, text(row(0), R.id.name_text_view));
		assertEquals(String.format("%02d:%02d", dataSize / 88200 / 60, dataSize / 88200 % 60), text(row(0), R.id.duration_text_view));
		assertEquals("00:00:00", timer());

		assertEquals((int) file.length() - 8, header.getInt(4));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals(dataSize, header.getInt(40));
		assertTrue(dataSize >= 1200 * 88.2 && dataSize % 2 == 0);

		Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(file.getAbsolutePath(), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
		// The duration in ms is computed in long because dataSize × 1000 passes int range once
		// data exceeds about 2.1 MB, roughly 24 s of audio.
		assertEquals(dataSize * 1000L / 88200, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
		cursor.close();
		// After a pause and an idle, any later refresh must still show just one row, and the
		// service must be back in PENDING.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows());
		assertEquals(title, text(row(0), R.id.name_text_view));
		assertEquals(RecorderService.PENDING, service.getRecorderStatus());
	}

	@Test
	public void cancelDiscardsThePausedRecording() throws Exception {
		launch();
		recordFor(300);
		File file = service.getRecordingFile();
		assertTrue(file.exists());
		click(R.id.cancel_record);
		assertFalse(file.exists());
		assertEquals("00:00:00", timer());
		assertEquals(RecorderService.PENDING, service.getRecorderStatus());
		assertFalse(shown(R.id.cancel_record));
	}

	@Test
	public void recordingWithoutStorageToastsAndRecordsNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		click(R.id.record_BTN);
		assertEquals(activity.getString(R.string.storage_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(RecorderService.PENDING, service.getRecorderStatus());
	}

	@Test
	public void recordThenEditSavesTheRecordingAndOpensTheEditor() throws Exception {
		launch();
		recordFor(300);
		click(R.id.edit_BTN);
		File file = service.getRecordingFile();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AudioEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), edit.getData());
		assertTrue(WavFile.read(file).data.length >= 300 * 88);
		assertEquals(1, rows());
	}

	@Test
	public void playPauseSeekAndSwitchBetweenRows() throws Exception {
		File first = sound("first", 3000);
		File second = sound("second", 2000);
		launch();
		until(() -> rows() == 2);
		actions(0).findViewById(R.id.list_play).performClick();
		assertEquals(first.getAbsolutePath(), service.getPlayingFile());
		assertEquals(RecorderService.RUNNING, service.getPlayingState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		View open = actions(0);
		assertEquals("00:01", text(open, R.id.start_time_view));
		SeekBar seekBar = (SeekBar) open.findViewById(R.id.play_seek_bar);
		assertEquals(3000, seekBar.getMax());
		assertEquals(service.getPlayTime(), seekBar.getProgress());

		open.findViewById(R.id.list_play).performClick();
		assertEquals(RecorderService.PAUSE, service.getPlayingState());
		SeekBar.OnSeekBarChangeListener user = shadowOf(seekBar).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(seekBar);
		seekBar.setProgress(2500);
		user.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, service.getPlayTime());
		assertEquals(RecorderService.RUNNING, service.getPlayingState());

		actions(1).findViewById(R.id.list_play).performClick();
		assertEquals(second.getAbsolutePath(), service.getPlayingFile());
		assertTrue(service.getPlayTime() < 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(RecorderService.PAUSE, service.getPlayingState());
	}

	@Test
	public void theTimeBoundEndsAndSavesTheRecording() throws Exception {
		launch();
		activity.setRecorderTimeBound(500);
		click(R.id.record_BTN);
		until(() -> service.getRecorderStatus() == RecorderService.PENDING);
		assertEquals(500 * 441 / 10 * 2, WavFile.read(service.getRecordingFile()).data.length);
		assertEquals(1, mediaStoreRows());
		assertNull(service.getPlayingFile());
	}
}
