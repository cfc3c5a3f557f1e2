/*
 * Loads the whole WAV sound into memory in onCreate. Once the waveform view is laid out, it draws
 * one peak for every two-pixel column and puts the start and end markers at the two ends. Marker
 * places are kept in pixels, and getFrame turns them into frame indexes for the time label, the
 * play range and the saved byte range. Playing seeks a MediaPlayer to the start frame and polls
 * until the end frame's time is passed. Saving writes that byte range to a new WAV beside the
 * source and enters it in the media store.
 */
package com.ralvodex.musiccrop;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Crops a 16-bit PCM WAV sound: the start and end markers are dragged along its waveform, the
 * part between them can be played, and it is saved beside the sound under a new name.
 */
public class AudioEditActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Polling period in ms, so playback can run up to about this long past the end marker before
	 * it is paused.
	 */
	private static final int PLAY_CHECK_INTERVAL = 20;

	private File mFile;
	private WavFile mWav;
	private RecordingGainView mWaveform;
	private View mStartMarker;
	private View mEndMarker;
	private TextView mInfo;
	private ImageButton mPlayButton;
	private MediaPlayer mPlayer;
	private final Handler mHandler = new Handler();
	/** The markers' places on the waveform, in pixels from 0 to mWidth. */
	private int mWidth, mStartX, mEndX;

	private final Runnable mPlayCheck = new Runnable() {
		@Override
		public void run() {
			// Frames become ms through the sample rate, so frame 66150 at 44100 Hz is 1500 ms; the
			// long multiply keeps frame times 1000 within range.
			if (!mPlayer.isPlaying() || mPlayer.getCurrentPosition() >= getFrame(mEndX) * 1000L / mWav.sampleRate) {
				stopPlaying();
			} else {
				mHandler.postDelayed(this, PLAY_CHECK_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_editor);
		// The intent's data URI is read as a path on disk.
		mFile = new File(getIntent().getData().getPath());
		try {
			// A name without .wav is never read and, like a file WavFile.read rejects with null,
			// ends in the extension error; only an exception gives the read error.
			mWav = mFile.getName().toLowerCase().endsWith(".wav") ? WavFile.read(mFile) : null;
		} catch (IOException e) {
			closeWithError(R.string.read_error);
			return;
		}
		if (mWav == null) {
			closeWithError(R.string.bad_extension_error);
			return;
		}
		mWaveform = (RecordingGainView) findViewById(R.id.waveform);
		mStartMarker = findViewById(R.id.startmarker);
		mEndMarker = findViewById(R.id.endmarker);
		mInfo = (TextView) findViewById(R.id.info);
		mPlayButton = (ImageButton) findViewById(R.id.play);
		mStartMarker.setOnTouchListener(this);
		mEndMarker.setOnTouchListener(this);
		mPlayButton.setOnClickListener(this);
		findViewById(R.id.edit_save).setOnClickListener(this);
		findViewById(R.id.edit_cancel).setOnClickListener(this);
		// The waveform has one column of peaks for every 2 pixels, so it waits for its width.
		mWaveform.post(new Runnable() {
			@Override
			public void run() {
				showWaveform();
			}
		});
	}

	private void closeWithError(int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	private void showWaveform() {
		// Columns are two pixels wide, and there is at least one; a 301-pixel view gives 150
		// columns and an mWidth of 300.
		int columns = Math.max((mWaveform.getWidth() - 1) / 2, 1);
		mWidth = columns * 2;
		int[] peaks = new int[columns];
		for (int c = 0; c < columns; c++) {
			// Column c covers pixels 2c to 2c+2, turned into frames and then bytes, and its peak
			// is taken over the samples in that byte span.
			peaks[c] = WavFile.peak(mWav.data, getFrame(c * 2) * mWav.getFrameSize(), getFrame(c * 2 + 2) * mWav.getFrameSize());
		}
		GainBuffer buffer = new GainBuffer(columns);
		buffer.write(peaks, columns);
		mWaveform.setGainBuffer(buffer);
		mStartX = 0;
		mEndX = mWidth;
		placeMarkers();
	}

	private int getFrame(int x) {
		// Maps a pixel to a frame in proportion to the frame count: with 88200 frames and mWidth
		// 300, x = 75 gives 22050. The long cast keeps x times frames within range, and Math.max
		// avoids a divide by zero before showWaveform has set mWidth.
		return (int) ((long) x * (mWav.data.length / mWav.getFrameSize()) / Math.max(mWidth, 1));
	}

	private void placeMarkers() {
		mStartMarker.setTranslationX(mStartX);
		// The end marker is placed by its right edge, so its view ends at mEndX.
		mEndMarker.setTranslationX(mEndX - mEndMarker.getWidth());
		mInfo.setText(getString(R.string.time_seconds, getFrame(mStartX) / (float) mWav.sampleRate,
				getFrame(mEndX) / (float) mWav.sampleRate));
	}

	/**
	 * Drags a marker: the start stays left of the end, and both on the waveform.
	 */
	@Override
	public boolean onTouch(View marker, MotionEvent event) {
		int[] origin = new int[2];
		mWaveform.getLocationOnScreen(origin);
		// Raw screen x minus the waveform's screen left, so the marker's own translation does not
		// shift the coordinate it reads.
		int x = Math.round(event.getRawX()) - origin[0];
		if (marker == mStartMarker) {
			// Start is clamped to [0, mEndX] and end to [mStartX, mWidth], so the range may be
			// empty but is never inverted.
			mStartX = Math.max(0, Math.min(x, mEndX));
		} else {
			mEndX = Math.max(mStartX, Math.min(x, mWidth));
		}
		placeMarkers();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play:
				if (mPlayer != null && mPlayer.isPlaying()) {
					stopPlaying();
				} else {
					startPlaying();
				}
				break;
			case R.id.edit_save:
				// Playback is paused and the polling removed before the dialog opens.
				stopPlaying();
				showSaveDialog();
				break;
			case R.id.edit_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
	}

	private void startPlaying() {
		try {
			// The player is prepared once and reused, so later plays only seek to the current
			// start marker.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(mFile.getAbsolutePath());
				mPlayer.prepare();
			}
		} catch (IOException e) {
			Log.e("play " + mFile, e);
			// Dropping the half-set-up player lets the next press build a fresh one.
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mPlayer.seekTo((int) (getFrame(mStartX) * 1000L / mWav.sampleRate));
		mPlayer.start();
		mPlayButton.setImageResource(R.drawable.pause);
		mHandler.postDelayed(mPlayCheck, PLAY_CHECK_INTERVAL);
	}

	private void stopPlaying() {
		// Removing the queued check first keeps it from firing after a stop.
		mHandler.removeCallbacks(mPlayCheck);
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mPlayButton.setImageResource(R.drawable.play);
	}

	private void showSaveDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.file_save_title);
		dialog.setContentView(R.layout.file_save);
		final EditText name = (EditText) dialog.findViewById(R.id.filename);
		String title = mFile.getName();
		// Cuts the four-character extension onCreate required, so ramp.wav suggests ramp_crop.
		name.setText(title.substring(0, title.length() - 4) + "_crop");
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a write failure the dialog stays open, so another name can be tried.
				if (save(new File(mFile.getParentFile(), name.getText() + ".wav"))) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the samples between the markers as a new WAV and enters it in the media store.
	 */
	private boolean save(File file) {
		// Byte offsets are frame indexes times the frame size, so the cut falls on whole frames:
		// mono frame 22050 is byte 44100.
		int start = getFrame(mStartX) * mWav.getFrameSize();
		int length = getFrame(mEndX) * mWav.getFrameSize() - start;
		try {
			WavFile.write(file, mWav.sampleRate, mWav.channels, mWav.data, start, length);
		} catch (IOException e) {
			Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
			return false;
		}
		// The duration comes from the kept byte count, not the whole sound's.
		RecorderService.addToMediaStore(this, file, mWav.getDuration(length));
		return true;
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before the release, so mPlayCheck cannot reach a released player.
		mHandler.removeCallbacks(mPlayCheck);
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
