/*
 * Records the microphone with two threads. A reader pulls 16-bit mono samples at 44100 Hz, passing
 * each read's peak to the gain buffer and its bytes to a one-second ring buffer. A writer drains
 * the ring buffer into a RandomAccessFile whose 44-byte WAV header is rewritten with the real size
 * when the recording ends. mRecorderStatus goes from PENDING to RUNNING, to PAUSE and back, and
 * then to PENDING again; the threads run only while RUNNING, and a pause joins both. A MediaPlayer
 * plays a chosen file under its own mPlayingState, and a main-thread timer reports times to the
 * listener.
 */
package com.ralvodex.musiccrop;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into a WAV file and plays sounds for RecorderMainActivity, which binds
 * it. While it records it is started as well, so the recording goes on when the screen closes.
 */
public class RecorderService extends Service implements RecorderServiceBinder {
	/**
	 * Values shared by mRecorderStatus and mPlayingState.
	 */
	public static final int PENDING = 0;
	public static final int RUNNING = 1;
	public static final int PAUSE = 2;

	private static final int SAMPLE_RATE = 44100;
	/**
	 * At 16-bit mono this is 88200 bytes a second, so READ_SIZE is 4410 bytes, or 50 ms of sound.
	 */
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	private static final int READ_SIZE = BYTES_PER_SECOND / 20;
	private static final int TIMER_INTERVAL = 200;
	private static final int NOTIFICATION_ID = 1;

	public class ServiceBinder extends Binder {
		public RecorderService getService() {
			return RecorderService.this;
		}
	}

	private final IBinder mBinder = new ServiceBinder();
	private final Handler mHandler = new Handler();
	private final GainBuffer mGainBuffer = new GainBuffer(150);
	/**
	 * Sized for one second of samples between the reader and the writer.
	 */
	private final RingBuffer mRingBuffer = new RingBuffer(BYTES_PER_SECOND);
	private AudioRecord mAudioRecord;
	private RandomAccessFile mWavOut;
	private File mRecordingFile;
	private Thread mReadThread, mWriteThread;
	/**
	 * Volatile, because the reader and writer threads read these while the main thread sets them.
	 */
	private volatile int mRecorderStatus = PENDING;
	private volatile boolean mReading;
	private volatile long mBytesWritten;
	/**
	 * Recording limit in ms; 0 or less means no limit.
	 */
	private volatile int mTimeBound;
	private TimeChangeListener mListener;
	private boolean mBound;

	private MediaPlayer mPlayer;
	private File mSoundFile;
	private int mPlayingState = PENDING;

	/**
	 * Reads the microphone while RUNNING: each read's peak goes to the gain buffer, its samples
	 * through the ring buffer to mWriter.
	 */
	private final Runnable mReader = new Runnable() {
		@Override
		public void run() {
			byte[] buffer = new byte[READ_SIZE];
			int[] peak = new int[1];
			while (mRecorderStatus == RUNNING) {
				// A negative error count makes peak scan nothing, adds no gain entry and puts zero
				// bytes in the ring.
				int count = mAudioRecord.read(buffer, 0, buffer.length);
				peak[0] = WavFile.peak(buffer, 0, count);
				mGainBuffer.write(peak, count > 0 ? 1 : 0);
				// Writing and notifying under the ring buffer's lock wakes a writer that is
				// waiting on an empty buffer.
				synchronized (mRingBuffer) {
					mRingBuffer.write(buffer, Math.max(count, 0));
					mRingBuffer.notify();
				}
			}
			// mReading is cleared under the same lock after the last write, so the writer sees it
			// only once no more data can come.
			synchronized (mRingBuffer) {
				mReading = false;
				mRingBuffer.notify();
			}
		}
	};

	/**
	 * Appends what the ring buffer holds to the WAV file until the reader has ended and the buffer
	 * is empty. A time bound cuts the data where it is reached and ends the recording.
	 */
	private final Runnable mWriter = new Runnable() {
		@Override
		public void run() {
			byte[] buffer = new byte[READ_SIZE];
			try {
				while (true) {
					int count;
					synchronized (mRingBuffer) {
						count = mRingBuffer.read(buffer, buffer.length);
						if (count == 0) {
							// The writer ends only when the buffer is empty and the reader has
							// finished; otherwise it sleeps until the next notify.
							if (!mReading) {
								return;
							}
							mRingBuffer.wait();
							continue;
						}
					}
					if (mTimeBound > 0) {
						// Bytes allowed by the bound: 5000 ms gives 5000 * 44100 / 1000 * 2 =
						// 441000, less what is already written.
						long left = (long) mTimeBound * SAMPLE_RATE / 1000 * 2 - mBytesWritten;
						if (left <= 0) {
							// Past the bound the data is dropped, but the loop keeps draining
							// until the reader stops.
							count = 0;
						} else if (count >= left) {
							count = (int) left;
							// Posted to the main thread, because endRecording joins this thread
							// and would wait on itself if called here.
							mHandler.post(mEndAtBound);
						}
					}
					mWavOut.write(buffer, 0, count);
					mBytesWritten += count;
				}
			} catch (IOException e) {
				Log.e("write recording", e);
			} catch (InterruptedException e) {
				Log.e("write recording", e);
			}
		}
	};

	private final Runnable mEndAtBound = new Runnable() {
		@Override
		public void run() {
			endRecording(true);
		}
	};

	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			updateTime();
		}
	};

	/**
	 * Tells the listener the recorded time, and again every TIMER_INTERVAL ms while recording or
	 * playing.
	 */
	private void updateTime() {
		// Clears any queued tick, so only one timer chain runs.
		mHandler.removeCallbacks(mTimer);
		if (mListener != null) {
			mListener.onRecordTimeChange(getRecordTime());
		}
		if (mRecorderStatus == RUNNING || mPlayingState == RUNNING) {
			mHandler.postDelayed(mTimer, TIMER_INTERVAL);
		}
	}

	/**
	 * The recorded time in milliseconds, from the samples written, so pauses are left out.
	 */
	public long getRecordTime() {
		// 441000 bytes written gives 5000 ms.
		return mBytesWritten * 1000 / BYTES_PER_SECOND;
	}

	/**
	 * Enters a WAV file in the media store, where the sound list finds it.
	 */
	static Uri addToMediaStore(Context context, File file, long duration) {
		String name = file.getName();
		ContentValues values = new ContentValues();
		// The title is the name without its four-character extension.
		values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.length() - 4));
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		// DATE_ADDED is in seconds.
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
		return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public IBinder onBind(Intent intent) {
		mBound = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		mBound = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops only when nothing is being recorded. Returning true makes the system call onRebind
		// on later binds.
		mBound = false;
		mListener = null;
		if (mRecorderStatus == PENDING) {
			stopSelf();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		releaseSound();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void startRecording() {
		// A start is accepted only from PENDING, so it is ignored while running or paused.
		if (mRecorderStatus != PENDING) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
		dir.mkdirs();
		mRecordingFile = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav");
		try {
			mWavOut = new RandomAccessFile(mRecordingFile, "rw");
			// Truncates the file and writes a header with a data size of 0; endRecording seeks
			// back and writes the real count.
			mWavOut.setLength(0);
			WavFile.writeHeader(mWavOut, SAMPLE_RATE, 1, 0);
		} catch (IOException e) {
			Log.e("start recording", e);
			return;
		}
		mBytesWritten = 0;
		mGainBuffer.reset();
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least two reads.
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, READ_SIZE * 2));
		// Started as well as bound and in the foreground, so unbinding does not end the recording;
		// endRecording stops it if no client is bound then.
		startService(new Intent(this, RecorderService.class));
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, RecorderMainActivity.class), 0);
		startForeground(NOTIFICATION_ID, new Notification.Builder(this).setSmallIcon(R.drawable.record_notify)
				.setContentTitle(getText(R.string.app_name)).setContentIntent(open).setOngoing(true).build());
		startThreads();
	}

	private void startThreads() {
		// Status and mReading are set before the threads start, so the reader loops and the writer
		// does not return on the first empty read.
		mRecorderStatus = RUNNING;
		mReading = true;
		mAudioRecord.startRecording();
		mReadThread = new Thread(mReader);
		mWriteThread = new Thread(mWriter);
		mReadThread.start();
		mWriteThread.start();
		updateTime();
	}

	/**
	 * Pauses: the threads end once all that was read is written, and the file stays open.
	 */
	private void pauseThreads() {
		// The reader sees PAUSE at its next loop and finishes, and the writer drains and returns;
		// AudioRecord stops only after both joins.
		mRecorderStatus = PAUSE;
		try {
			mReadThread.join();
			mWriteThread.join();
		} catch (InterruptedException e) {
			Log.e("pause recording", e);
		}
		mAudioRecord.stop();
	}

	@Override
	public void stopRecording() {
		if (mRecorderStatus == RUNNING) {
			pauseThreads();
			updateTime();
		}
	}

	@Override
	public void resumeRecording() {
		if (mRecorderStatus == PAUSE) {
			startThreads();
		}
	}

	/**
	 * Closes the WAV file and enters it in the media store, or deletes it when it is not saved.
	 */
	@Override
	public void endRecording(boolean issave) {
		if (mRecorderStatus == PENDING) {
			return;
		}
		if (mRecorderStatus == RUNNING) {
			// Pausing first gets every read byte into the file before its header is rewritten.
			pauseThreads();
		}
		mAudioRecord.release();
		mAudioRecord = null;
		// Taken before mBytesWritten is reset below.
		long time = getRecordTime();
		try {
			mWavOut.seek(0);
			WavFile.writeHeader(mWavOut, SAMPLE_RATE, 1, (int) mBytesWritten);
			mWavOut.close();
		} catch (IOException e) {
			Log.e("end recording", e);
		}
		if (issave) {
			addToMediaStore(this, mRecordingFile, time);
		} else {
			mRecordingFile.delete();
		}
		mBytesWritten = 0;
		mRecorderStatus = PENDING;
		stopForeground(true);
		// When a client is still bound, the service stays alive until onUnbind stops it.
		if (!mBound) {
			stopSelf();
		}
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	@Override
	public int getPlayTime() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public GainBuffer getGainBuffer() {
		return mGainBuffer;
	}

	@Override
	public File getRecordingFile() {
		return mRecordingFile;
	}

	@Override
	public void releaseSound() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayingState = PENDING;
	}

	@Override
	public void setSoundPath() {
		// Points playback at the last recording.
		mSoundFile = mRecordingFile;
	}

	@Override
	public void setSoundPath(File file) {
		mSoundFile = file;
	}

	/**
	 * Prepares the chosen file on the first play, and resumes it after that.
	 */
	@Override
	public void playSound() {
		// A player that exists is reused, so a new sound path takes effect only after
		// releaseSound.
		if (mPlayer == null) {
			if (mSoundFile == null) {
				return;
			}
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(mSoundFile.getAbsolutePath());
				player.prepare();
			} catch (IOException e) {
				Log.e("play " + mSoundFile, e);
				player.release();
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the state becomes PAUSE, which stops the timer; the next
					// playSound starts the sound from its beginning.
					mPlayingState = PAUSE;
					updateTime();
				}
			});
			mPlayer = player;
		}
		mPlayer.start();
		mPlayingState = RUNNING;
		updateTime();
	}

	@Override
	public void stopSound() {
		if (mPlayingState == RUNNING) {
			mPlayer.pause();
			mPlayingState = PAUSE;
			updateTime();
		}
	}

	@Override
	public void seekSound(int progress) {
		if (mPlayer != null) {
			mPlayer.seekTo(progress);
		}
	}

	@Override
	public String getPlayingFile() {
		// Null while no player is prepared.
		return mPlayer != null ? mSoundFile.getAbsolutePath() : null;
	}

	@Override
	public int getPlayingState() {
		return mPlayingState;
	}

	@Override
	public int getRecorderStatus() {
		return mRecorderStatus;
	}

	@Override
	public void setRecorderTimeBound(int timebound_ms) {
		mTimeBound = timebound_ms;
	}

	@Override
	public void setTimersChangeListener(TimeChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isServiceConnected() {
		return mBound;
	}
}
