/*
 * Tests the crop editor end to end. A two-second ramp sound is opened from its list row, and both
 * markers are dragged to the quarter and three-quarter marks. The chosen part is played and then
 * saved under a new name, and the test checks the new file's samples and its row in the list. A
 * second test checks the error shown for a file that is not a WAV and for one that does not exist.
 */
package com.ralvodex.musiccrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditorTest extends AppTestBase {
	/**
	 * Sends a down at the marker's left, then a move and an up at x; the editor handles every
	 * event, so the last one sets the place.
	 */
	private static void drag(View marker, int x) {
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, marker.getLeft(), 0, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
	}

	private int playImage(Activity editor) {
		return shadowOf(((ImageButton) editor.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cropSavesTheChosenPartAsANewSound() throws Exception {
		File original = sound("ramp", 2000);
		launch();
		until(() -> rows() == 1);
		actions(0).findViewById(R.id.edit_image_button).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(AudioEditActivity.class, edit).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The same width showWaveform gives mWidth.
		int width = (editor.findViewById(R.id.waveform).getWidth() - 1) / 2 * 2;
		drag(editor.findViewById(R.id.startmarker), width / 4);
		drag(editor.findViewById(R.id.endmarker), width * 3 / 4);
		// Frames as getFrame computes them: 88200 frames across width pixels, so the marks land
		// near 22050 and 66150.
		int start = width / 4 * 88200 / width, end = width * 3 / 4 * 88200 / width;
		assertEquals(String.format("%.2f s to %.2f s", start / 44100f, end / 44100f), ((TextView) editor.findViewById(R.id.info)).getText().toString());

		editor.findViewById(R.id.play).performClick();
		assertEquals(R.drawable.pause, playImage(editor));
		// The chosen part is 44100 frames, or 1000 ms, so it is still playing at 800 ms and has
		// stopped by 1200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(R.drawable.pause, playImage(editor));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.play, playImage(editor));

		editor.findViewById(R.id.edit_save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename)).setText("middle");
		dialog.findViewById(R.id.save).performClick();
		File part = new File(original.getParentFile(), "middle.wav");
		byte[] samples = WavFile.read(original).data;
		// Mono frames are two bytes, so frames start to end are bytes start * 2 to end * 2.
		assertArrayEquals(Arrays.copyOfRange(samples, start * 2, end * 2), WavFile.read(part).data);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());

		// Hands the editor's result back to the list, which then shows two rows.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
		until(() -> rows() == 2);
		// The new sound lists first, and its one-second duration from save shows as 00:01.
		assertEquals("middle", text(row(0), R.id.name_text_view));
		assertEquals("00:01", text(row(0), R.id.duration_text_view));
	}

	@Test
	public void aFileItCannotReadShowsTheErrorAndCloses() throws Exception {
		// The name ends in .wav but the file has no RIFF header, so WavFile.read returns null and
		// the extension error is shown, not the read error.
		File text = new File(app.getFilesDir(), "notes.wav");
		try (FileWriter out = new FileWriter(text)) {
			out.write("not a sound");
		}
		Activity editor = Robolectric.buildActivity(AudioEditActivity.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(text))).setup().get();
		assertEquals(app.getString(R.string.bad_extension_error), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		// Opening a file that does not exist throws, which gives the read error.
		File missing = new File(app.getFilesDir(), "missing.wav");
		editor = Robolectric.buildActivity(AudioEditActivity.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(missing))).setup().get();
		assertEquals(app.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}
}
