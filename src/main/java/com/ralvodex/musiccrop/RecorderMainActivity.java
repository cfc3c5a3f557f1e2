/*
 * Shows a recorder screen that drives a bound RecorderService for recording and playback, and
 * lists device audio from MediaStore in an expandable list. Every recorder and player call goes
 * through the RecorderServiceBinder methods, which forward to mService only while mBound is true
 * and otherwise do nothing or return PENDING, null or 0. The list is filled by a background scan
 * into mtempSounds, which the main-thread handler copies into mSounds. SoundAdapter renders
 * mSounds as one group per sound, each with a single child row of action buttons tagged with the
 * group position. onClick dispatches those buttons to delete, share, edit, ringtone and playback
 * actions, and the service is bound in onStart and unbound in onStop.
 */
package com.ralvodex.musiccrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.runtime.loader.boot.entry.Starter;
import app.runtime.loader.boot.entry.StartupHelper;

import sdk.service.bootstrap.SdkInitializer;

public class RecorderMainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RecorderServiceBinder {

	private static final int MSG_TASK_RECORD = 0;
	private static final int MSG_UPDATELIST = 2;// 更新链表
	private static final int REQUEST_CODE_EDIT = 1;
	private static final String TAG = "RecorderMainActivity";

	/**
	 * Runs when bindService in onStart succeeds; the timer listener can only be registered here
	 * because setTimersChangeListener does nothing until mBound is true.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to RecorderService, cast the IBinder and get
			// the RecorderService instance
			RecorderService.ServiceBinder binder = (RecorderService.ServiceBinder) service;
			mService = binder.getService();
			mBound = true;
			// mBound must already be true here, or this call and every later forwarded call would
			// be ignored.
			setTimersChangeListener(mChangeListener); // register timer listener
			Log.d(TAG, "onServiceConnected");
			// update gain while recording
			setGainbuffer(mService.getGainBuffer());
			// A paused recording keeps its elapsed time in the service, so the time label is
			// restored from it after the activity is rebound.
			if (getRecorderStatus() == RecorderService.PAUSE) {
				updateTimer(mService.getRecordTime());
			}
			// When launched with the extra recorder_task set to 1, recording starts automatically
			// and MSG_TASK_RECORD finishes this activity 200 ms later, leaving the service to
			// record on its own.
			if (mRecorder_task == 1 && getRecorderStatus() != RecorderService.RUNNING) {
				startRecording();
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TASK_RECORD), 200);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	/**
	 * Column order matters: getSoundFileList reads these by index 0 to 3 as title, date added,
	 * duration and file path.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_ADDED,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };
	// states buttons
	private ImageButton mRecordButton;
	private ImageButton mEditButton;
	private Button mFinishButton;
	private Button mCancelButton;

	private RecordingGainView mGainView;
	private TextView mTimeView;
	/**
	 * Set only by mServiceConnection; every forwarding method checks it before touching mService.
	 */
	boolean mBound = false; // whether service mbounded
	private ExpandableListView mSoundListView;
	/**
	 * List the adapter renders; it is only rebuilt on the main thread, while mtempSounds is what
	 * the scan thread fills.
	 */
	private List<Sound> mSounds;
	private List<Sound> mtempSounds;
	private SoundAdapter mAdapter = null;
	/**
	 * Last known recording time in milliseconds; the timer label shows it, and it becomes the
	 * duration of the entry added when a recording is saved.
	 */
	private long mMilsecond = 0;
	private String mTimeFormat;
	private Thread mReadThread = null;
	private boolean mreading = false;
	RecorderService mService;
	/**
	 * Read from the launching intent in onCreate; 1 makes onServiceConnected start recording and
	 * then close the activity.
	 */
	private int mRecorder_task = 0;
	/**
	 * Runs on the main thread, so copying the scan result into mSounds and notifying the adapter
	 * happen on the thread that owns the list view.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TASK_RECORD:
					finish();
					break;
				// mtempSounds is copied element by element rather than swapped in, so mSounds
				// stays the same list object the adapter reads from.
				case MSG_UPDATELIST:
					// start to update
					mSounds.clear();
					for (int i = 0; i < mtempSounds.size(); i++) {
						mSounds.add(mtempSounds.get(i));
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// Clearing the flag only after the copy lets the next updateList call start a
					// fresh scan.
					mreading = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * This runs on mReadThread. mreading is true from updateList until the handler has copied
	 * mtempSounds, so updateList will not start a second scan on top of it.
	 */
	Runnable mScanList = new Runnable() {

		@Override
		public void run() {
			getSoundFileList();
			Message msg = mHandler.obtainMessage(MSG_UPDATELIST);
			mHandler.sendMessage(msg);
		}
	};

	TimeChangeListener mChangeListener = new TimeChangeListener() {

		@Override
		public void onRecordTimeChange(long time) {
			updateTimer(time);
		}
	};

	/**
	 * One list row: display name, formatted date, formatted duration and the absolute file path
	 * used to match the playing file and to delete or edit.
	 */
	public class Sound {
		public String name;
		public String date;
		public String duration;
		public String fileName;
	}

	/**
	 * Every sound is a group with exactly one child holding its action buttons and player
	 * controls; ids are just the positions.
	 */
	public class SoundAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		public SoundAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.list_item_menu, null);
			}
			View ring = view.findViewById(R.id.set_ring_image_button);
			ring.setTag(groupPosition);
			ring.setOnClickListener(RecorderMainActivity.this);

			View delete = view.findViewById(R.id.delete_image_button);
			delete.setTag(groupPosition);
			delete.setOnClickListener(RecorderMainActivity.this);

			View rename = view.findViewById(R.id.edit_image_button);
			rename.setTag(groupPosition);
			rename.setOnClickListener(RecorderMainActivity.this);

			View share = view.findViewById(R.id.share_image_button);
			share.setTag(groupPosition);
			share.setOnClickListener(RecorderMainActivity.this);

			View play = view.findViewById(R.id.list_play);
			play.setTag(groupPosition);
			play.setOnClickListener(RecorderMainActivity.this);

			TextView duration = (TextView) view.findViewById(R.id.stop_time_view);
			duration.setText(mSounds.get(groupPosition).duration);

			SeekBar mseekBar = (SeekBar) view.findViewById(R.id.play_seek_bar);
			TextView current_time = (TextView) view.findViewById(R.id.start_time_view);

			String currentFile = mSounds.get(groupPosition).fileName;
			// Only the row of the file loaded in the service shows the seek bar and times;
			// getPlayingFile can return null, so equals is called on the row's path instead.
			if (currentFile.equals(getPlayingFile())) {
				int time = getPlayTime();
				current_time.setText(formatTime(time));
				if (getPlayingState() == RecorderService.RUNNING) {
					((ImageButton) play).setImageResource(R.drawable.small_pasume);
				} else {
					((ImageButton) play).setImageResource(R.drawable.small_play);
				}

				mseekBar.setOnSeekBarChangeListener(RecorderMainActivity.this);
				// The seek bar range is the track duration and its progress is the play position,
				// both in the same unit, so onStopTrackingTouch can pass the progress straight to
				// seekSound.
				mseekBar.setMax(getDuration());
				mseekBar.setProgress(time);

				mseekBar.setVisibility(View.VISIBLE);
				current_time.setVisibility(View.VISIBLE);
				duration.setVisibility(View.VISIBLE);
			} else {						
				((ImageButton) play).setImageResource(R.drawable.small_play);
				current_time.setText(formatTime(0));
				mseekBar.setVisibility(View.GONE);
				current_time.setVisibility(View.GONE);
				duration.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return mSounds.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SoundView holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new SoundView();
				holder.mPlayIndicate = (ImageButton) convertView.findViewById(R.id.state_play);
				holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
				holder.mNameView = (TextView) convertView.findViewById(R.id.name_text_view);
				holder.mDurationView = (TextView) convertView.findViewById(R.id.duration_text_view);
				holder.mDateView = (TextView) convertView.findViewById(R.id.date_text_view);
				convertView.setTag(holder);
			} else {
				holder = (SoundView) convertView.getTag();
			}
			holder.mNameView.setText(mSounds.get(groupPosition).name);
			holder.mDurationView.setText(mSounds.get(groupPosition).duration);
			holder.mDateView.setText(mSounds.get(groupPosition).date);
			holder.mRelativeLayout.setTag(groupPosition);
			holder.mRelativeLayout.setOnClickListener(RecorderMainActivity.this);

			String currentFile = mSounds.get(groupPosition).fileName;
			// The small play indicator is visible only when this row is the loaded file and the
			// player state is RUNNING; a loaded but stopped file hides it.
			if (currentFile.equals(getPlayingFile())) {
				if (getPlayingState() == RecorderService.RUNNING) {
					holder.mPlayIndicate.setVisibility(View.VISIBLE);
				} else {
					holder.mPlayIndicate.setVisibility(View.GONE);
				}
			} else {
				holder.mPlayIndicate.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * View holder for a group row, stored as the row view's tag.
	 */
	public class SoundView {
		public ImageButton mPlayIndicate;
		public TextView mDateView;
		public TextView mDurationView;
		public TextView mNameView;
		public RelativeLayout mRelativeLayout;
	}
		
	/**
	 * An existing file is removed only after the user confirms. If the path is not a regular file,
	 * the list entry and its MediaStore row are removed at once without a dialog.
	 */
	private void delete(int position) {
		final Sound sound = mSounds.get(position);
		File file = new File(sound.fileName);
		if (file != null && file.isFile()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_desc);
			builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String fileName = file.getAbsolutePath();
					if (file.delete()) {
						mSounds.remove(sound);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						try {
							String currentFile = sound.fileName;
							// Playback is released first if the deleted file is the one loaded in
							// the service and the player is not already idle.
							if (currentFile.equals(getPlayingFile()) && getPlayingState() != RecorderService.PENDING) {
								releaseSound();
							}
							if (mSoundListView.isGroupExpanded(position)) {
								mSoundListView.collapseGroup(position);
								}
							// getContentUriForPath picks the internal or external audio table for
							// that folder, and the row whose _data column equals the deleted path
							// is removed there.
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getParent());
							ContentResolver resolver = getContentResolver();
							resolver.delete(uri, "_data=?", new String[] { fileName });
						} catch (Exception e) {
							Log.e(TAG, "Couldn't start editor");
						}
						// A full rescan follows so that the list again matches MediaStore after
						// the row is removed.
						UpdateAllList(2);
					} else {
						Toast.makeText(RecorderMainActivity.this, R.string.toast_operate_failed, Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel_button, null);
			builder.show();
		} else {
			try {
				mSounds.remove(sound);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				String fileName = file.getAbsolutePath();
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getParent());
				ContentResolver resolver = getContentResolver();
				resolver.delete(uri, "_data=?", new String[] { fileName }); // remove
				// item
				// in
				// MediaStore
			} catch (Exception e) {
				Log.e(TAG, "delete audio database fail!");
			}
		}
	}

	/**
	 * Shares through a content URI built from the MediaStore id of the row; getSoundID returns 0
	 * when no title matches.
	 */
	private void shareRecord(int position) {
		int id = getSoundID(position);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
		Uri uriForShare = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id);
		intent.putExtra(Intent.EXTRA_STREAM, uriForShare);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
	}

	private void edit(int position) {
		Sound sound = mSounds.get(position);
		editSound(sound.fileName);
	}

	/**
	 * Writes the content URI of this sound into the system ringtone setting; the alarm and
	 * notification variants below differ only in the settings key and message.
	 */
	private void setCallRingTone(int position) {
		Sound sound = mSounds.get(position);
		int id = getSoundID(position);
		ContentResolver resolver = getContentResolver();
		Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		String message = getResources().getString(R.string.ringtone_set, sound.name);
		Settings.System.putString(resolver, Settings.System.RINGTONE, newUri.toString());
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}

	private void setAlarmTone(int position) {
		Sound sound = mSounds.get(position);
		int id = getSoundID(position);
		ContentResolver resolver = getContentResolver();
		Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		String message = getResources().getString(R.string.alarmtone_set, sound.name);
		Settings.System.putString(resolver, Settings.System.ALARM_ALERT, newUri.toString());
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}

	private void setNotifiTone(int position) {
		Sound sound = mSounds.get(position);
		int id = getSoundID(position);
		ContentResolver resolver = getContentResolver();
		Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		String message = getResources().getString(R.string.notificationtone_set, sound.name);
		Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single-choice dialog with the first item preselected; choosing an item applies it at once
	 * and closes the dialog, and its index 0, 1 or 2 selects ringtone, alarm or notification.
	 */
	private void setRingtone(final int position) {
		int checkedItem = 0;
		AlertDialog CreateDialog = new AlertDialog.Builder(this).setTitle(R.string.setringtone)
				.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setSingleChoiceItems(new CharSequence[] { getText(R.string.ringtone), getText(R.string.alarmtone), getText(R.string.notificationtone) }, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						setCallRingTone(position);
						break;
					case 1:
						setAlarmTone(position);
						break;
					case 2:
						setNotifiTone(position);
						break;
					default:
						// An unknown index returns without cancelling, which leaves the dialog
						// open.
						return;
				}
				dialog.cancel();
			}
		}).create();
		CreateDialog.show();

	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
			case R.id.set_ring_image_button:
				setRingtone((Integer) button.getTag());
				break;
			case R.id.delete_image_button:// 删除
				delete((Integer) button.getTag());
				break;
			case R.id.edit_image_button:
				edit((Integer) button.getTag());
				break;
			case R.id.share_image_button:
				shareRecord((Integer) button.getTag());
				break;
			case R.id.relativelayout: {
				// Records whether any group was expanded before the toggle. The bottom padding
				// becomes 1 only when none was open and the tapped row is the last one, and is
				// reset to 0 in every other case.
				boolean hasOneExpandedItem =false;
				int index = (Integer) button.getTag();
				int size = mSoundListView.getCount();
				for(int i=0; i<size;i++)
				{
					if(mSoundListView.isGroupExpanded(i)){
						hasOneExpandedItem =true;
						break;
					}
				}
				if (mSoundListView.isGroupExpanded(index))
					mSoundListView.collapseGroup(index);
				else
					mSoundListView.expandGroup(index);
				if(!hasOneExpandedItem && index == (size-1))
					mSoundListView.setPadding(0, 0, 0, 1);
				else
					mSoundListView.setPadding(0, 0, 0, 0);
				break;
			}
			case R.id.list_play: {
				int position = (Integer) button.getTag();
				String currentFile = mSounds.get(position).fileName;
				// Tapping the loaded file toggles between pause and play. Tapping another file
				// releases the current player, loads the new path and starts it.
				if (currentFile.equals(getPlayingFile())) {
					if (getPlayingState() == RecorderService.RUNNING) {
						stopSound();
					} else {
						playSound();
					}
				} else {
					releaseSound();
					setSoundPath(new File(currentFile));
					playSound();
				}
				// Refreshes every row so the indicators, play icons and seek bars move to the new
				// playing file.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (getPlayingState() == RecorderService.RUNNING) {
			stopSound();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "seekBar.getProgress():" + seekBar.getProgress());
		seekSound(seekBar.getProgress());
		playSound();
	}

	/**
	 * 按标题查询媒体库中的ID
	 */
	private int getSoundID(int position) {
		// Returns the _ID of the first external audio row whose title equals the sound's name, or
		// 0 when the query finds nothing or returns null.
		int id = 0;
		String title = mSounds.get(position).name;
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title = ?", new String[] { title }, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * 时间格式化
	 */
	private String formatTimeString(long timeInMillis) {
		long delta = timeInMillis;
		long hours = delta / DateUtils.HOUR_IN_MILLIS;
		delta -= hours * DateUtils.HOUR_IN_MILLIS;
		long minutes = delta / DateUtils.MINUTE_IN_MILLIS;
		delta -= minutes * DateUtils.MINUTE_IN_MILLIS;
		long second = delta / DateUtils.SECOND_IN_MILLIS;
		hours = hours % 24;

		String secondSeq = String.format("%02d", second);
		String minSeq = String.format("%02d:", minutes);
		String hourSeq = String.format("%02d:", hours);

		return hourSeq + minSeq + secondSeq;
	}

	/**
	 * Formats a millisecond timestamp as year-month-day.
	 */
	private String formatDate(long date) {

		String format = "yyyy-MM-dd";
		return (String) DateFormat.format(format, date);
	}

	/* format the time to show in the string format */
	private String formatTime(long time) {
		if (time < DateUtils.HOUR_IN_MILLIS) {
			return String.format(mTimeFormat, time / 1000 / 60, time / 1000 % 60);
		} else {
			return String.format(getString(R.string.timer_format_hour), time / 1000 / 60 / 60, time / 1000 / 60 % 60,
					time / 1000 % 60);
		}
	}

	/**
	 * 检测SD卡是否存在
	 */
	private boolean isSDcardAvailable() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Starter.start(this);
		StartupHelper.prepare();

		setContentView(R.layout.recorder_fragment_layout);

		mSoundListView = (ExpandableListView) findViewById(R.id.recorder_list_view);
		// Expanding a group collapses all the others, so at most one sound's action row is open at
		// a time.
		mSoundListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				int size = mSounds.size();
				for (int i = 0; i < size; i++) {
					if (groupPosition != i) {
						mSoundListView.collapseGroup(i);
					}
				}
			}

		});
		
		mSounds = new ArrayList<Sound>();
		mAdapter = new SoundAdapter(this);
		mSoundListView.setAdapter(mAdapter);
	
		mTimeFormat = getResources().getString(R.string.timer_format);
	
		Log.e(TAG, "onCreateView");
		
		ScrollView mainscroll = (ScrollView)findViewById(R.id.main_scrollview);
		mainscroll.smoothScrollTo(0, 0);
				
		mGainView = (RecordingGainView) findViewById(R.id.waveform);
		// getGainBuffer returns null here because binding only starts in onStart;
		// onServiceConnected sets the real buffer later.
		mGainView.setGainBuffer(getGainBuffer());

		mTimeView = (TextView) findViewById(R.id.record_time);
		mTimeView.setText(formatTimeString(mMilsecond));

		mRecordButton = (ImageButton) findViewById(R.id.record_BTN);
		mEditButton = (ImageButton) findViewById(R.id.edit_BTN);
		mFinishButton = (Button) findViewById(R.id.end_record);
		mCancelButton = (Button) findViewById(R.id.cancel_record);

		// Discards a paused recording without saving, then resets the timer and hides the three
		// end-of-recording buttons.
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = getRecorderStatus();
				if (status == RecorderService.PAUSE) {
					mRecordButton.setImageResource(R.drawable.record_start);
					endRecording(false);
				}
				mMilsecond = 0;
				mTimeView.setText(formatTimeString(mMilsecond));
				mEditButton.setVisibility(View.GONE);
				mFinishButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);
			}
		});

		// Saves a paused recording, adds it at the top of the list and opens it in the editor;
		// when the editor returns RESULT_OK, the list is rescanned.
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = getRecorderStatus();
				if (status == RecorderService.PAUSE) {
					mRecordButton.setImageResource(R.drawable.record_start);
					endRecording(true);
				}
				releaseSound();
				File recordfile = getRecordingFile();
				String title = recordfile.getName();
				long current = System.currentTimeMillis();
				Sound sound = new Sound();
				// Removes the last four characters of the file name, e.g. "memo.amr" becomes
				// "memo"; a name shorter than four characters would throw.
				sound.name = title.substring(0, title.length() - 4);
				sound.date = formatDate(current);
				sound.duration = formatTime(mMilsecond);
				sound.fileName = recordfile.getAbsolutePath();
				mSounds.add(0, sound);
				mMilsecond = 0;
				mTimeView.setText(formatTimeString(mMilsecond));
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mEditButton.setVisibility(View.GONE);
				mFinishButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);

				File soundfile = getRecordingFile();
				editSound(soundfile.getAbsolutePath());
			}
		});

		// External storage must be mounted before any recording action. The service state then
		// chooses the action: RUNNING pauses, PENDING starts and any other state resumes.
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSDcardAvailable()) {
					Toast.makeText(RecorderMainActivity.this, R.string.storage_unavailable, Toast.LENGTH_SHORT).show();
					return;
				}

				// Playback is released first so the player and the recorder are never active
				// together.
				releaseSound();
				int status = getRecorderStatus();
				if (status == RecorderService.RUNNING) {
					stopRecording(); // pause recording
					mRecordButton.setImageResource(R.drawable.record_start);
					mFinishButton.setVisibility(View.VISIBLE);
					mEditButton.setVisibility(View.VISIBLE);
					mCancelButton.setVisibility(View.VISIBLE);
				} else if (status == RecorderService.PENDING) {
					mRecordButton.setImageResource(R.drawable.record_stop);
					startRecording(); // starting recording
					mFinishButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.GONE);
					mCancelButton.setVisibility(View.GONE);
				} else {
					mRecordButton.setImageResource(R.drawable.record_stop);
					resumeRecording(); // resume recording
					mFinishButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.GONE);
					mCancelButton.setVisibility(View.GONE);
				}
			}
		});

		// Saves a paused recording and adds it at the top of the list right away, then rescans so
		// the list matches MediaStore again.
		mFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = getRecorderStatus();
				if (status == RecorderService.PAUSE) {
					mRecordButton.setImageResource(R.drawable.record_start);
					endRecording(true);
				}
				mFinishButton.setVisibility(View.GONE);
				mEditButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);
				File recordfile = getRecordingFile();
				String title = recordfile.getName();
				long current = System.currentTimeMillis();

				Sound sound = new Sound();
				sound.name = title.substring(0, title.length() - 4);
				sound.date = formatDate(current);
				sound.duration = formatTime(mMilsecond);
				sound.fileName = recordfile.getAbsolutePath();
				mSounds.add(0, sound);
				mMilsecond = 0;
				mTimeView.setText(formatTimeString(mMilsecond));
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				UpdateAllList(2);
			}
		});

		Intent i = this.getIntent();
		if (i != null) {
			mRecorder_task = i.getIntExtra("recorder_task", 0);
			Log.e(TAG, "mRecorder_task:" + mRecorder_task);
		}
		updateList();
		SdkInitializer.init(this);
	}

	/**
	 * Called by the service's time listener; along with the timer label it refreshes the list
	 * rows.
	 */
	public void updateTimer(long milsecond) {
		mMilsecond = milsecond;
		if (mTimeView != null) {
			mTimeView.setText(formatTimeString(mMilsecond));
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setGainbuffer(GainBuffer gainBuffer) {
		if (mGainView != null) {
			mGainView.setGainBuffer(gainBuffer);
		}
	}

	/**
	 * Queries all external audio, not only this app's recordings, sorted by TITLE_KEY.
	 */
	public Cursor getMusicListCursor(ContentResolver contentResolver) {
		return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, null, null, MediaStore.Audio.Media.TITLE_KEY);
	}

	public void
	getSoundFileList() {

		if (mtempSounds == null) {
			mtempSounds = new ArrayList<Sound>();
		} else {
			mtempSounds.clear();
		}
		Cursor soundCursor = getMusicListCursor(getContentResolver());
		while (soundCursor != null && soundCursor.moveToNext()) {
			Sound sound = new Sound();
			sound.name = soundCursor.getString(0);
			// DATE_ADDED is stored in seconds, so it is multiplied by 1000 before being formatted
			// as milliseconds.
			sound.date = formatDate(soundCursor.getLong(1) * 1000);
			sound.duration = formatTime(soundCursor.getLong(2));
			sound.fileName = soundCursor.getString(3);
			mtempSounds.add(sound);
		}
		if (soundCursor != null) {
			soundCursor.close();
		}
	}

	/**
	 * Only one scan runs at a time; a call made while mreading is true is dropped rather than
	 * queued.
	 */
	public void updateList() {
		Log.e(TAG, "updateList");
		if (!mreading) {
			mreading = true;
			mReadThread = new Thread(mScanList);
			mReadThread.start();
		}
	}

	private void showsetScreen() {
		startActivity(new Intent(this, SetTask.class));
	}

	private void canceltask() {
		Alarms.DeleteAllTask(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_set_recorder:
				showsetScreen();
				return true;
			case R.id.menu_cancel_recorder:
				canceltask();
				return true;
			case R.id.menu_property:
				showSystemProperty();
				return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_recorder_main, menu);
		return true;
	}

	private void showSystemProperty() {
		String message = getString(R.string.menu_about_detail);
		AlertDialog propertyDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
		propertyDialog.show();
		propertyDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		doBindService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// release the track when the activity stops
		releaseSound();
		doUnbindService();
	}

	private void doBindService() {
		bindService(new Intent(this, RecorderService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		unbindService(mServiceConnection);
	}

	@Override
	public boolean isServiceConnected() {
		return mBound;
	}

	@Override
	public void startRecording() {
		if (mBound) {
			mService.startRecording();
		}
	}

	@Override
	public void setRecorderTimeBound(int timebound_ms) {
		if (mBound) {
			mService.setRecorderTimeBound(timebound_ms);
		}
	}

	@Override
	public void stopRecording() {
		if (mBound) {
			mService.stopRecording();
		}
	}

	@Override
	public void endRecording(boolean isSave) {
		if (mBound) {
			mService.endRecording(isSave);
		}
	}

	@Override
	public void resumeRecording() {
		if (mBound) {
			mService.resumeRecording();
		}
	}

	@Override
	public void setTimersChangeListener(TimeChangeListener TimeChangeListener) {
		if (mBound) {
			mService.setTimersChangeListener(TimeChangeListener);
		}
	}

	@Override
	public GainBuffer getGainBuffer() {
		if (mBound) {
			return mService.getGainBuffer();
		}
		return null;
	}

	@Override
	public int getRecorderStatus() {
		// While unbound this reports PENDING, so the record button would choose startRecording,
		// which does nothing until the service is bound.
		if (mBound) {
			return mService.getRecorderStatus();
		}
		return RecorderService.PENDING;
	}

	@Override
	public String getPlayingFile() {
		if (mBound) {
			return mService.getPlayingFile();
		}
		return null;
	}

	@Override
	public File getRecordingFile() {
		if (mBound) {
			return mService.getRecordingFile();
		}
		return null;
	}

	@Override
	public void setSoundPath(File soundFile) {
		if (mBound) {
			mService.setSoundPath(soundFile);
		}
	}

	@Override
	public void setSoundPath() {
		if (mBound) {
			mService.setSoundPath();
		}
	}

	@Override
	public void releaseSound() {
		if (mBound) {
			mService.releaseSound();
		}
	}

	@Override
	public void stopSound() {
		if (mBound) {
			mService.stopSound();
		}
	}

	@Override
	public void playSound() {
		if (mBound) {
			mService.playSound();
		}
	}

	@Override
	public int getPlayingState() {
		if (mBound) {
			return mService.getPlayingState();
		}
		return RecorderService.PENDING;
	}

	@Override
	public int getPlayTime() {
		if (mBound) {
			return mService.getPlayTime();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (mBound) {
			return mService.getDuration();
		}
		return 0;
	}

	@Override
	public void seekSound(int progress) {
		if (mBound) {
			mService.seekSound(progress);
		}
	}

	/**
	 * Opens the file in AudioEditActivity of this package through an explicit ACTION_EDIT intent
	 * with a file URI; any failure to start it is only logged.
	 */
	public void editSound(String filePath) {
		try {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			File file = new File(filePath);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "audio/*");
			intent.putExtra("was_get_content_intent", false);
			intent.setClassName("com.ralvodex.musiccrop", "com.ralvodex.musiccrop.AudioEditActivity");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			Log.e(TAG, "Couldn't start editor");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		Log.e(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
		switch (requestCode) {
			case REQUEST_CODE_EDIT:
				if (resultCode == RESULT_OK) {
					Log.e(TAG, "onActivityResult222222");
					updateList();
				}
				break;
		}
	}

	/**
	 * The index argument is not used; every call simply starts a rescan through updateList.
	 */
	public void UpdateAllList(int index) {
		updateList();
	}
}
