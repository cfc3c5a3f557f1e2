package com.ralvodex.musiccrop;

/**
 * Told by RecorderService, on the main thread, of the recorded time in milliseconds while it
 * records or plays.
 */
public interface TimeChangeListener {
	public void onRecordTimeChange(long time);
}
