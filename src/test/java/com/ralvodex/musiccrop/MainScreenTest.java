/*
 * Drives the main screen's sound list under Robolectric. Each test seeds sounds with the base
 * class's sound helper, launches the activity, and uses until to wait for the list, which fills
 * asynchronously. It then clicks rows and their action buttons. Assertions cover what the user
 * sees (row texts, expanded groups, toasts, dialogs) and what each action leaves behind in system
 * settings, on disk and in the media-store rows.
 */
package com.ralvodex.musiccrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {
	/**
	 * The media store gives the first inserted row id 1, and each test that uses this URI adds a
	 * single sound before reading it.
	 */
	private static final String FIRST_SOUND_URI = "content://media/external/audio/media/1";

	@Test
	public void mainScreenShowsTimerAndListsTheSoundsByTitle() throws Exception {
		sound("b_song", 61500);
		sound("a_tone", 1500);
		launch();
		assertEquals("00:00:00", text(activity.getWindow().getDecorView(), R.id.record_time));
		assertTrue(activity.isServiceConnected());
		until(() -> rows() == 2);
		// The date column is expected to be today because the sounds are created while the test
		// runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("a_tone", text(row(0), R.id.name_text_view));
		assertEquals(today, text(row(0), R.id.date_text_view));
		assertEquals("00:01", text(row(0), R.id.duration_text_view));
		assertEquals("b_song", text(row(1), R.id.name_text_view));
		assertEquals("01:01", text(row(1), R.id.duration_text_view));
	}

	@Test
	public void refreshesInQuickSuccessionListEachSoundOnce() throws Exception {
		for (int i = 0; i < 200; i++) {
			sound("s" + i, 1);
		}
		launch();
		for (int round = 0; round < 5; round++) {
			activity.updateList();
			activity.updateList();
			// Polls the activity's private mreading flag through reflection and only counts rows
			// once it reads false.
			until(() -> !(Boolean) ReflectionHelpers.getField(activity, "mreading"));
			assertEquals(200, rows());
		}
	}

	@Test
	public void tappingARowOpensItsActionsAndClosesTheOthers() throws Exception {
		sound("one", 1000);
		sound("two", 1000);
		launch();
		until(() -> rows() == 2);
		row(0).findViewById(R.id.relativelayout).performClick();
		assertTrue(list().isGroupExpanded(0));
		row(1).findViewById(R.id.relativelayout).performClick();
		assertTrue(list().isGroupExpanded(1));
		assertFalse(list().isGroupExpanded(0));
		row(1).findViewById(R.id.relativelayout).performClick();
		assertFalse(list().isGroupExpanded(1));
	}

	@Test
	public void setAsRingtoneAlarmOrNotificationToneStoresTheSoundUri() throws Exception {
		sound("bell", 1000);
		launch();
		until(() -> rows() == 1);
		String[] settings = { Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND };
		int[] messages = { R.string.ringtone_set, R.string.alarmtone_set, R.string.notificationtone_set };
		for (int choice = 0; choice < 3; choice++) {
			actions(0).findViewById(R.id.set_ring_image_button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			assertEquals(FIRST_SOUND_URI, Settings.System.getString(app.getContentResolver(), settings[choice]));
			assertEquals(activity.getString(messages[choice], "bell"), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsMediaStoreRow() throws Exception {
		File gone = sound("gone", 1000);
		sound("kept", 1000);
		launch();
		until(() -> rows() == 2);
		actions(0).findViewById(R.id.delete_image_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete_desc), shadowOf(dialog).getMessage());
		assertTrue(gone.exists());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gone.exists());
		assertEquals(1, mediaStoreRows());
		// The list may refresh later than the file and media-row removal, so it is awaited
		// separately.
		until(() -> rows() == 1 && text(row(0), R.id.name_text_view).equals("kept"));
	}

	@Test
	public void deleteOfAMissingFileRemovesTheRowWithoutAsking() throws Exception {
		sound("lost", 1000).delete();
		launch();
		until(() -> rows() == 1);
		actions(0).findViewById(R.id.delete_image_button).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, rows());
		assertEquals(0, mediaStoreRows());
	}

	@Test
	public void shareOffersTheSoundUriToAudioApps() throws Exception {
		sound("tune", 1000);
		launch();
		until(() -> rows() == 1);
		actions(0).findViewById(R.id.share_image_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.parse(FIRST_SOUND_URI), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
