/*
 * The device's part under Robolectric, for the start and the tests: mounted external storage, the
 * media store stand-in, a microphone that gives a 440 Hz tone at a real microphone's pace, a
 * player that knows each WAV file's length from its data, and RecorderService created and bound
 * as Android binds it (Robolectric creates no bound service).
 */
package com.ralvodex.musiccrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class Device {
	private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		private long frame;

		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
			for (int i = 0; i + 1 < size; i += 2, frame++) {
				short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / 44100));
				buffer[offset + i] = (byte) sample;
				buffer[offset + i + 1] = (byte) (sample >> 8);
			}
			try {
				Thread.sleep(size * 1000L / 88200);
			} catch (InterruptedException e) {
				return 0;
			}
			return size;
		}
	};

	public static MediaStoreProvider mediaStore;

	public static RecorderService setUp() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowAudioRecord.setSourceProvider(record -> MICROPHONE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				lengthOf(new File((String) ReflectionHelpers.getField(source, "dataSource"))), 0));
		RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
		Intent intent = new Intent(app, RecorderService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, RecorderService.class), service.onBind(intent));
		return service;
	}

	private static int lengthOf(File file) {
		try {
			WavFile wav = WavFile.read(file);
			return (int) wav.getDuration(wav.data.length);
		} catch (IOException | NullPointerException e) {
			return 0;
		}
	}
}
