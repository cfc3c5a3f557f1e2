/*
 * Contract a client uses to drive the recorder service. It covers recording control (start, stop,
 * resume, and end with a save flag), sound playback and seeking, and queries for timing, status,
 * the GainBuffer and the connection.
 */
package com.ralvodex.musiccrop;

import java.io.File;

public interface RecorderServiceBinder {
	public void startRecording();
	public void stopRecording();
	public void resumeRecording();
	public void endRecording(boolean issave);

	public int getDuration();
	public int getPlayTime();
	public GainBuffer getGainBuffer();
	public File getRecordingFile();

	public void releaseSound();
	public void setSoundPath();
	public void setSoundPath(File file);
	public void playSound();
	public void stopSound();
	public void seekSound(int progress);
	public String getPlayingFile();
	public int getPlayingState();

	public int getRecorderStatus();
	public void setRecorderTimeBound(int timebound_ms);
	public void setTimersChangeListener(TimeChangeListener listener);
	public boolean isServiceConnected();
}
